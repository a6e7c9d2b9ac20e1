/*
 * About screen, routed at /usercenter/about, that shows the version, a back button, a title chosen
 * by connectInfoPage and contact details read from AppConfigManager. initView does all the view
 * wiring. Tapping the detail image opens BKDebugActivity when the KEY_DEBUG_GREEN_CHANNEL
 * preference is set. Otherwise quick taps are counted, and the sixth tap in a run with gaps of
 * under two seconds shows a debug confirmation dialog. The lifecycle overrides only wrap the
 * superclass calls with NBS tracing hooks.
 */
package com.welvodor.breader.usercenter.view;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.melrevia.common.util.AppUtils;
import com.melrevia.common.util.PrefUtils;
import com.welvodor.breader.commonlib.external.AppConfigManager;
import com.welvodor.breader.commonlib.external.BKBaseFragmentActivity;
import com.welvodor.breader.commonlib.external.GlobalConfig;
import com.welvodor.breader.commonlib.view.other.BKDebugActivity;
import com.welvodor.breader.usercenter.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

@Route(path = "/usercenter/about")
@NBSInstrumented
public class BKAboutActivity extends BKBaseFragmentActivity {

    /**
     * Counts quick taps toward the debug dialog; only the UI thread touches it, through clicks and
     * handler posts.
     */
    private int debugClickCount = 0;
    private Handler handler = new Handler();
    /**
     * Posted two seconds after each tap and re-posted on the next one, so the count clears only
     * after a two-second pause.
     */
    private Runnable resetClickCount = new Runnable() {
        @Override
        public void run() {
            debugClickCount = 0;
        }
    };

    /**
     * Filled from the "isConnectInfoPage" intent extra. It must be set before initView, because
     * the title is chosen there only once.
     */
    public boolean connectInfoPage;

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.dialog_about_layout_version_tv)).setText("V" + GlobalConfig.getVersionName() + "." + AppUtils.getBuildVersion());
        findViewById(R.id.nva_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        ((TextView) findViewById(R.id.nva_title)).setText(connectInfoPage ? R.string.setting_connect_us : R.string.setting_about_text);
        findViewById(R.id.dialog_about_layout_detail_tv).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                NBSActionInstrumentation.onLongClickEventEnter(v, this);
                AppUtils.showToast("Version=" + GlobalConfig.getVersionName(), false);
                NBSActionInstrumentation.onLongClickEventExit();
                // Returning false leaves the long press unconsumed after the toast.
                return false;
            }
        });

        findViewById(R.id.dialog_about_layout_detail_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // With the green-channel flag set, every tap opens the debug screen and the
                // counter is left alone.
                if (PrefUtils.getBoolean("KEY_DEBUG_GREEN_CHANNEL", false)) {
                    startActivity(new Intent(BKAboutActivity.this, BKDebugActivity.class));
                } else {
                    // Removing then re-posting the reset restarts the two-second timer on every
                    // tap.
                    handler.removeCallbacks(resetClickCount);
                    handler.postDelayed(resetClickCount, 2000);
                    debugClickCount++;
                    // "> 5" fires on the sixth quick tap. The count resets first, so another
                    // dialog needs six more taps.
                    if (debugClickCount > 5) {
                        debugClickCount = 0;
                        DebugConfirmDialogFragment.newInstance().show(getSupportFragmentManager(), "debug_confirm_dialog");
                    }
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        ((TextView) findViewById(R.id.tv_about_us_qq_number)).setText(AppConfigManager.getInstance().getQqNumber());
        ((TextView) findViewById(R.id.tv_about_us_wechat_name)).setText(AppConfigManager.getInstance().getWechatServiceName());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_layout;
    }

    @Override
    protected View getHeaderView() {
        return null;
    }

    /**
     * Tracing starts before super.onCreate and the create hook ends after it, so the hooks bracket
     * the base class's setup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(BKAboutActivity.class.getName());
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, BKAboutActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(BKAboutActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(BKAboutActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(BKAboutActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(BKAboutActivity.class.getName());
        super.onStop();
    }

}
