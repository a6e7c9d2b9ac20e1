/*
 * Draws a bitmap stretched to fill the element's rectangle using a copy of the passed paint, and
 * remembers the chapter it belongs to. ChapterPage.handleClick uses that chapter to report the
 * next chapter's number when the element is tapped. A null bitmap draws nothing; copy returns null
 * and recycle releases nothing.
 */
package com.welvodor.breader.bookview.view.element;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.welvodor.breader.commonlib.model.read.ChapterInfo;

public class BitmapElement extends PageElement {
    private ChapterInfo chapter;
    private Bitmap bitmap;

    public BitmapElement(Bitmap bitmap, ChapterInfo chapter) {
        super();
        this.bitmap = bitmap;
        this.chapter = chapter;
    }

    @Override
    public PageElement copy() {
        return null;
    }

    @Override
    public void recycle() {

    }

    @Override
    public void draw(Canvas canvas, Paint bkgPaint) {
        if (bitmap == null) {
            return;
        }

        Paint bmpPaint = new Paint(bkgPaint);

        RectF rcTitle = new RectF();
        rcTitle.left = getLeft();
        rcTitle.top = getTop();
        rcTitle.right = getLeft() + getWidth();
        rcTitle.bottom = getTop() + getHeight();

        canvas.drawBitmap(bitmap, null, rcTitle, bmpPaint);
    }

    public ChapterInfo getChapter() {
        return chapter;
    }
}
