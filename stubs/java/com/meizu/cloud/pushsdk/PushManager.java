// Stand-in for Meizu push (vendor push SDK), which is not available here: registers nothing and gets no push id.
package com.meizu.cloud.pushsdk;

import android.content.Context;

public class PushManager {
    public static void register(Context context, String appId, String appKey) {
    }
}
