package com.welvodor.breader.commonlib.listener;

/**
 * Single no-argument callback for reporting that something was shown.
 */
public interface ShowCallback {
    void onShow();
}
