/*
 * Wires click listeners onto the first two children once inflation finishes, and keeps their
 * selected states opposite through the overridden setSelected, which both the listeners and the
 * initial setup use.
 */
package com.welvodor.breader.bookstore.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A title of two halves (its first two children): tapping one selects it and reports which.
 * Selected means the second half is chosen.
 */
public class TitleSwitchButton extends LinearLayout {

    public interface OnSwitchListener {
        void onSwitch(boolean isFirst);
    }

    private OnSwitchListener listener;

    public TitleSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSwitchListener(OnSwitchListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must have at least two children when it is inflated, since getChildAt returns
        // null otherwise.
        for (int i = 0; i < 2; i++) {
            final boolean first = i == 0;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the first half selects it, through setSelected(false). The listener
                    // is called on every tap, even on the half already chosen.
                    setSelected(!first);
                    if (listener != null) {
                        listener.onSwitch(first);
                    }
                }
            });
        }
        setSelected(false);
    }

    @Override
    public void setSelected(boolean selected) {
        // Only the children change: super is not called, so the layout's own selected state is
        // left as it is.
        getChildAt(0).setSelected(!selected);
        getChildAt(1).setSelected(selected);
    }
}
