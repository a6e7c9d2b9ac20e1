/*
 * Shows a full-screen ad for the splash slot and closes itself on a timer or when the ad reports
 * that it has closed. initView asks AdConfigManager for slot 1; with no usable item it only
 * schedules finish after 2 s. Otherwise it hands the container to AdManager.showNativeAd and
 * schedules finish after 10 s as a fallback. All closing goes through the shared handler and
 * timeoutRunnable, and finish removes that runnable so a pending timeout cannot fire after the
 * activity has finished. The back key is ignored, and the lifecycle overrides wrap the superclass
 * calls in performance-tracing hooks.
 */
package com.welvodor.breader.commonlib.advertisement.splash;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.welvodor.breader.commonlib.R;
import com.welvodor.breader.commonlib.adloader.AdManager;
import com.welvodor.breader.commonlib.listener.CloseCallback;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigManager;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigModel;
import com.welvodor.breader.commonlib.external.BKBaseFragmentActivity;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

@NBSInstrumented
public class SplashADActivity extends BKBaseFragmentActivity {

    /**
     * Wall-clock time when initView ran; onClose measures the minimum display time from it.
     */
    private long startTime;
    /**
     * Created while the activity is constructed, so it posts to the looper of the thread that
     * built the activity.
     */
    private Handler handler = new Handler();
    /**
     * The only delayed task. Every timeout and the minimum-display delay post this same instance,
     * so one removeCallbacks cancels whichever is pending.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    /**
     * Leaving this empty means the screen ends only through finish, from the timer or from the
     * ad's close callback.
     */
    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bk_splash_ad_layout;
    }

    @Override
    protected View getHeaderView() {
        return null;
    }

    @Override
    protected void initView() {
        startTime = System.currentTimeMillis();
        RelativeLayout containerLayout = findViewById(R.id.rl_splash_ad_container);
        // The target activity's class name is passed to showNativeAd along with this activity and
        // the container.
        String currentActivityName = SplashADTargetActivity.class.getName();
        AdConfigModel.AdPosItem adInfo = AdConfigManager.getAvailableAdPosItemAndSupplement(1);
        if (adInfo == null) {
            // 当前位置没有开启广告或者不可用，2秒关闭加载页
            handler.postDelayed(timeoutRunnable, 2000);
        } else {
            // 10秒没有加载完广告则关闭加载页
            handler.postDelayed(timeoutRunnable, 10 * 1000);
            // The 10 s timeout is already posted, so if the ad never calls onClose the screen
            // still finishes.
            AdManager.getInstance().showNativeAd(SplashADActivity.this, adInfo, containerLayout, currentActivityName, new CloseCallback() {
                @Override
                public void onClose() {
                    // 至少显示1秒
                    if ((System.currentTimeMillis() - startTime) < 1000) {
                        handler.removeCallbacks(timeoutRunnable);
                        handler.postDelayed(timeoutRunnable, 1000);
                    } else {
                        finish();
                    }
                }
            });
        }
    }

    @Override
    public void finish() {
        // super.finish runs first. Removing the runnable afterwards still stops a pending timeout
        // from calling finish a second time.
        super.finish();
        handler.removeCallbacks(timeoutRunnable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and ends after it, so the measured span covers the
        // base class setup, including initView.
        NBSTraceEngine.startTracing(SplashADActivity.class.getName());
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key events are logged and then passed on unchanged, so the back key still reaches the
        // empty onBackPressed.
        NBSActionInstrumentation.onKeyDownAction(keyCode, SplashADActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(SplashADActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(SplashADActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        // Start and stop are reported to the app state monitor before the superclass call.
        NBSApplicationStateMonitor.getInstance().activityStarted(SplashADActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(SplashADActivity.class.getName());
        super.onStop();
    }
}
