/*
 * Adds no behaviour of its own; it applies exactly as ViewBackgroundSetter does, colour first,
 * else the drawable resource.
 */
package com.welvodor.breader.commonlib.theme;

import android.view.View;

/**
 * Sets a button's background (its state drawable or a colour) from a theme attribute.
 */
public class ButtonBackgroundSetter extends ViewBackgroundSetter {

    public ButtonBackgroundSetter(View view, int attrId) {
        super(view, attrId);
    }
}
