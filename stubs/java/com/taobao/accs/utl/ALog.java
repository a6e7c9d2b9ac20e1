// Stand-in for the Taobao ACCS channel (push transport) logger, which is not available here: writes to android.util.Log.
package com.taobao.accs.utl;

import android.util.Log;

import java.util.Arrays;

public class ALog {
    public static void i(String tag, String msg, Object... kvs) {
        Log.i(tag, msg + (kvs.length == 0 ? "" : " " + Arrays.toString(kvs)));
    }

    public static void e(String tag, String msg, Object... kvs) {
        Log.e(tag, msg + (kvs.length == 0 ? "" : " " + Arrays.toString(kvs)));
    }

    public static void e(String tag, String msg, Throwable tr, Object... kvs) {
        Log.e(tag, msg + (kvs.length == 0 ? "" : " " + Arrays.toString(kvs)), tr);
    }
}
