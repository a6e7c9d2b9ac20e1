/*
 * Builds one Dialog in the constructor and keeps it for the object's life. Subclasses add
 * NumberPicker wheels to the protected wheels row, then show and dismiss that same dialog. The
 * window is set to full width and pinned to the bottom.
 */
package com.welvodor.breader.usercenter.view.widget.pickview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.welvodor.breader.usercenter.view.widget.pickview.listener.CustomListener;

/**
 * A picker shown as a bottom sheet: the caller's custom top layout (its own confirm and cancel
 * buttons), a line in the divider colour, then a row of wheels. The wheels keep their positions
 * between shows.
 */
public abstract class BasePickerView {
    protected final Context context;
    /**
     * The horizontal row that subclasses fill through addWheel; OptionsPickerView empties and
     * refills it.
     */
    protected final LinearLayout wheels;
    private final Dialog dialog;

    protected BasePickerView(Context context, int layoutRes, CustomListener customListener, int dividerColor) {
        this.context = context;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // 0 means no custom layout: nothing is inflated and customListener is never called.
        if (layoutRes != 0) {
            // Inflated with root as parent but not attached, so its layout params are built for a
            // LinearLayout; it is added on the next line.
            View custom = LayoutInflater.from(context).inflate(layoutRes, root, false);
            root.addView(custom);
            if (customListener != null) {
                // Called after the view is in root, so the listener can find its buttons.
                customListener.onCustomLayout(custom);
            }
        }
        View line = new View(context);
        line.setBackgroundColor(dividerColor);
        // The height of 1 is in pixels, not dp.
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog = new Dialog(context);
        // Must come before setContentView, because requestWindowFeature fails once content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            // Set after setContentView, so the window spans the full width instead of the dialog's
            // default size.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
        }
    }

    /** A new wheel taking an equal share of the row's width. */
    protected NumberPicker addWheel() {
        NumberPicker wheel = new NumberPicker(context);
        // Blocks focus on the picker's inner text field, so values can only be scrolled, not
        // typed.
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // No wrapping: the first and last values are the ends of the wheel.
        wheel.setWrapSelectorWheel(false);
        // A width of 0 with weight 1 shares the row equally; three wheels get a third each.
        wheels.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
