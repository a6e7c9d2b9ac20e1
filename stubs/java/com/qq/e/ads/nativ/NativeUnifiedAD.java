// Stand-in for the Tencent GDT ad SDK (an ad service), which is not available here: a self-rendered ad loader; each load answers "no fill".
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.comm.util.AdError;

public class NativeUnifiedAD {
    private final NativeADUnifiedListener listener;

    public NativeUnifiedAD(Context context, String appId, String posId, NativeADUnifiedListener listener) {
        this.listener = listener;
    }

    public void loadData(int count) {
        AdError.postNoFill(listener::onNoAD);
    }
}
