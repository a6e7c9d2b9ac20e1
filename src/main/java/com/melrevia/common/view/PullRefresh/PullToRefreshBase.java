/*
 * Touch handling runs through two entry points that share state and downY. onInterceptTouchEvent
 * records the press and, once a downward move passes the touch slop while the child is at its
 * start, takes the gesture away from the child. onTouchEvent then sizes the header from the finger
 * distance and, on release, either starts a refresh or collapses the header. The state moves IDLE
 * to PULLING to REFRESHING, and only onRefreshComplete, setPullToRefreshEnabled(false) or a new
 * press returns it to IDLE. While REFRESHING, all touches go to the child and the normal view
 * handling.
 */
package com.melrevia.common.view.PullRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrevia.common.R;

/**
 * A vertical pull-down-to-refresh wrapper around one view made by createRefreshableView (called
 * from this constructor). When isReadyForPullStart() and the finger moves down, a header with a
 * hint opens; let go past the threshold and the listener's onRefresh runs while the header stays
 * open until onRefreshComplete(). Only pulling from the start is supported.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    /**
     * REFRESHING blocks new pulls in both touch methods until resetHeader runs.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PULLING = 1;
    private static final int STATE_REFRESHING = 2;

    private final T refreshableView;
    private final TextView headerView;
    private final int touchSlop;
    /**
     * The header height, in pixels, that must be reached to trigger a refresh, and the height the
     * header is held at while refreshing. It equals 56dp, so about 168px at a display density of
     * 3.
     */
    private final int threshold;
    private PullToRefreshListener listener;
    private boolean pullEnabled = true;
    private int state = STATE_IDLE;
    /**
     * The finger's y at the press, moved to the pull start point once a pull begins. Header height
     * is measured from here.
     */
    private float downY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56,
                context.getResources().getDisplayMetrics());
        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        headerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        headerView.setTextColor(context.getResources().getColor(R.color.melrevia_pull_text));
        // A header height of 0 keeps the header hidden until a pull. Its height is later changed
        // only through setHeaderHeight.
        addView(headerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        refreshableView = createRefreshableView(context, attrs);
        // Height 0 with weight 1 lets the wrapped view take all space left below the header,
        // shrinking as the header grows.
        addView(refreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /** Makes the wrapped view; runs inside this constructor, before subclass fields are set. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the wrapped view is scrolled to its start, so a pull down may begin. */
    protected abstract boolean isReadyForPullStart();

    /** True when the wrapped view is scrolled to its end (kept for subclasses; pull-up is not offered). */
    protected abstract boolean isReadyForPullEnd();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setPullToRefreshListener(PullToRefreshListener listener) {
        this.listener = listener;
    }

    public void setPullToRefreshEnabled(boolean enabled) {
        pullEnabled = enabled;
        if (!enabled) {
            resetHeader();
        }
    }

    /** Closes the header after a refresh, then tells the listener onLoadFinished. */
    public void onRefreshComplete() {
        // Read before resetHeader sets the state to IDLE. Otherwise onLoadFinished could never
        // fire, and a call while no refresh is running stays silent.
        boolean wasRefreshing = state == STATE_REFRESHING;
        resetHeader();
        if (wasRefreshing && listener != null) {
            listener.onLoadFinished();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Disabled or already refreshing: the child keeps every touch.
        if (!pullEnabled || state == STATE_REFRESHING) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                state = STATE_IDLE;
                // The press is never intercepted, so the child still gets taps and ordinary
                // scrolling.
                return false;
            case MotionEvent.ACTION_MOVE:
                // Returning true here takes the rest of the gesture from the child. Later moves
                // arrive at onTouchEvent.
                return startPullIfReady(ev);
            default:
                return false;
        }
    }

    /** Also gets the touches the wrapped view leaves alone (e.g. on an empty list). */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pullEnabled || state == STATE_REFRESHING) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                state = STATE_IDLE;
                // Claiming the press makes the following moves come here when no child consumed
                // it.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (state == STATE_IDLE) {
                    startPullIfReady(ev);
                } else {
                    // The header follows half the finger distance. A finger 150px below downY
                    // gives a 75px header, and upward moves clamp at 0.
                    int height = (int) Math.max(0, (ev.getY() - downY) / 2);
                    setHeaderHeight(height);
                    headerView.setText(height >= threshold ? "松开刷新" : "下拉刷新");
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cancel is treated like a release, so a cancelled gesture past the threshold
                // still starts a refresh.
                if (state == STATE_PULLING && headerView.getLayoutParams().height >= threshold) {
                    state = STATE_REFRESHING;
                    // Snaps the header to exactly the threshold height, whatever distance it was
                    // pulled to.
                    setHeaderHeight(threshold);
                    headerView.setText("正在刷新…");
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else {
                    resetHeader();
                }
                return true;
            default:
                return true;
        }
    }

    private boolean startPullIfReady(MotionEvent ev) {
        // Needs more than touchSlop pixels of downward motion, so small jitters and upward drags
        // never start a pull.
        if (state == STATE_IDLE && ev.getY() - downY > touchSlop && isReadyForPullStart()) {
            state = STATE_PULLING;
            // Resetting downY to the current point makes the header grow from 0 instead of jumping
            // by the slop distance.
            downY = ev.getY();
            if (listener instanceof PullRefreshListener) {
                ((PullRefreshListener) listener).onPullStart();
            }
            return true;
        }
        return false;
    }

    /**
     * Shared by cancel-style paths: collapses the header, restores the pull hint and returns to
     * IDLE.
     */
    private void resetHeader() {
        state = STATE_IDLE;
        setHeaderHeight(0);
        headerView.setText("下拉刷新");
    }

    /**
     * The header's existing LayoutParams are edited and set again so the layout pass picks up the
     * new height.
     */
    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = headerView.getLayoutParams();
        lp.height = height;
        headerView.setLayoutParams(lp);
    }
}
