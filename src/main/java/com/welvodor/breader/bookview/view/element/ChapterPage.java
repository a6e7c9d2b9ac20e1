/*
 * Holds one laid-out page of a chapter: the chapter it shows, its start offset and its lines in
 * top-to-bottom order, while static fields carry page geometry shared by every page. Position
 * queries combine startOffset with the chapter's own offset to tell progress and whether the page
 * is first or last; most dereference the chapter, so setChapter must come before them. handleClick
 * routes a touch to the first element of each line, sending ad taps to the ad element and bitmap
 * taps to the callback.
 */
package com.welvodor.breader.bookview.view.element;

import android.os.Build;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.melrevia.common.CommonManager;
import com.welvodor.breader.bookview.view.control.BookViewManager;
import com.welvodor.breader.commonlib.advertisement.model.ADClickEvent;
import com.welvodor.breader.commonlib.model.read.ChapterInfo;
import com.welvodor.breader.commonlib.view.indicator.util.ScreenUtils;

import android.graphics.Paint;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ChapterPage {

    /**
     * The page geometry the composer lays text out in, taken from the reader's PageLayout when a
     * chapter is loaded or the font changes: the content box, the spacing between lines and
     * between characters, the widest line, a line's height, how many characters a page holds at
     * most (how far back a page that ends at a point may start) and the text paint.
     */
    public static float pageWidth, pageHeight, pageLeft, pageTop;
    public static float lineSpacing, charSpacing, lineMaxWidth, lineHeight;
    public static int maxBacktrack;
    public static Paint textPaint;

    private ChapterInfo chapter;//对应的章节
    private int startOffset;//开始的位置
    private ArrayList<LineLayout> lines;//行布局集合
    private DecimalFormat percentFormat;
    private boolean continuesFromPrevious;

    /**
     * 构造新的页面
     */
    public ChapterPage(String bookId, String chapterName) {
        chapter = null;      //对应的章节
        startOffset = 0;    //开始的位置

        percentFormat = new DecimalFormat("0.00");

        lines = new ArrayList<LineLayout>(); //行布局集合
    }

    public void setChapter(ChapterInfo chapter) {
        this.chapter = chapter;
    }

    public void setStartOffset(int startOffset) {
        this.startOffset = startOffset;
    }

    /**
     * Percent is chapter offset over chapter size, clamped to 0–100 and formatted with two
     * decimals: offset 500 of size 2000 gives "25.00%", size zero gives "0.00%", and a null
     * chapter throws inside the try so the result is an empty string.
     */
    public String getProgressPercent() {
        try {
            int len = chapter.getSize();//章节大小
            int offset = chapter.getChapterOffset();//章节偏移

            float percent = 0.0f;
            if (len > 0)
                percent = 100 * offset / (float) len;

            if (percent > 100) {
                percent = 100.0f;
            } else if (percent < 0) {
                percent = 0.0f;
            }

            return percentFormat.format(percent) + "%";//进度百分比
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }


    public int getStartOffset() {
        return startOffset;
    }

    public int getChapterOffset() {
        return chapter.getChapterOffset();
    }

    /**
     * The page is last once startOffset plus the chapter offset reaches the chapter size, the same
     * sum getEndOffset returns.
     */
    public boolean isLastPage() {
        return (startOffset + chapter.getChapterOffset()) >= chapter.getSize();
    }

    public boolean isFirstPage() {
        return chapter.getChapterOffset() == 0;
    }

    /**
     * True only when the page was marked as continuing from a previous one, has a chapter, and
     * that chapter's offset is above zero.
     */
    public boolean hasPreviousPage() {
        return !(!continuesFromPrevious
                || chapter == null
                || chapter.getChapterOffset() <= 0);
    }

    /**
     * Each line recycles its elements before the list is emptied, so the page can be filled again
     * with addLine.
     */
    public void recycleLines() {
        int cnt = lines.size();
        for (int i = 0; i < cnt; i++) {
            lines.get(i).recycle();
        }

        lines.clear();
    }

    // 从末尾向前找到最后一个非空行，返回有效行数
    public int getValidLineCount() {
        int idx = lines.size() - 1;
        for (; idx >= 0; idx--) {
            if (lines.get(idx) != null) {
                break;
            }
        }
        // For lines [a, b, null, null] this returns 2, and getLine then returns null for index 2
        // and above.
        return idx + 1;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        int charCount = 0;
        int cnt = lines.size();
        for (int i = 0; i < cnt; i++) {
            LineLayout line = lines.get(i);
            sb.append(i + "行----");
            try {
                // A null line throws here and is skipped, so it shows as an empty entry and adds
                // nothing to the count.
                charCount += line.getElementCount();
                sb.append(line.toString());
            } catch (Exception e) {
            }
            sb.append("----\n");
        }
        sb.append("总字数=" + charCount);
        return sb.toString();
    }

    public ChapterInfo getChapter() {
        return chapter;
    }

    public int getEndOffset() {
        return startOffset + chapter.getChapterOffset();
    }

    /**
     * 添加行到集合中
     */
    public void addLine(LineLayout line) {
        lines.add(line);
    }

    public LineLayout getLine(int index) {
        if (index < getValidLineCount()) {
            return lines.get(index);
        } else {
            return null;
        }
    }

    public void setContinuesFromPrevious(boolean aContinuesFromPrevious) {
        continuesFromPrevious = aContinuesFromPrevious;
    }

    /**
     * 处理页面上的触屏事件
     */
    public boolean handleClick(MotionEvent event, ViewGroup view, BookViewManager.TouchCallback callback) {
        int nOffsetY = 0;
        // On Android P and later with a notch, the status bar height is added to the touch's y for
        // hit testing only; the click event still records the raw coordinates.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (ScreenUtils.hasNotch()) {
                int resourceId = CommonManager.application.getResources().getIdentifier("status_bar_height",
                        "dimen", "android");
                if (resourceId > 0) {
                    nOffsetY = CommonManager.application.getResources().getDimensionPixelSize(resourceId);
                }
            }
        }

        float x = event.getX();
        float y = event.getY() + nOffsetY;
        ADClickEvent clickEvent = new ADClickEvent();
        switch (event.getAction()) {
            // ACTION_UP falls through into the ACTION_DOWN case, so an up event stores its point
            // as both start and end; every other action returns false at once.
            case MotionEvent.ACTION_UP:
                clickEvent.endX = event.getX();//结束点击的X坐标
                clickEvent.endY = event.getY();//结束点击的Y坐标
            case MotionEvent.ACTION_DOWN:
                clickEvent.startX = event.getX();//开始点击的X坐标
                clickEvent.startY = event.getY();//开始点击的Y坐标
                break;
            default:
                return false;
        }

        boolean ret = false;
        // Only each line's first element is tested; null and empty lines are skipped, and more
        // than one line can respond to the same touch.
        for (LineLayout line : lines) {
            if (line == null) {
                continue;
            }
            if (line.getElements().size() > 0) {
                PageElement element = line.getElements().get(0);
                if (element != null && element.hitTest(x, y)) {
                    if (element instanceof AdElement) {//广告元素
                        AdElement adElement = (AdElement) element;
                        // A close tap goes to the callback only when one is given; without a
                        // callback even a close tap is treated as an ad click. The click event is
                        // stored on the view under tag key -1 before the ad handles the click.
                        if (callback != null && adElement.hitCloseButton(x, y)) {
                            callback.onAdCloseClick();//点击了关闭按钮
                        } else {
                            view.setTag(-1, clickEvent);
                            adElement.handleClick(view);//广告点击
                        }
                        ret = true;
                    }
                    if (element instanceof BitmapElement) {
                        ret = true;
                        if (callback != null) {
                            // Reports the number after the bitmap's chapter, so chapter 7 gives 8.
                            callback.onRemoveAdClick(((BitmapElement) element).getChapter().getChapterNum() + 1);
                        }
                    }
                }
            }
        }
        // True when at least one ad or bitmap element was hit; hits on other elements leave it
        // false.
        return ret;
    }
}
