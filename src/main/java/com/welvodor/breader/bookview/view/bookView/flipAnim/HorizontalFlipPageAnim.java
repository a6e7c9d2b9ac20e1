/*
 * Draws the sliding flip for FlipPage. Forward, the next page stays still while the current page
 * slides left by up to a full view width; backward, the previous page slides over the current one
 * from fully off-screen left.
 */
package com.welvodor.breader.bookview.view.bookView.flipAnim;

import com.welvodor.breader.bookview.view.bookView.pageView.PageMesh;

import javax.microedition.khronos.opengles.GL10;

/**
 * The sliding flip: the current page slides off to the left over the next one, or the previous
 * page slides back in from the left.
 */
public class HorizontalFlipPageAnim extends FlipPage {

    public HorizontalFlipPageAnim(int width, int height, PageMesh next, PageMesh current, PageMesh prev) {
        super(width, height, next, current, prev);
    }

    @Override
    protected void drawFlip(GL10 gl, float ratio, float p) {
        if (forward) {
            nextMesh.draw(gl, ratio, 0, ratio, PageMesh.WHOLE);
            currentMesh.draw(gl, ratio, -2 * ratio * p, ratio, PageMesh.WHOLE);
        } else {
            currentMesh.draw(gl, ratio, 0, ratio, PageMesh.WHOLE);
            // At p 0 the previous page is shifted by -2·ratio, a whole width off to the left; at p
            // 1 it sits at 0 and covers the current page.
            prevMesh.draw(gl, ratio, -2 * ratio * (1 - p), ratio, PageMesh.WHOLE);
        }
    }
}
