/*
 * A ScrollView that handles vertical drags itself and, on release, flings or snaps the content
 * against headerOffset, a height from DimenUtils at ratio 0.5 or 0.6 depending on isTallScreen.
 * onInterceptTouchEvent takes the gesture once the finger has moved vertically by the touch slop,
 * or at once while locked above the offset. onTouchEvent then scrolls by each move delta, feeds a
 * VelocityTracker and calls flingOrSnap on ACTION_UP, whose OverScroller animation computeScroll
 * advances frame by frame. While needLock is true, the overridden scrollTo keeps the offset at or
 * beyond headerOffset.
 */
package com.welvodor.breader.bookshelf.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.OverScroller;
import android.widget.ScrollView;

import com.welvodor.breader.bookshelf.util.DimenUtils;

public class FYScrollLayout extends ScrollView {
    //头部偏移量
    private int headerOffset = 0;
    private int measuredHeight;
    private int scrollDistance = 0;
    private int touchSlop;
    private float accumulatedDelta = 0f;//累计偏移
    private int maxFlingVelocity;
    private int minFlingVelocity;
    private OverScroller scroller;
    private VelocityTracker velocityTracker;
    private int activePointerId;
    private float lastTouchX;
    private float lastTouchY;

    /**
     * Set true on each handled move and false on down, up, cancel and pointer-up.
     */
    protected Boolean scrolling = false;
    protected float downX = 0;
    protected float downY = 0;
    /**
     * When true, content cannot scroll to an offset under headerOffset and every move there is
     * intercepted.
     */
    private boolean needLock = false;

    public FYScrollLayout(Context context) {
        super(context);
        initialize(context);
    }

    public FYScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public FYScrollLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    private void initialize(Context context){
        scroller = new OverScroller(context);

        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        measuredHeight = getHeight();
        if (DimenUtils.isTallScreen(context)) {
            headerOffset = DimenUtils.getHeightByRatio(context,0.5f);
        } else {
            headerOffset = DimenUtils.getHeightByRatio(context,0.6f);
        }
    }

    /**
     * 是否需要锁定滑动
     */
    public void setNeedLock(boolean needLock) {
        this.needLock = needLock;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        boolean intercepted = false;
        int action = ev.getActionMasked();
        // A down flagged as touching a screen edge is never intercepted.
        if (action == MotionEvent.ACTION_DOWN && ev.getEdgeFlags() != 0) {
            return false;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Intercepting a down while the scroller is still animating keeps the touch here
                // so onTouchEvent can stop the running fling or snap.
                if (!scroller.isFinished()) {
                    intercepted = true;
                } else {
                    intercepted = false;
                }
                activePointerId = ev.getPointerId(0);

                lastTouchX = ev.getX();
                downX = lastTouchX;

                lastTouchY = ev.getY();
                downY = lastTouchY;
                break;
            case MotionEvent.ACTION_MOVE: {
                final int pointerIndex = ev.findPointerIndex(activePointerId);
                final float x = ev.getX(pointerIndex);//获取对应的索引值所对应的X坐标值
                final float y = ev.getY(pointerIndex);//获取对应的索引值所对应的Y坐标值
                // lastTouchY advances only once a move is intercepted, so dy is the travel since
                // the down: small moves add up until they reach touchSlop.
                final int dy = (int) (lastTouchY - y);
                if (Math.abs(dy) >= touchSlop) {
                    intercepted = true;
                }

                // Locked and under headerOffset, every move is taken whatever its distance.
                if(needLock){
                    //系统ScrollView的话需要根据需求来判断
                    if(getScrollY()< this.headerOffset){
                        intercepted = true;
                    }
                }

                if (intercepted) {
                    lastTouchX = x;
                    lastTouchY = y;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The tracker is recycled on release; the release itself is never intercepted.
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                    intercepted = false;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                handleActionPointerUp(ev);
                intercepted = false;
                break;
            }
        }

        return intercepted;
    }

    /**
     * When the tracked pointer lifts, the other one is followed (index 1 if index 0 lifted, else
     * 0), and the tracker is cleared so velocity does not mix two pointers.
     */
    private void handleActionPointerUp(MotionEvent event) {
        final int actionIndex = event.getActionIndex();
        final int pointId = event.getPointerId(actionIndex);
        if (activePointerId == pointId) {
            int newPointerIndex = actionIndex == 0 ? 1 : 0;
            activePointerId = event.getPointerId(newPointerIndex);
            lastTouchX = event.getX(newPointerIndex);
            lastTouchY = event.getY(newPointerIndex);
            if (velocityTracker != null) {
                velocityTracker.clear();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Created lazily and fed every event, so the velocity at ACTION_UP covers the whole drag.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                scrolling = false;
                activePointerId = event.getPointerId(0);
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                scrolling = true;
                final int pointerIndex = event.findPointerIndex(activePointerId);
                final float x = event.getX(pointerIndex);//获取对应的索引值所对应的X坐标值
                final float y = event.getY(pointerIndex);//获取对应的索引值所对应的Y坐标值
                // Deltas are last minus current, so an upward drag gives positive dy and scrolls
                // forward; they are truncated to int in moveContent.
                final float dx = lastTouchX - x;
                final float dy = lastTouchY - y;

                moveContent((int) dx, (int) dy);

                lastTouchX = x;
                lastTouchY = y;
                break;
            }
            case MotionEvent.ACTION_UP: {
                scrolling = false;
                //计算当前速度
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                final float velocityX = velocityTracker.getXVelocity(activePointerId);
                final float velocityY = velocityTracker.getYVelocity(activePointerId);
                //调用flingOrSnap方法，传入X轴和Y轴的滑动速度
                flingOrSnap(-velocityX, -velocityY);
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                scrolling = false;
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                scrolling = false;
                final int actionIndex = event.getActionIndex();
                final int pointId = event.getPointerId(actionIndex);
                if (activePointerId == pointId) {
                    int newPointerIndex = actionIndex == 0 ? 1 : 0;
                    activePointerId = event.getPointerId(newPointerIndex);
                    lastTouchX = event.getX(newPointerIndex);
                    lastTouchY = event.getY(newPointerIndex);
                    if (velocityTracker != null) {
                        velocityTracker.clear();
                    }
                }
                break;
            }
        }
        // Consumes every event so the whole gesture keeps arriving here.
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Each frame applies the animated offset through the overridden scrollTo and posts
            // another invalidate until the scroller finishes.
            scrollTo(0, scroller.getCurrY());
            postInvalidate();
        }
    }

    /**
     * 拖动的时候滑动
     */
    public void moveContent(int dx, int dy) {
        // With non-zero dy, a negative offset is reset to 0, a locked offset under headerOffset
        // jumps to headerOffset, and otherwise content moves by dy; with dy 0 only the locked
        // clamps apply.
        if (Math.abs(dy) > 0) {
            int mScrollY = getScrollY();
            if (needLock) {
                if (mScrollY < 0) {
                    scrollTo(0, 0);
                } else if (mScrollY < this.headerOffset) {
                    scrollTo(0, this.headerOffset);
                } else {
                    scrollBy(0, dy);
                }
            } else {
                if (mScrollY < 0) {
                    scrollTo(0, 0);
                } else {
                    scrollBy(0, dy);
                }
            }

        } else {
            int mScrollY = getScrollY();
            if (needLock) {
                if (mScrollY < 0) {
                    scrollTo(0, 0);
                } else if (mScrollY < this.headerOffset) {
                    scrollTo(0, this.headerOffset);
                } else {
                    scrollBy(0, dy);

                }
            }
        }

    }

    @Override
    public void scrollTo(int x, int y) {
        if (needLock) {
            // View.scrollBy routes through scrollTo, so this clamp also covers drags and scroller
            // frames; calls that leave the vertical offset unchanged are dropped.
            if (y < this.headerOffset) {
                y = this.headerOffset;
            }
        }
        if (y != getScrollY()) {
            super.scrollTo(x, y);
        }
    }

    private void flingOrSnap(float velocityX, float velocityY) {
        //获取滑动的纵坐标
        int mScrollY = getScrollY();
        int h = getHeight();
        int v = getChildAt(0).getHeight();
        // Scrollable range is the first child's height minus this view's height, never below 0.
        int maxOverScrollDistance = Math.max(0, v - h);
        int minOverScrollDistance = headerOffset;//最小值就是拉伸值   让其不继续向上滑动了

        // Past the end, the content animates back to the maximum offset.
        if (mScrollY >= maxOverScrollDistance) {
            //如果滑动的距离大于了可设置的滑动的最大距离，则纵坐标继续向下滑动到最大距离
            scroller.startScroll(0, mScrollY, 0, maxOverScrollDistance - mScrollY);
            invalidate();
        } else if (mScrollY <= minOverScrollDistance && !needLock) {
            //如果滑动的纵坐标小于头部高度的一半，则把Cell滑回原始位置
            if (mScrollY > minOverScrollDistance / 2) {
                // Unlocked with headerOffset 600: releasing at 400 is past half (300) and snaps
                // forward 200 to 600; releasing at 200 snaps back to 0; at 0 or below nothing
                // moves.
                scroller.startScroll(0, mScrollY, 0, minOverScrollDistance - mScrollY);
                invalidate();
            } else if (mScrollY <= minOverScrollDistance / 2 && mScrollY > 0) {
                scroller.startScroll(0, mScrollY, 0, -mScrollY);
                invalidate();
            }
        } else if ((mScrollY <= minOverScrollDistance && needLock)
                || Math.abs(velocityY) < minFlingVelocity
                || maxOverScrollDistance <= 0) {
            // No motion when locked at or under headerOffset, when the speed is below the minimum
            // fling velocity, or when there is nothing to scroll.
            return;
        } else {
            //fling的时候调用scroller,第三个参数是速度
            scroller.fling(0, mScrollY, 0, (int) (1.2f * velocityY), 0, 0, headerOffset, maxOverScrollDistance);
            // The fling uses 1.2 times the release velocity and is bounded between headerOffset
            // and the maximum offset.
            invalidate();
        }
    }
}
