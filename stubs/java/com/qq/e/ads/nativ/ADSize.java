// Stand-in for the Tencent GDT ad SDK (an ad service), which is not available here: the size asked for a template ad.
package com.qq.e.ads.nativ;

public class ADSize {
    public ADSize(int width, int height) {
    }
}
