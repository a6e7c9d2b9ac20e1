/*
 * Shows which sign-in methods the current account has bound and lets the user change them. The
 * phone row and the three third-party checkboxes are filled from UserManager's cached UserInfo.
 * That cache is refreshed in onResume and when a LoginEvent arrives on the main thread. Ticking a
 * checkbox starts that platform's login through ThirdPartyLogin, and unticking one unbinds it. An
 * unbind is refused when it would leave the account with no phone and no remaining third-party
 * binding. Activity results are forwarded to the same helper so its login flows can finish.
 */
package com.welvodor.breader.usercenter.view;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.AppUtils;
import com.welvodor.breader.commonlib.event.LoginEvent;
import com.welvodor.breader.commonlib.external.ThirdPartyLogin;
import com.welvodor.breader.commonlib.external.FYBaseFragmentActivity;
import com.welvodor.breader.commonlib.external.UserManager;
import com.welvodor.breader.commonlib.model.UserInfo;
import com.welvodor.breader.commonlib.router.Router;
import com.welvodor.breader.usercenter.R;
import com.welvodor.breader.usercenter.request.UserInfoRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountManageActivity extends FYBaseFragmentActivity {
    private TextView phoneBindText;
    private CheckBox wechatBindCheckBox;
    private CheckBox weiboBindCheckBox;
    private CheckBox qqBindCheckBox;

    /**
     * True only between onResume and onPause; it keeps a late network reply from redrawing the
     * screen after the activity has left the foreground.
     */
    private boolean isResumed;

    private ThirdPartyLogin thirdPartyLoginHelper;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_manage_layout;
    }

    @Override
    protected View getTitleBarView() {
        return null;
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.nva_title)).setText(R.string.setting_account_manage_text);
        findViewById(R.id.account_manage_bind_phone_btn).setOnClickListener(clickListener);
        findViewById(R.id.nva_back).setOnClickListener(clickListener);
        phoneBindText = (TextView) findViewById(R.id.account_manage_bind_phone_tv);
        wechatBindCheckBox = (CheckBox) findViewById(R.id.account_manage_wechat_bind_checkbox);
        weiboBindCheckBox = (CheckBox) findViewById(R.id.account_manage_weibo_bind_checkbox);
        qqBindCheckBox = (CheckBox) findViewById(R.id.account_manage_qq_bind_checkbox);
        thirdPartyLoginHelper = new ThirdPartyLogin(this, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        // Asks the server for fresh user info; only a success that arrives while the activity is
        // still resumed redraws the bindings, and a failure leaves the cached values shown.
        new UserInfoRequest(new RequestCallback() {
            @Override
            public void success(Object resultModel) {
                if (isResumed) {
                    refreshBindInfo();
                }
            }

            @Override
            public void fail(String errorMsg) {
            }
        });
        // Draws the cached user info at once, so the screen is filled before the request answers.
        // This first call also attaches the checkbox listeners.
        refreshBindInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    /**
     * The phone row shows the bound number in grey, or a placeholder in the theme color; the
     * checkboxes are then re-synced from the same cached user.
     */
    private void refreshBindInfo() {
        if (isPhoneBound()) {
            UserInfo userInfo = UserManager.getInstance().getUserInfo();
            phoneBindText.setText(userInfo.phoneNum);
            phoneBindText.setTextColor(Color.parseColor("#999999"));
        } else {
            phoneBindText.setText("未绑定");
            phoneBindText.setTextColor(getResources().getColor(R.color.main_theme_color));
        }
        updateThirdPartyCheckBoxes();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so login events only update the
        // checkboxes while the activity is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The helper needs the result of the login screens it launches, so every activity result
        // is passed through after the base handling.
        thirdPartyLoginHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent event) {
        updateThirdPartyCheckBoxes();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.nva_back) {
                finish();
            }
            if (id == R.id.account_manage_bind_phone_btn) {
                // Calls Router.c() when a phone number is stored, otherwise Router.b().
                if (isPhoneBound()) {
                    Router.c();
                } else {
                    Router.b();
                }
            }
        }
    };

    /**
     * Checking a box starts that platform's login; unchecking asks to unbind with the code this
     * listener passes for that box. A refused unbind re-syncs the boxes, which puts the tick back.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int id = buttonView.getId();
            if (id == R.id.account_manage_wechat_bind_checkbox) {
                if (isChecked) {
                    thirdPartyLoginHelper.loginWechat();
                } else {
                    if (canUnbindThirdParty()) {
                        thirdPartyLoginHelper.unbind(AccountManageActivity.this, 0);
                    } else {
                        // Restores the box to the bound state read from UserInfo, since the user's
                        // untick was not carried out.
                        updateThirdPartyCheckBoxes();
                    }
                }
            }
            if (id == R.id.account_manage_weibo_bind_checkbox) {
                if (isChecked) {
                    thirdPartyLoginHelper.loginWeibo(AccountManageActivity.this);
                } else {
                    if (canUnbindThirdParty()) {
                        thirdPartyLoginHelper.unbind(AccountManageActivity.this, 2);
                    } else {
                        updateThirdPartyCheckBoxes();
                    }
                }
            }
            if (id == R.id.account_manage_qq_bind_checkbox) {
                // The QQ box only shows a toast; no login or unbind is started for it.
                AppUtils.showToast("暂未开放", false);
            }
        }
    };

    /**
     * 更新三方绑定的勾选状态
     */
    private void updateThirdPartyCheckBoxes() {
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        // Listeners are detached while the boxes are set from UserInfo, so this programmatic sync
        // does not count as a user toggle and start a login or unbind; they are reattached once
        // all three states are set.
        wechatBindCheckBox.setOnCheckedChangeListener(null);
        weiboBindCheckBox.setOnCheckedChangeListener(null);
        qqBindCheckBox.setOnCheckedChangeListener(null);
        wechatBindCheckBox.setChecked(userInfo.isBindWechat());
        weiboBindCheckBox.setChecked(userInfo.isBindWb());
        qqBindCheckBox.setChecked(userInfo.isBindQQ());
        wechatBindCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        weiboBindCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        qqBindCheckBox.setOnCheckedChangeListener(checkedChangeListener);
    }

    /**
     * 未绑定手机且最多只绑定了一个三方平台时不能解绑，并提示绑定手机
     */
    private boolean canUnbindThirdParty() {
        boolean ret = true;
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        int thirdBindCount = 0;
        if (userInfo.isBindWechat()) {
            thirdBindCount++;
        }
        if (userInfo.isBindQQ()) {
            thirdBindCount++;
        }
        if (userInfo.isBindWb()) {
            thirdBindCount++;
        }
        // Example: no phone and only the wechat binding, so the count is 1 and the method returns
        // false with a toast. With a phone stored, or with two or more platforms bound, it returns
        // true.
        if (TextUtils.isEmpty(userInfo.phoneNum) && thirdBindCount <= 1) {
            ret = false;
            AppUtils.showToast("为了你的账号安全，请绑定手机号", true);
        }
        return ret;
    }

    private boolean isPhoneBound() {
        boolean ret = false;
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        if (!TextUtils.isEmpty(userInfo.phoneNum)) {
            ret = true;
        }
        return ret;
    }
}
