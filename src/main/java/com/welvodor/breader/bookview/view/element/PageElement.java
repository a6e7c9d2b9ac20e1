/*
 * Base for anything drawn on a reading page: it stores the rectangle that layout assigns through
 * the setters, the spacing to its neighbour, optional text, an index, a highlight state and an
 * alignment, and subclasses supply drawing, recycling and copying. LineLayout.layoutElements
 * writes left, top, height and spacing; width must be set beforehand because layout advances by
 * it.
 */
package com.welvodor.breader.bookview.view.element;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

// 页面上可绘制元素的基类
public abstract class PageElement {
    private float left, top;
    private float width, height;
    // 元素之间的间隔
    protected float spacing;
    private String text = "";
    /**
     * ParagraphLayout.draw overwrites this on every element just before drawing it.
     */
    protected boolean highlighted = false;
    private int index = -1;
    /**
     * The element's own alignment: 0 left, 1 centre, 2 right; -1 (none) leaves its line justified.
     */
    private int alignment = -1;

    // 设置元素间的间隔
    public void setSpacing(float spacing) {
        this.spacing = spacing;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public float getSpacing() {
        return this.spacing;
    }

    public float getHeight() {
        return this.height;
    }

    public float getWidth() {
        return this.width;
    }

    public float getLeft() {
        return this.left;
    }

    public float getTop() {
        return this.top;
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return this.index;
    }

    public int getAlignment() {
        return this.alignment;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    // 判断点击的位置是否在元素的范围上，
    public boolean hitTest(float x, float y) {
        // RectF.contains counts the left and top edges as inside but the right and bottom edges as
        // outside, and an element with zero width or height never matches.
        RectF rect = new RectF(getLeft(), getTop(), getLeft() + width, getTop() + height);
        return rect.contains(x, y);
    }

    public abstract void draw(Canvas canvas, Paint paint);// 元素的画

    public abstract void recycle();// 元素的回收

    public abstract PageElement copy();// 元素的复制
}
