/*
 * Supplies a solid-color View as an indicator's slide bar, placed at the bottom unless another
 * gravity is given. Its offsets fall back to the caller's default whenever they are left at zero.
 */
package com.welvodor.breader.commonlib.view.indicator.slidebar;

import android.content.Context;
import android.view.View;

public class BaseScrollBar implements ScrollBar {
    
    protected View slideView;
    protected ScrollBar.Gravity gravity;
    protected int startOffset;
    protected int endOffset;

    public BaseScrollBar(Context context, int color, int lineHeight) {
        this(context, color, lineHeight, ScrollBar.Gravity.BOTTOM);
    }

    public BaseScrollBar(Context context, int color, int lineHeight, Gravity gravity) {
        slideView = new View(context);
        slideView.setBackgroundColor(color);
        // The line height is stored as the start offset, so getStartOffset returns it unless it is
        // 0.
        startOffset = lineHeight;
        this.gravity = gravity;
    }

    @Override
    public int getStartOffset(int defaultOffset) {
        return startOffset == 0 ? defaultOffset : startOffset;
    }

    @Override
    public int getEndOffset(int defaultOffset) {
        // endOffset stays 0 until setEndOffset is given a non-zero value, so until then the
        // caller's default is returned.
        return endOffset == 0 ? defaultOffset : endOffset;
    }

    public void setEndOffset(int endOffset) {
        this.endOffset = endOffset;
    }

    @Override
    public ScrollBar.Gravity getGravity() {
        return gravity;
    }

    @Override
    public View getSlideView() {
        return slideView;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }
}
