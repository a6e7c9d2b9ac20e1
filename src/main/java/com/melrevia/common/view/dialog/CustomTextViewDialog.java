/*
 * Wraps a fixed text layout in a dialog whose parts are switched on by setters. setTitle shows or
 * hides the title, and setMessage fills the body. Each button setter goes through setButton, which
 * makes that button visible, wires its click, and shows the divider only when both buttons are up.
 * The confirm and cancel setters only route to the positive and negative ones.
 */
package com.melrevia.common.view.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melrevia.common.R;

/**
 * A message dialog with an optional title and up to two buttons: negative (also "cancel") on the
 * left, positive (also "confirm") on the right. A button shows only once it is set; a button
 * whose listener is null just dismisses. The views exist from the constructor on, so the setters
 * work before and after show(). The (Context, boolean nightMode) constructor shows the dialog at
 * once.
 */
public class CustomTextViewDialog extends CustomDialog {
    private final TextView titleView;
    private final TextView messageView;
    private final TextView positiveButton;
    private final TextView negativeButton;
    private final View buttonDivider;
    private final View root;

    public CustomTextViewDialog(Context context) {
        super(context);
        setContentView(R.layout.common_dialog_text);
        root = findViewById(R.id.common_dialog_root);
        titleView = (TextView) findViewById(R.id.common_dialog_title);
        messageView = (TextView) findViewById(R.id.common_dialog_message);
        positiveButton = (TextView) findViewById(R.id.common_dialog_positive);
        negativeButton = (TextView) findViewById(R.id.common_dialog_negative);
        buttonDivider = findViewById(R.id.common_dialog_button_divider);
        // Outside touches never close the dialog; back still closes it unless the caller makes it
        // uncancelable.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Night mode is applied before show(), so the first frame already has the chosen colors; the
     * title, message and buttons are then set on the already shown dialog.
     */
    public CustomTextViewDialog(Context context, boolean nightMode) {
        this(context);
        setNightMode(nightMode);
        show();
    }

    /**
     * A null or empty title hides the title view, so clearing it collapses the header; for
     * example, setTitle("") sets the view to GONE.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setTitle(int resId) {
        // Resolves the resource as styled text and passes it through setTitle(CharSequence), so
        // the empty-hides rule applies here too.
        setTitle(getContext().getText(resId));
    }

    /**
     * Both setTitleText variants only forward to setTitle and add no behavior.
     */
    public void setTitleText(int resId) {
        setTitle(resId);
    }

    public void setTitleText(String title) {
        setTitle(title);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setMessage(int resId) {
        messageView.setText(resId);
    }

    /**
     * Each call replaces the button's earlier text and listener. None of these setters can hide a
     * button again once it is shown.
     */
    public void setPositiveButton(String text, View.OnClickListener listener) {
        setButton(positiveButton, text, listener);
    }

    public void setPositiveButton(int resId, View.OnClickListener listener) {
        setPositiveButton(getContext().getString(resId), listener);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        setButton(negativeButton, text, listener);
    }

    public void setNegativeButton(int resId, View.OnClickListener listener) {
        setNegativeButton(getContext().getString(resId), listener);
    }

    /**
     * The confirm setters fill the positive button and the cancel setters fill the negative one.
     */
    public void setConfirmButton(int resId, View.OnClickListener listener) {
        setPositiveButton(resId, listener);
    }

    public void setConfirmButton(String text, View.OnClickListener listener) {
        setPositiveButton(text, listener);
    }

    public void setCancelButton(int resId, View.OnClickListener listener) {
        setNegativeButton(resId, listener);
    }

    public void setCancelButton(String text, View.OnClickListener listener) {
        setNegativeButton(text, listener);
    }

    /** Dark background with light text when true. */
    public void setNightMode(boolean night) {
        // The title, message and negative button follow the mode; the positive button keeps its
        // layout color.
        root.setBackgroundResource(night ? R.drawable.common_dialog_bg_night : R.drawable.common_dialog_bg);
        int text = getContext().getResources().getColor(night ? R.color.melrevia_dialog_text_night
                : R.color.melrevia_dialog_text_day);
        titleView.setTextColor(text);
        messageView.setTextColor(text);
        negativeButton.setTextColor(text);
    }

    /**
     * With a null listener the tap dismisses. A given listener replaces that, so the listener must
     * dismiss the dialog itself if it should close.
     */
    private void setButton(TextView button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
        // The divider is recomputed after every button setter. With only the positive button set
        // it stays GONE; once setNegativeButton also runs, both buttons are VISIBLE and the
        // divider shows.
        boolean both = positiveButton.getVisibility() == View.VISIBLE && negativeButton.getVisibility() == View.VISIBLE;
        buttonDivider.setVisibility(both ? View.VISIBLE : View.GONE);
    }
}
