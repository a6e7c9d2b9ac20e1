/*
 * Shows a reply-entry dialog for one target id, and sends the typed text with CommentReplyRequest
 * when submit is tapped. It reuses the comment dialog layout and its view ids. onCreate wires the
 * button to submitReply and shows the keyboard after a short delay. dismiss both closes the dialog
 * and hides the keyboard.
 */
package com.welvodor.breader.commonlib.view.other;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.AppUtils;
import com.melrevia.common.view.dialog.CustomDialog;
import com.welvodor.breader.commonlib.R;
import com.welvodor.breader.bookstore.request.CommentReplyRequest;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

/**
 * 回复模块
 */
public class BKReplyDialog extends CustomDialog {

    /**
     * Host activity; provides the input-method service when dismissing and the context of the
     * reply request.
     */
    protected Activity activity;
    /**
     * Protected so subclasses can read or change the reply target before submitting.
     */
    protected String targetId;

    private EditText commentEdit;
    private Button submitButton;

    @Override
    public void dismiss() {
        super.dismiss();
        // 隐藏软键盘
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Relies on commentEdit, which onCreate assigns, so the dialog must have been created
        // before dismiss.
        imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.bk_dialog_comment_layout);
        commentEdit = findViewById(R.id.fy_comment_edt);
        submitButton = findViewById(R.id.fy_comment_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                submitReply(commentEdit.getText().toString());
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        setCanceledOnTouchOutside(true);
        // 需要延后显示键盘
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 显示软键盘
                showSoftKeyboard(commentEdit);
            }
        }, 200);
        // The superclass onCreate is called only after layout, listener and keyboard scheduling
        // are done.
        super.onCreate(savedInstanceState);
    }

    protected void submitReply(String reply) {
        // A missing target id or empty reply shows a prompt toast and returns without a request.
        if (TextUtils.isEmpty(targetId) || TextUtils.isEmpty(reply)) {
            AppUtils.showToast("请输入回复内容", false);
            return;
        }
        // Either outcome closes the dialog; a failure toasts the message first, and the "" prefix
        // turns a null errMsg into "null".
        new CommentReplyRequest(activity, targetId, reply, new RequestCallback() {
            @Override
            public void success(Object result) {
                dismiss();
            }

            @Override
            public void fail(String errMsg) {
                AppUtils.showToast("" + errMsg, false);
                dismiss();
            }
        });
    }

    /**
     * 显示软键盘
     */
    public void showSoftKeyboard(EditText view) {
        // Focus is enabled and requested before showSoftInput, so the keyboard attaches to this
        // edit box.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    protected BKReplyDialog(Activity activity, String targetId) {
        super(activity);
        this.activity = activity;
        this.targetId = targetId;
    }
}
