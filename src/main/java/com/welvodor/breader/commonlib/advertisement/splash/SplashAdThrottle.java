/*
 * A process-wide gate that limits how often the splash ad activity is launched. Callers record a
 * show time with recordShowTime and later call showSplashIfDue, which launches SplashADActivity
 * only when ads are globally on and the recorded time is more than five whole minutes old. Both
 * methods do nothing while ads are off.
 */
package com.welvodor.breader.commonlib.advertisement.splash;

import android.app.Activity;
import android.content.Intent;

import com.welvodor.breader.commonlib.advertisement.config.AdConfigManager;

/**
 * 开屏广告节流器：控制两次开屏广告展示的间隔
 */
public class SplashAdThrottle {

    /**
     * Stays 0 until the first record, so the first due-check after start passes the interval test.
     */
    private long lastShowTime;
    private static SplashAdThrottle instance;

    private SplashAdThrottle() {}

    /**
     * Double-checked locking creates the single instance lazily on first use.
     */
    public static SplashAdThrottle getInstance() {
        if (instance == null) {
            synchronized (SplashAdThrottle.class) {
                if (instance == null) {
                    instance = new SplashAdThrottle();
                }
            }
        }
        return instance;
    }

    /**
     * 广告开启时，若距上次记录的时间超过 5 分钟则启动开屏 Activity
     */
    public void showSplashIfDue(Activity activity) {
        if (!AdConfigManager.isGlobalAdAvailable()) {
            return;
        }
        // Integer division truncates to whole minutes: 5 min 59 s gives 5 and does not launch,
        // while 6 min gives 6 and does.
        long intervalMinutes = (System.currentTimeMillis() - lastShowTime) / 1000 / 60;
        if (intervalMinutes > 5) {
            // Launching does not update lastShowTime; only recordShowTime does.
            activity.startActivity(new Intent(activity, SplashADActivity.class));
        }
    }

    /**
     * 记录当前时间，仅在广告开启的情况下记录
     */
    public void recordShowTime() {
        if (!AdConfigManager.isGlobalAdAvailable()) {
            return;
        }
        lastShowTime = System.currentTimeMillis();
    }
}
