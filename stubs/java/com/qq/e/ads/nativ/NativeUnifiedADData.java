// Stand-in for the Tencent GDT ad SDK (an ad service), which is not available here: a loaded self-rendered ad (never delivered by the stand-in).
package com.qq.e.ads.nativ;

public interface NativeUnifiedADData {
    String getTitle();

    String getDesc();
}
