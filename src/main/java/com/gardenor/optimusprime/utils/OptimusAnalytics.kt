package com.gardenor.optimusprime.utils

import android.content.Context
import android.util.Log

// Analytics are an outside service: screens and events are only logged on the device.
object OptimusAnalytics {
    private const val TAG = "OptimusAnalytics"

    fun sendScreenName(context: Context, name: String) {
        Log.i(TAG, "screen: $name (${context.javaClass.simpleName})")
    }

    fun sendCustomEvent(context: Context, category: String, key: String, value: String) {
        Log.i(TAG, "event: $category $key=$value (${context.javaClass.simpleName})")
    }
}
