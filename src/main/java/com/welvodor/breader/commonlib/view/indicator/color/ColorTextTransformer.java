/*
 * Restyles an indicator tab's TextView as the pages scroll, driven by the selection fraction
 * passed to transform. Its color is blended from the normal color to the selected color through a
 * ColorEvaluator. Its text size can also grow from a minimum to a maximum.
 */
package com.welvodor.breader.commonlib.view.indicator.color;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.welvodor.breader.commonlib.view.indicator.Indicator.PageScrollTransformer;

/**
 * 滚动时，修改普通状态和选中状态下的TextView属性
 */
public class ColorTextTransformer implements PageScrollTransformer {
    private static final int COLOR_VALUE_RANGE = 100;
    private ColorEvaluator evaluator;
    private float minSize = -1;
    private float maxSize = -1;
    private float sizeRange = -1;
    private boolean textSizeInPx = false;

    public final ColorTextTransformer setColors(int selectedColor, int normalColor) {
        // Start is normalColor and end is selectedColor, so selectPercent 0 gives normalColor
        // and 1 gives selectedColor.
        evaluator = new ColorEvaluator(normalColor, selectedColor, COLOR_VALUE_RANGE);
        return this;
    }
    
    /**
     * 将子View转换为TextView
     */
    public TextView asTextView(View child, int position) {
        return ((TextView) child);
    }
    
    @Override
    public void transform(View child, int position, float selectPercent) {
        TextView itemTextView =  asTextView(child, position);
        if (evaluator != null) {
            // A selectPercent of 0.37 becomes step 37 of 100, which is 37% of the way to the
            // selected color; the int cast drops any fraction of a step.
            itemTextView.setTextColor(evaluator.evaluate((int) (COLOR_VALUE_RANGE * selectPercent)));
        }
        // The -1 defaults leave the text size untouched unless both bounds are positive. The size
        // is then minSize plus sizeRange times selectPercent, either in pixels or, through
        // setTextSize(float), in scaled sp.
        if (minSize > 0 && maxSize > 0) {
            if (textSizeInPx) {
                itemTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, minSize + sizeRange * selectPercent);
            } else {
                itemTextView.setTextSize(minSize + sizeRange * selectPercent);
            }
        }
    }
}
