/*
 * Keeps process-wide settings and session values in static fields, most with plain getters and
 * setters. There are two kinds of login state: checkLogin, hasUserToken and clearLogin use the
 * session key from UserInfoManager, while isLoggedIn only reads the flag passed to setLoggedIn.
 * getApiHost lets a host stored under KEY_FORCE_API_HOST override the one passed to setApiHost.
 * getSignKey builds a key string from a resource, saltBytes and fixed strings the first time it is
 * called. getAppIdentifier joins the app name, the version name and the part of the channel code
 * before its first underscore.
 */
package com.welvodor.breader.commonlib.external;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.melrevia.common.CommonManager;
import com.melrevia.common.util.AppUtils;
import com.melrevia.common.util.PrefUtils;
import com.welvodor.breader.commonlib.R;
import com.welvodor.breader.commonlib.view.loginRegister.BKLoginActivity;

/**
 * Process-wide static state. Only PrefUtils and UserInfoManager values outlive the process.
 */
public class AppEnv {
    /**
     * The default stays in place unless setChannelCode receives a non-empty value, because empty
     * or null input is ignored there.
     */
    private static String channelCode = "10002";
    private static String userId = "";
    private static String appVersion = "";
    private static String deviceId = "";
    private static String channelId = "";
    private static String accessToken = "";
    private static String userName = "";
    private static String sessionToken = "";
    private static boolean loggedIn;
    public static boolean debugEnabled;
    public static boolean releaseEnabled;

    /**
     * If there is no session key, this opens BKLoginActivity from the given context and returns
     * false, so the caller should stop the action that needs a login.
     */
    public static boolean checkLogin(Context context) {
        String userToken = UserInfoManager.getSessionKey();
        if (TextUtils.isEmpty(userToken)) {
            Intent loginActivity = new Intent(context, BKLoginActivity.class);
            context.startActivity(loginActivity);
            return false;
        }
        return true;
    }

    public static void setApiHost(String str) {
        apiHost = str;
    }

    public static String getApiHost() {
        // A non-empty stored override always wins; otherwise apiHost is returned, and it stays
        // null until setApiHost is called.
        String h = PrefUtils.getString("KEY_FORCE_API_HOST");
        if (!TextUtils.isEmpty(h)) {
            return h;
        }
        return apiHost;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static void setDeviceId(String str) {
        deviceId = str;
    }

    public static void setAppVersion(String str) {
        appVersion = str;
    }

    public static String getAppVersion() {
        return appVersion;
    }

    public static String getChannelId() {
        return channelId;
    }

    public static void setChannelId(String str) {
        channelId = str;
    }

    public static String getChannelCode() {
        return channelCode;
    }

    public static void setChannelCode(String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        channelCode = str;
    }

    public static void setUserId(String str) {
        userId = str;

    }

    public static String getUserId() {
        return userId;
    }

    public static String getAppName() {
        return appName;
    }

    public static void setAppName(String appName) {
        AppEnv.appName = appName;
    }

    public static void setSessionToken(String str) {
        sessionToken = str;
    }

    public static String getSessionToken() {
        return sessionToken;
    }

    public static void setUnusedOption(String str) {
    }

    @Deprecated
    public static String getBaseApiHost() {
        // Unlike getApiHost, this ignores the stored override and returns only the value passed to
        // setApiHost.
        return apiHost;
    }

    public static void setUnusedParam(String str) {
    }

    /**
     * Built once and then cached for the process. CommonManager.application must be set first.
     * new String(saltBytes) uses the platform default charset.
     */
    static String getSignKey() {
        if (TextUtils.isEmpty(signKey)) {
            signKey = "KEY_PREFIX" + CommonManager.application.getResources().getString(R.string.key01) + new String(saltBytes) + "KEY_SUFFIX";
        }
        return signKey;
    }

    public static String getPlatformCode() {
        return "2";
    }

    public static void setAccessToken(String accessToken) {
        AppEnv.accessToken = accessToken;
    }

    public static String getAppIdentifier() {
        try {
            String versionName = AppUtils.getVersionName();
            String channel = getChannelCode();
            if (!TextUtils.isEmpty(channel)) {
                // Only the text before the first underscore is kept; for example, "10002_abc"
                // becomes "10002", giving "<appName>.<version>.10002".
                if (channel.contains("_")) {
                    channel = channel.substring(0, channel.indexOf("_"));
                }
            }
            StringBuilder builder = new StringBuilder();
            // If setAppName was never called, StringBuilder appends the text "null" here.
            builder.append(appName);
            builder.append(".");
            builder.append(versionName);
            builder.append(".");
            builder.append(channel);
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void setUserName(String userName) {
        AppEnv.userName = userName;
    }

    public static String getAccessToken() {
        return accessToken;
    }

    public static String getUserName() {
        return userName;
    }

    public static boolean isLoggedIn() {
        return loggedIn;
    }

    public static boolean hasUserToken() {
        return !TextUtils.isEmpty(UserInfoManager.getSessionKey());
    }

    /**
     * Clears the stored session key and all WebView cookies; the loggedIn flag and the in-memory
     * tokens keep their values.
     */
    public static void clearLogin() {
        UserInfoManager.setSessionKey("");
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
    }

    private static String apiHost;

    private static String appName;

    private static String signKey;

    public static void setLoggedIn(boolean loggedIn) {
        AppEnv.loggedIn = loggedIn;
    }

    public static final byte[] saltBytes = "SALT".getBytes();

}
