/*
 * Starts the app process. attachBaseContext installs MultiDex and then sets up Sophix hot
 * patching. onCreate then fills GlobalConfig, using the Walle channel, initializes shared helpers
 * and checks for a new patch at most once an hour. It also adds ARouter route groups before
 * ARouter.init and finally starts UMeng analytics and push. That UMeng startup waits for a
 * preference showing that the permission dialog has been shown; until it is set, a main-thread
 * runnable checks again every minute. Push clicks that carry a "scheme" extra open either the
 * welcome screen or the home screen, depending on whether a guest name is stored.
 */
package com.welvodor.breader;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.routes.ARouter$$Group$$app;
import com.alibaba.android.arouter.routes.ARouter$$Group$$arouter;
import com.alibaba.android.arouter.routes.ARouter$$Group$$bookshelf;
import com.alibaba.android.arouter.routes.ARouter$$Group$$bookstore;
import com.alibaba.android.arouter.routes.ARouter$$Group$$common;
import com.alibaba.android.arouter.routes.ARouter$$Group$$bookview;
import com.alibaba.android.arouter.routes.ARouter$$Group$$usercenter;
import com.melrevia.common.CommonManager;
import com.melrevia.common.util.PrefUtils;
import com.huawei.android.hms.agent.HMSAgent;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigManager;
import com.welvodor.breader.commonlib.external.ActivityStack;
import com.welvodor.breader.commonlib.external.AppConfigManager;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;
import com.welvodor.breader.commonlib.external.GuideManager;
import com.welvodor.breader.commonlib.external.MemoryTrimCallbacks;
import com.welvodor.breader.commonlib.external.UserInfoManager;
import com.welvodor.breader.commonlib.utils.tools.ToolsInitializer;
import com.welvodor.breader.commonlib.view.other.BKDebugActivity;
import com.welvodor.breader.view.BKHomeActivity;
import com.welvodor.breader.view.BKWelcomeActivity;
import com.meituan.android.walle.WalleChannelReader;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.taobao.sophix.SophixManager;
import com.taobao.sophix.listener.PatchLoadStatusListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.Date;
import java.util.Map;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.mezu.MeizuRegister;
import org.android.agoo.xiaomi.MiPushRegistar;

/**
 * App application
 */
@NBSInstrumented
public class BKApplication extends Application {
    /**
     * Bound to the main looper, so the delayed UMeng retries always run on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * 60 * 1000 = 60,000 ms, the wait between checks of the permission-dialog preference.
     */
    public static final long INIT_PUSH_DELAY = 60 * 1000;
    /**
     * Once the preference is true, it hands off to preInitUmengConfig, which then initializes at
     * once. Otherwise it re-posts itself, so checks repeat every minute for as long as the process
     * lives and the flag stays false.
     */
    private Runnable initUMengRunnable = new Runnable() {
        @Override
        public void run() {
            if (PrefUtils.getBoolean("PREF_KEY_PERMISSION_DIALOG_SHOWN", false)) {
                preInitUmengConfig();
            } else {
                mHandler.postDelayed(this, INIT_PUSH_DELAY);
            }
        }
    };

    /**
     * onCreate calls this first, so the channel code is in GlobalConfig before preInitUmengConfig
     * passes it to UMConfigure.
     */
    private void initBuildConfig() {

        String channelCode;
        try {
            channelCode = WalleChannelReader.getChannel(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure to read the channel is printed and turned into an empty channel code
            // instead of stopping startup.
            channelCode = "";
        }

        //Global Configuration
		GlobalConfig.setChannelCode(channelCode);
		GlobalConfig.setAppId("app");
        GlobalConfig.setDeviceId("YOUR_DEVICE_ID");
        GlobalConfig.setSourceId("YOUR_SOURCE_ID");
        GlobalConfig.setAppKey("YOUR_APP_KEY");
        GlobalConfig.setSessionId("YOUR_SESSION_ID");
        GlobalConfig.setChannelName("YOUR_CHANNEL_NAME");
        GlobalConfig.setDeviceToken("YOUR_DEVICE_TOKEN");
        GlobalConfig.setDeviceName("YOUR_DEVICE_NAME");
        GlobalConfig.setLegacyToken("YOUR_LEGACY_TOKEN");

        //Advertisement Configuration

        AdConfigManager.setGlobalAdAvailable(false);
        AdConfigManager.setSupportAdvertisers(239);

    }

    /**
     * Passes the installed versionName to Sophix as the app version. If package info can't be
     * read, the version falls back to an empty string.
     */
    private void initSophix() {
        String version;
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            version = "";
        }
        SophixManager.getInstance().setContext(this)
                .setSecretMetaData("", "", "")
                .setAppVersion(version)
                .setPatchLoadStatusStub(new PatchLoadStatusListener() {
                    @Override
                    public void onLoad(int mode, int code, String info, int handlePatchVersion) {
                        // Only the status code is kept, in a static field on BKHomeActivity; mode,
                        // info and patch version are dropped.
                        BKHomeActivity.sophixCode = code;
                    }
                }).initialize();
    }

    private void queryPatch() {
        long lastQueryTime = PrefUtils.getLong("key_sophix_last_query_time", 0L);
        // 1000 * 60 * 60 = 3,600,000 ms. For example, a call 30 minutes after the last query gives
        // 1,800,000, which is not greater, so it skips. The stored default of 0 makes the first
        // launch eligible.
        if (new Date().getTime() - lastQueryTime > 1000 * 60 * 60
                && AppConfigManager.getInstance().isHotfixEnabled()) {
            SophixManager.getInstance().queryAndLoadNewPatch();
            // The time is saved only after a query is made, so launches with hotfix disabled do
            // not restart the one-hour window.
            PrefUtils.putLong("key_sophix_last_query_time", new Date().getTime());
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        NBSAppInstrumentation.attachBaseContextBeginIns(base);
        super.attachBaseContext(base);
        // MultiDex must be installed before any class from a secondary dex loads, which is why it
        // comes after super.attachBaseContext and before initSophix.
        MultiDex.install(this);
        initSophix();
        NBSAppInstrumentation.attachBaseContextEndIns();
    }

    /**
     * UMeng Push, including handling payload, transmitting Token
     */
    protected void initUmengPush() {
        PushAgent pushAgent = PushAgent.getInstance(this);
        pushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                // A successful registration stores the device token in a static field on
                // BKDebugActivity; onFailure does nothing.
                BKDebugActivity.deviceToken = deviceToken;
            }

            @Override
            public void onFailure(String code, String message) {
            }
        });

        pushAgent.setNotificationClickHandler(new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                try {
                    // If extra is null, the loop throws, and the catch below prints the exception
                    // and ignores the click.
                    Map<String, String> paramsMap = msg.extra;
                    for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue();

                        // Only an entry keyed exactly "scheme" is acted on. Map keys are unique,
                        // so one click starts at most one activity.
                        if (TextUtils.isEmpty(key) || !key.equals("scheme")) {
                            continue;
                        }

                        // With no guest name, the scheme is not put in the intent; it is saved in
                        // GuideManager as a pending route tagged "A5", and the welcome screen is
                        // opened.
                        if (TextUtils.isEmpty(UserInfoManager.getGuestName())) {
                            Intent intent = new Intent(context, BKWelcomeActivity.class);

                            if (!TextUtils.isEmpty(value)) {
                                GuideManager.getInstance().setPendingRoute(value, "A5");
                            }

                            // started from the application context, so a new task is required
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            BKApplication.this.startActivity(intent);

                        } else {
                            Intent intent = new Intent(context, BKHomeActivity.class);

                            if (!TextUtils.isEmpty(value)) {
                                // The scheme is nested inside a Bundle under "home_bundle_key", so
                                // the home screen has to read that bundle first and then "scheme"
                                // inside it.
                                Bundle bundle = new Bundle();
                                bundle.putString("scheme", value);
                                intent.putExtra("home_bundle_key", bundle);
                            }

                            // setFlags replaces all existing flags with NEW_TASK, which is needed
                            // because context need not be an Activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The vendor push channels are registered after the UMeng agent, and only on the path
        // where UMeng has been initialized.
        HuaWeiRegister.register(this);
        MiPushRegistar.register(this, "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY");
        MeizuRegister.register(this, "YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY");
    }

    @Override
    public void onCreate() {
        // The NBS begin and end calls enclose all of onCreate, just as they enclose
        // attachBaseContext.
        NBSAppInstrumentation.applicationCreateBeginIns();
        super.onCreate();

        initBuildConfig();

        CommonManager.getInstance().init(this);
        ToolsInitializer.init(getBaseContext());
        // Runs only after CommonManager and ToolsInitializer are initialized, because it reads
        // PrefUtils and AppConfigManager.
        queryPatch();

        HMSAgent.init(this);
        ActivityStack.registerLifecycle(this);
        registerRoutes();
        ARouter.init(this);

        CommonRequest.initKey();
        MemoryTrimCallbacks.registerMemoryCallbacks();
        // Runs last, so everything above is ready whether UMeng starts now or through the delayed
        // runnable.
        preInitUmengConfig();
        NBSAppInstrumentation.applicationCreateEndIns();
    }

    /**
     * Adds the route tables made from the @Route screens (one group per first path segment) and
     * ARouter's own "arouter" group, which its dex scan does not find when the app runs unpacked.
     * They go in before ARouter.init, which looks up its interceptor service from them.
     */
    private void registerRoutes() {
        try {
            LogisticsCenter.addRouteGroupDynamic("arouter", new ARouter$$Group$$arouter());
            LogisticsCenter.addRouteGroupDynamic("app", new ARouter$$Group$$app());
            LogisticsCenter.addRouteGroupDynamic("bookstore", new ARouter$$Group$$bookstore());
            LogisticsCenter.addRouteGroupDynamic("bookshelf", new ARouter$$Group$$bookshelf());
            LogisticsCenter.addRouteGroupDynamic("common", new ARouter$$Group$$common());
            LogisticsCenter.addRouteGroupDynamic("bookview", new ARouter$$Group$$bookview());
            LogisticsCenter.addRouteGroupDynamic("usercenter", new ARouter$$Group$$usercenter());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the UMeng app key and message secret from manifest meta-data, then either initializes
     * analytics and push or schedules a retry.
     */
    protected void preInitUmengConfig() {
        try {
            ApplicationInfo appInfo = this.getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // get value
            String umengAppKey = appInfo.metaData.getString("UMENG_APPKEY");
            String umengSecret = appInfo.metaData.getString("UMENG_MESSAGE_SECRET");

            boolean isPermissionShown = PrefUtils.getBoolean("PREF_KEY_PERMISSION_DIALOG_SHOWN", false);
            if (isPermissionShown) {
                // The channel passed here is the one initBuildConfig stored, possibly empty if the
                // channel read failed.
                UMConfigure.init(this, umengAppKey, GlobalConfig.getChannelCode()
                        , UMConfigure.DEVICE_TYPE_PHONE, umengSecret);
                MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
                initUmengPush();
            } else {
                // Within this class, only onCreate reaches this branch, because the runnable calls
                // this method only after the flag is true; so at most one retry chain runs.
                mHandler.postDelayed(initUMengRunnable, INIT_PUSH_DELAY);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
