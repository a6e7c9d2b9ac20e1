/*
 * Creating an instance is the whole install step: it becomes the process-wide default handler and
 * remembers the one before it. Each uncaught throwable is logged with its thread's name and then
 * passed to that earlier handler.
 */
package com.melrevia.common.exception;

import android.util.Log;

/**
 * Installs itself as the default uncaught-exception handler: logs the crash, then hands it on to
 * the handler that was there before (which normally ends the process).
 */
public class ErrorReporter implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "ErrorReporter";

    private final Thread.UncaughtExceptionHandler previous;

    public ErrorReporter() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Installing twice would chain a reporter onto itself.
        previous = current instanceof ErrorReporter ? ((ErrorReporter) current).previous : current;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // A failure while logging is swallowed, so the throwable still reaches the previous
        // handler.
        try {
            Log.e(TAG, "uncaught exception in thread " + thread.getName(), ex);
        } catch (Throwable ignored) {
        }
        // With no earlier handler, the crash is only logged.
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
