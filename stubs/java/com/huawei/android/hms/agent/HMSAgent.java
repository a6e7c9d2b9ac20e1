// Stand-in for the Huawei HMS Agent (HMS Core sign-in, pay and update helper), which is not available here: HMS Core is reported missing (code 1, ConnectionResult.SERVICE_MISSING) to every connect, update-check, sign-in and pay callback; nobody signs in and nothing is paid.
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.huawei.android.hms.agent.common.handler.CheckUpdateHandler;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.hwid.handler.SignInHandler;
import com.huawei.android.hms.agent.pay.handler.PayHandler;
import com.huawei.hms.support.api.entity.pay.PayReq;

public final class HMSAgent {
    /** HMS Core is not on this device (ConnectionResult.SERVICE_MISSING). */
    private static final int SERVICE_MISSING = 1;

    private HMSAgent() {
    }

    /**
     * Nothing is set up here and true is returned even for a null app, while the HMS Agent
     * initializes itself in this call.
     */
    public static boolean init(Application app) {
        return true;
    }

    public static void connect(Activity activity, final ConnectHandler handler) {
        if (handler != null) {
            new Handler(Looper.getMainLooper()).post(() -> handler.onConnect(SERVICE_MISSING));
        }
    }

    public static void checkUpdate(Activity activity, final CheckUpdateHandler handler) {
        if (handler != null) {
            new Handler(Looper.getMainLooper()).post(() -> handler.onResult(SERVICE_MISSING));
        }
    }

    public static final class Hwid {
        private Hwid() {
        }

        public static void signIn(boolean forceLogin, final SignInHandler handler) {
            if (handler != null) {
                new Handler(Looper.getMainLooper()).post(() -> handler.onResult(SERVICE_MISSING, null));
            }
        }
    }

    public static final class Pay {
        private Pay() {
        }

        /** Unpaid: HMS is missing here. */
        public static void pay(PayReq request, final PayHandler handler) {
            if (handler != null) {
                new Handler(Looper.getMainLooper()).post(() -> handler.onResult(SERVICE_MISSING, null));
            }
        }
    }
}
