/*
 * Implemented by the view that owns a page-turn animation; the animation calls these three methods
 * to drive redraws and report completion.
 */
package com.lorralix.view.bookView.flipAnim;

/**
 * What a page-turn animation tells its view: draw a new frame, the turn finished (flipped is true
 * when the page was turned through), and the animation ended.
 */
public interface FlipAnimationListener {
    void onRequestRender();

    void onFlipFinished(boolean flipped);

    void onAnimationEnd();
}
