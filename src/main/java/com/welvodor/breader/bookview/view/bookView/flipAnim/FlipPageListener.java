package com.welvodor.breader.bookview.view.bookView.flipAnim;

/**
 * What a page flip tells the page view.
 */
public interface FlipPageListener {
    /** The pictures moved (a drag, a step of the animation, a flip given up): draw a frame. */
    void onFlipReset();

    /** The flip's animation is over. */
    void onFlipFinished();

    /** A flip started, forward (to the next page) or back. */
    void onPageRequest(boolean forward);

    /** A flip went through: swapped is true, forward tells its direction. */
    void onPageSwap(boolean swapped, boolean forward);
}
