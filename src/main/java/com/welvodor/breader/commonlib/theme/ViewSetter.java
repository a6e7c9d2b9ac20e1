/*
 * Base class for theme setters. It holds one view and one attribute id, resolves the attribute
 * against a given Theme and passes the value to the subclass's apply. apply runs only for a
 * non-null view and an attribute that resolves.
 */
package com.welvodor.breader.commonlib.theme;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;

/**
 * Applies one theme attribute to one view when a {@link ThemeController} switches theme.
 */
public abstract class ViewSetter {
    protected View view;
    protected int attrId;

    public ViewSetter(View view, int attrId) {
        this.view = view;
        this.attrId = attrId;
    }

    /** Resolves the attribute in the theme and applies it; a view or attribute that is missing is skipped. */
    public void setValue(Resources.Theme theme) {
        TypedValue value = new TypedValue();
        // resolveRefs true follows references, so an attribute that points at a colour resource
        // arrives as the colour value itself.
        if (view != null && theme.resolveAttribute(attrId, value, true)) {
            apply(value);
        }
    }

    protected static boolean isColor(TypedValue value) {
        // The colour types cover the #AARRGGBB, #RRGGBB, #ARGB and #RGB integer forms.
        return value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT;
    }

    protected abstract void apply(TypedValue value);
}
