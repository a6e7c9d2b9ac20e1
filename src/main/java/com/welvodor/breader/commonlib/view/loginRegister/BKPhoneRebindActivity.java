/*
 * Replaces the account's bound phone number with a new one. Both inputs share one TextWatcher that
 * enables the next button only when both texts pass AppUtils.isPhoneNumber. Submitting rejects two
 * identical numbers, then runs a BindPhoneTask for the new number. Success opens the auth-code
 * page with request code 349 and both numbers, and an OK result from that page finishes this
 * screen. An already-bound reply leads through two dialogs to a forced request, and the requesting
 * flag blocks overlapping requests.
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
import com.welvodor.breader.commonlib.external.BKBaseFragmentActivity;
import com.welvodor.breader.commonlib.navigation.PageNavigator;
import com.welvodor.breader.commonlib.request.login.BindPhoneTask;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

/**
 * 更换手机号
 */
@Route(path = "/common/phoneRebind")
@NBSInstrumented
public class BKPhoneRebindActivity extends BKBaseFragmentActivity {

    /**
     * Set before each BindPhoneTask and cleared in all three of its callbacks; while true,
     * requestRebindPhone returns at once.
     */
    private boolean requesting;

    /**
     * Handles only the back arrow and the next button, inside the NBS enter and exit calls.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int id = v.getId();
            if (id == R.id.actionbar_back) {
                onBackPressed();
            }
            if (id == R.id.tv_rebind_next) {
                submitRebind();

            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Assigned in initView; the shared watcher, submitRebind and the confirm dialog read them
     * directly at the time they run.
     */
    private EditText oldPhoneInput, newPhoneInput;
    private View nextButton;
    /**
     * One watcher serves both fields and rechecks the pair on any edit. If the old number passes
     * but the new one fails, the button is disabled; fixing the new number re-enables it.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (AppUtils.isPhoneNumber(oldPhoneInput.getText().toString()) && AppUtils.isPhoneNumber(newPhoneInput.getText().toString())) {
                nextButton.setEnabled(true);
            } else {
                nextButton.setEnabled(false);
            }
        }
    };

    /**
     * 提交网络请求;
     */
    private void submitRebind() {
        String oldPNumber = oldPhoneInput.getText().toString();
        String newPNumber = newPhoneInput.getText().toString();


        if (oldPNumber.equals(newPNumber)) {
            AppUtils.showToast(R.string.phone_rebind_err_same_number, false);
            return;
        }

        // First attempt is unforced, so the server can answer that the new number is already
        // bound.
        requestRebindPhone(oldPNumber, newPNumber, false);
    }


    @Override
    protected void initView() {
        findViewById(R.id.actionbar_back).setOnClickListener(clickListener);
        TextView title = (TextView) findViewById(R.id.actionbar_title);
        title.setText(R.string.phone_rebind_title);
        nextButton = findViewById(R.id.tv_rebind_next);
        nextButton.setOnClickListener(clickListener);


        oldPhoneInput = (EditText) findViewById(R.id.et_rebind_phone_old_number);
        newPhoneInput = (EditText) findViewById(R.id.et_rebind_phone_new_number);

        SpannableString oldPhoneHintText = new SpannableString(getString(R.string.phone_rebind_old_num_hint));
        SpannableString newPhoneHintText = new SpannableString(getString(R.string.phone_rebind_new_num_hint));

        // The same span object is set on both hint strings, giving each a 15 dip size.
        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(15, true);
        oldPhoneHintText.setSpan(absoluteSizeSpan, 0, oldPhoneHintText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        newPhoneHintText.setSpan(absoluteSizeSpan, 0, newPhoneHintText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        oldPhoneInput.setHint(oldPhoneHintText);
        newPhoneInput.setHint(newPhoneHintText);


        oldPhoneInput.addTextChangedListener(textWatcher);
        newPhoneInput.addTextChangedListener(textWatcher);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 从验证码页面返回
        if (requestCode == 349 && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_phone_rebind_layout;
    }

    /**
     * Only newPhone is sent to BindPhoneTask; oldPhone is used only when the auth-code page is
     * opened.
     */
    private void requestRebindPhone(final String oldPhone, final String newPhone, boolean force) {
        if (requesting) {
            return;
        }
        requesting = true;
        new BindPhoneTask(BKPhoneRebindActivity.this, newPhone, force, new BindPhoneTask.BindPhoneCallback() {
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

            //我是在这里跳转到验证码页面的
            @Override
            public void success(Object result) {
                requesting = false;
                // New number third, old number fourth, the same argument order as the login
                // screen's call, which passes an empty old number.
                PageNavigator.openAuthCode(BKPhoneRebindActivity.this, 349, newPhone, oldPhone);
            }
        });
    }

    /**
     * Second confirmation step. Confirm re-reads both inputs at click time and requests with force
     * true; the parameter only fills the message.
     */
    private void showRebindConfirmDialog(final String newPhoneNumber) {
        CustomTextViewDialog dialog = new CustomTextViewDialog(this);
        dialog.setMessage(getString(R.string.phone_already_binded_msg2, "手机号", newPhoneNumber));
        dialog.setPositiveButton(getString(R.string.phone_already_binded_confirm2), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                String oldPNumber = oldPhoneInput.getText().toString();
                String newPNumber = newPhoneInput.getText().toString();
                requestRebindPhone(oldPNumber, newPNumber, true);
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
        // Only the two buttons can close it.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * First confirmation step: confirm opens the forced-rebind dialog, then dismisses itself.
     */
    private void showBoundPhoneDialog(final String phone) {
        CustomTextViewDialog dialog = new CustomTextViewDialog(this);
        dialog.setMessage(getString(R.string.phone_already_binded_msg1, "手机号", phone));
        dialog.setPositiveButton(getString(R.string.phone_already_binded_confirm1), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                showRebindConfirmDialog(phone);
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
        return null;
    }
	    /** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    // Tracing starts before super.onCreate so its work is inside the trace.
	    NBSTraceEngine.startTracing(BKPhoneRebindActivity.class.getName());
		super.onCreate(savedInstanceState);
	    NBSAppInstrumentation.activityCreateEndIns();
	}
	/**
	 * This and the following lifecycle overrides only wrap the superclass call in NBS agent hooks.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    NBSActionInstrumentation.onKeyDownAction(keyCode,BKPhoneRebindActivity.class.getName());
	    return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onRestart() {
	    NBSAppInstrumentation.activityRestartBeginIns(BKPhoneRebindActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}
	@Override
	protected void onResume() {
	    NBSAppInstrumentation.activityResumeBeginIns(BKPhoneRebindActivity.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}
	@Override
	protected void onStart() {
	    NBSApplicationStateMonitor.getInstance().activityStarted(BKPhoneRebindActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}
	@Override
	protected void onStop() {
	    NBSApplicationStateMonitor.getInstance().activityStopped(BKPhoneRebindActivity.class.getName());
		super.onStop();
	}
}
