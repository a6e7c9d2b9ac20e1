/*
 * Phone-number login screen that also offers WeChat and Weibo login, and when isBindPhone is set
 * it works as a phone-binding screen. A valid number enables the send button, which opens the
 * verify-code screen with request code 180. Either an OK result for that code or a successful
 * third-party login closes this activity. onResume also closes it when a user is already logged
 * in, unless it is in bind mode. Every activity result is passed on to ThirdPartyLogin, so its own
 * flows work alongside the verify-code result.
 */
package com.welvodor.breader.commonlib.view.loginRegister;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melrevia.common.util.AppUtils;
import com.welvodor.breader.commonlib.R;
import com.welvodor.breader.commonlib.external.AppInfo;
import com.welvodor.breader.commonlib.external.FYBaseFragmentActivity;
import com.welvodor.breader.commonlib.external.ThirdPartyLogin;
import com.welvodor.breader.commonlib.router.Router;

public class LoginActivity extends FYBaseFragmentActivity {
    /**
     * Separate ifs on the view id; because the ids differ, each click matches at most one branch.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if(viewId == R.id.actionbar_back) {
                onBackPressed();
            }
            if(viewId == R.id.tv_send_auth_code) {
                // The number is checked again here, although the button is enabled only for a
                // valid number.
                if(AppUtils.isPhoneNumber(phoneNumber)){
                    // The empty fourth argument takes the place where PhoneRebindActivity passes
                    // the old number.
                    Router.openVerifyCode(LoginActivity.this, 180, phoneNumber, "");
                }
            }
            if(viewId == R.id.iv_delete_input) {
                phoneInput.setText("");
            }
            if(viewId == R.id.login_wechat) {
                thirdPartyLogin.loginWechat();
            }
            if(viewId == R.id.login_weibo) {
                thirdPartyLogin.loginWeibo(LoginActivity.this);
            }
        }
    };

    private TextView sendCodeButton;
    private EditText phoneInput;
    private View clearInputButton;
    /**
     * Stays null until the first text change, since only afterTextChanged sets it.
     */
    private String phoneNumber;

    /**
     * Read in initViews and onResume, so it must be set before initViews runs to change the
     * layout.
     */
    public boolean isBindPhone = false;

    private ThirdPartyLogin thirdPartyLogin;


    private ThirdPartyLogin.ThirdPartyLoginListener thirdPartyListener = new ThirdPartyLogin.ThirdPartyLoginListener() {
        @Override
        public void onLoginSuccess(int type) {
            // The login type is ignored; any successful third-party login closes the screen.
            finish();
        }

        @Override
        public void onLoginCancel() {
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_layout;
    }

    @Override
    protected View getActionBarView() {
        return null;
    }

    @Override
    protected void initViews() {
        if (isBindPhone) {
            findViewById(R.id.ll_third_login).setVisibility(View.GONE);
            findViewById(R.id.tv_third_login).setVisibility(View.GONE);
            findViewById(R.id.ll_bind_phone_desc).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.actionbar_title)).setText(R.string.login_activity_bind_phone);
        } else {
            ((TextView)findViewById(R.id.actionbar_title)).setText(R.string.login_activity_title);
        }
        findViewById(R.id.actionbar_back).setOnClickListener(clickListener);
        clearInputButton = findViewById(R.id.iv_delete_input);
        clearInputButton.setOnClickListener(clickListener);
        sendCodeButton = (TextView) findViewById(R.id.tv_send_auth_code);
        // Starts disabled and is enabled only by the text watcher, once the input passes
        // AppUtils.isPhoneNumber.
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
                // The clear button is shown only while the field has text.
                clearInputButton.setVisibility(phoneNumber.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });

        SpannableString ss = new SpannableString(getString(R.string.fy_login_phone_hint));
        // The true flag makes the size 15 dip rather than pixels, and the span covers the whole
        // hint, so only the hint text is resized.
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(15, true);
        ss.setSpan(ass,0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        phoneInput.setHint(ss);

        findViewById(R.id.login_wechat).setOnClickListener(clickListener);
        findViewById(R.id.login_weibo).setOnClickListener(clickListener);

        // Created last, and onActivityResult calls it without a null check, so handling results
        // assumes initViews has run.
        thirdPartyLogin = new ThirdPartyLogin(this, thirdPartyListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        phoneInput.requestFocus();
        // An already logged-in user leaves the login screen at once; bind mode skips this check so
        // the screen can stay open for such a user.
        if (!isBindPhone && AppInfo.isLoggedIn()) {
            finish();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 180) {
            if(resultCode==Activity.RESULT_OK) {
                finish();
            }
        }
        // Runs for every request code, including 180, after the verify-code result has been
        // handled.
        thirdPartyLogin.handleActivityResult(requestCode, resultCode, data);
    }
}
