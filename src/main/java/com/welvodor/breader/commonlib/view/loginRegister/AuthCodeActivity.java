/*
 * Runs the phone verification code screen. One EditText collects the code, and each edit is
 * mirrored into four digit TextViews and their underlines. Reaching four characters sends a rebind
 * request when oldPhoneNum is non-empty, otherwise a phone login request. On success the phone
 * number is stored masked, user info is saved, a UserInfoRefreshEvent is posted, and the activity
 * finishes with RESULT_OK. CountDownHandler ticks countDown down once a second from 60, and
 * updateCountDownViews swaps the countdown text for the resend button at zero.
 */
package com.welvodor.breader.commonlib.view.loginRegister;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.AppUtils;
import com.welvodor.breader.commonlib.R;
import com.welvodor.breader.commonlib.event.UserInfoRefreshEvent;
import com.welvodor.breader.commonlib.external.BKBaseFragmentActivity;
import com.welvodor.breader.commonlib.external.UserInfoManager;
import com.welvodor.breader.commonlib.model.UserInfo;
import com.welvodor.breader.commonlib.request.account.LoginPhoneRequest;
import com.welvodor.breader.commonlib.request.account.RebindPhoneRequest;
import com.welvodor.breader.commonlib.request.login.BindPhoneTask;
import com.welvodor.breader.commonlib.utils.WeakHandler;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import org.greenrobot.eventbus.EventBus;

@Route(path = "/common/authCode")
@NBSInstrumented
public class AuthCodeActivity extends BKBaseFragmentActivity {
    
    private CountDownHandler countDownHandler;
    /**
     * Seconds left before resending is offered. While it is above zero, startCountDown does
     * nothing, and handleMessage lowers it by one on each tick.
     */
    private int countDown;
    /**
     * This field is public so the generated injector can assign it from the intent extras; it
     * feeds the subtitle, resending and verification.
     */
    public String phoneNum;
    /**
     * Holds the latest contents of codeInput; it is set on every edit and sent by verifyAuthCode.
     */
    private String authCode;
    private TextView subTitleView;
    private EditText codeInput;
    private TextView codeDigit1;
    private TextView codeDigit2;
    private TextView codeDigit3;
    private TextView codeDigit4;
    private View lineView1;
    private View lineView2;
    private View lineView3;
    private View lineView4;
    private TextView countDownText;
    /**
     * Returning false from onCreateActionMode stops the action mode from starting, so no copy, cut
     * or paste menu appears on the code field.
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {

        }
    };
    private int activeColor;
    private int inactiveColor;
    public String oldPhoneNum;
    private boolean isRebind;
    private View resendButton;

    @Override
    protected View getHeaderView() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_auth_layout;
    }

    @Override
    protected void initView() {

        // A null or empty oldPhoneNum means a plain login; any other value switches the title and
        // the request to rebinding.
        isRebind = !TextUtils.isEmpty(oldPhoneNum);

        TextView title = (TextView) findViewById(R.id.actionbar_title);
        if(isRebind) {
            title.setText(R.string.phone_rebind_title);
        } else {
            title.setText(R.string.login_activity_title);
        }
        findViewById(R.id.actionbar_back).setOnClickListener(clickListener);

        countDownHandler = new CountDownHandler(this);

        activeColor = getResources().getColor(R.color.main_theme_color);
        inactiveColor = Color.parseColor("#d8d8d8");
        codeDigit1 = (TextView) findViewById(R.id.tv_auth_code1);
        codeDigit2 = (TextView) findViewById(R.id.tv_auth_code2);
        codeDigit3 = (TextView) findViewById(R.id.tv_auth_code3);
        codeDigit4 = (TextView) findViewById(R.id.tv_auth_code4);

        lineView1 = findViewById(R.id.view_auth_code_base_line1);
        lineView2 = findViewById(R.id.view_auth_code_base_line2);
        lineView3 = findViewById(R.id.view_auth_code_base_line3);
        lineView4 = findViewById(R.id.view_auth_code_base_line4);

        countDownText = (TextView)findViewById(R.id.tv_auth_code_count_down);
        resendButton = findViewById(R.id.tv_resend_auth_code);
        resendButton.setOnClickListener(clickListener);
        subTitleView = (TextView) findViewById(R.id.login_auth_code_sub_title1);
        // The subtitle resource is formatted with phoneNum and rendered through Html.fromHtml, so
        // any markup in it shows as styled text.
        String subTitle1 = getString(R.string.login_auth_code_sub_title1, phoneNum);
        subTitleView.setText(Html.fromHtml(subTitle1));

        codeInput = (EditText) findViewById(R.id.et_auth_code);
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                authCode = codeInput.getText().toString();

                // Slot i shows character i with an active underline when the code is longer than
                // i; otherwise it is blanked and given the inactive color. For example, "27" fills
                // slots 1 and 2 and clears slots 3 and 4.
                for(int i=0; i<4; i++) {
                    boolean active = (i < authCode.length());
                    if(i == 0) {
                        codeDigit1.setText(active ? authCode.substring(0, 1) : "");
                        lineView1.setBackgroundColor(active ? activeColor : inactiveColor);
                    }
                    if(i == 1) {
                        codeDigit2.setText(active ? authCode.substring(1, 2) : "");
                        lineView2.setBackgroundColor(active ? activeColor : inactiveColor);
                    }
                    if(i == 2) {
                        codeDigit3.setText(active ? authCode.substring(2, 3) : "");
                        lineView3.setBackgroundColor(active ? activeColor : inactiveColor);
                    }
                    if(i == 3) {
                        codeDigit4.setText(active ? authCode.substring(3, 4) : "");
                        lineView4.setBackgroundColor(active ? activeColor : inactiveColor);
                    }
                }

                // Only exactly four characters trigger verification. Deleting and retyping the
                // last digit therefore sends another request, while a fifth character updates no
                // slot and sends nothing.
                if (authCode.length() == 4) {

                    verifyAuthCode();
                }
            }
        });

        // The selection callback is set on every version, but the insertion callback setter exists
        // only from API 23, hence the version check.
        codeInput.setCustomSelectionActionModeCallback(actionModeCallback);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            codeInput.setCustomInsertionActionModeCallback(actionModeCallback);
        }

        // Starts the first countdown as soon as the screen is built, so the resend button stays
        // hidden for about a minute.
        countDownHandler.startCountDown();
    }



    /**
     * While countDown is positive, the remaining seconds are shown and the resend button is
     * hidden; at zero the two swap.
     */
    private void updateCountDownViews() {

        if(countDown>0) {
            countDownText.setVisibility(View.VISIBLE);
            resendButton.setVisibility(View.GONE);
            String countDownString = getString(R.string.login_auth_code_count_down, String.valueOf(countDown));
            countDownText.setText(Html.fromHtml(countDownString));
        } else {
            countDownText.setVisibility(View.GONE);
            resendButton.setVisibility(View.VISIBLE);
        }
    }
	
	/**
	 * Handles both the back button and the resend button by view id. Because it is a field
	 * initializer, it already exists when initView attaches it.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int viewId = v.getId();
            if(viewId == R.id.actionbar_back) {
                onBackPressed();
            }

            if(viewId == R.id.tv_resend_auth_code) {
                resendAuthCode();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };
    
    private void resendAuthCode() {
        // Does nothing unless AppUtils accepts phoneNum as a phone number. A successful send
        // restarts the countdown, which startCountDown allows only once countDown has reached
        // zero.
        if(!AppUtils.isPhoneNumber(phoneNum)) {
            return;
        }
        new BindPhoneTask(this, phoneNum, true, new BindPhoneTask.BindPhoneCallback() {
            @Override
            public void success(Object s) {
                countDownHandler.startCountDown();
            }

            @Override
            public void fail(String errorMsg) {
                AppUtils.showToast(errorMsg, false);
            }

            @Override
            public void onAlreadyBound(String phone) {

            }
        });
    }
    
    private  void verifyAuthCode() {
        RequestCallback requestCallback = new RequestCallback() {

            @Override
            public void fail(String s) {
                AppUtils.showToast(s, false);
            }

            @Override
            public void success(Object o) {
                // 保存隐藏中间四位后的手机号
                StringBuilder hiddenPhone = new StringBuilder(phoneNum);
                // Replaces characters 3 to 6 with asterisks, so 12345678901 becomes 123****8901;
                // phoneNum needs at least three characters or replace throws.
                hiddenPhone.replace(3, 7, "****");

                UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
                userInfo.phoneNum = hiddenPhone.toString();
                // User info is saved before UserInfoRefreshEvent goes to EventBus.getDefault().post, so the
                // stored info already holds the masked number.
                UserInfoManager.getInstance().saveUserInfo(userInfo);
                EventBus.getDefault().post(new UserInfoRefreshEvent());
                // The result is set before finish so the caller receives RESULT_OK.
                AuthCodeActivity.this.setResult(Activity.RESULT_OK);
                AuthCodeActivity.this.finish();
            }
        };

        // Both requests share requestCallback, so success and failure are handled the same way for
        // rebinding and for login.
        if(isRebind) {
            // 重新绑定手机号
            new RebindPhoneRequest(this, oldPhoneNum, phoneNum, authCode, requestCallback);
        } else {
            // 手机号登录
            new LoginPhoneRequest(this, phoneNum, authCode, requestCallback);
        }
    }

    /**
     * Drives the countdown with message 1. Each step reads the activity through reference and does
     * nothing once the activity is gone.
     */
    private static class CountDownHandler extends WeakHandler<AuthCodeActivity> {

        public CountDownHandler(AuthCodeActivity activity) {
            super(activity);
        }

        public void startCountDown() {

            AuthCodeActivity activity = reference.get();
            if(null == activity) {
                return;
            }

            // A countdown already running is left alone, so repeated calls never start a second
            // chain of delayed messages.
            if(activity.countDown>0) {
                return;
            }

            activity.countDown = 60;
            // The first message is handled without delay: 60 drops to 59, which is shown at once.
            // Each later message arrives one second after the previous one and lowers the count
            // again, until 0 is reached and no further message is sent.
            sendEmptyMessage(1);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            AuthCodeActivity activity = reference.get();
            if(null == activity) {
                return;
            }

            if (msg.what == 1) {

                activity.countDown--;

                activity.updateCountDownViews();

                if(activity.countDown >0) {
                    sendEmptyMessageDelayed(1, 1000);
                }
            }
        }
    }


    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(AuthCodeActivity.class.getName());
        super.onResume();
        // Gives the code field focus on every resume; codeInput must already have been set by
        // initView, or this throws.
        codeInput.requestFocus();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Instrumentation calls bracket each lifecycle method: tracing starts before
        // super.onCreate, and the end marks follow the super calls.
        NBSTraceEngine.startTracing(AuthCodeActivity.class.getName());
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, AuthCodeActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(AuthCodeActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(AuthCodeActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(AuthCodeActivity.class.getName());
        super.onStop();
    }
}
