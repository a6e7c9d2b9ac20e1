package com.welvodor.breader.commonlib.listener;

/**
 * Single no-argument callback for reporting that something was closed.
 */
public interface CloseCallback {

    void onClose();

}
