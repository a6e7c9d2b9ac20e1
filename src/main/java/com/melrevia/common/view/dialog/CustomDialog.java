/*
 * Gives every app dialog one base. The default constructor applies the app's dialog theme.
 * onCreate runs the platform's own setup and then replaces the window background with a
 * transparent drawable, so only the content layout paints.
 */
package com.melrevia.common.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

import com.melrevia.common.R;

/**
 * Base of the app's dialogs: no title, a transparent floating window dimmed behind, so the
 * subclass's layout draws its own background. Subclasses set their content view in onCreate and
 * call super.onCreate (before or after); the window attributes they change after it stay.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        // R.style.MelreviaDialog supplies the theme here; the second constructor lets a subclass
        // pass another theme instead.
        super(context, R.style.MelreviaDialog);
    }

    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // The background is set only when a window exists; otherwise the theme's background stays
        // as it is.
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
