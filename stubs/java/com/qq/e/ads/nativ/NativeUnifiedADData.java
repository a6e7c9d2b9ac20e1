// Stand-in for the Tencent GDT ad SDK (ad network), which is not available here: the native ad data type; the stand-in never creates one.
package com.qq.e.ads.nativ;

public interface NativeUnifiedADData {
}
