/*
 * Static helpers that read display metrics from a context's resources, plus a cutout check against
 * the activity on top of ActivityStack.
 */
package com.welvodor.breader.commonlib.view.indicator.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.WindowInsets;

import com.welvodor.breader.commonlib.external.ActivityStack;

import java.util.Stack;

/**
 * Screen size and dp conversion for the indicator views and the dialogs sized by them.
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** The screen of the activity on top has a display cutout (a notch). */
    public static boolean hasNotch() {
        Stack<Activity> stack = ActivityStack.getActivityStack();
        // Cutout insets exist only from Android P; earlier versions or an empty stack give false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || stack == null || stack.empty()) {
            return false;
        }
        WindowInsets insets = stack.peek().getWindow().getDecorView().getRootWindowInsets();
        // Null root insets, as before the decor view is attached, also give false.
        return insets != null && insets.getDisplayCutout() != null;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dipToPx(Context context, float dip) {
        // Adding 0.5 before truncation rounds to the nearest pixel: 3 dp at density 2.625 is
        // 7.875, which gives 8.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
