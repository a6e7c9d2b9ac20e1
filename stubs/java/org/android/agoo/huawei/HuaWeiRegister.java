// Stand-in for the UMeng/agoo Huawei push channel (vendor push registration), which is not available here: registers nothing.
package org.android.agoo.huawei;

import android.content.Context;

public class HuaWeiRegister {
    public static void register(Context context) {
    }
}
