/*
 * Draws a horizontal row of filled dots for a bound RecyclerView, one per getIndicatorCount() of
 * its adapter, with the dot at selectedPosition in the selected color. setRecyclerView checks for
 * a LinearLayoutManager and an IndicatorAdapter adapter, then registers a scroll listener that
 * maps the first visible item to a dot index and redraws when that index changes. onSizeChanged
 * caches the view size that onDraw uses to place the row by gravity.
 */
package com.welvodor.breader.bookshelf.view.bannerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.melrevia.common.util.AppUtils;

/**
 * RecyclerView indicator.
 */
public class RecyclerViewIndicator extends View {

  /**
   * Implemented by the bound list's adapter; it supplies the dot count on each draw and scroll,
   * and while isIndicatorEnabled is false the selection is not updated.
   */
  public interface IndicatorAdapter {

    /**
     * Get total data size.
     * */
    int getIndicatorCount();

    /**
     * Should show indicator?
     * */
    boolean isIndicatorEnabled();
  }

  /**
   * Stays null until setRecyclerView succeeds; both scroll callbacks do nothing while it is null.
   */
  private LinearLayoutManager layoutManager;

  private RecyclerView.OnScrollListener scrollListener;

  private RecyclerView recyclerView;

  /**
   * Gap between the edges of neighbouring dots.
   */
  private float dotSpacing;

  /**
   * Indicator gravity.
   * CENTER(0x11),
   * LEFT(0x03),
   * RIGHT(0x05),
   * */
  private int gravity = Gravity.CENTER;

  private float indicatorRadius;

  private Paint paint;

  /**
   * View width and height.
   * <p></p>
   * */
  private int viewWidth;

  private int viewHeight;

  /**
   * Seleted position.
   * */
  private int selectedPosition = 0;

  /**
   * View's unselect color.
   * */
  private int unSelectColor;

  /**
   * View's seleted color.
   * */
  private int selectedColor;

  public RecyclerViewIndicator(Context context) {
    super(context);

    initListener();
    initPaint();
  }

  public RecyclerViewIndicator(Context context, AttributeSet attrs) {
    super(context, attrs);
    initListener();
    initPaint();
  }

  public RecyclerViewIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initListener();
    initPaint();
  }

  private void initListener() {
    scrollListener = new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (null != layoutManager) {
          if (recyclerView.getAdapter() instanceof IndicatorAdapter) {
            IndicatorAdapter callback = (IndicatorAdapter) recyclerView.getAdapter();

            if (callback.isIndicatorEnabled()) {
              int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

              // 显示索引处理
              int realIndicatorItemCount = callback.getIndicatorCount();
              // The dot index is one less than the first visible adapter position, wrapped by a
              // single count into [0, count): with 3 dots, position 0 gives -1, then 2; position 4
              // gives 3, then 0.
              int newItemPosition = firstVisibleItemPosition - 1;
              if (newItemPosition < 0) {
                newItemPosition += realIndicatorItemCount;
              } else if (newItemPosition > (realIndicatorItemCount - 1)) {
                newItemPosition -= realIndicatorItemCount;
              }

              if (newItemPosition != selectedPosition) {
                selectedPosition = newItemPosition;
                invalidate();
              }
            }
          }
        }
      }

      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (null != layoutManager) {
          if (recyclerView.getAdapter() instanceof IndicatorAdapter) {
            IndicatorAdapter callback = (IndicatorAdapter) recyclerView.getAdapter();

            if (callback.isIndicatorEnabled()) {
              int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

              // 显示索引处理
              int realIndicatorItemCount = callback.getIndicatorCount();
              // Same mapping as in onScrollStateChanged, run on each scroll step so the dot
              // follows a drag before the scroll settles.
              int newItemPosition = firstVisibleItemPosition - 1;
              if (newItemPosition < 0) {
                newItemPosition += realIndicatorItemCount;
              } else if (newItemPosition > (realIndicatorItemCount - 1)) {
                newItemPosition -= realIndicatorItemCount;
              }

              if (newItemPosition != selectedPosition) {
                selectedPosition = newItemPosition;
                invalidate();
              }
            }
          }
        }
      }
    };
  }

  private void initPaint() {
    // 配置默认颜色
    unSelectColor = Color.GRAY;
    selectedColor = Color.RED;

    // 默认半径
    indicatorRadius = AppUtils.dp2px(3.0F);
    // Spacing is computed once here from the default radius; setIndicatorRadius later changes only
    // the radius.
    dotSpacing = 2 * indicatorRadius;

    paint = new Paint();
    paint.setSubpixelText(true);
    paint.setAntiAlias(true);
    paint.setDither(true);
    paint.setStyle(Paint.Style.FILL);
  }

  public int getGravity() {
    return gravity;
  }

  public float getIndicatorRadius() {
    return indicatorRadius;
  }

  public int getSelectedColor() {
    return selectedColor;
  }

  public int getUnSelectColor() {
    return unSelectColor;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // Nothing is drawn until a list is bound or while the adapter reports no dots.
    if (null == recyclerView) {
      return;
    }

    IndicatorAdapter callback = (IndicatorAdapter) recyclerView.getAdapter();
    if (null == callback || callback.getIndicatorCount() < 1) {
      return;
    }

    // 点中心为Y坐标
    float dotStartY = viewHeight / 2;

    int realIndicatorItemCount = callback.getIndicatorCount();
    if (realIndicatorItemCount < 1) {
      return;
    }

    // 开始坐标值
    float startDotCenterX = 0;

    // 左中右对齐方式
    if (Gravity.LEFT == gravity) {
      startDotCenterX = (float) getPaddingLeft();
    } else if (Gravity.CENTER == gravity) {
      // Centers the row on viewWidth / 2 without padding; the subtracted term is half the row
      // width. With 3 dots, radius 3 and gap 6 it is 1*6 + 1.0*6 + 1*3 = 15, half of 3*6 + 2*6 =
      // 30; with 4 dots it is 12 + 9 + 0 = 21, half of 42.
      startDotCenterX = viewWidth / 2 - ((realIndicatorItemCount / 2) * 2 * indicatorRadius
          + (((float) realIndicatorItemCount / (float) 2) - 0.5f) * dotSpacing
          + (realIndicatorItemCount % 2) * indicatorRadius);
    } else if (Gravity.RIGHT == gravity) {
      // Ends the last dot at the right padding: width minus padding minus count diameters and
      // count - 1 gaps.
      startDotCenterX = (float) (viewWidth - getPaddingRight()
          - (realIndicatorItemCount * 2 * indicatorRadius + (realIndicatorItemCount - 1)
          * dotSpacing));
    } else {
      // 一般不会成立
      return;
    }

    // startDotCenterX holds each dot's left edge: the center is one radius right of it, and the
    // next left edge is one radius plus one gap past that center. With left edge 0, radius 3 and
    // gap 6 the centers are 3, 15 and 27.
    for (int i = 0; i < realIndicatorItemCount; i++) {
      float dotCenterX = startDotCenterX + indicatorRadius;
      paint.setColor(i == selectedPosition ? selectedColor : unSelectColor);
      canvas.drawCircle(dotCenterX, dotStartY, indicatorRadius, paint);

      startDotCenterX = dotCenterX + indicatorRadius + dotSpacing;
    }
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    // Cached for onDraw; both are 0 before the first layout.
    viewWidth = w;
    viewHeight = h;
  }

  /**
   * Set indicator's gravity.
   * */
  public void setGravity(int gravity) {
    // Like the other setters, this posts no invalidate; the change shows on the next draw.
    this.gravity = gravity;
  }

  /**
   * Set indicator's radius.
   * */
  public void setIndicatorRadius(float radius) {
    indicatorRadius = radius;
  }

  /**
   * Bind RecyclerView.
   * */
  public void setRecyclerView(RecyclerView target) {
    // A null target or the list already bound is ignored; a list without a LinearLayoutManager or
    // an IndicatorAdapter adapter throws IllegalStateException before any field changes.
    if (null == target) {
      return;
    }

    if (recyclerView == target) {
      return;
    }

    if (null == target.getLayoutManager()) {
      throw new IllegalStateException("RecyclerView does not have layout manager instance.");
    }

    if (!(target.getLayoutManager() instanceof LinearLayoutManager)) {
      throw new IllegalStateException("Indicator only support LinearLayoutManager.");
    }

    if (null == target.getAdapter()) {
      throw new IllegalStateException("RecyclerView does not have adapter instance.");
    }

    if (!(target.getAdapter() instanceof IndicatorAdapter)) {
      throw new IllegalStateException("RecyclerView's adapter must implement IndicatorAdapter.");
    }

    recyclerView = target;
    // The listener acts only once layoutManager is set below; invalidate then draws the initial
    // selection.
    recyclerView.addOnScrollListener(scrollListener);
    layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

    invalidate();
  }

  /**
   * Set indicator's select color.
   * */
  public void setSelectedColor(int color) {
    selectedColor = color;
  }

  /**
   * Set indicator's unselect color.
   * */
  public void setUnSelectColor(int color) {
    unSelectColor = color;
  }
}
