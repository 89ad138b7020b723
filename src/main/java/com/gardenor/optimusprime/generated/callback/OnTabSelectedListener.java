/*
 * Adapts the tab-selected callback to one Listener method and adds a fixed source id, so a single
 * Listener can tell which registration fired.
 */
package com.gardenor.optimusprime.generated.callback;

public final class OnTabSelectedListener implements com.gardenor.optimusprime.utils.OnTabSelectedListener {
    final Listener mListener;
    final int mSourceId;
    public OnTabSelectedListener(Listener listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }
    @Override
    public void onTabSelected(int callbackArg_0) {
        // The int argument is passed on unchanged.
        mListener._internalCallbackOnTabSelected(mSourceId , callbackArg_0);
    }
    public interface Listener {
        void _internalCallbackOnTabSelected(int sourceId , int callbackArg_0);
    }
}
