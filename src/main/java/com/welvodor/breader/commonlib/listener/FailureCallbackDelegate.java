package com.welvodor.breader.commonlib.listener;

/**
 * Forwards onFailed to the wrapped callback and does nothing when that callback is null, so
 * callers may pass null.
 */
public class FailureCallbackDelegate implements FailureCallback{

    private FailureCallback delegate;
    public FailureCallbackDelegate(FailureCallback delegate, boolean isCsj) {
        this.delegate = delegate;
    }

    @Override
    public void onFailed() {
        if (delegate != null) {
            delegate.onFailed();
        }
    }
}
