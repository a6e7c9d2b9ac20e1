/*
 * Holds one piece of page text, either a single char or a whole string, with its font size offset
 * and its bold and underline flags, and draws it in the box that PageElement gives it. The
 * composer sets the text and style. draw builds a styled Paint only when one is needed, and copy
 * duplicates the style, text, width and height but not the position.
 */
package com.welvodor.breader.bookview.view.element;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A piece of text on a page: one character as it comes from the chapter, or a run of letters (a
 * word) that the composer keeps together.
 */
public class TextBlock extends PageElement {
    private char ch;
    /**
     * When non-null, this string overrides ch in getContent. setChar clears it, so the two never
     * disagree.
     */
    private String content;
    /**
     * Added to the text size of the paint passed to draw, so 0 keeps the shared size.
     */
    private float fontSizeOffset;
    private boolean bold;
    private boolean underline;

    public char getChar() {
        return ch;
    }

    public void setChar(char ch) {
        this.ch = ch;
        // Dropping an earlier string makes getContent fall back to the char that was just set.
        this.content = null;
    }

    /** A block that takes a line of its own (a picture); text never does. */
    public boolean isStandalone() {
        return false;
    }

    public String getContent() {
        return content != null ? content : String.valueOf(ch);
    }

    public void setContent(String content) {
        this.content = content;
    }

    public float getFontSizeOffset() {
        return fontSizeOffset;
    }

    public void setFontSizeOffset(float fontSizeOffset) {
        this.fontSizeOffset = fontSizeOffset;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isUnderline() {
        return underline;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    /** Draws on the line's baseline: the bottom of the line less the font's descent. */
    @Override
    public void draw(Canvas canvas, Paint paint) {
        Paint textPaint = paint;
        // Only a styled block gets its own Paint copy, so the shared paint passed in is never
        // changed. A plain block draws with that paint directly. For example, an offset of 2 on a
        // 16px paint draws at 18px.
        if (fontSizeOffset != 0 || bold || underline) {
            textPaint = new Paint(paint);
            textPaint.setTextSize(paint.getTextSize() + fontSizeOffset);
            textPaint.setFakeBoldText(bold);
            textPaint.setUnderlineText(underline);
        }
        // The baseline is top + height − descent, and the descent is taken from the paint that may
        // have been resized. With top 100, height 30 and descent 6, the text is drawn at y 124.
        canvas.drawText(getContent(), getLeft(), getTop() + getHeight() - textPaint.descent(), textPaint);
    }

    @Override
    public void recycle() {
    }

    @Override
    public PageElement copy() {
        TextBlock block = new TextBlock();
        block.ch = ch;
        block.content = content;
        block.fontSizeOffset = fontSizeOffset;
        block.bold = bold;
        block.underline = underline;
        // Only the text, width and height of PageElement are copied; left and top are not set on
        // the copy.
        block.setText(getText());
        block.setWidth(getWidth());
        block.setHeight(getHeight());
        return block;
    }
}
