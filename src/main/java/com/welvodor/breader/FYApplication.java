/*
 * Sets up process-wide services when the app starts: Sophix hot-patch loading in
 * attachBaseContext, then in onCreate the AppInfo values, the common SDK, an hourly patch query,
 * Umeng analytics and push, activity lifecycle tracking, URI routing, ARouter and startup tasks.
 * Push notifications whose extras carry a "scheme" key are handed to AppInfo.handleScheme. Patch
 * load results and the push device token are published through static fields on HomeActivity and
 * FYDebugActivity.
 */
package com.welvodor.breader;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.android.arouter.launcher.ARouter;
import com.melrevia.common.CommonSdk;
import com.melrevia.common.util.PrefUtils;
import com.welvodor.breader.bookview.service.BookViewService;
import com.welvodor.breader.commonlib.uri.PendingUriHolder;
import com.welvodor.breader.commonlib.external.AppInfo;
import com.welvodor.breader.commonlib.external.AppLifecycle;
import com.welvodor.breader.commonlib.external.AppStartup;
import com.welvodor.breader.commonlib.external.AppState;
import com.welvodor.breader.commonlib.external.ThirdPartyInit;
import com.welvodor.breader.commonlib.router.UriRouter;
import com.welvodor.breader.commonlib.view.other.FYDebugActivity;
import com.welvodor.breader.view.HomeActivity;
import com.taobao.sophix.PatchStatus;
import com.taobao.sophix.SophixManager;
import com.taobao.sophix.listener.PatchLoadStatusListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.Date;
import java.util.Map;

public class FYApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // Sophix is set up here rather than in onCreate, so patch loading is configured before any
        // onCreate code runs.
        initSophix();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This has to come before the Umeng analytics config below, which reads
        // AppInfo.getChannel() and would otherwise see no channel set.
        initBuildConfig();
        CommonSdk.getInstance().init(this);
        //  查询新补丁
        queryPatch();

        // If the package info lookup throws, analytics, ThirdPartyInit and push setup are all
        // skipped, but lifecycle tracking and routing below still run.
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            String umengAppKey = appInfo.metaData.getString("UMENG_APPKEY");
            MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(this, umengAppKey, "" + AppInfo.getChannel());
            MobclickAgent.startWithConfigure(config);
            ThirdPartyInit.init(this);
            initUmengPush();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        registerActivityLifecycleCallbacks(AppState.getInstance());
        initRouter();

        PendingUriHolder.init();
        ARouter.init(this);
        AppStartup.start();
    }

    //  初始化sophix补丁
    private void initSophix () {
        String appVersion = "";
        try {
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0 ).versionName;
        } catch (Exception e) {

        }
        final SophixManager instance = SophixManager.getInstance();
        instance.setContext(this)
                .setSecretMetaData("", "", "")
                .setAppVersion(appVersion)
                .setPatchLoadStatusStub(new PatchLoadStatusListener() {
                    @Override
                    public void onLoad(int mode, int code, String info, int handlePatchVersion) {
                        if (code == PatchStatus.CODE_LOAD_SUCCESS) {
                            Log.i("gemini", "sophix load patch success!");
                        } else if (code == PatchStatus.CODE_LOAD_RELAUNCH) {
                            Log.i("gemini", "sophix preload patch success. restart app to make effect.");
                        }
                        // Every load result code is stored, including codes that are neither
                        // success nor relaunch.
                        HomeActivity.sophixCode = code;
                    }
                }).initialize();
    }

    private void queryPatch() {
        long lastQueryTime = PrefUtils.getLong("key_sophix_last_query_time", 0L);
        // The threshold is 3,600,000 ms, or one hour. With no stored time the default 0 makes the
        // gap the full current epoch time, so the first launch always passes this check.
        if (new Date().getTime() - lastQueryTime > 60 * 60 * 1000) {
            if (AppLifecycle.getInstance().isEnabled()) {
                SophixManager.getInstance().queryAndLoadNewPatch();
                // The timestamp is saved only when a query is actually made, so while AppLifecycle
                // is disabled each launch checks again.
                PrefUtils.putLong("key_sophix_last_query_time", new Date().getTime());
            }
        }
    }

    protected void initUmengPush() {

        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                // The token is kept in a static field, so it is only available after registration
                // succeeds in this process.
                FYDebugActivity.deviceToken = deviceToken;
            }

            @Override
            public void onFailure(String s, String s1) {

            }
        });

        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                try {
                    // Every extra whose key is exactly "scheme" is dispatched. Any exception ends
                    // the loop, so later entries are not processed.
                    for (Map.Entry<String, String> entry : msg.extra.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        if (!TextUtils.isEmpty(key)) {
                            if (key.equals("scheme")) {
                                String scheme = value;
                                AppInfo.handleScheme(context, scheme);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        mPushAgent.setNotificationClickHandler(notificationClickHandler);
    }


    /**
     * 把渠道及第三方平台参数赋值给AppInfo。
     */
    private void initBuildConfig() {
        // Sets fixed values that other components read back through AppInfo getters.
        AppInfo.setChannel("app");
        AppInfo.setWxAppId("YOUR_WX_APP_ID");
        AppInfo.setQqAppId("YOUR_QQ_APP_ID");
        AppInfo.setQqAppKey("YOUR_QQ_APP_KEY");
        AppInfo.setWxAppKey("YOUR_WX_APP_KEY");
        AppInfo.setWbAppId("YOUR_WB_APP_ID");
    }

    private void initRouter() {
        UriRouter.getInstance().register(new BookViewService());
    }
}
