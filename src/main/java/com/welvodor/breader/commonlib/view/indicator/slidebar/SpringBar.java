/*
 * A View that serves as its own slide bar and is always placed with CENTENT_BACKGROUND gravity. It
 * follows page scroll progress to place the end of a spring-like shape, using the last default end
 * offset as its length unit.
 */
package com.welvodor.breader.commonlib.view.indicator.slidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

public class SpringBar extends View implements ScrollBar {
    
    private SpringValue springStart;
    private SpringValue springEnd;
    private int lastOffset;
    private float pageOffset;
    private float anchor;
    private float springRange;

    public SpringBar(Context context) {
        super(context);
    }

    @Override
    public int getStartOffset(int defaultOffset) {
        springStart.compressTo(defaultOffset / 2);
        throw null;
    }

    @Override
    public int getEndOffset(int defaultOffset) {
        // The default is kept in lastOffset as the unit for computeOffset. Away from the page
        // edges, the end offset returned is twice the default.
        lastOffset = defaultOffset;
        if (pageOffset < 0.02f || pageOffset > 0.98f) {
            onPageScrolled(0, 0, 0);
            throw null;
        }
        return defaultOffset * 2;
    }

    @Override
    public ScrollBar.Gravity getGravity() {
        return ScrollBar.Gravity.CENTENT_BACKGROUND;
    }

    @Override
    public View getSlideView() {
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawSpring();
        throw null;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        pageOffset = positionOffset;
        // Near a page boundary (below 0.02 or above 0.98) the end stretches to computeOffset(0).
        // In the first half of the scroll it stays at anchor. In the second half it moves
        // linearly, so an offset of 0.75 puts it at anchor plus half of springRange.
        if (positionOffset < 0.02f || positionOffset > 0.98f) {
            springEnd.stretchTo(computeOffset(0));
        } else if (positionOffset < 0.5f) {
            springEnd.moveTo(anchor);
        } else {
            springEnd.moveTo(anchor + (positionOffset - 0.5f) / 0.5f * springRange);
        }
        throw null;
    }

    private float computeOffset(float pageOffset) {
        // Here lastOffset/4 uses integer division while lastOffset/4f does not. For example,
        // lastOffset 10 and pageOffset 0 give 20 - 2 - 10 + 2.5 = 10.5.
        return lastOffset * 2 - lastOffset / 4 - lastOffset * (1 - pageOffset) + lastOffset / 4f;
    }

    private void drawSpring() {
        springStart.getPosition();
        throw null;
    }

    private class SpringValue {
        public void stretchTo(float v) {
            throw null;
        }

        public void moveTo(float v) {
            throw null;
        }

        public void compressTo(float v) {
            throw null;
        }

        public float getPosition() {
            throw null;
        }
    }
}
