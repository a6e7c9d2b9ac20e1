/*
 * Singleton that builds the ad endpoint from the setHost value when it is non-empty, and otherwise
 * from the built-in default host. For example, setHost("H") gives H/feedads/ad, and a null or
 * empty host falls back to the default.
 */
package com.evrovan.feedads.data.net;

import android.text.TextUtils;

/**
 * 广告服务器地址。mode 0 为正式环境；setHost 设置的地址优先（如调试时指向本机）。
 */
public class ServerConfig {
    private static final String DEFAULT_HOST = "https://api.adhost.example";
    private static final ServerConfig instance = new ServerConfig();

    private int mode = 0;
    private String host;

    public static ServerConfig getInstance() {
        return instance;
    }

    public int getMode() {
        return mode;
    }

    public void setHost(String host) {
        this.host = host;
    }

    String getAdUrl() {
        return (TextUtils.isEmpty(host) ? DEFAULT_HOST : host) + "/feedads/ad";
    }
}
