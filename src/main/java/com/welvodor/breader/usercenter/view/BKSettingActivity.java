/*
 * Settings screen that turns each row's click into an action: clearing the cache and refreshing
 * its size after a delay, checking for updates, logging out, cancelling the account, or opening
 * another page. initView sets up the status bar and title, then initViews binds the listeners and
 * fills in the cache size, the update tip and the buttons that depend on login. The isUpdating
 * flag is shared by onClick and checkForUpdate so that repeated taps on the update row don't start
 * a second request while one is pending. Each lifecycle override wraps its super call with NBS
 * tracing calls.
 */
package com.welvodor.breader.usercenter.view;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.melrevia.common.CommonManager;
import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.AppUtils;
import com.melrevia.common.util.PrefUtils;
import com.melrevia.common.view.base.BaseFragmentActivity;
import com.melrevia.common.view.dialog.CustomTextViewDialog;
import com.gyf.immersionbar.ImmersionBar;
import com.welvodor.breader.commonlib.event.LogoutEvent;
import com.welvodor.breader.commonlib.event.SwitchAccountEvent;
import com.welvodor.breader.commonlib.external.BKBaseFragmentActivity;
import com.welvodor.breader.commonlib.external.GlobalConfig;
import com.welvodor.breader.commonlib.external.UserInfoManager;
import com.welvodor.breader.commonlib.navigation.PageNavigator;
import com.welvodor.breader.commonlib.statistics.EventTracker;
import com.welvodor.breader.commonlib.model.UserInfo;
import com.welvodor.breader.usercenter.R;
import com.welvodor.breader.usercenter.helper.CacheManager;
import com.welvodor.breader.usercenter.model.UpdateInfo;
import com.welvodor.breader.usercenter.task.update.UpdateInfoTask;
import com.welvodor.breader.usercenter.update.UpdateManager;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

/**
 * 设置
 *
 */
@Route(path = "/usercenter/setting")
@NBSInstrumented
public class BKSettingActivity extends BKBaseFragmentActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Shows the cache size text; it is written in initViews and again one second after a clear.
     */
    private TextView cacheSizeTv;
    private TextView updateVersionTv;
    /**
     * Dot marker that starts hidden and is made visible by refreshUpdateTip when the stored
     * version differs from the running one.
     */
    private TextView spacePointTv;
    /**
     * Set to true in onClick before checkForUpdate and cleared on every exit of checkForUpdate
     * (the already-downloading return, fail and success), so the update row ignores taps while a
     * check runs.
     */
    private boolean isUpdating = false;

    /**
     * Logout and cancellation views; updateAccountCancelVisibility sets their visibility and
     * listeners from the login state.
     */
    private View logoutBtn;
    private View cancelAccountBtn;


    // 清除缓存，稍后刷新显示的缓存大小
    private void clearCacheAndRefresh() {
        // The toast appears right away, but the shown size is only re-read later.
        CacheManager.getInstance().clearCache(this);
        AppUtils.showToast("清除成功", false);
        // The Handler binds to the calling thread's looper (the UI thread for a click), so the
        // delayed read can safely set the TextView after 1000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String cacheSize = CacheManager.getInstance().getCacheSize(BKSettingActivity.this);
                // An empty size shows "0k" here, while initViews shows "0MB" for the same case.
                if (TextUtils.isEmpty(cacheSize)) {
                    cacheSizeTv.setText("0k");
                } else {
                    cacheSizeTv.setText("" + cacheSize);
                }
            }
        }, 1000);
    }


    /**
     * 检测更新
     */
    private void checkForUpdate() {
        // If a download is already running, only a toast is shown; isUpdating has to be reset here
        // or the update row would stay locked.
        if (UpdateManager.isUpdating()) {
            AppUtils.showToast("正在下载最新版本", true);
            isUpdating = false;
            return;
        }

        new UpdateInfoTask(this, "获取信息..", new RequestCallback() {
            @Override
            public void fail(String msg) {
                isUpdating = false;
                // A failure with an empty or null message resets the flag without any toast.
                if (!TextUtils.isEmpty(msg)) {
                    AppUtils.showToast("" + msg, false);
                }
            }

            @Override
            public void success(Object s) {
                isUpdating = false;
                // A null result is allowed: isApkActive stays false when the info is null or has
                // no URL, and the dialog still receives the null info.
                UpdateInfo updateInfo = (UpdateInfo) s;
                boolean isApkActive = false;
                if (updateInfo != null && !TextUtils.isEmpty(updateInfo.getUrl())) {
                    // True when this URL is the one UpdateManager is currently downloading; the
                    // dialog gets this as its last argument.
                    isApkActive = UpdateManager.isUpdatingUrl(updateInfo.getUrl());
                }
                new UpdateManager().showUpdateDialog(BKSettingActivity.this, updateInfo, true, isApkActive);

                // The tip is re-read after the dialog is shown, using the stored
                // lastUpdateVersion.
                refreshUpdateTip();
            }

        });
    }

    private void initViews() {
        findViewById(R.id.nva_back).setOnClickListener(this);
        findViewById(R.id.setting_prference_btn).setOnClickListener(this);
        findViewById(R.id.setting_catch_btn).setOnClickListener(this);
        findViewById(R.id.setting_feedback_btn).setOnClickListener(this);
        findViewById(R.id.setting_about_btn).setOnClickListener(this);
        findViewById(R.id.setting_user_agreement).setOnClickListener(this);
        findViewById(R.id.setting_privacy_agreement).setOnClickListener(this);
        findViewById(R.id.setting_privacy_set).setOnClickListener(this);

        View manageBtn = findViewById(R.id.setting_account_manage_btn);
        manageBtn.setOnClickListener(this);
        // The account management row appears only for a logged-in user; the logout handler hides
        // it again.
        manageBtn.setVisibility(GlobalConfig.isLoggedIn() ? View.VISIBLE : View.GONE);

        CheckBox autoupdateCb = (CheckBox) findViewById(R.id.setting_auto_update_silent_checkbox);
        // Defaults to true when no value is stored; the listener is attached after setChecked so
        // that loading the saved value doesn't write it back.
        autoupdateCb.setChecked(PrefUtils.getBoolean("KeyAutoUpdateSilent", true));
        autoupdateCb.setOnCheckedChangeListener(this);

        //----logout----
        logoutBtn = findViewById(R.id.custom_submit_tv_btn);
        //----cancellation----
        cancelAccountBtn = findViewById(R.id.setting_tv_cancel);
        // Must run after both button fields are assigned, since it uses them directly.
        updateAccountCancelVisibility();

        //----catch----
        cacheSizeTv = (TextView) findViewById(R.id.setting_catch_tv);
        String cacheSize = CacheManager.getInstance().getCacheSize(this);
        if (TextUtils.isEmpty(cacheSize)) {
            // An empty size shows "0MB" on first display.
            cacheSizeTv.setText("0MB");
        } else {
            cacheSizeTv.setText("" + cacheSize);
        }

        findViewById(R.id.setting_update_btn).setOnClickListener(this);
        spacePointTv = (TextView) findViewById(R.id.space_point_tv);
        updateVersionTv = (TextView) findViewById(R.id.setting_update_tv);
        // Hidden here because refreshUpdateTip can only make the dot visible, never hide it.
        spacePointTv.setVisibility(View.INVISIBLE);
        refreshUpdateTip();
    }

    private void refreshUpdateTip() {
        try {
            // Example: stored "2.1.0" while running "2.0.0" shows "2.1.0" with the dot; an equal
            // or empty stored value shows the up-to-date text. Any exception leaves both views as
            // they were.
            if (!TextUtils.isEmpty(PrefUtils.getString("lastUpdateVersion"))) {
                if (!(AppUtils.getVersionName().equals(PrefUtils.getString("lastUpdateVersion")))) {
                    updateVersionTv.setText("" + PrefUtils.getString("lastUpdateVersion"));
                    spacePointTv.setVisibility(View.VISIBLE);
                } else {
                    updateVersionTv.setText("已是最新版本");
                }
            } else {
                updateVersionTv.setText("已是最新版本");
            }
        } catch (Exception e) {
        }
    }

    private void updateAccountCancelVisibility() {
        // When logged in, both buttons are shown, get click listeners, and an exposure event with
        // edition=1 is logged each time this runs; when logged out, they are hidden and no
        // listeners are attached.
        if (GlobalConfig.isLoggedIn()) {
            logoutBtn.setVisibility(View.VISIBLE);
            logoutBtn.setOnClickListener(this);
            cancelAccountBtn.setVisibility(View.VISIBLE);
            cancelAccountBtn.setOnClickListener(this);

            HashMap<String, String> param = new HashMap<>();
            param.put("edition", "1");
            EventTracker.onEvent(CommonManager.application, "ACCOUNT_CANCELLATION_EXPOSURE", param);
        } else {
            logoutBtn.setVisibility(View.GONE);
            cancelAccountBtn.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting_layout;
    }

    @Override
    protected View getHeaderView() {
        return null;
    }

    @Override
    protected void initView() {
        // White status bar with alpha 0, dark icons and fitsSystemWindows; none of these take
        // effect until init() is called.
        ImmersionBar common = ImmersionBar.with(this);
        common.statusBarColor(android.R.color.white);
        common.statusBarAlpha(0.0f);
        common.statusBarDarkFont(true, 0.2f);
        common.fitsSystemWindows(true);
        common.init();

        //----初始化头部----
        ((TextView) findViewById(R.id.nva_title)).setText(R.string.usercenter_mysetting_text);
        // The title is set first, then initViews binds the rows and fills their values.
        initViews();

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        //自动静默升级
        if (buttonView.getId() == R.id.setting_auto_update_silent_checkbox) {
            // Saved right away under the same key that initViews reads, so the next visit shows
            // the new value.
            PrefUtils.putBoolean("KeyAutoUpdateSilent", isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        // Every branch falls through to the single onClickEventExit at the end, keeping enter and
        // exit paired; the dialog listeners pair their own calls.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.nva_back) {
            finish();
        } else if (id == R.id.setting_catch_btn) {
            // Cache dialog: the "取消" button only dismisses, and "确定" clears the cache, schedules
            // the size refresh, then dismisses; a touch outside also cancels.
            final CustomTextViewDialog dialog = new CustomTextViewDialog(BKSettingActivity.this, false);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setMessage("确定清除缓存吗?");
            dialog.setPositiveButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    dialog.dismiss();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            dialog.setNegativeButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    clearCacheAndRefresh();
                    dialog.dismiss();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });


        } else if (id == R.id.setting_feedback_btn) {
            startActivityWithAnim(BKFeedbackActivity.class, false, BaseFragmentActivity.AnimType.ANIM_RIGHT_TO_LEFT);
        } else if (id == R.id.setting_account_manage_btn) {
            startActivity(new Intent(this, BKAccountManageActivity.class));
        } else if (id == R.id.setting_about_btn) {
            PageNavigator.openAbout(false);
        } else if (id == R.id.custom_submit_tv_btn) {
            // Logout dialog: "取消" only dismisses, and "确定" runs the logout sequence below.
            final CustomTextViewDialog dialog = new CustomTextViewDialog(BKSettingActivity.this, false);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setMessage("确定退出登录吗?");
            dialog.setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    dialog.dismiss();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            dialog.setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // Order: global logout, empty session key, four sign and gift preference keys
                    // blanked, a blank UserInfo saved, the row hidden, then both events posted, so
                    // subscribers see the cleared state before the screen finishes.
                    GlobalConfig.logout();
                    UserInfoManager.setSessionKey("");
                    PrefUtils.putString("lastSignKey", "");
                    PrefUtils.putString("fy_gift_key", "");
                    PrefUtils.putString("fy_gift_scroll_key", "");
                    PrefUtils.putString("shelf_sign_key", "");

                    UserInfoManager.getInstance().saveUserInfo(new UserInfo());
                    findViewById(R.id.setting_account_manage_btn).setVisibility(View.GONE);
                    dialog.dismiss();

                    EventBus.getDefault().post(new LogoutEvent());
                    EventBus.getDefault().post(new SwitchAccountEvent());
                    BKSettingActivity.this.finish();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

        } else if (id == R.id.setting_prference_btn) {
            startActivity(new Intent(this, BKPreferenceActivity.class));
        } else if (id == R.id.setting_update_btn) {
            // Ignores the tap while a check is pending; the flag is set before the call so the
            // check's own reset paths can clear it.
            if (!isUpdating) {
                isUpdating = true;
                checkForUpdate();
            }
        } else if (id == R.id.setting_user_agreement) {
            // The agreement URLs come from preferences stored elsewhere; the second argument is an
            // empty string.
            PageNavigator.openBrowser(PrefUtils.getString("KEY_USER_PROTOCAL_URL"), "");
        } else if (id == R.id.setting_privacy_agreement) {
            PageNavigator.openBrowser(PrefUtils.getString("KEY_SECRET_PROTOCAL_URL"), "");
        } else if (id == R.id.setting_tv_cancel) {
            // The cancellation page opens first, then a click event with edition=1 is logged.
            PageNavigator.openCancellation();

            HashMap<String, String> param = new HashMap<>();
            param.put("edition", "1");
            EventTracker.onEvent(CommonManager.application, "ACCOUNT_CANCELLATION_CLICK", param);
        } else if (id == R.id.setting_privacy_set) {
            startActivity(new Intent(BKSettingActivity.this, BKPrivacySetActivity.class));
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so that the whole creation is measured.
        NBSTraceEngine.startTracing(BKSettingActivity.class.getName());
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(BKSettingActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(BKSettingActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(BKSettingActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onStop() {
        // Only a stop notice is sent here, with no matching end call after super.onStop.
        NBSApplicationStateMonitor.getInstance().activityStopped(BKSettingActivity.class.getName());
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key press is recorded before default handling, and the result of super is returned
        // unchanged.
        NBSActionInstrumentation.onKeyDownAction(keyCode, BKSettingActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }
}
