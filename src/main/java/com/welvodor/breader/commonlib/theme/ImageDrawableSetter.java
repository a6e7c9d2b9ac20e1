/*
 * Applies a resolved theme value as an ImageView's image and ignores views of any other type.
 */
package com.welvodor.breader.commonlib.theme;

import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

/**
 * Sets an ImageView's image from a theme attribute (a drawable or a colour).
 */
public class ImageDrawableSetter extends ViewSetter {

    public ImageDrawableSetter(View view, int attrId) {
        super(view, attrId);
    }

    @Override
    protected void apply(TypedValue value) {
        if (!(view instanceof ImageView)) {
            return;
        }
        // A colour value becomes a ColorDrawable of value.data; otherwise a non-zero resourceId is
        // set as the image. A value with neither leaves the image unchanged.
        if (isColor(value)) {
            ((ImageView) view).setImageDrawable(new android.graphics.drawable.ColorDrawable(value.data));
        } else if (value.resourceId != 0) {
            ((ImageView) view).setImageResource(value.resourceId);
        }
    }
}
