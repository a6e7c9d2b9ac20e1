/*
 * A single-line TextView, ellipsized at the end, cycles through a copied notice list.
 * setDataAndClickListener loads the list and shows the first line. startAutoScroll posts a
 * repeating main-thread runnable that moves current on, wrapping at the list size, and
 * stopAutoScroll or release removes it. The runnable, the tap handler and showNotice all share the
 * current index.
 */
package com.welvodor.breader.bookshelf.view.notice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.welvodor.breader.bookshelf.model.NoticeModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The shelf's notice bar: shows one notice line at a time and moves to the next every few
 * seconds while auto-scroll runs. A tap reports the shown line's position and url.
 */
public class NoticeView extends TextView {
    /**
     * Milliseconds between lines; it is also the delay before the first change.
     */
    private static final long INTERVAL = 4000;
    private final List<NoticeModel.NoticeInfo> notices = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private NoticeClickListener clickListener;
    private int current;
    private boolean scrolling;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            // With one notice or none the text stays, but the runnable still reposts itself, so
            // the loop runs until it is stopped.
            if (notices.size() > 1) {
                // For example, with three notices and current at 2, the next line wraps to 0.
                showNotice((current + 1) % notices.size());
            }
            handler.postDelayed(this, INTERVAL);
        }
    };

    public NoticeView(Context context) {
        this(context, null);
    }

    public NoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bound check covers an empty list, where current stays 0 but there is nothing
                // to report.
                if (clickListener != null && current < notices.size()) {
                    clickListener.onNoticeClicked(current, notices.get(current).url);
                }
            }
        });
    }

    public void setDataAndClickListener(NoticeModel model, NoticeClickListener listener) {
        this.clickListener = listener;
        notices.clear();
        if (model != null && model.noticeInfoList != null) {
            notices.addAll(model.noticeInfoList);
        }
        showNotice(0);
    }

    public void startAutoScroll() {
        // The flag keeps a second start from posting a second runnable, which would double the
        // pace.
        if (!scrolling) {
            scrolling = true;
            handler.postDelayed(next, INTERVAL);
        }
    }

    public void stopAutoScroll() {
        scrolling = false;
        // Removing the pending post means no line changes after this returns.
        handler.removeCallbacks(next);
    }

    public void release() {
        stopAutoScroll();
        clickListener = null;
        notices.clear();
    }

    private void showNotice(int position) {
        current = position;
        // An out-of-range position shows empty text instead of throwing.
        setText(position < notices.size() ? notices.get(position).title : "");
    }
}
