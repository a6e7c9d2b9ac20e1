/*
 * Keeps a paragraph's elements in order, draws them all with one highlight state and joins their
 * text. Unlike LineLayout.toString, joining here skips non-text elements and stops only at a null;
 * drawing sets each element's highlighted flag right before its draw call, replacing any earlier
 * value.
 */
package com.welvodor.breader.bookview.view.element;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

public class ParagraphLayout {

    private ArrayList<PageElement> elements;

    public ParagraphLayout() {
        elements = new ArrayList<PageElement>();
    }

    public void addElement(PageElement element) {
        elements.add(element);
    }

    //将段落中的文字元素转变为字符串
    @Override
    public String toString() {
        String ret = "";
        int length = elements.size();
        for (int i = 0; i < length; i++) {
            PageElement element = elements.get(i);

            if (element == null)
                break;
            if (element instanceof TextBlock) {
                ret += ((TextBlock) element).getContent();
            }
        }
        return ret;
    }

    //画
    public void draw(Canvas canvas, Paint paint, boolean heighLight) {
        int length = elements.size();
        for (int i = 0; i < length; i++) {
            PageElement element = elements.get(i);
            element.setHighlighted(heighLight);
            element.draw(canvas, paint);
        }
    }
}
