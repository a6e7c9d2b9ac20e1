// Stand-in for the Tencent GDT ad SDK (ad network), which is not available here: a width/height pair for template ads.
package com.qq.e.ads.nativ;

public class ADSize {
    public ADSize(int width, int height) {
    }
}
