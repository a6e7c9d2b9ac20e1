/*
 * Collects a feedback message and a phone number, checks both when send is tapped, and hands them
 * to FeedbackSubmitter. Its callback shows a success toast and closes the screen, or shows the
 * returned error text on failure. initView wires the back button, a 120-character cap on the
 * message field and the send button. The two EditText references are final locals so the anonymous
 * listeners can read them, and no state is kept in fields. The lifecycle overrides only bracket
 * the superclass calls with NBS instrumentation hooks.
 */
package com.welvodor.breader.usercenter.view;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.AppUtils;
import com.welvodor.breader.commonlib.external.BKBaseFragmentActivity;
import com.welvodor.breader.usercenter.R;
import com.welvodor.breader.usercenter.request.FeedbackSubmitter;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

// 意见反馈页面
@NBSInstrumented
public class BKFeedbackActivity extends BKBaseFragmentActivity{
    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback_layout;
    }

    @Override
    protected void initView() {
        TextView titleTv = (TextView)findViewById(R.id.nva_title);
        titleTv.setText("意见反馈");
        findViewById(R.id.nva_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        final EditText phoneEt = (EditText)findViewById(R.id.activity_feedback_layout_phoneNum_et);
        final EditText contentEt = (EditText)findViewById(R.id.activity_feedback_layout_content_et);
        contentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Length counts Java chars. Pasting 130 characters keeps the first 120 via
                // setText, which fires onTextChanged again with length 120. That fails this test,
                // so the truncation does not repeat.
                if (s.toString().length() > 120) {
                    AppUtils.showToast("最多只能输入120个汉字", false);
                    String newS = s.toString().substring(0, 120);
                    contentEt.setText(newS);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        findViewById(R.id.activity_feedback_layout_send_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                String content = contentEt.getText().toString();
                String phoneStr = phoneEt.getText().toString();
                // The trim check rejects a message of only spaces, such as "   ", which isEmpty
                // alone would accept.
                if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())) {
                    AppUtils.showToast("请输入您的意见", false);
                } else if (TextUtils.isEmpty(phoneStr) || !AppUtils.isPhoneNumber(phoneStr) || phoneStr.length() != 11) {
                    AppUtils.showToast("请输入正确手机号", false);
                } else {
                    // Only the constructor is called on the submitter here, with the activity, the
                    // phone, the full message and the callback below; no reference to it is kept.
                    new FeedbackSubmitter(BKFeedbackActivity.this, phoneStr, content, new RequestCallback() {
                        @Override
                        public void success(Object o) {
                            AppUtils.showToast("提交成功", false);
                            finish();
                        }

                        @Override
                        public void fail(String errorMsg) {
                            AppUtils.showToast(errorMsg, false);
                        }
                    });
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @Override
    protected View getHeaderView() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and the end hook runs after it, so the superclass's
        // creation work lies between the two NBS calls.
        NBSTraceEngine.startTracing(BKFeedbackActivity.class.getName());
        super.onCreate(savedInstanceState);


        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(BKFeedbackActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        // The stop is reported to the state monitor before super.onStop, and no end hook follows,
        // unlike start, restart and resume.
        NBSApplicationStateMonitor.getInstance().activityStopped(BKFeedbackActivity.class.getName());
        super.onStop();
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(BKFeedbackActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(BKFeedbackActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode,BKFeedbackActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }
}
