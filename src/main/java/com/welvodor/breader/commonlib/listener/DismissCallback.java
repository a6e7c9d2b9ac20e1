package com.welvodor.breader.commonlib.listener;

/**
 * Single no-argument callback for reporting a dismissal to a listener.
 */
public interface DismissCallback {
    void onDismiss();
}
