// Stand-in for the Tencent GDT ad SDK (an ad service), which is not available here: the self-rendered ad loader's callbacks.
package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

import java.util.List;

public interface NativeADUnifiedListener {
    void onNoAD(AdError error);

    void onADLoaded(List<NativeUnifiedADData> ads);
}
