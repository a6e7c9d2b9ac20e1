/*
 * Integer id for the app_name string resource.
 */
package com.welvodor.breader.weibosdk;

public final class R$string {
    public static final int app_name = 2131427358;

    private R$string() {
    }
}
