/*
 * Holds process-wide client identity values in static fields, such as channel, app id, device data
 * and session id; nothing here is persisted. It picks the API host from preferences on each call
 * and formats the version string. Login state comes from the session key in UserInfoManager. A
 * signing key is built once and cached.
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

public class GlobalConfig {

    /**
     * Default channel, kept when setChannelCode receives null or an empty string.
     */
    private static String channelCode = "10006";
    private static String appId = "";
    private static String sourceId = "";
    private static String appKey = "";
    private static String sessionId = "";
    private static String deviceId = "";
    private static String deviceToken = "";
    private static String deviceName = "";
    private static String channelName = "";

    /**
     * Chooses the API host on each call, so preference toggles apply to the next request. A host
     * in the KEY_FORCE_API_HOST preference (see AppEnv) wins; then the test-host flag wins over
     * KEY_FORCE_HTTP. KEY_FORCE_HTTP only swaps the production scheme to http.
     */
    public static String getApiHost() {
        String forcedHost = PrefUtils.getString("KEY_FORCE_API_HOST");
        if (!TextUtils.isEmpty(forcedHost)) {
            return forcedHost;
        }
        boolean forceTestApi = PrefUtils.getBoolean("KEY_FORCE_TEST_API_HOST", false);
        if (forceTestApi) {
            return "http://testapi.sample.example";
        }
        boolean forceHttp = PrefUtils.getBoolean("KEY_FORCE_HTTP", false);
        if (forceHttp) {
            return "https://api.sample.example".replace("https://", "http://");
        } else {
            return "https://api.sample.example";
        }
    }

    public static void setSourceId(String sourceId) {
        GlobalConfig.sourceId = sourceId;
    }

    public static void setLegacyToken(String token) {
    }

    public static String getClientTypeAndroid() {
        return "1";
    }

    public static String getClientTypeOther() {
        return "2";
    }

    public static void setChannelCode(String code) {
        if (TextUtils.isEmpty(code))
            return;
        channelCode = code;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getDeviceToken() {
        return deviceToken;
    }

    public static String getDeviceName() {
        return deviceName;
    }

    public static void setDeviceId(String deviceId) {
        GlobalConfig.deviceId = deviceId;
    }

    public static String getSourceId() {
        return sourceId;
    }

    public static String getChannelCode() {
        return channelCode;
    }

    public static void setChannelName(String name) {
        channelName = name;
    }

    /**
     * Builds 1.<build version>.<channel>, cutting the channel at its first underscore. For
     * example, build version 2.3 and channel 10006_abc give 1.2.3.10006. Returns an empty string
     * if any step throws.
     */
    public static String getVersionName() {
        try {
            String buildVersion = AppUtils.getVersionName();

            String channel = getChannelCode();

            if (!TextUtils.isEmpty(channel) && channel.contains("_")) {
                channel = channel.substring(0, channel.indexOf("_"));
            }

            return "1." + buildVersion + "." + channel;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static String getChannelName() {
        return channelName;
    }

    public static String getListSortMode() {
        return "new";
    }

    /**
     * Logged in means a non-empty session key, so after logout clears the key this returns false.
     */
    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(UserInfoManager.getSessionKey());
    }

    /**
     * Clears the stored session key and every WebView cookie, session cookies included.
     */
    public static void logout() {
        UserInfoManager.setSessionKey("");
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
    }

    public static String getAppKey() {
        return appKey;
    }

    public static void setSessionId(String sessionId) {
        GlobalConfig.sessionId = sessionId;
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static void setAppKey(String appKey) {
        GlobalConfig.appKey = appKey;
    }

    public static void setAppId(String appId) {
        GlobalConfig.appId = appId;
    }

    public static void setDeviceToken(String deviceToken) {
        GlobalConfig.deviceToken = deviceToken;
    }

    public static void setDeviceName(String deviceName) {
        GlobalConfig.deviceName = deviceName;
    }

    private static String signKey = null;

    public final static byte[] SALT_BYTES = "SALT_PLACEHOLDER".getBytes();

    /**
     * Built on the first call from a prefix, the key01 string resource, the salt bytes as text and
     * a suffix, then cached for the process. CommonManager.application must be set before that
     * first call.
     */
    static String buildSignKey() {
        if (TextUtils.isEmpty(signKey)) {
            signKey = "SIGN_KEY_PREFIX" + CommonManager.application.getResources().getString(R.string.key01) + new String(
                    SALT_BYTES) + "SIGN_KEY_SUFFIX";
        }
        return signKey;
    }

    /**
     * When no session key is stored, starts the login screen and returns false; otherwise returns
     * true with no side effect.
     */
    public static boolean requireLogin(Context context) {
        if (TextUtils.isEmpty(UserInfoManager.getSessionKey())) {
            context.startActivity(new Intent(context, BKLoginActivity.class));
            return false;
        }
        return true;
    }

    public static boolean storeReloadPending = false;
    public static boolean shelfRecommendReloadPending = false;
}
