package com.welvodor.breader.commonlib.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.welvodor.breader.commonlib.view.indicator.slidebar.ScrollBar;

/**
 * Horizontally scrolling tab strip: holds one view per page, restyles them through the
 * transformer as the pager moves, and draws the scroll bar under the selected tab.
 */
public class ScrollIndicatorView extends HorizontalScrollView {
    private final LinearLayout tabLayout;
    private Indicator.PageScrollTransformer transformer;
    private ScrollBar scrollBar;
    private OnTabClickListener tabClickListener;
    private int currentItem;
    private float positionOffset;
    private boolean splitAuto;

    public interface OnTabClickListener {
        void onTabClick(int position);
    }

    public ScrollIndicatorView(Context context) {
        this(context, null);
    }

    public ScrollIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        tabLayout = new LinearLayout(context);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnTransitionListener(Indicator.PageScrollTransformer transformer) {
        this.transformer = transformer;
        updateTabs();
    }

    public void setScrollBar(ScrollBar scrollBar) {
        this.scrollBar = scrollBar;
        invalidate();
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.tabClickListener = listener;
    }

    /** Tabs set after this share the strip's width equally instead of taking their own widths. */
    public void setSplitAuto(boolean splitAuto) {
        this.splitAuto = splitAuto;
    }

    /** The container new tab views are inflated against. */
    public LinearLayout getTabLayout() {
        return tabLayout;
    }

    public void setTabs(View[] tabs) {
        tabLayout.removeAllViews();
        for (int i = 0; i < tabs.length; i++) {
            final int position = i;
            View tab = tabs[i];
            if (splitAuto) {
                tab.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            } else if (tab.getLayoutParams() == null) {
                tab.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.MATCH_PARENT));
            }
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tabClickListener != null) {
                        tabClickListener.onTabClick(position);
                    }
                }
            });
            tabLayout.addView(tab);
        }
        if (currentItem >= tabs.length) {
            currentItem = 0;
        }
        positionOffset = 0;
        updateTabs();
    }

    public void setCurrentItem(int position) {
        currentItem = position;
        positionOffset = 0;
        updateTabs();
        scrollToTab();
    }

    public void onPageScrolled(int position, float offset) {
        currentItem = position;
        positionOffset = offset;
        updateTabs();
        if (scrollBar != null) {
            scrollBar.onPageScrolled(position, offset, 0);
        }
    }

    private void updateTabs() {
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            float percent = 0;
            if (i == currentItem) {
                percent = 1 - positionOffset;
            } else if (i == currentItem + 1) {
                percent = positionOffset;
            }
            if (transformer != null) {
                transformer.transform(tabLayout.getChildAt(i), i, percent);
            }
        }
        invalidate();
    }

    private void scrollToTab() {
        post(new Runnable() {
            @Override
            public void run() {
                View tab = tabLayout.getChildAt(currentItem);
                if (tab != null) {
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            }
        });
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        View tab = tabLayout.getChildAt(currentItem);
        if (scrollBar == null || tab == null) {
            super.dispatchDraw(canvas);
            return;
        }
        // A background bar is drawn under the tabs; every other bar over them.
        boolean underTabs = scrollBar.getGravity() == ScrollBar.Gravity.CENTENT_BACKGROUND;
        if (!underTabs) {
            super.dispatchDraw(canvas);
        }
        View next = tabLayout.getChildAt(currentItem + 1);
        float left = tab.getLeft();
        float width = tab.getWidth();
        if (next != null) {
            left += (next.getLeft() - tab.getLeft()) * positionOffset;
            width += (next.getWidth() - tab.getWidth()) * positionOffset;
        }
        int barWidth = scrollBar.getEndOffset((int) width);
        int barHeight = scrollBar.getStartOffset(getHeight());
        View bar = scrollBar.getSlideView();
        bar.measure(MeasureSpec.makeMeasureSpec(barWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(barHeight, MeasureSpec.EXACTLY));
        bar.layout(0, 0, barWidth, barHeight);
        int top;
        switch (scrollBar.getGravity()) {
            case TOP:
            case TOP_FLOAT:
                top = 0;
                break;
            case CENTENT:
            case CENTENT_BACKGROUND:
                top = (getHeight() - barHeight) / 2;
                break;
            default:
                top = getHeight() - barHeight;
        }
        canvas.save();
        canvas.translate(tabLayout.getLeft() + left + (width - barWidth) / 2, top);
        bar.draw(canvas);
        canvas.restore();
        if (underTabs) {
            super.dispatchDraw(canvas);
        }
    }
}
