/*
 * Builds the whole progress dialog in its constructor: it inflates the layout, looks up the
 * message and cancel views, applies cancelability, wires the cancel tap, and then shows itself.
 * Later calls to setCancelable keep the cancel control's visibility in step with back-key
 * cancelation, and setMessage replaces the text. dismiss swallows runtime errors, so tearing the
 * dialog down after the activity's window is gone does not crash.
 */
package com.melrevia.common.view.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melrevia.common.R;

/**
 * A spinner with a message, shown by the constructor itself (when the activity is still alive).
 * With cancelable true, back cancels it and a cancel control is shown; a tap on that control goes
 * to cancelClick, or cancels the dialog when cancelClick is null. With cancelable false neither
 * back nor the control is offered.
 */
public class CustomProgressDialog extends CustomDialog {
    private final View root;
    private final TextView messageView;
    private final TextView cancelView;

    public CustomProgressDialog(Activity activity, String message, boolean cancelable,
            final View.OnClickListener cancelClick) {
        super(activity);
        setContentView(R.layout.common_dialog_progress);
        root = findViewById(R.id.common_progress_root);
        messageView = (TextView) findViewById(R.id.common_progress_message);
        cancelView = (TextView) findViewById(R.id.common_progress_cancel);
        // A null or empty message leaves the layout's own default text in place.
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }
        setCancelable(cancelable);
        // Touches outside never cancel, even when cancelable is true; only back and the cancel
        // control do.
        setCanceledOnTouchOutside(false);
        cancelView.setVisibility(cancelable ? View.VISIBLE : View.GONE);
        // cancelClick is captured once here, so a different cancel handler cannot be set later.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelClick != null) {
                    cancelClick.onClick(v);
                } else {
                    cancel();
                }
            }
        });
        // A null or finishing activity skips show(), so the caller gets a built but hidden dialog.
        if (activity != null && !activity.isFinishing()) {
            try {
                show();
            } catch (RuntimeException e) {
                // The window of a closing activity can already be gone.
            }
        }
    }

    /**
     * Overridden so the cancel control's visibility always matches cancelability. The null check
     * covers any call made before the constructor has assigned cancelView.
     */
    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        if (cancelView != null) {
            cancelView.setVisibility(flag ? View.VISIBLE : View.GONE);
        }
    }

    public void setMessage(String message) {
        // Unlike the constructor, this sets null or empty text exactly as given.
        messageView.setText(message);
    }

    /** Dark background with light text when true. */
    public void setNightMode(boolean night) {
        // Only the background and the message color change; the cancel control keeps its layout
        // color.
        root.setBackgroundResource(night ? R.drawable.common_dialog_bg_night : R.drawable.common_dialog_bg);
        messageView.setTextColor(getContext().getResources().getColor(night ? R.color.melrevia_dialog_text_night
                : R.color.melrevia_dialog_text_day));
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (RuntimeException e) {
            // Dismissing after the activity's window went away.
        }
    }
}
