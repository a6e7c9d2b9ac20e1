/*
 * Static holder shared across the SDK for the application context and device and app fields.
 * AdSdkManager.init writes anid, osVersion, appName and appVersion, and setContext stores the
 * context.
 */
package com.evrovan.feedads.data;

import android.content.Context;

/**
 * SDK 全局上下文与设备、应用信息，由 AdSdkManager 在初始化时填入。
 */
public class AppContextHolder {
    private static Context context;

    public static String imei = "";
    public static String anid = "";
    public static String mac = "";
    public static String appName = "";
    public static String appVersion = "";
    public static String osVersion = "";
    public static String mid;
    public static String pid;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context appContext) {
        context = appContext;
    }
}
