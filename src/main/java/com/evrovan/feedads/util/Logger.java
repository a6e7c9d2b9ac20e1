/*
 * Static logger under one tag. Every method except logException writes only after setDebug(true),
 * and logException always logs with the stack trace.
 */
package com.evrovan.feedads.util;

import android.util.Log;

/**
 * SDK 日志：调试开关打开时输出普通与错误日志，异常总是输出。
 */
public class Logger {
    private static final String TAG = "FeedAds";
    private static boolean debug = false;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void log(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }

    public static void log(Exception e) {
        if (debug) {
            // String.valueOf prints the exception's class and message without a stack trace, and
            // accepts null.
            Log.d(TAG, String.valueOf(e));
        }
    }

    public static void logError(String msg) {
        if (debug) {
            Log.e(TAG, msg);
        }
    }

    public static void logError(Exception e) {
        if (debug) {
            Log.e(TAG, String.valueOf(e));
        }
    }

    public static void logException(Exception e) {
        Log.e(TAG, "exception", e);
    }
}
