/*
 * Draws a pull-down gesture for adding or deleting a bookmark: a snapshot of the current page
 * slides down over a grey backdrop and reveals a bookmark icon, a prompt and a rotating arrow. The
 * caller invokes show with the page bitmap, the mode and the finger's start Y, then passes touch
 * events to handleTouch. handleTouch only moves positions and sets fade and rotation targets.
 * onDraw paints the frame and steps the fade and the arrow, requesting another frame until they
 * settle. After the finger lifts, onDraw runs animateRelease, which slides everything back up,
 * waits a few frames, reports an add or delete to the listener, then hides the view and reports
 * dismissal.
 */
package com.welvodor.breader.bookview.view.bookView.bookmark;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melrevia.common.CommonManager;
import com.melrevia.common.util.AppUtils;
import com.welvodor.breader.bookview.R;
import com.welvodor.breader.commonlib.statistics.EventTracker;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 下拉 -- 添加、删除书签
 * <p/>
 * 当前页绘制，显示在右上角，文字相对书签图标居中对齐
 */
@NBSInstrumented
public class BookMarkView extends View {
    /**
     * Screen size is read once in loadBitmaps: the width places the icon and bounds the shadow
     * tiling, and the height caps the page pull at a third of the screen.
     */
    private int screenHeight = 0;
    private int screenWidth;
    // 字体大小
    private final float textSize = AppUtils.dp2px(15.0F);
    /**
     * Prompt drawn beside the icon; handleTouch switches it between the pull and release wording,
     * but mTextX is measured only once, in setupBookmark, from the initial wording.
     */
    private String text = "";

    /**
     * The highlight icon is drawn over the plain icon with paint's alpha, so alpha 0 shows only
     * the plain look and 255 only the highlight.
     */
    private Bitmap icon = null;
    private Bitmap iconHighlight = null;
    private Bitmap downArrow = null;
    private Bitmap shadow = null;
    private Bitmap pageBitmap;

    /**
     *  highlight_bookmark_icon.alpha 透明度从 0-255, 255 为完全显示
     */
    private Paint paint = null;
    /**
     * alphaDirection -1 fades alpha toward 0, 1 toward 255, and 0 holds it; onDraw moves alpha 50
     * per frame, so a full fade from 0 takes six frames (50 up to 250, then clamped to 255).
     */
    private int alpha = 0;
    private int alphaDirection = 0;

    /**
     * 向下箭头旋转角度 顺时针旋转
     */
    private Matrix rotateMatrix = null;
    /**
     * Captured on the first draw and restored after the arrow is drawn, because Canvas.setMatrix
     * replaces the whole transform instead of composing with it.
     */
    private Matrix canvasMatrix = null;
    /**
     * Degrees; onDraw steps it by 36 per frame, so a half turn between 0 and 180 takes five
     * frames.
     */
    private float arrowRotation = 0;
    // 0 停止旋转  1 顺时针旋转  -1 逆时针旋转
    private int rotateDirection = 0;
    /**
     * In delete mode the icon starts fully visible at y 0 and stays put while the page moves; in
     * add mode it starts one icon height above the top and slides down.
     */
    private boolean isDeleteMode = false;
    private BookMarkListener mListener;

    public void setListener(BookMarkListener listener) {
        mListener = listener;
    }

    // 文字画笔
    private Paint mTextPaint = null;

    /**
     * 阴影、遮罩
     */
    private float shadowY = 0.0f;
    /**
     * shadowY is the page bitmap's top edge, and the shadow strip is drawn just above it; shadowX
     * is never reassigned here, so both start at x 0.
     */
    private float shadowX = 0.0f;
    private float baseShadowY = 0;  // 回弹时，基准位置
    private float maxShadowY = 0;  // 下拉时,最大位移


    /**
     * 书签icon
     * 处理书籤下拉
     */
    private float mIconY = 0.0f;
    /**
     * mIconY moves from baseIconY toward maxIconY (0) while pulling; mIconX puts the icon 50dp in
     * from the right edge.
     */
    private float mIconX = 0.0f;
    private float baseIconY = 0; // 回弹时，基准位置
    private float maxIconY = 0;  // icon 下拉最大位移


    /**
     * 添加书签文字
     */
    private float mTextY = 0.0f;
    /**
     * mTextY is the text's top (onDraw adds textSize for the baseline); maxTextY centres the text
     * on an icon at y 0, e.g. iconHeight 90 and textSize 45 give 22.5, with baseTextY one icon
     * height higher at -67.5.
     */
    private float mTextX = 0.0f;
    private float baseTextY = 0;
    private float maxTextY = 0; // 文字下拉，悬浮于书签区域下拉最大区域

    // 按住移动的开始位置，按下时的Y坐标值
    private float touchStartY = -1;
    // 书签图标高度，用作向下滑动的阀值 , 响应“添加书签”、“删除书签” 手势
    private float iconHeight = 0;
    /**
     * Equals iconHeight and is compared with the damped pull (finger travel divided by 3), so with
     * a 90px icon the finger must move more than 270px to arm add or delete.
     */
    private float touchThreshold = 0; // 手势上下边界点，距离 base Y
    /**
     * Set by ACTION_UP or ACTION_CANCEL; from then on onDraw runs animateRelease instead of
     * stepping the fade and rotation.
     */
    private boolean isReleased = false;
    // 0 添加书签 1 取消添加书签 2 删除 3 取消删除
    private int     releaseAction = -1;
    /**
     * Upward move per release frame; ACTION_UP can only raise it and setupBookmark does not reset
     * it, so a raised step carries into later pulls.
     */
    private float   reboundStep = AppUtils.dp2px(20.0F);
    /**
     * Counts frames once the page is back at the top; animateRelease waits until it passes 3
     * before reporting and hiding.
     */
    private int     releaseFrame = 0;

    public BookMarkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookMarkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Ensures onDraw is called, since every part of this view is painted there.
        setWillNotDraw(false);
        loadBitmaps();
    }

    /**
     * Runs only from the constructor; if decoding fails, the exception is logged and the remaining
     * fields keep their defaults.
     */
    private void loadBitmaps() {
        try {
            icon = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.mipmap.bk_book_mark_icon);
            iconHighlight = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.mipmap.bk_book_mark_icon_h);
            downArrow = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.mipmap.bk_book_mark_down_arrow);
            shadow = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.mipmap.bk_book_mark_shadow);

            mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mTextPaint.setColor(0xFFFFFFFF);
            mTextPaint.setTextSize(textSize);

            screenWidth = AppUtils.getScreenWidth();
            screenHeight = AppUtils.getScreenHeight();

            paint = new Paint();
            rotateMatrix = new Matrix();
            // The threshold is the highlight bitmap's pixel height, so it follows the decoded
            // resource size.
            iconHeight = iconHighlight.getHeight();
            touchThreshold = iconHeight;
        } catch (Exception e) {
            e.printStackTrace();
            EventTracker.onEvent(CommonManager.application, "ERR_BOOKVIEW_BOOKMARK_ERROR", "err_msg", " 20001 ::: " + e.getMessage());
        }
    }

    /**
     * Resets all per-gesture state; downPosY becomes the touch origin, so the pull is measured
     * from where the finger went down rather than from the first move.
     */
    private void setupBookmark(Bitmap bitmap, boolean isDeleteMode, float downPosY) {
        pageBitmap = bitmap;
        this.isDeleteMode = isDeleteMode;

        isReleased = false;
        releaseAction = -1;
        releaseFrame = 0;
        touchStartY = downPosY;

        arrowRotation = 0;
        // Delete mode starts with the highlight fully shown and add mode with it hidden; pulling
        // past the threshold fades toward the opposite.
        if (isDeleteMode) {
            alpha = 255;
            paint.setAlpha(alpha);
            text = "下拉删除书签";
        } else {
            alpha = 0;
            paint.setAlpha(alpha);
            text = "下拉添加书签";
        }

        shadowY = 0.0f;
        // The page can slide down at most a third of the screen, and the icon never goes below y
        // 0.
        maxShadowY = screenHeight / 3;
        baseShadowY = 0;
        maxIconY = 0;
        // The text ends 20dp left of the icon, using the width of the prompt set just above.
        mIconX = screenWidth - iconHighlight.getWidth() - AppUtils.dp2px(50.0F);
        maxTextY = (iconHeight - textSize) / 2;
        mTextY = maxTextY - iconHeight;
        baseTextY = mTextY;
        mTextX = mIconX - mTextPaint.measureText(text, 0, text.length()) - AppUtils.dp2px(20.0F);
        // In delete mode base and max are both 0, so the icon stays fixed during the pull.
        if (isDeleteMode) {
            mIconY = 0;
            baseIconY = 0;
        } else {
            mIconY = -iconHeight;
            baseIconY = -iconHeight;
        }

    }

    /**
     * The view keeps the given bitmap as the page it draws, and recycleBitmaps later recycles it
     * along with the icons.
     */
    public void show(Bitmap bitmap, boolean isDeleteMode, float downPosY) {
        setupBookmark(bitmap, isDeleteMode, downPosY);
        setVisibility(View.VISIBLE);
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    /**
     * postInvalidate can be called from any thread; when called from onDraw, it schedules the next
     * frame, and every animation in this view runs this way.
     */
    private void invalidateView() {
        postInvalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            if(null == canvasMatrix) {
                canvasMatrix = canvas.getMatrix();
            }
            // Grey backdrop fills the area uncovered above the sliding page.
            canvas.drawColor(0xff999999);

            // Baseline is the top plus textSize because mTextY tracks the text's top edge.
            canvas.drawText(text, mTextX, mTextY + textSize, mTextPaint);

            // 绘制阴影
            if (null != shadow) {
                // Tiles the shadow across the width with its bottom edge at shadowY, so it sits
                // directly on the page's top edge as the page moves.
                for (float x = shadowX; x < screenWidth; x += shadow.getWidth()) {
                    canvas.drawBitmap(shadow, x, shadowY - shadow.getHeight(), null);
                }
            }
            canvas.drawBitmap(pageBitmap, shadowX, shadowY, null);


            // Icons are drawn after the page so they stay on top of it.
            canvas.drawBitmap(icon, mIconX, mIconY, null);
            canvas.drawBitmap(iconHighlight, mIconX, mIconY, paint);
            try {
                if (null != downArrow && !downArrow.isRecycled()) {
                    // Pivot is the arrow's centre (its left edge plus half its width, its top plus
                    // half its height), so it turns in place beside the text.
                    rotateMatrix.setRotate(arrowRotation, mTextX - downArrow.getWidth() / 2 - AppUtils.dp2px(4.0F), mTextY + textSize / 2 + AppUtils.dp2px(1.5f));
                    canvas.setMatrix(rotateMatrix);
                    canvas.drawBitmap(downArrow, mTextX - downArrow.getWidth() - AppUtils.dp2px(4.0F), mTextY + (textSize - downArrow.getHeight()) / 2 + AppUtils.dp2px(1.5f), null);
                    canvas.setMatrix(canvasMatrix);
                }
            } catch (Exception e) {
                e.printStackTrace();
                EventTracker.onEvent(CommonManager.application, "ERR_BOOKVIEW_BOOKMARK_ERROR", "err_msg", " 20003 ::: " + e.getMessage());
            }
            // After release only animateRelease runs; handleTouch has already set the fade and
            // arrow to their final values.
            if (isReleased) {
                animateRelease();
            } else {
                boolean needRepaint= false;
                // Fading out from 255 goes 205, 155, 105, 55, 5, then -45 clamped to 0, which
                // takes six frames.
                if (-1 == alphaDirection){
                    if(alpha == 0){
                        alphaDirection = 0;
                    } else {
                        needRepaint = true;
                        alpha -= 50;
                        if (alpha <= 0) {
                            alphaDirection = 0;
                            alpha = 0;
                        }
                        paint.setAlpha(alpha);
                    }

                }else if( 1 == alphaDirection){
                    if(255 == alpha){
                        alphaDirection = 0;
                    } else {
                        needRepaint = true;
                        alpha += 50;
                        if (alpha >= 255) {
                            alphaDirection = 0;
                            alpha = 255;
                        }
                        paint.setAlpha(alpha);
                    }
                }
                // Rotation moves 36 degrees a frame toward 0 or 180; the equality checks stop
                // requesting frames once the target is reached.
                if (-1 == rotateDirection){
                    if(0 == arrowRotation){
                        rotateDirection = 0;
                    } else {
                        needRepaint = true;
                        arrowRotation -= 36;
                        if (arrowRotation <= 0) {
                            rotateDirection = 0;
                            arrowRotation = 0;
                        }
                    }

                } else if (1 == rotateDirection){
                    if( 180 == arrowRotation){
                        rotateDirection = 0;
                    } else {
                        needRepaint = true;
                        arrowRotation += 36;
                        if (arrowRotation >= 180) {
                            rotateDirection = 0;
                            arrowRotation = 180;
                        }
                    }

                }
                // Another frame is requested only while a fade or rotation is in progress;
                // otherwise drawing stops until the next touch.
                if (needRepaint) {
                    invalidateView();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            EventTracker.onEvent(CommonManager.application, "ERR_BOOKVIEW_BOOKMARK_ERROR", "err_msg", " 20004 ::: " + e.getMessage());
            // If drawing failed mid-release, the page jumps to the top so animateRelease goes
            // straight to its frame count and still reports and hides.
            if (isReleased) {
                shadowY = 0.0f;
                animateRelease();
            }
        }

    }

    // 回弹动画
    private void animateRelease() {
        // The counter starts only once shadowY reaches 0; after that, frame A counts 1 then 2,
        // frame B 3 then 4, and frame C 5, which passes 3, so the listener fires on the third
        // frame after the page settles.
        if (shadowY <= 0.0f) {
            releaseFrame++;
        }

        if (0 == releaseFrame) {
            // Every frame moves the pieces up by reboundStep until shadowY is clamped at 0.
            switch (releaseAction) {
                // A confirmed add leaves the icon at y 0, so the highlighted bookmark stays shown
                // over the returning page.
                case 0:
                    // 添加书签的回弹效果
                    mTextY -= reboundStep;
                    shadowY -= reboundStep;
                    if (shadowY < 0.0f) {
                        shadowY = 0.0f;
                    }
                    break;
                // A cancelled add and a confirmed delete also move the icon up, taking it out of
                // view with the text.
                case 1:
                case 2:
                    // "取消添加"或者"删除"时的回弹效果
                    mIconY -= reboundStep;
                    mTextY -= reboundStep;
                    shadowY -= reboundStep;
                    if (shadowY < 0.0f) {
                        shadowY = 0.0f;
                    }
                    break;
                // A cancelled delete leaves the icon at y 0, still highlighted.
                case 3:
                    // "取消删除"时的回弹效果
                    mTextY -= reboundStep;
                    shadowY -= reboundStep;
                    if (shadowY < 0.0f) {
                        shadowY = 0.0f;
                    }
                    break;
            }
            invalidateView();
        } else if (releaseFrame > 3) {
            // Only actions 0 and 2 report a result; cancels just hide.
            switch (releaseAction) {
                case 0:
                    // 添加书签
                    if (null != mListener) {
                        mListener.onAddBookmark();
                    }
                    break;
                case 2:
                    // 删除书签
                    if (null != mListener) {
                        mListener.onDeleteBookmark();
                    }
                    break;

            }
            // Every action, including cancels, ends with hiding and onDismiss.
            hideWithDelay();
        } else {
            releaseFrame++;
            invalidateView();
        }
    }




    /**
     * 处理触摸事件
     * 添加、取消添加、删除、取消删除下拉回弹
     */
    public boolean handleTouch(MotionEvent motionEvent) {
        try {
            int action = motionEvent.getAction();
            switch (action) {
                // 按下
                case MotionEvent.ACTION_DOWN:
                    break;
                // 按住移动
                case MotionEvent.ACTION_MOVE:
                    // -1 means no origin, which happens only if show was given -1; the first move
                    // then becomes the origin.
                    if (-1 == touchStartY) {
                        touchStartY = motionEvent.getY();
                    } else {
                        // Damped pull: content moves a third of the finger's travel, and any pull
                        // above the origin takes the reset branch.
                        float diffY = (motionEvent.getY() - touchStartY) / 3;
                        if (diffY > 0) {
                            if (isDeleteMode) {
                                // Past the threshold, delete is armed: the highlight fades out and
                                // the arrow turns to 180; dropping back under the threshold
                                // reverses both.
                                if (diffY > touchThreshold) {
                                    alphaDirection = -1;
                                    rotateDirection = 1;
                                    text = "松开删除书签";
                                } else {
                                    alphaDirection = 1;
                                    rotateDirection = -1;
                                    text = "下拉删除书签";
                                }
                                mTextY = baseTextY + diffY;
                                if (mTextY > maxTextY) {
                                    mTextY = maxTextY;
                                }
                                shadowY = baseShadowY + diffY;
                                if (shadowY > maxShadowY) {
                                    shadowY = maxShadowY;
                                }
                            } else {
                                if (diffY > touchThreshold) {
                                    alphaDirection = 1;
                                    rotateDirection = 1;
                                    text = "松开添加书签";
                                } else {
                                    alphaDirection = -1;
                                    rotateDirection = -1;
                                    text = "下拉添加书签";
                                }

                                // The icon and text both reach their caps when diffY equals
                                // iconHeight, which is exactly the threshold, so past it only the
                                // page keeps moving, up to a third of the screen.
                                mIconY = baseIconY + diffY;
                                if (mIconY > maxIconY) {
                                    mIconY = maxIconY;
                                }
                                mTextY = baseTextY + diffY;
                                if (mTextY > maxTextY) {
                                    mTextY = maxTextY;
                                }
                                shadowY = baseShadowY + diffY;
                                if (shadowY > maxShadowY) {
                                    shadowY = maxShadowY;
                                }
                            }
                        } else {
                            // 反向滑动
                            alphaDirection = 0;
                            if (isDeleteMode) {
                                alpha = 255;
                                paint.setAlpha(alpha);
                                text = "下拉删除书签";
                            } else {
                                alpha = 0;
                                paint.setAlpha(alpha);
                                text = "下拉添加书签";
                            }

                            mIconY = baseIconY;
                            mTextY = baseTextY;
                            shadowY = baseShadowY;

                        }
                    }
                    break;
                // 松开
                case MotionEvent.ACTION_UP:
                    // Uses the same damping as ACTION_MOVE, so the release decision matches what
                    // the prompt showed.
                    float diffY = (motionEvent.getY() - touchStartY) / 3;
                    isReleased = true;

                    // 回弹的位移增加一点点
                    float swipe = diffY / 5;
                    // Longer pulls return faster: a damped pull of 600 gives a swipe of 120, which
                    // replaces any smaller step.
                    if(swipe > reboundStep){
                        reboundStep = swipe;
                    }
                    if (isDeleteMode) {
                        if (diffY > touchThreshold) {
                            // 确认删除
                            releaseAction = 2;
                            // Final fade and arrow states are applied immediately, because onDraw
                            // stops stepping them once isReleased is true.
                            rotateDirection = 0;
                            arrowRotation = 180;
                            alphaDirection = 0;
                            alpha = 0;
                            paint.setAlpha(alpha);
                        } else {
                            // 取消删除
                            releaseAction = 3;
                            rotateDirection = 0;
                            arrowRotation = 0;
                            alphaDirection = 0;
                            alpha = 255;
                            paint.setAlpha(alpha);
                        }
                    } else {
                        if (diffY > touchThreshold) {
                            // 添加书签的回弹效果
                            releaseAction = 0;

                            rotateDirection = 0;
                            arrowRotation = 180;
                            alphaDirection = 0;
                            alpha = 255;
                            paint.setAlpha(alpha);

                        } else {
                            // 取消添加书签的回弹效果
                            releaseAction = 1;

                            rotateDirection = 0;
                            arrowRotation = 0;
                            alphaDirection = 0;
                            alpha = 0;
                            paint.setAlpha(alpha);

                        }
                    }
                    break;
                // 手势被取消，按取消添加或取消删除回弹
                case MotionEvent.ACTION_CANCEL:
                    // A cancel is treated as a cancelled add or delete, so the listener gets only
                    // onDismiss.
                    isReleased = true;
                    releaseAction = isDeleteMode ? 3 : 1;
                    rotateDirection = 0;
                    arrowRotation = 0;
                    alphaDirection = 0;
                    alpha = isDeleteMode ? 255 : 0;
                    paint.setAlpha(alpha);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            EventTracker.onEvent(CommonManager.application, "ERR_BOOKVIEW_BOOKMARK_ERROR", "err_msg", " 20002 ::: " + e.getMessage());
        }
        // Redraws after every event, even after a caught exception, and always returns true.
        invalidateView();
        return true;
    }

    /**
     * 回收 Bitmap，并将引用置空
     */
    public void recycleBitmaps() {
        // This also recycles the page bitmap passed to show; loadBitmaps does not run again, and
        // setupBookmark needs iconHighlight, so show cannot be used after this.
        if (iconHighlight != null && !iconHighlight.isRecycled()) {
            iconHighlight.recycle();
            iconHighlight = null;
        }
        if (icon != null && !icon.isRecycled()) {
            icon.recycle();
            icon = null;
        }
        if (downArrow != null && !downArrow.isRecycled()) {
            downArrow.recycle();
            downArrow = null;
        }
        if (shadow != null && !shadow.isRecycled()) {
            shadow.recycle();
            shadow = null;
        }
        if (null != pageBitmap && !pageBitmap.isRecycled()) {
            pageBitmap.recycle();
            pageBitmap = null;
        }
    }

    private void hideWithDelay(){
        try {
            // Hides the view 100ms later on the main thread, then waits another 100ms before
            // onDismiss, so dismissal comes about 200ms after the result.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        setVisibility(View.INVISIBLE);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        EventTracker.onEvent(CommonManager.application, "ERR_BOOKVIEW_BOOKMARK_ERROR", "err_msg", " 20005 ::: " + ex.getMessage());
                    }
                    try {
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (null != mListener) {
                                    mListener.onDismiss();
                                }
                            }
                        }, 100);
                    } catch (Exception ee) {
                        // If the second post fails, dismissal is reported right away.
                        ee.printStackTrace();
                        EventTracker.onEvent(CommonManager.application, "ERR_BOOKVIEW_BOOKMARK_ERROR", "err_msg", " 20006 ::: " + ee.getMessage());
                        if (null != mListener) {
                            mListener.onDismiss();
                        }
                    }
                }
            }, 100);
        } catch (Exception e) {
            e.printStackTrace();
            EventTracker.onEvent(CommonManager.application, "ERR_BOOKVIEW_BOOKMARK_ERROR", "err_msg", " 20007 ::: " + e.getMessage());
            // If the first post fails, the view is hidden and dismissal reported synchronously, so
            // the listener still receives onDismiss.
            try {
                setVisibility(View.INVISIBLE);
            } catch (Exception eee) {
                eee.printStackTrace();
                EventTracker.onEvent(CommonManager.application, "ERR_BOOKVIEW_BOOKMARK_ERROR", "err_msg", " 20008 ::: " + e.getMessage());
            }
            if (null != mListener) {
                mListener.onDismiss();
            }
        }
    }

}
