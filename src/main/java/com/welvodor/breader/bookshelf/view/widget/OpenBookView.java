/*
 * Animates a backdrop view from its cell to full screen. play works out the scale from this view
 * to the root view and translates by its screen offset, so the top-left corner reaches the screen
 * origin; when that ends it opens the reader for the stored book id. closeTo and close scale back
 * to 1, and they and release finish in reset, which clears scale and translation and hides the
 * view. Each call cancels the running animation first.
 */
package com.welvodor.breader.bookshelf.view.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.welvodor.breader.commonlib.navigation.PageNavigator;

/**
 * The book-opening animation of a shelf cell: the cover's backdrop grows to fill the screen, then
 * the reader opens. Back on the shelf, it shrinks to a given point (the first cell) or in place.
 * The cell whose animation ran last is kept in current.
 */
public class OpenBookView extends View {
    /**
     * Milliseconds for each grow or shrink.
     */
    private static final long DURATION = 300;
    /**
     * Static and shared by all instances; release clears it only when it points at this view.
     */
    public static OpenBookView current;
    private String bookId;

    public OpenBookView(Context context) {
        super(context);
    }

    public OpenBookView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * bookType is not stored; only the id reaches the reader when play runs.
     */
    public void setBookId(String bookId, int bookType) {
        this.bookId = bookId;
    }

    public void play() {
        View root = getRootView();
        int[] location = new int[2];
        getLocationOnScreen(location);
        // For example, a 200x300 view under a 1080x1920 root scales by 5.4 and 6.4. A zero size
        // scales by 1, so the scale never becomes infinite.
        float scaleX = getWidth() == 0 ? 1 : (float) root.getWidth() / getWidth();
        float scaleY = getHeight() == 0 ? 1 : (float) root.getHeight() / getHeight();
        // The pivot sits at the top-left, so scaling grows right and down from the corner that the
        // translation moves to the screen origin.
        setPivotX(0);
        setPivotY(0);
        // The parent stops clipping so the growing view can draw beyond it, and bringToFront keeps
        // it above its siblings.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).setClipChildren(false);
        }
        setVisibility(VISIBLE);
        bringToFront();
        // Cancelling first stops a grow or shrink that is still running before the new one is set
        // up.
        animate().cancel();
        animate().scaleX(scaleX).scaleY(scaleY).translationX(-location[0]).translationY(-location[1])
                .setDuration(DURATION).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The listener is cleared at the end because the view's animator is
                        // reused; a later animate() call would otherwise still carry it.
                        animate().setListener(null);
                        // The reader opens only after the grow has finished, using the id stored
                        // by setBookId.
                        PageNavigator.openReader(bookId, 0, "bookshelf", "A1");
                    }
                }).start();
    }

    /** Shrinks back onto the point (x, y) on screen. */
    public void closeTo(int x, int y) {
        int[] location = new int[2];
        getLocationOnScreen(location);
        animate().cancel();
        // Adds the gap between the current screen position and (x, y) to the current translation,
        // so the top-left lands on that point. For example, at screen x 0 with translation -120
        // and x = 40, translationX becomes -80.
        animate().scaleX(1).scaleY(1).translationX(getTranslationX() + x - location[0])
                .translationY(getTranslationY() + y - location[1]).setDuration(DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animate().setListener(null);
                        // Even after landing on (x, y) the view is reset to its own place and
                        // hidden, so the target point only shapes the animation.
                        reset();
                    }
                }).start();
    }

    /** Shrinks back in place. */
    public void close() {
        animate().cancel();
        animate().scaleX(1).scaleY(1).translationX(0).translationY(0).setDuration(DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animate().setListener(null);
                        reset();
                    }
                }).start();
    }

    /** Stops any animation and puts the view back, at once. */
    public void release() {
        // The listener is removed before cancel, so the stopped animation's end callback cannot
        // open the reader or reset the view a second time.
        animate().setListener(null);
        animate().cancel();
        reset();
        if (current == this) {
            current = null;
        }
    }

    /**
     * The view is hidden with INVISIBLE rather than GONE, so the cell's layout keeps its space.
     */
    private void reset() {
        setScaleX(1);
        setScaleY(1);
        setTranslationX(0);
        setTranslationY(0);
        setVisibility(INVISIBLE);
    }
}
