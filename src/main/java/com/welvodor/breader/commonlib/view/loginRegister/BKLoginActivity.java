/*
 * Runs the phone-number entry screen used for sign-in and, when bindPhoneMode is set, for binding
 * a phone to the current account. Typing enables the send-code button only while
 * AppUtils.isPhoneNumber accepts the text. Tapping it starts a BindPhoneTask whose success opens
 * the auth-code page with request code 180, and an OK result from that page finishes this screen.
 * An already-bound reply leads through two non-cancelable dialogs to a forced retry. The
 * third-party buttons go through ThirdPartyLogin, whose success posts a LoginEvent and finishes.
 */
package com.welvodor.breader.commonlib.view.loginRegister;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melrevia.common.util.AppUtils;
import com.melrevia.common.view.dialog.CustomTextViewDialog;
import com.welvodor.breader.commonlib.R;
import com.welvodor.breader.commonlib.event.LoginEvent;
import com.welvodor.breader.commonlib.external.BKBaseFragmentActivity;
import com.welvodor.breader.commonlib.external.GlobalConfig;
import com.welvodor.breader.commonlib.external.ThirdPartyLogin;
import com.welvodor.breader.commonlib.navigation.PageNavigator;
import com.welvodor.breader.commonlib.request.login.BindPhoneTask;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import org.greenrobot.eventbus.EventBus;

/**
 * 登录入口
 */
@NBSInstrumented
@Route(path = "/common/login")
public class BKLoginActivity extends BKBaseFragmentActivity {
    /**
     * Visible only while the input holds at least one character, as set in afterTextChanged.
     */
    private View clearButton;
    private TextView sendCodeButton;
    private EditText phoneInput;
    /**
     * Latest text of phoneInput, refreshed on every edit; null until the first edit.
     */
    private String phoneNumber;
    /**
     * Written by BKLoginActivity$$ARouter$$Autowired from the "isBindPhone" extra and read by
     * initView and onResume.
     */
    public boolean bindPhoneMode;
    /**
     * Created at the end of initView; onActivityResult forwards every result to it.
     */
    private ThirdPartyLogin thirdPartyLogin;
    /**
     * Set before a BindPhoneTask starts and cleared in each of its three callbacks, so a second
     * tap while one request is pending does nothing.
     */
    private boolean requesting;

    /**
     * onFailed is empty, so a failed third-party login leaves the screen open with no message.
     */
    private ThirdPartyLogin.LoginCallback loginListener = new ThirdPartyLogin.LoginCallback() {
        @Override
        public void onSuccess(int authMethod) {
            EventBus.getDefault().post(new LoginEvent());
            finish();
        }

        @Override
        public void onFailed() {

        }

    };

    /**
     * Ids are tested with independent ifs; a view has one id, so at most one branch runs between
     * the instrumentation enter and exit calls.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int id = v.getId();

            if (id == R.id.actionbar_back) {
                onBackPressed();
            }

            // The number is checked again even though the button is only enabled for valid
            // numbers; force is false so the server may answer that the number is already bound.
            if (id == R.id.tv_send_auth_code && AppUtils.isPhoneNumber(phoneNumber)) {
                requestBindPhone(phoneNumber, false);
            }

            if (id == R.id.iv_delete_input) {
                phoneInput.setText("");
            }

            if (id == R.id.login_huawei) {
                // 华为

                thirdPartyLogin.loginHuawei(true);
            }

            if (id == R.id.login_wechat) {
                // 微信

                thirdPartyLogin.loginWechat();
            }

            if (id == R.id.login_weibo) {
                // 新浪微博

                thirdPartyLogin.loginWeibo(BKLoginActivity.this);
            }

            if (id == R.id.login_qq) {
                // QQ

                thirdPartyLogin.loginQq(BKLoginActivity.this);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Code 180 is the request code passed to openAuthCode on bind success, so a verified code
     * closes this screen too. The result is still forwarded to thirdPartyLogin afterwards, so
     * third-party results arriving here are not skipped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 从验证码页面返回
        if (requestCode == 180 && resultCode == RESULT_OK) {
            finish();
        }

        thirdPartyLogin.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(BKLoginActivity.class.getName());
        super.onResume();
        phoneInput.requestFocus();
        // In normal mode a login finished elsewhere closes this screen on return; bind mode stays
        // open while logged in.
        if (!bindPhoneMode && GlobalConfig.isLoggedIn()) {
            finish();
        }
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void initView() {
        // Bind mode hides both third-party rows, shows the bind description and swaps the title.
        if (bindPhoneMode) {
            findViewById(R.id.ll_third_login).setVisibility(View.GONE);
            findViewById(R.id.tv_third_login).setVisibility(View.GONE);
            findViewById(R.id.ll_bind_phone_desc).setVisibility(View.VISIBLE);
            TextView title = (TextView) findViewById(R.id.actionbar_title);
            title.setText(R.string.login_activity_bind_phone);
        } else {
            TextView title = (TextView) findViewById(R.id.actionbar_title);
            title.setText(R.string.login_activity_title);
        }
        findViewById(R.id.actionbar_back).setOnClickListener(clickListener);
        clearButton = findViewById(R.id.iv_delete_input);
        clearButton.setOnClickListener(clickListener);

        sendCodeButton = (TextView) findViewById(R.id.tv_send_auth_code);
        // Starts disabled; only the text watcher below enables it.
        sendCodeButton.setEnabled(false);
        sendCodeButton.setOnClickListener(clickListener);

        phoneInput = (EditText) findViewById(R.id.et_login_phone_number);
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                phoneNumber = phoneInput.getText().toString();
                if (AppUtils.isPhoneNumber(phoneNumber)) {
                    sendCodeButton.setEnabled(true);
                } else {
                    sendCodeButton.setEnabled(false);
                }
                // Example: clearing the field to "" gives length 0, which hides the clear button
                // and disables send-code.
                clearButton.setVisibility(phoneNumber.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });

        SpannableString hintText = new SpannableString(getString(R.string.fy_login_phone_hint));
        // The second argument true makes 15 a dip size; the span covers the whole hint, so the
        // hint has its own size apart from the typed text.
        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(15, true);
        hintText.setSpan(absoluteSizeSpan, 0, hintText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        phoneInput.setHint(hintText);

        findViewById(R.id.login_huawei).setOnClickListener(clickListener);
        findViewById(R.id.login_wechat).setOnClickListener(clickListener);
        findViewById(R.id.login_weibo).setOnClickListener(clickListener);
        findViewById(R.id.login_qq).setOnClickListener(clickListener);

        // Built last in initView; the click listener and onActivityResult both dereference it.
        thirdPartyLogin = new ThirdPartyLogin(this,loginListener);
    }


    /**
     * Second confirmation step. The confirm button resubmits the activity's phoneNumber field, not
     * this parameter, with force set to true; the parameter only fills the message.
     */
    private void showBindConfirmDialog(final String phoneNumber) {
        CustomTextViewDialog dialog = new CustomTextViewDialog(this);
        dialog.setMessage(getString(R.string.phone_already_binded_msg2, "手机号", phoneNumber));
        dialog.setPositiveButton(getString(R.string.phone_already_binded_confirm2), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                requestBindPhone(BKLoginActivity.this.phoneNumber, true);
                dialog.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        dialog.setNegativeButton(getString(R.string.phone_already_binded_cancel1), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                dialog.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Back presses and outside touches cannot close it, so only the two buttons dismiss it.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_layout;
    }

    /**
     * Path traced: force false, server reports bound, onAlreadyBound opens showBoundPhoneDialog,
     * its confirm opens showBindConfirmDialog, whose confirm calls back here with force true.
     * Success opens the auth-code page with request code 180 and an empty fourth argument, where
     * the rebind screen passes the old number.
     */
    private void requestBindPhone(final String phoneNumber, boolean force) {
        if (requesting) return;
        requesting = true;
        new BindPhoneTask(BKLoginActivity.this, phoneNumber, force, new BindPhoneTask.BindPhoneCallback() {
            @Override
            public void onAlreadyBound(String newPhoneNumber) {
                requesting = false;
                showBoundPhoneDialog(newPhoneNumber);
            }

            @Override
            public void fail(String msg) {
                requesting = false;
                AppUtils.showToast(msg, false);
            }

            @Override
            public void success(Object result) {
                requesting = false;
                PageNavigator.openAuthCode(BKLoginActivity.this, 180, phoneNumber, "");
            }
        });
    }

    /**
     * First confirmation step: confirm opens the second dialog and then dismisses this one; cancel
     * only dismisses.
     */
    private void showBoundPhoneDialog(final String phoneNumber) {
        CustomTextViewDialog dialog = new CustomTextViewDialog(this);
        dialog.setMessage(getString(R.string.phone_already_binded_msg1, "手机号", phoneNumber));
        dialog.setPositiveButton(getString(R.string.phone_already_binded_confirm1), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                showBindConfirmDialog(phoneNumber);
                dialog.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        dialog.setNegativeButton(getString(R.string.phone_already_binded_cancel1), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                dialog.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected View getHeaderView() {
        // Returns no header view to the base class.
        return null;
    }
	    /** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    // Tracing starts before super.onCreate so the work done there falls inside the traced
	    // span.
	    NBSTraceEngine.startTracing(BKLoginActivity.class.getName());
		super.onCreate(savedInstanceState);
	    NBSAppInstrumentation.activityCreateEndIns();
	}
	/**
	 * This and the remaining lifecycle overrides only wrap the superclass call in NBS agent hooks.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    NBSActionInstrumentation.onKeyDownAction(keyCode,BKLoginActivity.class.getName());
	    return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onRestart() {
	    NBSAppInstrumentation.activityRestartBeginIns(BKLoginActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}
	@Override
	protected void onStart() {
	    NBSApplicationStateMonitor.getInstance().activityStarted(BKLoginActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}
	@Override
	protected void onStop() {
	    NBSApplicationStateMonitor.getInstance().activityStopped(BKLoginActivity.class.getName());
		super.onStop();
	}
}
