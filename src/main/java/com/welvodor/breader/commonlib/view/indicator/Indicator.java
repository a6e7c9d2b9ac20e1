/*
 * Groups callback types for the tab strips; ScrollIndicatorView calls PageScrollTransformer for
 * every tab each time its selection or scroll offset changes.
 */
package com.welvodor.breader.commonlib.view.indicator;

import android.view.View;

/**
 * Tab strip hooks shared by the indicator views.
 */
public interface Indicator {

    /**
     * Restyles one tab while the pager moves; selectPercent is 1 for the selected tab and falls
     * to 0 as it moves away.
     */
    interface PageScrollTransformer {
        void transform(View child, int position, float selectPercent);
    }
}
