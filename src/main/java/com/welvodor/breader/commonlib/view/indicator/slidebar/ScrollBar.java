/*
 * Describes a slide bar for a tab indicator: its start and end offsets given a default, its
 * placement gravity, the view to draw, and a hook for page scroll progress.
 */
package com.welvodor.breader.commonlib.view.indicator.slidebar;

import android.view.View;

public interface ScrollBar {
    
    int getStartOffset(int defaultOffset);

    int getEndOffset(int defaultOffset);

    Gravity getGravity();

    View getSlideView();

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    enum  Gravity {
        TOP,
        TOP_FLOAT, 
        BOTTOM, 
        BOTTOM_FLOAT, 
        CENTENT,
        CENTENT_BACKGROUND
    }
}
