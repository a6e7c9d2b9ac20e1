/*
 * Abstract base for a page-turn effect. It holds the state that a concrete flip style shares:
 * touch and animation flags, view size, left and right regions, the current offset and the press
 * point. It declares the drawing, touch, sizing and direction methods each style must supply. The
 * only behavior defined here is storing the animation callback.
 */
package com.lorralix.view.bookView.flipAnim;

import android.graphics.RectF;

public abstract class FlipPage
{

    //仿真模式和水平翻页模式
    public static enum FlipPageMode
    {
        SimulationFlipPage, HorizontalFlipPage
    }

    //是否可以响应点击事件
    protected boolean isTouchEnabled = true;
    //是否正在拖动页面
    protected boolean isFlipping = false;
    //是否向前翻页
    protected boolean isFlipForward = false;
    //是否正在执行动画
    protected boolean isAnimating = false;
    //是否已移动
    protected boolean isMoved = false;
    protected boolean isPressed = false;
    protected int viewWidth;
    protected int viewHeight;
    //翻页动画回调
    protected FlipAnimationListener animationCallBack;
    //左侧区域
    protected RectF leftRect = new RectF();
    //右侧区域
    protected RectF rightRect = new RectF();
    //翻页动画偏移量
    protected float pageOffset = 0;
    //记录点击时按下的坐标
    protected TouchPoint touchPoint = new TouchPoint();

    public void setAnimationCallBack(FlipAnimationListener interf)
    {
        this.animationCallBack = interf;
    }

    /**
     * Nothing in this class calls drawPage, so the subclass or its owner decides when a frame is
     * painted.
     */
    public abstract void drawPage();

    public abstract void onTouchDown(float x, float y);

    public abstract void onTouchMove(float x, float y);

    public abstract void onTouchUp(float x, float y);

    public abstract void setPageSize(int width, int height);

    public abstract void setForward(boolean isFlipForward);
}
