// Stand-in for the Tencent GDT ad SDK (ad network), which is not available here: the banner size constant the app uses.
package com.qq.e.ads.banner;

public enum ADSize {
    BANNER
}
