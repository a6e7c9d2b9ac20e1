/*
 * Keeps one shared instance that opens SplashADActivity half a second after showSplash, but only
 * when global ads are available and more than five whole minutes have passed since the time
 * stamped by recordShowTime. Until recordShowTime runs, lastShowTime is zero, so the interval
 * check passes.
 */
package com.welvodor.breader.commonlib.advertisement.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.welvodor.breader.commonlib.advertisement.config.AdConfigManager;

/**
 * 闪屏广告展示专用
 */
public class SplashAdLauncher {

    private static SplashAdLauncher instance;

    private long lastShowTime = 0;

    private SplashAdLauncher() {

    }

    public static SplashAdLauncher getInstance() {
        if (instance == null) {
            synchronized (SplashAdLauncher.class) {
                if (instance == null) {
                    instance = new SplashAdLauncher();
                }
            }
        }
        return instance;
    }

    public void showSplash(final Activity activity) {
        if(!AdConfigManager.isGlobalAdAvailable()){
            return;
        }
        // Integer division truncates to whole minutes: 359 seconds gives 5, which fails the > 5
        // test, so a new show needs at least 6 full minutes.
        long intervalTime = (System.currentTimeMillis() - lastShowTime) / 1000 / 60;
        if (intervalTime > 5) {
            // new Handler() binds to the calling thread's Looper, so showSplash must run on a
            // thread that has one.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(activity, SplashADActivity.class);
                    activity.startActivity(intent);
                }
            }, 500);
        }
    }

    public void recordShowTime(){
        if(!AdConfigManager.isGlobalAdAvailable()){
            return;
        }
        lastShowTime = System.currentTimeMillis();
    }
}
