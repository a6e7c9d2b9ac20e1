/*
 * Single no-argument callback for reporting a click to a listener.
 */
package com.welvodor.breader.commonlib.listener;

public interface ClickCallback {
    void onClick();
}
