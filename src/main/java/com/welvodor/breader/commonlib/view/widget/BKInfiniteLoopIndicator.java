/*
 * Follows a horizontal RecyclerView through a scroll listener and draws one dot per real item,
 * filling the selected one in selectedColor. The adapter, which must implement
 * InfiniteLoopAdapter, gives the dot count and tells whether loop copies are present; with any
 * other adapter, or with no RecyclerView, no dots are measured or drawn. Scroll callbacks
 * recompute the selection from the first visible position and redraw only when it changes.
 */
package com.welvodor.breader.commonlib.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

/**
 * Dot indicator of a horizontal RecyclerView banner. An infinite-loop list is padded with a copy of
 * the last item in front and of the first at the end ([C,A,B,C,A]), so position p shows dot p-1
 * wrapped into 0..count-1; a plain list shows dot p.
 */
public class BKInfiniteLoopIndicator extends View {

    /** Implemented by the adapter of the bound RecyclerView. */
    public interface InfiniteLoopAdapter {
        /** Number of dots: the items without the two loop copies. */
        int getRealItemCount();

        /** Whether positions carry the two loop copies. */
        boolean isInfiniteLoop();
    }

    private RecyclerView recyclerView;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private float spacing;
    private int gravity = Gravity.CENTER;
    private int selectedIndex = 0;
    private int selectedColor = 0xFFFFFFFF;
    private int unselectedColor = 0x80FFFFFF;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            updateSelected();
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            updateSelected();
        }
    };

    public BKInfiniteLoopIndicator(Context context) {
        this(context, null);
    }

    public BKInfiniteLoopIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BKInfiniteLoopIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Dots are 3 dp in radius with a gap of one diameter: at density 2 that is a 6 px radius
        // and a 12 px gap.
        radius = 3 * getResources().getDisplayMetrics().density;
        spacing = 2 * radius;
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Rebinding moves the scroll listener from the old RecyclerView to the new one; passing the
     * same target only redraws. The selection is not recomputed here, so it updates on the next
     * scroll or setSelectedIndex.
     */
    public void setRecyclerView(RecyclerView target) {
        if (target == recyclerView) {
            invalidate();
            return;
        }
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        recyclerView = target;
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(scrollListener);
        }
        // requestLayout is needed because the measured width depends on the new adapter's dot
        // count.
        requestLayout();
        invalidate();
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        invalidate();
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        invalidate();
    }

    private InfiniteLoopAdapter getLoopAdapter() {
        if (recyclerView == null || !(recyclerView.getAdapter() instanceof InfiniteLoopAdapter)) {
            return null;
        }
        return (InfiniteLoopAdapter) recyclerView.getAdapter();
    }

    private int getDotCount() {
        InfiniteLoopAdapter adapter = getLoopAdapter();
        return adapter == null ? 0 : Math.max(0, adapter.getRealItemCount());
    }

    private void updateSelected() {
        InfiniteLoopAdapter adapter = getLoopAdapter();
        if (adapter == null || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        int count = adapter.getRealItemCount();
        // The first, possibly only partly visible, item decides, so the dot changes once the
        // previous page has fully left the screen.
        int position = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        if (count < 1 || position == RecyclerView.NO_POSITION) {
            return;
        }
        int index = position;
        // Loop positions shift by one and wrap: with 3 real items laid out as [C,A,B,C,A],
        // position 0 gives -1 + 3 = 2, position 1 gives 0, and position 4 gives 3 - 3 = 0.
        if (adapter.isInfiniteLoop()) {
            index = position - 1;
            if (index < 0) {
                index += count;
            } else if (index > count - 1) {
                index -= count;
            }
        }
        if (index != selectedIndex) {
            selectedIndex = index;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getDotCount();
        // Row width is count diameters plus count-1 gaps: three dots of radius 6 with a 12 px gap
        // make 36 + 24 = 60 px, plus padding; height is one diameter plus padding.
        int rowWidth = count < 1 ? 0 : (int) Math.ceil(count * 2 * radius + (count - 1) * spacing);
        int width = getPaddingLeft() + getPaddingRight() + rowWidth;
        int height = getPaddingTop() + getPaddingBottom() + (int) Math.ceil(2 * radius);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getDotCount();
        if (count < 1) {
            return;
        }
        float rowWidth = count * 2 * radius + (count - 1) * spacing;
        float startX;
        // Only exactly Gravity.LEFT or RIGHT aligns the row to a padded edge; any other value
        // centres it in the padded width.
        if (gravity == Gravity.LEFT) {
            startX = getPaddingLeft();
        } else if (gravity == Gravity.RIGHT) {
            startX = getWidth() - getPaddingRight() - rowWidth;
        } else {
            startX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2;
        }
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selectedIndex ? selectedColor : unselectedColor);
            // Dot i is centred at startX + radius + i * (diameter + gap), so with radius 6 and gap
            // 12 the centres are 24 px apart.
            canvas.drawCircle(startX + radius + i * (2 * radius + spacing), centerY, radius, paint);
        }
    }
}
