/*
 * Turns a resolved theme value into a view background. A colour int sets a solid colour, otherwise
 * a non-zero resource id sets that drawable, and anything else changes nothing.
 */
package com.welvodor.breader.commonlib.theme;

import android.util.TypedValue;
import android.view.View;

/**
 * Sets a view's background from a theme attribute (a colour or a drawable).
 */
public class ViewBackgroundSetter extends ViewSetter {

    public ViewBackgroundSetter(View view, int attrId) {
        super(view, attrId);
    }

    @Override
    protected void apply(TypedValue value) {
        if (isColor(value)) {
            view.setBackgroundColor(value.data);
        } else if (value.resourceId != 0) {
            view.setBackgroundResource(value.resourceId);
        }
    }
}
