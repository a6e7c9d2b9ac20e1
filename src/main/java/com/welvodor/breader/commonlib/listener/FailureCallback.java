package com.welvodor.breader.commonlib.listener;

/**
 * Single no-argument callback for reporting that an operation failed.
 */
public interface FailureCallback {
    void onFailed();
}
