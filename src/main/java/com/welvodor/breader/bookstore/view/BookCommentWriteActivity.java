/*
 * Lets the user write a comment with a star rating for the book named by bookId and post it.
 * initView wires the back and send buttons, the rating bar and a text field capped at 120
 * characters, whose watcher keeps a live length counter. The click listener checks the text,
 * converts the rating and sends BookCommentPostRequest. A sending toast shows while the request
 * runs, and the screen closes when the post succeeds.
 */
package com.welvodor.breader.bookstore.view;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.AppUtils;
import com.welvodor.breader.bookstore.R;
import com.welvodor.breader.bookstore.request.BookCommentPostRequest;
import com.welvodor.breader.commonlib.external.BKBaseFragmentActivity;
import com.welvodor.breader.commonlib.utils.ToastUtils;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

@Route(path = "/bookstore/bookCommentWrite")
@NBSInstrumented
public class BookCommentWriteActivity extends BKBaseFragmentActivity {
    /**
     * Set from the "bookId" intent extra by the matching ARouter injector and sent unchanged with
     * the post.
     */
    public String bookId;

    private TextView wordsCountView;
    private EditText contentEdit;
    private RatingBar ratingBar;

    /**
     * Every return path calls onClickEventExit, so it stays paired with the onClickEventEnter at
     * the top.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int viewId = v.getId();
            if (viewId == R.id.actionbar_back) {
                finish();
            }

            if (viewId == R.id.tv_send_comment) {
                // Text is trimmed, so whitespace-only input counts as empty and shows the hint
                // toast instead of posting.
                String content = contentEdit.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    AppUtils.showToast(R.string.book_comment_write_hint, false);
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }

                // The rating is doubled to an int: 3.5 stars posts 7 and 4 stars posts 8. The cast
                // drops any fraction left after doubling, so 3.25 would post 6.
                int stars = (int) (ratingBar.getRating() * 2);

                // The sending toast is kept so that success can cancel it before showing the
                // success toast.
                Toast toast = ToastUtils.showToast(
                        getString(R.string.book_comment_toast_sending),
                        R.mipmap.ic_sending_comment,
                        false);
                new BookCommentPostRequest(BookCommentWriteActivity.this, bookId, stars, content, new RequestCallback() {
                    @Override
                    public void fail(String message) {
                        // On failure, the server message shows with the failure icon, and the
                        // screen stays open with the text kept.
                        ToastUtils.showToast(message,
                                R.mipmap.ic_send_comment_failed,
                                false);
                    }

                    @Override
                    public void success(Object o) {
                        toast.cancel();
                        ToastUtils.showToast(getString(R.string.book_comment_toast_send_success),
                                R.mipmap.ic_send_comment_success,
                                false);
                        finish();
                    }
                });
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Counts every character of the raw text, spaces included, so "ab c" shows 4. The
            // length filter keeps this at most 120.
            String content = contentEdit.getText().toString();
            wordsCountView.setText(getString(R.string.book_comment_words_count, String.valueOf(content.length())));
        }
    };

    @Override
    protected void initView() {
        findViewById(R.id.actionbar_back).setOnClickListener(clickListener);
        findViewById(R.id.tv_send_comment).setOnClickListener(clickListener);
        ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.book_comment_write_title);

        ratingBar = (RatingBar) findViewById(R.id.rb);

        wordsCountView = (TextView) findViewById(R.id.tv_comment_words_count);
        // The counter starts at "0" because the watcher fires only when the text changes.
        wordsCountView.setText(getString(R.string.book_comment_words_count, "0"));

        contentEdit = (EditText) findViewById(R.id.et_comment_write);
        contentEdit.addTextChangedListener(textWatcher);
        // LengthFilter cuts any input, pasted text included, so the field never holds more than
        // 120 characters.
        contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(120)});
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_book_comment_write_layout;
    }

    @Override
    protected View getHeaderView() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each lifecycle override below wraps the superclass call with instrumentation calls and
        // adds no other behavior.
        NBSTraceEngine.startTracing(BookCommentWriteActivity.class.getName());
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, BookCommentWriteActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(BookCommentWriteActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(BookCommentWriteActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(BookCommentWriteActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(BookCommentWriteActivity.class.getName());
        super.onStop();
    }
}
