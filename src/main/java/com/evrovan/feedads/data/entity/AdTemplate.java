/*
 * Holds the integer template IDs that an ad request can name: feed layouts take 101 to 104, and
 * floating, interstitial, splash and custom formats take 901 to 905.
 */
package com.evrovan.feedads.data.entity;

import com.evrovan.feedads.Keep;

@Keep
public class AdTemplate {
    //小图
    public static final int SMALL_IMG_TPL_ID = 101;
    //三图
    public static final int THREE_IMG_TPL_ID = 102;
    //大图
    public static final int BIG_IMG_TPL_ID = 103;
    // banner
    public static final int BANNER_TPL_ID = 104;
    //浮层广告
    public static final int FLOAT_TPL_ID = 901;
    //插屏广告
    public static final int INSERT_TPL_ID = 903;
    //开屏广告
    public static final int SPLASH_TPL_ID = 904;
    //自定义广告
    public static final int CUSTOM_TPL_ID = 905;

    /**
     * Declares no members and no retention, so it defaults to class retention and is not readable
     * through reflection at runtime.
     */
    public @interface TemplateId {
    }
}
