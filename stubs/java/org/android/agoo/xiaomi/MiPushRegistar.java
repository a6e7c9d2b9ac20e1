// Stand-in for the UMeng/agoo Xiaomi push channel (vendor push registration), which is not available here: registers nothing.
package org.android.agoo.xiaomi;

import android.content.Context;

public class MiPushRegistar {
    public static void register(Context context, String appId, String appKey) {
    }
}
