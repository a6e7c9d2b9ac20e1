/*
 * Turns finger events into a timed page flip and keeps the three page meshes in step with it. A
 * gesture runs onTouchDown, then startFlip, then onTouchMove calls, then onTouchUp; releaseTime >=
 * 0 marks the release animation, during which all touch input is ignored. The tick runnable,
 * posted on the main looper, asks the listener for a frame about every 16 ms until DURATION has
 * passed, and then finish swaps the bitmaps if the flip went through. draw reads the same fields
 * each frame and hands a progress value to the subclass's drawFlip.
 */
package com.welvodor.breader.bookview.view.bookView.flipAnim;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.welvodor.breader.bookview.view.bookView.pageView.PageMesh;

import javax.microedition.khronos.opengles.GL10;

/**
 * A page flip driven by the finger: startFlip chooses the direction, onTouchMove follows the finger
 * while it drags, onTouchUp is the finger lifting. On
 * lifting, the flip goes through unless the finger went back past where it came down, and then
 * animates for DURATION ms; a finished flip moves the pictures one page on and tells the listener.
 * Subclasses draw a frame for a flip that is progress (0..1) of the way through.
 */
public abstract class FlipPage {

    public enum FlipPageMode {
        SimulationFlipPage, HorizontalFlipPage
    }

    /**
     * Length of the release animation in milliseconds, measured against SystemClock.uptimeMillis.
     */
    static final long DURATION = 300;

    /**
     * Shared with the subclass. finish moves bitmaps between them, so the same three mesh objects
     * always stay next, current and previous.
     */
    protected final PageMesh nextMesh, currentMesh, prevMesh;
    protected int width, height;
    /**
     * Set by startFlip and read by drawFlip; true means moving to the next page.
     */
    protected boolean forward;
    private FlipPageListener listener;
    private boolean flipping;
    private float downX;
    private float progress;
    /**
     * The progress at the moment the finger lifted, the point the release animation starts from.
     */
    private float releaseProgress;
    /**
     * -1 while no release animation runs; otherwise the uptime at which the finger lifted.
     */
    private long releaseTime = -1;
    /**
     * Decided at lift: whether the animation ends at progress 1 and swaps pages, or falls back to
     * 0.
     */
    private boolean complete;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Drives the release animation: while time remains it requests a frame and reschedules itself
     * 16 ms later, and on the first run past DURATION it calls finish instead.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (SystemClock.uptimeMillis() - releaseTime < DURATION) {
                listener.onFlipReset();
                handler.postDelayed(this, 16);
            } else {
                finish();
            }
        }
    };

    protected FlipPage(int width, int height, PageMesh next, PageMesh current, PageMesh prev) {
        this.width = width;
        this.height = height;
        this.nextMesh = next;
        this.currentMesh = current;
        this.prevMesh = prev;
    }

    public void setListener(FlipPageListener listener) {
        this.listener = listener;
    }

    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** New pictures for the current, previous and next page; null keeps a picture as it is. */
    public void setBitmaps(Bitmap current, Bitmap prev, Bitmap next) {
        if (current != null) {
            currentMesh.setBitmap(current);
        }
        if (prev != null) {
            prevMesh.setBitmap(prev);
        }
        if (next != null) {
            nextMesh.setBitmap(next);
        }
    }

    public void onTouchDown(float x, float y) {
        // A touch during the release animation is ignored, so the running flip keeps its downX and
        // progress.
        if (releaseTime < 0) {
            downX = x;
            progress = 0;
        }
    }

    public void startFlip(boolean forward) {
        if (releaseTime >= 0) {
            return;
        }
        this.forward = forward;
        flipping = true;
        // The listener hears the direction before any drag arrives. It is called without a null
        // check, so setListener must come first.
        listener.onPageRequest(forward);
    }

    /** The finger dragging at x. */
    public void onTouchMove(float x, float y) {
        if (flipping && releaseTime < 0) {
            // Distance dragged in the flip's direction as a fraction of the view width, clamped to
            // 0..1. E.g. width 1000, forward, downX 800 and x 500 give 0.3; a finger moved the
            // wrong way gives 0.
            progress = Math.max(0, Math.min(1, (forward ? downX - x : x - downX) / width));
            listener.onFlipReset();
        }
    }

    /** The finger lifting at x. */
    public void onTouchUp(float x, float y) {
        if (!flipping || releaseTime >= 0) {
            return;
        }
        // The flip goes through when the finger ends at or beyond where it went down in the flip's
        // direction, however small the drag; equal positions count as going through.
        complete = forward ? x <= downX : x >= downX;
        releaseProgress = progress;
        releaseTime = SystemClock.uptimeMillis();
        // The tick is posted rather than called, so the first frame runs on the main thread's next
        // loop.
        handler.post(tick);
    }

    /**
     * Clears the flip state first, so draw shows only the current page again. For a completed flip
     * it then shifts bitmaps one place: forward, current becomes previous and next becomes
     * current. The outer mesh keeps the bitmap now also shown as current until setBitmaps brings a
     * new one.
     */
    private void finish() {
        releaseTime = -1;
        flipping = false;
        progress = 0;
        if (complete) {
            if (forward) {
                prevMesh.setBitmap(currentMesh.getBitmap());
                currentMesh.setBitmap(nextMesh.getBitmap());
            } else {
                nextMesh.setBitmap(currentMesh.getBitmap());
                currentMesh.setBitmap(prevMesh.getBitmap());
            }
            // Only a completed flip reports a swap, always with swapped true; a flip that falls
            // back reports just the reset and the finish.
            listener.onPageSwap(true, forward);
        }
        listener.onFlipReset();
        listener.onFlipFinished();
    }

    public void draw(GL10 gl) {
        // The view is -ratio..ratio wide and -1..1 tall, so ratio is the half-width in view units;
        // e.g. 1080x1920 gives 0.5625.
        float ratio = (float) width / height;
        if (!flipping) {
            currentMesh.draw(gl, ratio, 0, ratio, PageMesh.WHOLE);
            return;
        }
        float p = progress;
        if (releaseTime >= 0) {
            // Elapsed fraction of DURATION, capped at 1 for frames drawn after the time is up but
            // before finish has run.
            float t = Math.min(1f, (SystemClock.uptimeMillis() - releaseTime) / (float) DURATION);
            // Linear from releaseProgress to 1 or 0; e.g. a completing flip released at 0.4 is at
            // p 0.7 halfway through (t 0.5).
            p = releaseProgress + ((complete ? 1 : 0) - releaseProgress) * t;
        }
        drawFlip(gl, ratio, p);
    }

    /** Draws the flip under way (this.forward) at progress p, in a view -ratio..ratio wide. */
    protected abstract void drawFlip(GL10 gl, float ratio, float p);

    /**
     * Removes a pending tick, so no frame request or finish fires afterwards, and clears the flip.
     * progress and the bitmaps stay as they are, and the listener is not called.
     */
    public void release() {
        handler.removeCallbacks(tick);
        releaseTime = -1;
        flipping = false;
    }
}
