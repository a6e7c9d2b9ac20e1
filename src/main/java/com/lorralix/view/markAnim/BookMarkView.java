/*
 * Draws a pull-down bookmark gesture over a snapshot of the current page. The caller passes the
 * snapshot to show and forwards move and up events to handleTouch. The view then slides the
 * snapshot down to reveal a bookmark icon, a hint line and a rotating arrow on a grey backdrop.
 * handleTouch only updates positions, target directions and the release state. onDraw paints from
 * those fields and steps the fade and turn each frame, or after release calls stepAnimation to
 * slide everything back up. When the page reaches the top, the listener hears of a finished add or
 * remove, and the view hides itself 100 ms later.
 */
package com.lorralix.view.markAnim;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melrevia.common.util.AppUtils;
import com.melrevia.lorralix.R;

public class BookMarkView extends View {
    /**
     * These are the release outcomes picked on ACTION_UP. stepAnimation reads them to decide
     * whether the icon rides back up with the page and which listener call, if any, to make.
     */
    private final int stateAddDone = 0;
    private final int stateAddPending = 1;
    private final int stateRemoveDone = 2;
    private final int stateRemovePending = 3;

    private BookMarkListener bookMarkListener;
    private int viewWidth;
    private int viewHeight = 0;
    /**
     * This is used both as the paint's text size and as the height of the hint line when centring
     * it beside the icon.
     */
    private final float textSize = AppUtils.dp2px(15.0f);
    private final int noBookMarkIndex = -1;
    private String hintText = "";
    private final int backgroundColor = 0xff999999;

    private Bitmap bookMarkIcon = null; // book mark icon
    private Bitmap bookMarkIconPressed = null; // highlighted book mark icon
    private Bitmap downArrowBitmap = null; // down arrow
    private Bitmap shadowBitmap = null; // shadow

    private Paint bitmapPaint = null; // bitmap paint
    /**
     * This is the alpha of the highlighted icon drawn over the plain one, from 0 to 255. At 255
     * the bookmark looks set, and at 0 it looks unset.
     */
    private int alpha = 0;
    private int alphaDirection = 0; // 0->none; -1->decrease; 1->increase
    private Matrix rotateMatrix = null; // rotate matrix
    private Matrix savedMatrix = null; // initial matrix of canvas
    private float rotateAngle = 0; // rotate angle: 0 -> 180
    private int rotateDirection = 0; // 0->static; -1->towards 0; 1->towards 180
    private boolean hasBookMark = false;
    private Paint textPaint = null;
    /**
     * This is the snapshot passed to show. recycleBitmaps recycles it as well, so the caller must
     * not reuse it after that call.
     */
    private Bitmap pageBitmap;

    private float pageTop = 0; // top of page
    private float pageLeft = 0; // left of page
    private float pageTopStart = 0; // start top offset of page on touched
    private float pageTopMax = 0; // maximum distance of top

    private float iconTop = 0; // top of icon
    private float iconLeft = 0; // left of icon
    private float iconTopStart = 0; // start top offset of icon on touched
    private float iconTopMax = 0; // maximum distance of icon

    private float textTop = 0;
    private float textLeft = 0;
    private float textTopStart = 0;
    private float textTopMax = 0;

    /**
     * A value of -1 means no start point yet, and the first ACTION_MOVE records one instead of
     * moving anything.
     */
    private float touchStartY = -1;
    private float iconHeight = 0;
    /**
     * This is compared against a third of the finger travel, so the finger must move three icon
     * heights to cross it.
     */
    private float iconThreshold = 0; // drag distance beyond which releasing adds or removes the book mark

    /**
     * Once set, onDraw stops stepping the fade and turn and drives the slide-back through
     * stepAnimation instead.
     */
    private boolean isReleased = false;

    private int state = 0;

    /**
     * This is also the per-frame upward step after release. ACTION_UP can only raise it, never
     * lower it.
     */
    private float dragThreshold = AppUtils.dp2px(20.0f); // screen translate distance when releasing

    public BookMarkView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A View skips onDraw by default only when flagged to; clearing the flag makes sure the
        // custom drawing runs.
        setWillNotDraw(false);
        this.loadBitmaps();
    }

    public BookMarkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setListener(BookMarkListener bookMarkListener) {
        this.bookMarkListener = bookMarkListener;
    }

    public boolean isBookMarkVisible() {
        return (View.VISIBLE == this.getVisibility());
    }

    private void loadBitmaps() {
        // Any failure here is printed and swallowed, leaving the affected fields null, so later
        // drawing calls fail inside their own catch blocks.
        try {
            bookMarkIcon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.fy_book_mark_icon);
            bookMarkIconPressed = BitmapFactory.decodeResource(this.getResources(), R.mipmap.fy_book_mark_icon_h);
            downArrowBitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.fy_book_mark_down_arrow);
            shadowBitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.fy_book_mark_shadow);

            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(0xffffffff);
            textPaint.setTextSize(this.textSize);

            // Layout uses the full screen size rather than the measured view size, so the view is
            // expected to cover the screen.
            viewWidth = AppUtils.getScreenWidth();
            viewHeight = AppUtils.getScreenHeight();

            bitmapPaint = new Paint();
            rotateMatrix = new Matrix();

            this.iconHeight = bookMarkIconPressed.getHeight();
            // The threshold is the full icon height: with a 60 px icon, the scaled drag must pass
            // 60 px, which is 180 px of finger travel.
            this.iconThreshold = this.iconHeight;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * This resets every drawing field before a gesture and must run before the view is shown,
     * since onDraw reads all of these values.
     */
    private void setupState(final Bitmap curBitmap, final boolean isHaveBookMark, final float startY) {
        this.pageBitmap = curBitmap;
        this.hasBookMark = isHaveBookMark;
        this.isReleased = false;
        this.touchStartY = startY;
        this.rotateAngle = 0;

        // setup alpha and hint text
        if (isHaveBookMark) {
            this.alpha = 255;
            bitmapPaint.setAlpha(this.alpha);
            this.hintText = "下拉删除书签";
        } else {
            this.alpha = 0;
            bitmapPaint.setAlpha(this.alpha);
            this.hintText = "下拉添加书签";
        }

        this.pageTop = 0;
        // The page may slide down at most a third of the screen, for example 640 px on a 1920 px
        // screen.
        this.pageTopMax = this.viewHeight / 3;
        this.pageTopStart = 0;

        this.iconTopMax = 0;
        this.iconLeft = this.viewWidth - this.bookMarkIconPressed.getWidth() - AppUtils.dp2px(20.0f);
        // textTopMax centres the text on the icon: a 60 px icon and 45 px text give 7.5. The text
        // starts one icon height higher, at -52.5, just off screen.
        this.textTopMax = (this.iconHeight - this.textSize) / 2;
        this.textTop = this.textTopMax - this.iconHeight;
        this.textTopStart = this.textTop;
        this.textLeft = this.iconLeft - this.textPaint.measureText(this.hintText, 0, this.hintText.length()) - AppUtils.dp2px(20.0f);
        // An existing bookmark starts fully in view at 0. Otherwise the icon starts one icon
        // height above the top and is pulled in by the drag.
        if (isHaveBookMark) {
            this.iconTop = 0;
        } else {
            this.iconTop = -this.iconHeight;
            this.iconTopStart = -this.iconHeight;
        }
    }

    /**
     * Only move and up are handled, but every event triggers a redraw and is reported as consumed.
     */
    public boolean handleTouch(MotionEvent event) {
        try {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    if (-1.0f == this.touchStartY) {
                        this.touchStartY = event.getY();
                    } else {
                        // Finger travel is divided by 3 to give a resisted drag. For example, 300
                        // px of movement gives an offset of 100.
                        float offset = (event.getY() - this.touchStartY) / 3;
                        if (offset > 0) {
                            // Past the threshold, the arrow turns to 180 and the highlight fades
                            // out, which previews removal. Below it, both fall back. The icon
                            // itself stays still in this branch.
                            if (hasBookMark) {
                                // has book mark, only handle remove action
                                if (offset > this.iconThreshold) {
                                    this.alphaDirection = -1;
                                    this.rotateDirection = 1;
                                    this.hintText = "松开删除书签";
                                } else {
                                    this.alphaDirection = 1;
                                    this.rotateDirection = -1;
                                    this.hintText = "下拉删除书签";
                                }
                                this.textTop = this.textTopStart + offset;
                                if (this.textTop > this.textTopMax) { this.textTop = this.textTopMax;}

                                this.pageTop = this.pageTopStart + offset;
                                if (this.pageTop > this.pageTopMax) { this.pageTop = this.pageTopMax;}
                            } else {
                                // has no book mark, only handle add action
                                if (offset > this.iconThreshold) {
                                    this.alphaDirection = 1;
                                    this.rotateDirection = 1;
                                    this.hintText = "松开添加书签";
                                } else {
                                    this.alphaDirection = -1;
                                    this.rotateDirection = -1;
                                    this.hintText = "下拉添加书签";
                                }
                                this.iconTop = this.iconTopStart + offset;
                                if (this.iconTop > this.iconTopMax) { this.iconTop = this.iconTopMax;}
                                this.textTop = this.textTopStart + offset;
                                if (this.textTop > this.textTopMax) { this.textTop = this.textTopMax;}

                                this.pageTop = this.pageTopStart + offset;
                                if (this.pageTop > this.pageTopMax) { this.pageTop = this.pageTopMax;}
                            }
                        } else {
                            // Dragging back above the start point snaps everything to its starting
                            // place rather than moving it upward.
                            this.iconTop = this.iconTopStart;
                            this.textTop = this.textTopStart;
                            this.pageTop = this.pageTopStart;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // The release distance uses the same divided-by-3 scale as the move offset, so
                    // the threshold test matches what the user last saw.
                    float distance = (event.getY() - this.touchStartY) / 3;
                    this.isReleased = true;
                    // A long pull speeds up the slide-back. If the step is 60 px and the distance
                    // is 400, then 400 / 5 = 80 becomes the new step.
                    if (distance / 5 > dragThreshold) { // increase drag speed when release
                        dragThreshold = distance / 5;
                    }
                    if (hasBookMark) {
                        // On release, alpha and angle jump straight to their final values for the
                        // chosen outcome instead of finishing their stepped animation.
                        if (distance > iconThreshold) {
                            this.state = stateRemoveDone;
                            this.rotateDirection = 0;
                            this.rotateAngle = 180;
                            this.alphaDirection = 0;
                            this.alpha = 0;
                            bitmapPaint.setAlpha(this.alpha);
                        } else {
                            this.state = stateRemovePending;
                            this.rotateDirection = 0;
                            this.rotateAngle = 0;
                            this.alphaDirection = 0;
                            this.alpha = 255;
                            bitmapPaint.setAlpha(this.alpha);
                        }
                    } else {
                        if (distance > iconThreshold) {
                            this.state = stateAddDone;
                            this.rotateDirection = 0;
                            this.rotateAngle = 180;
                            this.alphaDirection = 0;
                            this.alpha = 255;
                            bitmapPaint.setAlpha(this.alpha);
                        } else {
                            this.state = stateAddPending;
                            this.rotateDirection = 0;
                            this.rotateAngle = 0;
                            this.alphaDirection = 0;
                            this.alpha = 0;
                            bitmapPaint.setAlpha(this.alpha);
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        this.invalidateView();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        try {
            // The first canvas matrix is kept so it can be restored after each rotated arrow draw;
            // without this, later drawing would inherit the rotation.
            if (null == savedMatrix) {
                savedMatrix = canvas.getMatrix();
            }

            canvas.drawColor(0xff999999);
            if (null != downArrowBitmap && !downArrowBitmap.isRecycled()) {
                // The pivot is the arrow's own centre, which is its left edge plus half its width
                // and its top plus half the text height. A 180° turn therefore flips it in place.
                rotateMatrix.setRotate(rotateAngle, textLeft - downArrowBitmap.getWidth() / 2 - AppUtils.dp2px(4.0f), textTop + textSize / 2 + AppUtils.dp2px(1.5f));
                canvas.setMatrix(rotateMatrix);
                canvas.drawBitmap(downArrowBitmap, textLeft - downArrowBitmap.getWidth() - AppUtils.dp2px(4.0f), textTop + (textSize - downArrowBitmap.getHeight()) / 2 + AppUtils.dp2px(1.5f), null);
                canvas.setMatrix(savedMatrix);
            }

            canvas.drawText(hintText, textLeft, textTop + textSize, textPaint);

            if (null != shadowBitmap) {
                // The shadow strip is tiled across the width and sits directly above the page's
                // top edge.
                for (float x = pageLeft; x < viewWidth; x += shadowBitmap.getWidth()) {
                    canvas.drawBitmap(shadowBitmap, x, pageTop - shadowBitmap.getHeight(), null);
                }
            }

            canvas.drawBitmap(pageBitmap, pageLeft, pageTop, null);

            // The plain icon is drawn first, and the highlighted one goes over it at the current
            // alpha, which gives a cross-fade between unset and set.
            canvas.drawBitmap(bookMarkIcon, iconLeft, iconTop, null);
            canvas.drawBitmap(bookMarkIconPressed, iconLeft, iconTop, bitmapPaint);

            if (this.isReleased) {
                this.stepAnimation();
            } else {
                boolean rpFlag = false;
                // Before release, each frame moves alpha by 50 toward its target: 0, 50, …, 250,
                // then 300 is clamped to 255, so a full fade takes six frames. A redraw is
                // requested only while something changed.
                if (-1 == alphaDirection) {
                    if (0 != this.alpha) {
                        this.alpha -= 50;
                        if (this.alpha <= 0) {
                            this.alphaDirection = 0;
                            this.alpha = 0;
                        }
                        bitmapPaint.setAlpha(this.alpha);
                        rpFlag = true;
                    } else {
                        this.alphaDirection = 0;
                    }
                } else if (1 == alphaDirection) {
                    if (0xff != this.alpha) {
                        this.alpha += 50;
                        if (this.alpha >= 0xff) {
                            this.alphaDirection = 0;
                            this.alpha = 0xff;
                        }
                        bitmapPaint.setAlpha(this.alpha);
                        rpFlag = true;
                    } else {
                        this.alphaDirection = 0;
                    }
                }
                // The arrow turns 36° per frame, so a full turn between 0 and 180 takes five
                // frames.
                if (-1 == rotateDirection) {
                    if (0 != this.rotateAngle) {
                        this.rotateAngle -= 36;
                        if (this.rotateAngle <= 0) {
                            this.rotateDirection = 0;
                            this.rotateAngle = 0;
                        }
                        rpFlag = true;
                    } else {
                        this.rotateDirection = 0;
                    }
                } else if (1 == rotateDirection) {
                    if (180 != this.rotateAngle) {
                        this.rotateAngle += 36;
                        if (this.rotateAngle >= 180) {
                            this.rotateDirection = 0;
                            this.rotateAngle = 180;
                        }
                        rpFlag = true;
                    } else {
                        this.rotateDirection = 0;
                    }
                }
                if (rpFlag) {
                    this.invalidateView();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each post-release frame raises the page by dragThreshold. From 640 with a step of 80, it
     * reaches 0 after eight frames, and the next draw ends the animation.
     */
    private void stepAnimation() {
        boolean endFlag = false;
        if (pageTop <= 0) {
            endFlag = true;
        }

        if (!endFlag) {
            // translate itself
            switch (state) {
                // When a bookmark stays set (added, or removal cancelled), the icon stays in place
                // while the page and text slide up over it.
                case stateAddDone:
                case stateRemovePending:
                    this.textTop -= dragThreshold;
                    this.pageTop -= dragThreshold;
                    if (this.pageTop < 0) {
                        this.pageTop = 0;
                    }
                    break;

                // When no bookmark remains (add cancelled, or removed), the icon rides up with the
                // page and leaves the screen.
                case stateAddPending:
                case stateRemoveDone:
                    this.iconTop -= dragThreshold;
                    this.textTop -= dragThreshold;
                    this.pageTop -= dragThreshold;
                    if (this.pageTop < 0) {
                        this.pageTop = 0;
                    }
                    break;

                default:
                    break;
            }

            invalidateView();
        } else {
            // notify the listener of the result
            switch (state) {
                case stateAddDone:
                    if (null != bookMarkListener) {
                        bookMarkListener.onAddDone();
                    }
                    break;
                case stateRemoveDone:
                    if (null != bookMarkListener) {
                        bookMarkListener.onRemoveDone();
                    }
                    break;
                default:
                    break;
            }
            this.hideDelayed();
        }
    }

    /**
     * postInvalidate is used so that a redraw can be requested from any thread, not only the UI
     * thread.
     */
    private void invalidateView() {
        this.postInvalidate();
    }

    /**
     * Each bitmap is recycled once and then nulled, so repeated calls are harmless. Drawing after
     * this call throws inside onDraw's catch block.
     */
    public void recycleBitmaps() {
        if (null != bookMarkIconPressed && !bookMarkIconPressed.isRecycled()) {
            bookMarkIconPressed.recycle();
            bookMarkIconPressed = null;
        }
        if (null != bookMarkIcon && !bookMarkIcon.isRecycled()) {
            bookMarkIcon.recycle();
            bookMarkIcon = null;
        }
        if (null != downArrowBitmap && !downArrowBitmap.isRecycled()) {
            downArrowBitmap.recycle();
            downArrowBitmap = null;
        }
        if (null != shadowBitmap && !shadowBitmap.isRecycled()) {
            shadowBitmap.recycle();
            shadowBitmap = null;
        }
        if (null != pageBitmap && !pageBitmap.isRecycled()) {
            pageBitmap.recycle();
            pageBitmap = null;
        }
    }

    /**
     * The state must be set up before the view becomes visible, so the first draw already uses
     * this gesture's values.
     */
    public void show(final Bitmap curBitmap, final boolean isHaveBookMark, final float startY) {
        this.setupState(curBitmap, isHaveBookMark, startY);
        this.setVisibility(View.VISIBLE);
    }

    private void hideDelayed() {
        try {
            // The Handler binds to the calling thread's Looper. It is reached from onDraw, which
            // runs on the UI thread, so the visibility change runs there 100 ms after the final
            // frame.
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        setVisibility(View.INVISIBLE);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, 100);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
