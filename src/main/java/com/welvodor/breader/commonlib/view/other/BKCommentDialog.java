/*
 * Shows a comment-entry dialog tied to one target id, and posts the typed text with
 * BookCommentPostRequest when submit is tapped. onCreate inflates the layout, wires the submit
 * button to submitComment and schedules showSoftKeyboard on the edit box. The request callback
 * ends in dismiss, which also hides the keyboard. The constructor is protected, so instances come
 * from subclasses or this package.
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
import com.welvodor.breader.bookstore.request.BookCommentPostRequest;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class BKCommentDialog extends CustomDialog {

    /**
     * Host activity; supplies the input-method service in dismiss and the context of the post
     * request.
     */
    protected Activity activity;
    private String targetId;

    private EditText commentEdit;
    private Button submitButton;

    @Override
    public void dismiss() {
        super.dismiss();
        // 隐藏软键盘
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the edit box's window token, so onCreate must have assigned commentEdit before
        // dismiss is called.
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
                submitComment(commentEdit.getText().toString());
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
        // The superclass onCreate runs only after the content view, click listener and keyboard
        // task are set up.
        super.onCreate(savedInstanceState);
    }

    protected void submitComment(String comment) {
        // A blank comment or missing target id stops here with a prompt toast and sends no
        // request.
        if (TextUtils.isEmpty(targetId) || TextUtils.isEmpty(comment)) {
            AppUtils.showToast("请输入评论内容", false);
            return;
        }
        // Success and failure both close the dialog. On failure the message is toasted first, and
        // the string concatenation turns a null errMsg into the text "null".
        new BookCommentPostRequest(activity, targetId, 0, comment, new RequestCallback() {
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
        // Making the view focusable and requesting focus first gives showSoftInput a focused edit
        // box to attach the keyboard to.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    protected BKCommentDialog(Activity activity, String targetId) {
        super(activity);
        this.activity = activity;
        this.targetId = targetId;
    }
}
