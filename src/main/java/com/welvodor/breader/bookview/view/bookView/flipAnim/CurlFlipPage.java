/*
 * Draws the curl-style flip on top of FlipPage's gesture handling. The page revealed underneath is
 * drawn whole, then the turning page is drawn twice against a moving fold line: its front part and
 * its shaded folded-back part.
 */
package com.welvodor.breader.bookview.view.bookView.flipAnim;

import com.welvodor.breader.bookview.view.bookView.pageView.PageMesh;

import javax.microedition.khronos.opengles.GL10;

/**
 * The "real page" flip: the turning page folds along a vertical line that sweeps across it, its
 * turned-over part lying shaded on top, the page beneath showing where it has gone.
 */
public class CurlFlipPage extends FlipPage {

    public CurlFlipPage(int width, int height, PageMesh next, PageMesh current, PageMesh prev) {
        super(width, height, next, current, prev);
    }

    @Override
    protected void drawFlip(GL10 gl, float ratio, float p) {
        PageMesh under = forward ? nextMesh : currentMesh;
        PageMesh turning = forward ? currentMesh : prevMesh;
        // On a forward flip the fold moves from the right edge (ratio) to the left edge (-ratio)
        // as p goes from 0 to 1, and a backward flip runs the other way; e.g. ratio 0.6 and p 0.25
        // forward give 0.6 - 0.3 = 0.3.
        float fold = forward ? ratio - 2 * ratio * p : -ratio + 2 * ratio * p;
        // Drawn first so the turning page's two parts cover it.
        under.draw(gl, ratio, 0, ratio, PageMesh.WHOLE);
        turning.draw(gl, ratio, 0, fold, PageMesh.FRONT);
        turning.draw(gl, ratio, 0, fold, PageMesh.BACK);
    }
}
