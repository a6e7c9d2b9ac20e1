/*
 * Holds the indicator items IndicatorBinder hands it and marks one selected through
 * View.setSelected, so selectors on the items restyle them.
 */
package com.welvodor.breader.commonlib.view.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of indicator items, one per page; the item of the current page is marked selected.
 * Filled and driven by IndicatorBinder.
 */
public class IndicatorView extends LinearLayout {
    private int selectedIndex = -1;

    public IndicatorView(Context context) {
        super(context);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
    }

    void setItems(View[] items) {
        removeAllViews();
        for (View item : items) {
            addView(item);
        }
        // Clamps the old selection into the new range: -1 becomes 0, 5 with three items becomes 2,
        // and an empty list gives -1, which selects nothing.
        setSelectedIndex(Math.min(Math.max(selectedIndex, 0), items.length - 1));
    }
}
