/*
 * Collects feedback text and a phone number, validates both on send, and submits them with
 * FeedbackRequest. A text watcher caps the feedback box at 120 characters. A successful submit
 * closes the screen, and a failure shows the server message and keeps the input.
 */
package com.welvodor.breader.usercenter.view;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melrevia.common.b.h.ResultCallback;
import com.melrevia.common.util.AppUtils;
import com.welvodor.breader.commonlib.external.FYBaseFragmentActivity;
import com.welvodor.breader.usercenter.R;
import com.welvodor.breader.usercenter.request.FeedbackRequest;

public class FeedbackActivity extends FYBaseFragmentActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback_layout;
    }

    @Override
    protected View getCustomTitleView() {
        return null;
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.nva_title)).setText("意见反馈");
        findViewById(R.id.nva_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        final EditText phoneNumEt = (EditText) findViewById(R.id.activity_feedback_layout_phoneNum_et);
        final EditText contentEt = (EditText) findViewById(R.id.activity_feedback_layout_content_et);
        contentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The limit counts Java chars, so each Chinese character counts as one. The
                // setText below fires this watcher again with exactly 120 characters, which passes
                // the check, so it does not loop.
                if (s.toString().length() > 120) {
                    AppUtils.showToast("最多只能输入120个汉字", false);
                    contentEt.setText(s.toString().substring(0, 120));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        findViewById(R.id.activity_feedback_layout_send_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = contentEt.getText().toString();
                String phoneNum = phoneNumEt.getText().toString();
                // Content that is empty or only whitespace is rejected before the phone number is
                // checked.
                if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())) {
                    AppUtils.showToast("请输入您的意见", false);
                    return;
                }
                // The number must be non-empty, pass AppUtils.isPhoneNumber, and have exactly 11
                // characters. The checks run in order, so an empty value stops at the first one.
                if (TextUtils.isEmpty(phoneNum) || !AppUtils.isPhoneNumber(phoneNum) || phoneNum.length() != 11) {
                    AppUtils.showToast("请输入正确手机号", false);
                    return;
                }

                // The request is sent only after both checks pass. On failure the screen stays
                // open with the inputs intact so the user can retry.
                new FeedbackRequest(FeedbackActivity.this, phoneNum, content, new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        AppUtils.showToast("提交成功", false);
                        finish();
                    }

                    @Override
                    public void onFail(String msg) {
                        AppUtils.showToast(msg, false);
                    }
                });
            }
        });
    }
}
