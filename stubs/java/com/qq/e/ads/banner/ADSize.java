// Stand-in for the Tencent GDT ad SDK (an ad service), which is not available here: banner sizes.
package com.qq.e.ads.banner;

public enum ADSize {
    BANNER
}
