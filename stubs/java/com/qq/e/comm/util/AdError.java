// Stand-in for the Tencent GDT ad SDK (an ad service), which is not available here: the reason an ad was not delivered.
package com.qq.e.comm.util;

import android.os.Handler;
import android.os.Looper;

public class AdError {
    /** The code the stand-in gives for every request: no ad to fill it. */
    public static final int NO_FILL = 5004;

    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    /** Hands a no-fill error to the given listener call on the main thread. */
    public static void postNoFill(final Receiver receiver) {
        new Handler(Looper.getMainLooper()).post(() -> receiver.onNoAD(new AdError(NO_FILL, "no fill")));
    }

    public interface Receiver {
        void onNoAD(AdError error);
    }
}
