/*
 * Account settings screen that shows phone, Huawei, WeChat, QQ and Weibo binding state from
 * UserInfoManager and lets the user bind or unbind each. Phone taps open the bind or rebind page,
 * and the Huawei icon starts a Huawei login through ThirdPartyLogin. Each platform checkbox logs
 * in when checked, or unbinds when unchecked if canUnbind allows. Every resume redraws from the
 * cached user info and fires a UserInfoRequest whose success redraws again if the screen is still
 * resumed. LoginEvent posts received between onStart and onStop also redraw the binding state.
 */
package com.welvodor.breader.usercenter.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.AppUtils;
import com.welvodor.breader.commonlib.event.LoginEvent;
import com.welvodor.breader.commonlib.external.BKBaseFragmentActivity;
import com.welvodor.breader.commonlib.external.ThirdPartyLogin;
import com.welvodor.breader.commonlib.external.UserInfoManager;
import com.welvodor.breader.commonlib.model.UserInfo;
import com.welvodor.breader.commonlib.request.UserInfoRequest;
import com.welvodor.breader.commonlib.navigation.PageNavigator;
import com.welvodor.breader.usercenter.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@NBSInstrumented
public class BKAccountManageActivity extends BKBaseFragmentActivity {
    /**
     * Created in initView and used by the click, checkbox and activity-result paths, all of which
     * expect initView to have run.
     */
    private ThirdPartyLogin bindHelper;
    private CheckBox wechatCheckBox;
    private CheckBox qqCheckBox;
    private CheckBox weiboCheckBox;
    private TextView phoneText;
    private ImageView huaweiBindIcon;
    private TextView huaweiBindText;

    /**
     * True between onResume and onPause; lets the user-info callback skip redrawing a paused
     * screen.
     */
    private boolean isResumed;

    /**
     * Both callbacks are empty, so the screen shows new binding state only through LoginEvent and
     * the resume-time refresh.
     */
    ThirdPartyLogin.LoginCallback bindListener = new ThirdPartyLogin.LoginCallback() {
        @Override
        public void onSuccess(int type) {

        }

        @Override
        public void onFailed() {
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int id = v.getId();
            if (id == R.id.nva_back) {
                finish();
            }
            if (id == R.id.account_manage_bind_phone_btn) {
                if (!isPhoneBound()) {
                    PageNavigator.openBindPhoneLogin();
                }else {
                    PageNavigator.openPhoneRebind();
                }
            }
            // Huawei has no unbind path here; once bound, refreshBindStatus hides the icon and
            // disables its clicks.
            if (id == R.id.account_manage_huawei_bind_iv){
                bindHelper.loginHuawei(true);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    // Unchecking a box unbinds that platform (0 = WeChat, 1 = QQ, 2 = Weibo)
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The view id picks the platform, and the three ids are checked one after another.
            int type = buttonView.getId();
            if (type == R.id.account_manage_wechat_bind_checkbox) {
                if (isChecked) {
                    bindHelper.loginWechat();
                } else {
                    // When unbinding is refused, refreshBindStatus sets the box back from stored
                    // state without re-entering this listener.
                    if (canUnbind()) {
                        bindHelper.unbind(BKAccountManageActivity.this, 0);
                    } else {
                        refreshBindStatus();
                    }
                }
            }

            if (type == R.id.account_manage_weibo_bind_checkbox) {
                if (isChecked) {
                    bindHelper.loginWeibo(BKAccountManageActivity.this);
                } else {
                    if (canUnbind()) {
                        bindHelper.unbind(BKAccountManageActivity.this, 2);
                    } else {
                        refreshBindStatus();
                    }
                }
            }

            if (type == R.id.account_manage_qq_bind_checkbox) {
                if (isChecked) {
                    bindHelper.loginQq(BKAccountManageActivity.this);
                } else {
                    if (canUnbind()) {
                        bindHelper.unbind(BKAccountManageActivity.this, 1);
                    } else {
                        refreshBindStatus();
                    }
                }
            }

        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_manage_layout;
    }

    @Override
    protected void initView() {

        ((TextView) findViewById(R.id.nva_title)).setText(R.string.setting_account_manage_text);
        findViewById(R.id.account_manage_bind_phone_btn).setOnClickListener(clickListener);
        findViewById(R.id.nva_back).setOnClickListener(clickListener);
        phoneText = (TextView) findViewById(R.id.account_manage_bind_phone_tv);
        huaweiBindIcon = (ImageView) findViewById(R.id.account_manage_huawei_bind_iv);
        huaweiBindText = (TextView) findViewById(R.id.account_manage_huawei_bind_tv);
        wechatCheckBox = (CheckBox) findViewById(R.id.account_manage_wechat_bind_checkbox);
        weiboCheckBox = (CheckBox) findViewById(R.id.account_manage_weibo_bind_checkbox);
        qqCheckBox = (CheckBox) findViewById(R.id.account_manage_qq_bind_checkbox);
        // Clicks that reach bindHelper can only arrive after initView returns, so creating it last
        // is enough.
        bindHelper = new ThirdPartyLogin(this, bindListener);

        huaweiBindIcon.setOnClickListener(clickListener);
        // Clickable by default; refreshBindStatus turns this off once Huawei is bound.
        huaweiBindIcon.setClickable(true);
    }

    @Override
    protected View getHeaderView() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(BKAccountManageActivity.class.getName());
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, BKAccountManageActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(BKAccountManageActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to bindHelper after the base class sees it.
        bindHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Delivered on the main thread, so it may update views directly. It is received only while
     * registered, between onStart and onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent event) {

        refreshBindStatus();
    }

    // Unbinding is refused when no phone is bound and at most one platform is left
    private boolean canUnbind() {
        // Example: no phone and only WeChat bound gives bindCnt 1, so the toast shows and false is
        // returned. With QQ also bound, bindCnt is 2 and unbinding proceeds.
        UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();

        int bindCnt = 0;
        bindCnt += userInfo.isBindWechat() ? 1 : 0;
        bindCnt += userInfo.isBindQQ() ? 1 : 0;
        bindCnt += userInfo.isBindWb() ? 1 : 0;

        if (TextUtils.isEmpty(userInfo.phoneNum) && bindCnt <= 1) {
            AppUtils.showToast("为了你的账号安全，请绑定手机号", true);
            return false;
        }

        return true;
    }

    private boolean isPhoneBound() {
        return !TextUtils.isEmpty(UserInfoManager.getInstance().getUserInfo().phoneNum);
    }

    private void refreshBindStatus() {
        UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();

        // Listeners are detached first so the setChecked calls below do not fire onCheckedChanged
        // and start a login or unbind.
        wechatCheckBox.setOnCheckedChangeListener(null);
        weiboCheckBox.setOnCheckedChangeListener(null);
        qqCheckBox.setOnCheckedChangeListener(null);

        wechatCheckBox.setChecked(userInfo.isBindWechat());
        weiboCheckBox.setChecked(userInfo.isBindWb());
        qqCheckBox.setChecked(userInfo.isBindQQ());

        if (userInfo.isBindHuaWei()){
            huaweiBindText.setVisibility(View.VISIBLE);
            huaweiBindIcon.setVisibility(View.GONE);
            huaweiBindIcon.setClickable(false);
            huaweiBindText.setText("已绑定");
            phoneText.setTextColor(Color.parseColor("#999999"));

        }else {
            huaweiBindIcon.setVisibility(View.VISIBLE);
            huaweiBindIcon.setClickable(true);
            huaweiBindText.setVisibility(View.GONE);
        }
        // Re-attached after the states are set, so only user taps reach the listener.
        wechatCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        weiboCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        qqCheckBox.setOnCheckedChangeListener(checkedChangeListener);
    }

    /**
     * Draws the phone row and Huawei row, then calls refreshBindStatus, which sets the checkboxes
     * and draws the Huawei row again.
     */
    private void refreshAccountInfo() {
        UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
        // A bound phone shows its number in grey #999999; an unbound one shows a placeholder in
        // the theme color.
        if (isPhoneBound()) {
            phoneText.setText(userInfo.phoneNum);
            phoneText.setTextColor(Color.parseColor("#999999"));
        } else {
            phoneText.setText("未绑定");
            phoneText.setTextColor(getResources().getColor(R.color.main_theme_color));
        }

        if (userInfo.isBindHuaWei()){
            huaweiBindText.setVisibility(View.VISIBLE);
            huaweiBindIcon.setVisibility(View.GONE);
            huaweiBindIcon.setClickable(false);
            huaweiBindText.setText("已绑定");
            phoneText.setTextColor(Color.parseColor("#999999"));

        }else {
            huaweiBindIcon.setVisibility(View.VISIBLE);
            huaweiBindText.setVisibility(View.GONE);
            huaweiBindIcon.setClickable(false);

        }


        refreshBindStatus();
    }
    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(BKAccountManageActivity.class.getName());
        super.onResume();
        isResumed = true;
        // success ignores its argument and redraws from UserInfoManager; a failure leaves the
        // screen as drawn from the cached info.
        new UserInfoRequest(new RequestCallback() {
            @Override
            public void success(Object obj) {
                // Drops the redraw when the reply arrives after onPause.
                if (!isResumed) {
                    return;
                }
                refreshAccountInfo();
            }

            @Override
            public void fail(String errorMessage) {

            }
        });
        // Draws immediately from cached info so the screen is filled while the request is pending.
        refreshAccountInfo();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(BKAccountManageActivity.class.getName());
        super.onStart();
        // Registered in onStart and unregistered in onStop, so LoginEvent redraws happen only
        // while the screen is started.
        EventBus.getDefault().register(this);
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(BKAccountManageActivity.class.getName());
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
