/*
 * Integer ids for five drawable resources used by the sharing module.
 */
package com.welvodor.breader.weibosdk;

public final class R$drawable {
    public static final int retry_btn_default = 2131099948;
    public static final int retry_btn_press = 2131099949;
    public static final int retry_btn_selector = 2131099950;
    public static final int weibosdk_common_shadow_top = 2131100054;
    public static final int weibosdk_empty_failed = 2131100055;

    /**
     * Private so the holder cannot be instantiated.
     */
    private R$drawable() {
    }
}
