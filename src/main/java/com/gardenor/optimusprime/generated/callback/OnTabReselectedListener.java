/*
 * Adapts the tab-reselected callback to one Listener method and adds a fixed source id, so a
 * single Listener can tell which registration fired.
 */
package com.gardenor.optimusprime.generated.callback;

public final class OnTabReselectedListener implements com.gardenor.optimusprime.utils.OnTabReselectedListener {
    final Listener mListener;
    final int mSourceId;
    public OnTabReselectedListener(Listener listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }
    @Override
    public void onTabReselected(int callbackArg_0) {
        // The int argument is passed on unchanged.
        mListener._internalCallbackOnTabReselected(mSourceId , callbackArg_0);
    }
    public interface Listener {
        void _internalCallbackOnTabReselected(int sourceId , int callbackArg_0);
    }
}
