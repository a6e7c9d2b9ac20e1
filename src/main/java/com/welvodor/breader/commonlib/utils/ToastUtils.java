/*
 * Both methods build a toast on CommonManager.application, show it at once and return it. The icon
 * variant centres the toast and swaps the standard view for a TextView with the icon above the
 * text.
 */
package com.welvodor.breader.commonlib.utils;

import android.view.Gravity;
import android.widget.Toast;

import com.melrevia.common.CommonManager;

/**
 * Toasts the caller keeps (to cancel them later), optionally with an icon above the text.
 */
public class ToastUtils {

    public static Toast showToast(String msg, boolean isLong) {
        Toast toast = Toast.makeText(CommonManager.application, msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
        return toast;
    }

    public static Toast showToast(String msg, int iconRes, boolean isLong) {
        Toast toast = Toast.makeText(CommonManager.application, msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        android.widget.TextView text = new android.widget.TextView(CommonManager.application);
        text.setText(msg);
        text.setGravity(Gravity.CENTER);
        // The icon goes in the top compound-drawable slot; an iconRes of 0 leaves that slot empty
        // and gives plain centred text.
        text.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        toast.setView(text);
        toast.show();
        return toast;
    }
}
