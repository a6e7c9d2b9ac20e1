/*
 * Flow layout for text tags: setTags rebuilds one styled TextView per string, onMeasure and
 * onLayout walk the children with the same wrapping rule, and setCheckedPosition marks one tag
 * selected so its background and text color selectors change. Clicks report the group, the index
 * and the tag's current text to the listener.
 */
package com.welvodor.breader.commonlib.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvodor.breader.commonlib.R;

import java.util.Arrays;
import java.util.List;

/**
 * Words as tags laid out in wrapping rows; a tap reports the tag, and the checked one is selected.
 */
public class TagGroup extends ViewGroup {

    public interface OnTagClickListener {
        void onTagClick(TagGroup group, int position, String tag);
    }

    private final int spacing;
    private OnTagClickListener listener;

    public TagGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One 8 dp step sets the gaps between tags and between rows and, scaled, each tag's
        // padding.
        spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
    }

    public void setTags(String[] tags) {
        setTags(Arrays.asList(tags));
    }

    public void setTags(List<String> tags) {
        removeAllViews();
        for (int i = 0; i < tags.size(); i++) {
            final int position = i;
            final TextView tag = new TextView(getContext());
            tag.setText(tags.get(i));
            tag.setGravity(Gravity.CENTER);
            // Padding is 1.5 steps sideways and half a step vertically: 24 and 8 px at density 2.
            tag.setPadding(spacing * 3 / 2, spacing / 2, spacing * 3 / 2, spacing / 2);
            tag.setBackgroundResource(R.drawable.common_tag_bg);
            tag.setTextColor(getResources().getColorStateList(R.color.bookstore_channel_text));
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTagClick(TagGroup.this, position, tag.getText().toString());
                    }
                }
            });
            addView(tag);
        }
    }

    /**
     * Any index outside the children, such as -1, leaves every tag unselected.
     */
    public void setCheckedPosition(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // A tag wraps when it would pass the right padding, unless it is first in its row, so
            // an over-wide tag still takes a row of its own. Example with width 300, no padding,
            // gap 16 and tags of 120 px: the first two sit at 0 and 136, and the third would end
            // at 392, so it wraps.
            if (x + child.getMeasuredWidth() > width - getPaddingRight() && x > getPaddingLeft()) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + spacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // The height is the last row's top plus its tallest tag and the bottom padding; the width
        // is always the size offered by the parent.
        setMeasuredDimension(width, resolveSize(y + rowHeight + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Must match the rule in onMeasure, or tags would be placed in rows other than the
            // ones measured.
            if (x + child.getMeasuredWidth() > r - l - getPaddingRight() && x > getPaddingLeft()) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + spacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }
}
