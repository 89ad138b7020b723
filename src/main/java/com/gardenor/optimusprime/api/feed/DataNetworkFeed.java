package com.gardenor.optimusprime.api.feed;

import java.util.Collections;
import java.util.List;

/**
 * The envelope of every API answer: {"success": true, "data": [...], "error": {"code": 404, "message": "..."}}.
 * A single object comes as a one-item data list. Java, because callers use both isSuccess and isSuccess().
 */
public class DataNetworkFeed<T> {
    private boolean success;
    private List<T> data;
    private NetworkError<T> error;

    public boolean isSuccess() { return success; }

    public List<T> data() { return data == null ? Collections.<T>emptyList() : data; }

    public T singleData() { return data == null || data.isEmpty() ? null : data.get(0); }

    public NetworkError<T> error() { return error; }

    public static class NetworkError<T> {
        public Integer code;
        public String message;
    }
}
