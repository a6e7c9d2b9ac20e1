/*
 * Lays out one line of page elements horizontally. Callers set the width limit, content width,
 * leading space, gap, alignment, start x, top and element height, add elements, then call
 * layoutElements to assign each element's left, top, height and spacing. Alignment 0 justifies, 1
 * aligns left, 2 right and 3 centres. A locked line keeps its existing positions, and refreshTops
 * moves elements vertically without recomputing horizontal positions.
 */
package com.welvodor.breader.bookview.view.element;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

public class LineLayout {

    private boolean locked = false;
    private float baseTop = 0;
    private boolean indented = false;
    private boolean lastLine = false;
    private float maxWidth = 0;
    /**
     * The widest gap allowed, set together with gap by setGap; justified last lines and the other
     * alignments never exceed it, while justified non-last lines may.
     */
    private float maxGap = 0;
    private float leadingSpace = 0;
    private float contentWidth = 0;//行内元素宽度之和
    private float gap = 0;
    private float elementHeight = 0.0f;//本行元素的高度
    private ArrayList<PageElement> elements = null;
    /**
     * layoutElements adds the alignment offset onto this value, so setStartX must be called before
     * each layout or the line shifts right again on every repeat.
     */
    private float startX = 0.0f;//行内第一个元素的起始横坐标

    private int charCount = 0;//本行占用的字符数
    private int alignment = 0;//文字的对齐方式

    /**
     * 构造一个行布局
     */
    public LineLayout() {
        locked = false;
        indented = false;
        lastLine = false;

        elements = new ArrayList<PageElement>();

        gap = 0;
        maxGap = 0;
        alignment = 0;
        maxWidth = 0;
        leadingSpace = 0;
        contentWidth = 0;

        elementHeight = 0;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setLastLine(boolean lastLine) {
        this.lastLine = lastLine;
    }

    public void setIndented(boolean indented) {
        this.indented = indented;
    }

    public void setCharCount(int charCount) {
        this.charCount = charCount;
    }

    public void adjustWidth(float width) {

    }

    public boolean isLastLine() {
        return this.lastLine;
    }

    public boolean isIndented() {
        return this.indented;
    }

    public void setStartX(float x) {
        this.startX = x;
    }

    public int getCharCount() {
        return this.charCount;
    }

    public void setBaseTop(float top) {
        this.baseTop = top;
    }

    /**
     * 布局本行的元素
     */
    public void layoutElements() {
        if (locked) {
            return;
        }

        // totalWidth is contentWidth (set by setContentWidth) plus leadingSpace. Each case spreads maxWidth
        // - totalWidth over the cnt - 1 gaps.
        float totalWidth = contentWidth + leadingSpace;
        int cnt = getElementCount();

        // Every case starts from maxGap; an alignment value outside 0–3 keeps that gap and leaves
        // startX as set.
        gap = maxGap;
        switch (alignment) {
            case 0:
                //考虑过这行的元素放不下的情况
                if (totalWidth < maxWidth) {
                    if (cnt > 1) {
                        // Example: maxWidth 300, contentWidth 240, leadingSpace 20 and 5 elements
                        // leave 40 spare, giving a gap of 10. With one element the gap stays
                        // maxGap.
                        gap = (maxWidth - totalWidth) / (cnt - 1);
                    }

                    // With the lastLine flag set, the justified gap is capped at maxGap
                    // instead of stretching to fill the line.
                    if (lastLine) {
                        if (gap > maxGap) { //计算出来的间距大于设置的最大间距
                            gap = maxGap;   //将最大间距赋值给间距
                        }
                    }
                } else {
                    // An overfull line packs its elements with no gap at all.
                    gap = 0;
                }

                startX += leadingSpace;
                break;
            case 1://左对齐
                if (totalWidth < maxWidth) {
                    if (cnt > 1) {
                        // Left alignment keeps maxGap and shrinks the gap only when maxGap would
                        // push the line past maxWidth; e.g. maxWidth 300, totalWidth 270, 4
                        // elements and maxGap 12 need 306, so the gap becomes 10.
                        if ((totalWidth + maxGap * (cnt - 1)) > maxWidth) {
                            gap = (maxWidth - totalWidth) / (cnt - 1);
                        }
                    }
                } else {
                    gap = 0;
                }

                startX += leadingSpace;
                break;
            case 2://右对齐
                // Right and centre alignment shrink the gap the same way as left alignment but
                // have no separate branch for a line already wider than maxWidth.
                if (cnt > 1) {
                    if ((totalWidth + maxGap * (cnt - 1)) > maxWidth) {
                        gap = (maxWidth - totalWidth) / (cnt - 1);
                    }
                }
                // The offset here ignores leadingSpace. For example, maxWidth 300, contentWidth 200 and
                // 3 elements at gap 10 shift the start by 80.
                startX += maxWidth - (contentWidth + (cnt - 1) * gap);
                break;
            case 3://居中
                if (cnt > 1) {
                    if ((totalWidth + maxGap * (cnt - 1)) > maxWidth) {
                        gap = (maxWidth - totalWidth) / (cnt - 1);
                    }
                }
                float segmentWidth = contentWidth + (cnt - 1) * gap;
                // Example: maxWidth 300, contentWidth 200 and 3 elements at gap 10 make a 220-wide
                // segment, so the start moves 40 right; leadingSpace does not enter this offset.
                startX += (maxWidth - segmentWidth) / 2;
                break;
        }

        // Elements are placed left to right, each starting its width plus the gap after the
        // previous one, and every element gets the line's height and top whatever its own size.
        float left = startX;
        for (int i = 0; i < cnt; i++) {
            elements.get(i).setHeight(elementHeight);

            PageElement pe = elements.get(i);
            pe.setTop(baseTop);
            pe.setLeft(left);
            pe.setSpacing(gap);

            left += pe.getWidth() + gap;

            elements.set(i, pe);
        }
    }

    public void refreshTops() {
        int cnt = getElementCount();
        for (int i = 0; i < cnt; i++) {
            PageElement pe = elements.get(i);
            pe.setTop(baseTop);
            elements.set(i, pe);
        }
    }

    public int getElementCount() {
        return elements.size();
    }

    /**
     * 将行首连续的文字元素拼接成字符串
     */
    @Override
    public String toString() {
        // Concatenation stops at the first null or non-text element, so text after an image or ad
        // on the same line is left out.
        String ret = "";
        int length = getElementCount();
        for (int i = 0; i < length; i++) {
            PageElement element = elements.get(i);

            if (element == null || !(element instanceof TextBlock))
                break;

            ret += ((TextBlock) element).getContent();
        }
        return ret;
    }

    public void setElementHeight(float height) {
        this.elementHeight = height;
    }

    public int getAlignment() {
        return alignment;
    }

    public void setAlignment(int align) {
        this.alignment = align;
    }

    public boolean getLocked() {
        return locked;
    }

    public void setMaxWidth(float w) {
        this.maxWidth = w;
    }

    public void setLeadingSpace(float space) {
        this.leadingSpace = space;
    }

    public float getElementHeight() {
        return elementHeight;
    }

    public float getLeadingSpace() {
        return leadingSpace;
    }

    /**
     * 向行中插入元素
     */
    public void addElement(PageElement element) {
        elements.add(element);
    }

    public void setContentWidth(float width) {
        this.contentWidth = width;
    }

    /**
     * Also sets maxGap, so this value is both the starting gap and the ceiling layoutElements
     * works from.
     */
    public void setGap(float gap) {
        this.gap = gap;
        this.maxGap = gap;
    }

    public PageElement getElement(int index) {
        return elements.get(index);
    }

    public void removeElement(int index) {
        // An index at or past the end is ignored instead of throwing.
        if (elements != null && index < elements.size()) {
            elements.remove(index);
        }
    }

    public ArrayList<PageElement> getElements() {
        return elements;
    }

    public void draw(Canvas canvas, Paint paint) {
        int cnt = getElementCount();
        for (int i = 0; i < cnt; i++) {
            elements.get(i).draw(canvas, paint);
        }
    }

    /**
     * Recycles each element but keeps them in the list; ChapterPage.recycleLines clears the list
     * afterward.
     */
    public void recycle() {
        int cnt = getElementCount();
        for (int i = 0; i < cnt; i++) {
            elements.get(i).recycle();
        }
    }
}
