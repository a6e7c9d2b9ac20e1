/*
 * Process-wide singleton that stores the application context and fills AppContextHolder with the
 * Android ID, OS release, app label and version name. setAppContext alone stores only the context.
 */
package com.evrovan.feedads.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;

import com.evrovan.feedads.data.AppContextHolder;
import com.evrovan.feedads.util.Logger;

/**
 * 记录应用上下文，并采集请求体需要的设备与应用信息（不读取 IMEI 与 MAC）。
 */
public class AdSdkManager {
    private static final AdSdkManager instance = new AdSdkManager();

    public static AdSdkManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        setAppContext(context);
        AppContextHolder.anid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        AppContextHolder.osVersion = Build.VERSION.RELEASE;
        AppContextHolder.appName = String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        // A failed package lookup is only logged. appVersion keeps its previous value, while the
        // other fields are already set by then.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            AppContextHolder.appVersion = info.versionName;
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    public void setAppContext(Context context) {
        // Storing the application context rather than the given one keeps an Activity from being
        // held in a static field.
        AppContextHolder.setContext(context.getApplicationContext());
    }
}
