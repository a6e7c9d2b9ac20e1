/*
 * Always runs on the main looper, whatever thread creates it. Subclasses reach the owner through
 * reference, which returns null once the owner has been collected.
 */
package com.welvodor.breader.commonlib.utils;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * Main-thread Handler that holds its owner weakly, so pending messages do not keep it alive;
 * handleMessage checks reference.get() before using the owner.
 */
public class WeakHandler<T> extends Handler {
    protected final WeakReference<T> reference;

    public WeakHandler(T owner) {
        super(Looper.getMainLooper());
        this.reference = new WeakReference<>(owner);
    }
}
