/*
 * Lays chapter text out into screen pages for a paged reader and keeps a window of three pages:
 * previous, current and next. composePages builds the current page from chapterInfo, forward from
 * its offset or backward from the chapter's last element, then builds both neighbors; shiftForward
 * and shiftBackward rotate the window and build only the new neighbor. Both page builders take
 * lines from composeLine, which consumes elements from the shared chapterSource cursor, so each
 * builder seeks that cursor first. Ads and a chapter-end image are added as extra lines, and
 * chapterEndPending moves an overflowing chapter end onto a page of its own. setChapterSource and
 * setPageLayout must be called before composing.
 */
package com.welvodor.breader.bookview.view.ad;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;

import com.melrevia.common.CommonManager;
import com.melrevia.common.util.AppUtils;
import com.welvodor.breader.bookview.R;
import com.welvodor.breader.bookview.theme.BookViewThemeManager;
import com.welvodor.breader.bookview.view.bookView.pageView.PageLayout;
import com.welvodor.breader.bookview.view.bookView.parser.exception.ComposeException;
import com.welvodor.breader.bookview.view.element.AdElement;
import com.welvodor.breader.bookview.view.element.BitmapElement;
import com.welvodor.breader.bookview.view.element.ChapterPage;
import com.welvodor.breader.bookview.view.element.ChapterPosition;
import com.welvodor.breader.bookview.view.element.LineLayout;
import com.welvodor.breader.bookview.view.element.PageElement;
import com.welvodor.breader.bookview.view.element.TextBlock;
import com.welvodor.breader.bookview.view.control.layout.source.ChapterLayoutSource;
import com.welvodor.breader.commonlib.advertisement.model.BaseNativeAd;
import com.welvodor.breader.commonlib.model.read.ChapterInfo;

import java.util.ArrayList;

public class PageComposer {
    private String bookId;
    private String bookName = "";

    /**
     * The three-page window. The getters are synchronized, and whenever a page leaves the window
     * it gets recycleLines() before its reference is replaced.
     */
    private ChapterPage nextPage;
    private ChapterPage prevPage;
    private ChapterPage currentPage;

    private PageLayout pageLayout;
    private ChapterLayoutSource chapterSource;
    /**
     * Reading position: a chapter number and the offset of the page's first element. composePages
     * reads it, and after composing or shifting it is replaced by a clone of the current page's
     * chapter, so it tracks where the shown page starts.
     */
    private ChapterInfo chapterInfo = null;

    /**
     * Characters that may not begin a line (lineStartForbidden) or end one (lineEndForbidden);
     * composeLine checks them when a line overflows to choose where to break.
     */
    private char[] lineStartForbidden = {};
    private char[] lineEndForbidden = {};
    /**
     * The ideographic (full-width) space; its width, plus character spacing, taken twice, sets the
     * paragraph indent.
     */
    private char ideographicSpace = 0x3000;
    private char space = 0x20;
    private char newline = '\n';
    private char tab = '\t';
    private char carriageReturn = '\r';
    private char hyphen = '-';

    /**
     * Supplies native ads and the per-chapter ad flags; when it is null the two page builders
     * place no ad and no chapter-end image.
     */
    private AdProvider adProvider;

    /**
     * 章末内容在当前页放不下时置为 true，下一页单独排版章末页
     */
    private boolean chapterEndPending;

    public PageComposer(AdProvider adProvider){
        chapterInfo = new ChapterInfo();
        this.adProvider = adProvider;
    }

    /**
     * Chapter-end image size is 150 by 44 dp, converted to pixels by AppUtils.dp2px.
     */
    private int getChapterEndAdWidth() {
        return AppUtils.dp2px(150f);
    }

    private int getChapterEndAdHeight() {
        return AppUtils.dp2px(44f);
    }

    /**
     * A native ad spans the full page width.
     */
    private int getAdWidth() {
        return (int) ChapterPage.pageWidth;
    }

    /**
     * Ad height is three sevenths of the page width plus 70dp; a 700 px wide page gives 300 px
     * plus dp2px(70). The same figure sizes the room reserved for ads when text is fitted.
     */
    private int getAdHeight() {
        return (int) (ChapterPage.pageWidth / 7 * 3) + AppUtils.dp2px(70f);
    }

    public void setBookInfo(String bookId, String bookName) {
        this.bookId = bookId;
        this.bookName = bookName;
    }

    public void setChapterOffset(int offset) {
        chapterInfo.setChapterOffset(offset);
    }

    public ChapterInfo getChapterInfo() {
        return chapterInfo;
    }

    public synchronized ChapterPage getCurrentPage() {
        return currentPage;
    }

    public synchronized ChapterPage getNextPage() {
        return nextPage;
    }

    public synchronized ChapterPage getPrevPage() {
        return prevPage;
    }

    /**
     * Replaces the position with a fresh ChapterInfo, dropping the chapter number and offset set
     * earlier.
     */
    public void resetChapterInfo() {
        chapterInfo = null;
        chapterInfo = new ChapterInfo();
    }

    /**
     * Slides the window back one page: the old next page is recycled, current becomes next,
     * previous becomes current, and a new previous page is built backward from the new current
     * page. chapterInfo is moved to the new current page before that build. Returns false when
     * there is no previous page or the build throws.
     */
    public synchronized boolean shiftBackward() {
        if (null == prevPage) {
            return false;
        }
        try {
            if (null != nextPage) {
                nextPage.recycleLines();
            }
            nextPage = null;
            nextPage = currentPage;

            currentPage = prevPage;
            prevPage = null;
            chapterInfo = currentPage.getChapter().cloneChapterinfo();
            prevPage = composePreviousPage(currentPage);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Stores the position that the next composePages call starts from, through the three setters
     * on chapterInfo.
     */
    public void setChapterLocation(final String bookId, final int chapterNum, final int chapterOffset){
        setChapterId(bookId);
        setChapterNum(chapterNum);
        setChapterOffset(chapterOffset);
    }

    public void setChapterId(String bookId){
        chapterInfo.setChapterId(bookId);
    }

    public void setChapterNum(int chapterNum){
        chapterInfo.setChapterNum(chapterNum);
    }

    public void setChapterSource(ChapterLayoutSource chapterSource) {
        this.chapterSource = chapterSource;
    }

    public void setPageLayout(PageLayout pageLayout) {
        this.pageLayout = pageLayout;
    }

    /**
     * Rebuilds the whole window from chapterInfo. With isScrollNext the current page is the
     * chapter's last page, built backward from its final element; otherwise it starts at
     * chapterInfo's offset. A failure while building a neighbor is only logged and leaves that
     * neighbor null; a failure before that is rethrown as a ComposeException.
     */
    public synchronized void composePages(boolean isScrollNext) throws Exception{
        try {
            ChapterPosition chapter = chapterSource.getChapter(chapterInfo.getChapterNum());
            if(null == chapter) {
                throw new ComposeException("get chapterInfo null");
            }

            // Clamps an offset past the chapter to its last element; with a size of 1000, an
            // offset of 1200 becomes 999.
            if(chapterInfo.getChapterOffset() > (chapter.getSize() - 1)) {
                chapterInfo.setChapterOffset(chapter.getSize() - 1);
            }

            if(chapterInfo.getChapterOffset() < chapter.getChapterOffset() && chapterInfo.getChapterOffset() > (chapter.getChapterOffset() + chapter.getLength())) {
                throw new ComposeException("chapter offset is illegal");
            }

            // Aims at the chapter's final element so that buildPageEndingAt lays out the chapter's
            // last page.
            if(isScrollNext) {
                chapter.setChapterOffset(chapter.getSize() - 1);

                if(null != currentPage) {
                    currentPage.recycleLines();
                }

                // isLast can only become true when a current page already exists: it is the
                // inverse of hasPreviousPage() on whichever neighbor is present, prevPage first.
                // It decides whether the new page may carry a mid-chapter ad.
                boolean isLast = false;
                if(null != currentPage) {
                    if(null != prevPage) {
                        isLast = !prevPage.hasPreviousPage();
                    } else if(null != nextPage){
                        isLast = !nextPage.hasPreviousPage();
                    }
                }

                currentPage = buildPageEndingAt(chapter, isLast);
            } else {
                chapter.setChapterOffset(chapterInfo.getChapterOffset());
                if(null != currentPage) {
                    currentPage.recycleLines();
                }

                boolean isLast = false;
                if(null != currentPage) {
                    if(null != prevPage) {
                        isLast = !prevPage.hasPreviousPage();
                    } else if(null != nextPage){
                        isLast = !nextPage.hasPreviousPage();
                    }
                }
                currentPage = buildPageStartingAt(chapter, isLast);
            }

            // The position comes from the built page rather than from the request, because
            // building backward moves the offset to the page's first element.
            chapterInfo = currentPage.getChapter().cloneChapterinfo();
            try {
                if (null != prevPage) {
                    prevPage.recycleLines();
                }

                prevPage = null;
                prevPage = composePreviousPage(currentPage);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                if (null != nextPage) {
                    nextPage.recycleLines();
                }

                nextPage = null;
                nextPage = composeNextPage(currentPage);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
            // A ComposeException passes through unchanged; any other exception is wrapped together
            // with its message.
            throw e instanceof ComposeException ? e : new ComposeException("compse exception" + e.getMessage());
        }
    }

    /**
     * 拼装前一页
     */
    private ChapterPage composePreviousPage(ChapterPage page) throws Exception{
        // Builds the page ending just before the given page's first offset. At offset 0 that is
        // the last page of the previous chapter, and the result is null when no previous chapter
        // exists.
        ChapterInfo info = page.getChapter().cloneChapterinfo();

        // isLast mirrors the current page's hasPreviousPage() flag and is passed on for the
        // mid-chapter ad decision.
        boolean isLast = false;
        if(null != currentPage) {
            isLast = !currentPage.hasPreviousPage();
        }

        // Built forward, the previous page can set chapterEndPending, which belongs to the page
        // after the current one; it is put back once the previous page is built.
        boolean endPending = chapterEndPending;
        ChapterPage previousPage = null;
        // 上章的最后一页
        if(info.getChapterOffset() == 0) {
            // 上一章的末尾
            ChapterInfo previousChapter = chapterSource.getChapter(info.getChapterNum() - 1);
            if(null != previousChapter) {
                // The previous chapter's page ends on its last element, offset size - 1.
                previousChapter.setChapterOffset(previousChapter.getSize() - 1);
                previousPage = buildPageEndingAt(previousChapter, isLast);
            }
        } else {
            // 当前章节内的上一位置
            info.setChapterOffset(info.getChapterOffset() - 1);
            previousPage = buildPageEndingAt(info, isLast);
        }
        chapterEndPending = endPending;

        return previousPage;
    }

    /**
     * Builds the page whose last element is at point's offset. Line breaks depend on where a
     * paragraph starts, so it backs up to a paragraph start within a bounded distance, composes
     * lines forward to the end point, then keeps as many trailing lines as fit, reserving room for
     * an ad and the chapter-end image. If every line fits, the page is rebuilt forward from the
     * backed-up start instead.
     */
    private ChapterPage buildPageEndingAt(ChapterInfo point, boolean isLast) throws Exception {
        ChapterPage page = new ChapterPage(bookId, bookName);

        ChapterInfo chapter = chapterSource.getChapter(point.getChapterNum());
        ChapterInfo temp_chapter = chapter.cloneChapterinfo();
        page.setStartOffset(0);
        // The source index of the end point; composeLine marks the line that reaches it as the
        // last line, which stops the forward pass below.
        int blockIndex = chapterSource.getBlockIndex(point.getChapterOffset(), temp_chapter);
        // gap counts the elements from the chapter's stored offset through the end point,
        // inclusive; a stored offset of 0 and a point of 799 give 800.
        int gap = point.getChapterOffset() - chapter.getChapterOffset() + 1;
        temp_chapter.setBookID(this.bookId);
        page.setChapter(temp_chapter);

        // The end ad applies only when the point is the chapter's last element. The mid-chapter ad
        // is used only when no end ad applies and isLast is true, so a page gets at most one of
        // the two.
        boolean lastOfChapter = (temp_chapter.getSize() - 1) <= point.getChapterOffset();
        boolean hasMidChapterAd = adProvider != null && adProvider.hasAdFor(point.getChapterNum(), false);
        boolean canInsertEndAd = lastOfChapter && adProvider != null && adProvider.hasAdFor(point.getChapterNum(), true);
        boolean insertAd = !canInsertEndAd && isLast && hasMidChapterAd;
        page.setContinuesFromPrevious(insertAd || canInsertEndAd);

        // 寻找新页面开始的offset
        if(gap > ChapterPage.maxBacktrack){
            int i = gap < (ChapterPage.maxBacktrack * 3) ? (gap - ChapterPage.maxBacktrack) : (ChapterPage.maxBacktrack * 2);
            temp_chapter.setChapterOffset(point.getChapterOffset() - ChapterPage.maxBacktrack);
            chapterSource.seek(temp_chapter);

            boolean next = true;
            int k = 0;
            // Stops at a newline, a standalone block or a null element. The first pass inspects
            // the start element without moving, so a stop found on pass k has moved the cursor
            // back k - 1 times, which the offset update after the loop subtracts.
            while ( k < i && next) {
                k++;
                PageElement block = chapterSource.getCurrent();
                if(null != block) {
                    if (block instanceof TextBlock) {
                        TextBlock block1 = (TextBlock) block;
                        if ('\n' == block1.getChar() || block1.isStandalone()) {
                            next = false;
                        } else {
                            chapterSource.movePrevious();
                        }
                    } else {
                        chapterSource.movePrevious();
                    }
                } else {
                    next = false;
                }
            }

            temp_chapter.setChapterOffset(temp_chapter.getChapterOffset() - (k - 1));
        } else {
            temp_chapter.setChapterOffset(chapter.getChapterOffset());
        }

        ArrayList<LineLayout> lines = new ArrayList<>();
        // Offset 0 is the chapter's first element, so the first line is indented as the start of a
        // paragraph.
        boolean begin = temp_chapter.getChapterOffset() == 0 ? true : false;
        float left = pageLayout.contentX;
        float beginY = pageLayout.contentY;
        chapterSource.seek(temp_chapter);
        boolean next = true;
        float linesHeight = 0f;
        // Composes every line from the backed-up start to the end point. Spacing is added only
        // after unlocked lines that are not last, matching how buildPageStartingAt advances its y
        // position.
        while (next) {
            LineLayout line = composeLine(left,beginY, begin, blockIndex, temp_chapter);
            linesHeight += line.getElementHeight();
            lines.add(line);

            if(line.isLastLine()) {
                next = false;
            } else if(!line.getLocked()) {
                linesHeight += ChapterPage.lineSpacing;
            }

            begin = false;
        }
        boolean hasEndAd = adProvider != null && adProvider.isAdChapter(point.getChapterNum());
        // 末尾使用一张图片穿插
        int chapterEndHeight = (lastOfChapter && hasEndAd) ? getChapterEndAdHeight() : 0;
        // Room for an ad is its height plus two line spacings; text must fit in the page height
        // minus this and minus the chapter-end image height.
        int insertAdSize = (insertAd || canInsertEndAd) ? (int) (getAdHeight() + 2 * ChapterPage.lineSpacing) : 0;
        // The page is cut from the bottom only when the lines reach that limit; otherwise
        // everything fits and the else branch rebuilds the page forward.
        if(linesHeight >= ChapterPage.pageHeight - insertAdSize - chapterEndHeight){
            linesHeight = 0f;
            int top_lineIndex = 0;
            // Walks up from the last line, adding heights plus spacing after unlocked lines. The
            // first line that pushes the total past the limit is left out, and a line that meets
            // it exactly is kept. With a limit of 1000, a running total of 980 and a 40-high line,
            // the total reaches 1020 and that line is excluded.
            for(int i = lines.size() - 1; i >= 0; i --) {
                LineLayout line = lines.get(i);
                linesHeight += line.getElementHeight();
                if(linesHeight > (ChapterPage.pageHeight - insertAdSize - chapterEndHeight)) {
                    top_lineIndex = i + 1;
                    break;
                } else if(linesHeight == (ChapterPage.pageHeight - insertAdSize - chapterEndHeight)) {
                    top_lineIndex = i;
                    break;
                } else {
                    if(!line.getLocked()) {
                        linesHeight += ChapterPage.lineSpacing;
                    }

                    top_lineIndex = i;
                }
            }

            beginY = pageLayout.contentY;
            // pageLine is how many font-size-plus-spacing rows fit beside an ad; the ad chooses
            // its row from that count, and the row is moved up one but kept at least 1.
            int pageLine = (int) ((pageLayout.contentHeight - getAdHeight()) / (pageLayout.fontSize + pageLayout.lineSpacing));
            int insertAdLine = -1;
            BaseNativeAd ad = null;
            if(insertAd && adProvider != null) {
                ad = adProvider.loadAd(false);
                if(null != ad) {
                    insertAdLine = ad.calculateInsertPosition(pageLine);
                    insertAdLine = Math.max((insertAdLine - 1), 1);
                }
            }

            int lineIndex = 0;
            int pos = 0;
            // When a mid-chapter ad is due the loop runs one extra pass, so the ad can still
            // follow the final text line; that pass places only the ad. The ad takes a row number
            // of its own. Locked lines add their characters to pos but are not drawn and take no
            // row number.
            for(int i = top_lineIndex; i < lines.size() + (insertAd ? 1 : 0); i ++) {
                lineIndex ++;
                if(lineIndex == insertAdLine && insertAd) {
                    lineIndex ++;
                    LineLayout lineLayout = createAdElement(left, beginY, ad);
                    if(null != lineLayout) {
                        beginY = beginY + lineLayout.getElementHeight() + ChapterPage.lineSpacing;
                        page.addLine(lineLayout);
                    }
                }

                if(i >= lines.size()) {
                    continue;
                }

                LineLayout line = lines.get(i);

                pos += line.getCharCount();

                if(!line.getLocked()) {
                    // Lines were composed at the backed-up top, so each kept line is moved to its
                    // new y and its element tops are refreshed.
                    line.setBaseTop(beginY);
                    line.refreshTops();
                    beginY = beginY + line.getElementHeight() + ChapterPage.lineSpacing;
                    page.addLine(line);
                } else {
                    lineIndex --;
                }
            }

            if(canInsertEndAd && adProvider != null) {
                ad = adProvider.loadAd(true);
                if(ad != null) {
                    LineLayout lineLayout = createAdElement(left, beginY, ad);
                    if(null != lineLayout) {
                        beginY = beginY + lineLayout.getElementHeight() + ChapterPage.lineSpacing;
                        page.addLine(lineLayout);
                    }
                }
            }

            if(chapterEndHeight > 0) {
                LineLayout endLineLayout = createChapterEndElement(left, beginY, temp_chapter);
                if (null != endLineLayout) {
                    page.addLine(endLineLayout);
                }
            }

            // pos is the character count of the page, so the page starts at point - pos + 1: a
            // point of 999 with 400 characters gives 600. startOffset keeps the count, which
            // composeNextPage adds to the start to find the next page.
            temp_chapter.setChapterOffset(point.getChapterOffset() - pos + 1);
            page.setStartOffset(pos);
        } else {
            // The page is replaced by one built forward from the backed-up start with isLast
            // false, so the flags set above on the first page object are discarded.
            page = buildPageStartingAt(temp_chapter, false);
        }

        return page;
    }

    /**
     * Slides the window forward one page, mirroring shiftBackward: the old previous page is
     * recycled, current becomes previous, next becomes current, and a new next page is built.
     * Returns false when there is no next page or the build throws.
     */
    public synchronized boolean shiftForward(){
        if (null == nextPage) {
            return false;
        }
        try {
            if (null != prevPage) {
                prevPage.recycleLines();
            }
            prevPage = null;
            prevPage = currentPage;

            currentPage = nextPage;
            nextPage = null;
            chapterInfo = currentPage.getChapter().cloneChapterinfo();
            nextPage = composeNextPage(currentPage);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Builds the page after the given one. A pending chapter end produces the standalone
     * chapter-end page. Otherwise the next start is the page's start offset plus its character
     * count held in startOffset, moving to offset 0 of the next chapter once that sum reaches the
     * chapter size. Returns null past the last chapter.
     */
    private ChapterPage composeNextPage(ChapterPage page) throws Exception{
        ChapterInfo info = page.getChapter().cloneChapterinfo();

        boolean isLast = false;
        if(null != currentPage) {
            isLast = !currentPage.hasPreviousPage();
        }

        ChapterPage nextPage = null;
        if (chapterEndPending) {
            info.setChapterOffset(info.getSize() - 1);
            nextPage = composeChapterEndPage(info);
            // Cleared only after the end page is built, so a pending end is used once.
            chapterEndPending = false;
        } else {
            // A start of 600 with 400 characters in a 1000-element chapter gives 1000, which is
            // not below the size, so the next chapter begins.
            if (info.getChapterOffset() + page.getStartOffset() >= info.getSize()) {
                ChapterInfo nextChapter = chapterSource.getChapter(info.getChapterNum() + 1);
                if (null != nextChapter) {
                    nextChapter.setChapterOffset(0);
                    nextPage = buildPageStartingAt(nextChapter, isLast);
                }
            } else {
                info.setChapterOffset(info.getChapterOffset() + page.getStartOffset());
                nextPage = buildPageStartingAt(info, isLast);
            }
        }

        return nextPage;
    }

    /**
     * Builds a page holding only an optional chapter-end ad, placed a third of the way down, with
     * the chapter-end image below it. A startOffset of 2 added to the offset size - 1 reaches size
     * + 1, so the following page starts the next chapter. Errors are logged and the partly filled
     * page is returned.
     */
    private ChapterPage composeChapterEndPage(ChapterInfo info) {
        ChapterPage page = new ChapterPage(bookId, bookName);
        try {
            ChapterInfo chapter = info.cloneChapterinfo();
            page.setStartOffset(2);
            page.setChapter(chapter);

            float left = ChapterPage.pageLeft;
            float beginY = ChapterPage.pageTop + (ChapterPage.pageHeight / 3);

            if (adProvider.hasAdFor(info.getChapterNum(), true)) {
                BaseNativeAd ad = adProvider.loadAd(true);
                if (ad != null) {
                    LineLayout adLineLayout = createAdElement(left, beginY, ad);
                    if (adLineLayout != null) {
                        page.addLine(adLineLayout);
                        beginY = beginY + getAdHeight() + ChapterPage.lineSpacing;
                    }
                }
            }

            LineLayout lineLayout = createChapterEndElement(left, beginY, info);
            page.addLine(lineLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return page;
    }

    /**
     * Builds a page forward from point's offset until the content height is exceeded. A line that
     * would cross the bottom is dropped and not counted, so the next page begins with it; a line
     * ending exactly on the bottom is kept. When the chapter's last line fits, the end ad and
     * image are added if there is room, and otherwise chapterEndPending defers them to the next
     * page.
     */
    private ChapterPage buildPageStartingAt(ChapterInfo point, boolean isLast) throws Exception {
        ChapterPage page = new ChapterPage(bookId, bookName);

        // A mid-chapter ad is allowed only when isLast is set and the provider has one for this
        // chapter; the page's hasPreviousPage() is checked before an ad is loaded.
        boolean canInsertAd = isLast && adProvider != null && adProvider.hasAdFor(point.getChapterNum(), false);
        page.setContinuesFromPrevious(canInsertAd);

        ChapterPosition chapter = chapterSource.getChapter(point.getChapterNum());
        ChapterInfo temp_chapter = chapter.cloneChapterinfo();
        temp_chapter.setChapterOffset(point.getChapterOffset());
        page.setStartOffset(0);
        temp_chapter.setBookID(this.bookId);

        page.setChapter(temp_chapter);

        // composeLine flags the line that reaches the chapter's end block as the chapter's last
        // line.
        int blockIndex = chapter.getEndBlockIndex();
        boolean begin = (temp_chapter.getChapterOffset() == 0 ? true : false);
        float left = pageLayout.contentX;
        float beginY = pageLayout.contentY;
        chapterSource.seek(temp_chapter);
        // The rows that fit beside a full ad decide where the ad goes; 1200 px of height minus a
        // 510 px ad, over 46 px rows, gives 15 rows.
        float pageH = ChapterPage.pageHeight - getAdHeight();
        int pageLine = (int) (pageH / (pageLayout.fontSize + pageLayout.lineSpacing));
        int insertAdLine = -1;
        BaseNativeAd ad = null;
        if(page.hasPreviousPage() && adProvider != null) {
            ad = adProvider.loadAd(false);
            if(null != ad) {
                insertAdLine = ad.calculateInsertPosition(pageLine);
            }
        }

        boolean next = true;
        int lineIndex = 0;
        int pos = 0;
        boolean hasMidChapterAd = false;
        while (next) {
            lineIndex ++;
            LineLayout line;
            // When the row count reaches the ad's row and an ad line is built, the ad takes the
            // row. The text cursor is not moved, so text resumes on the next row.
            if(lineIndex == insertAdLine && null != (line = createAdElement(left, beginY, ad))) {
                hasMidChapterAd = true;
            } else {
                line = composeLine(left, beginY, begin, blockIndex, temp_chapter);

                begin = false;
            }

            // beginY is advanced before the bottom test, so the test uses the line's bottom edge.
            beginY += line.getElementHeight();
            if(beginY > pageLayout.contentY + pageLayout.contentHeight) {
                next = false;
            } else if(beginY == pageLayout.contentY + pageLayout.contentHeight) {
                pos += line.getCharCount();
                next = false;
                page.addLine(line);
            } else {
                pos += line.getCharCount();
                if(!line.getLocked()) {
                    page.addLine(line);
                }
            }

            // Locked lines do not take up a row number.
            if(line.getLocked()) {
                lineIndex --;
            }

            if(next) {
                // At the chapter's last line, the chapter-end content is placed. If an end ad
                // exists and no mid-chapter ad is on the page, the ad and image together need two
                // spacings plus both heights, and when they don't fit, chapterEndPending sends
                // them to a separate page. Otherwise an ad chapter needs room only for the image.
                if (line.isLastLine()) {
                    next = false;
                    if(adProvider != null) {
                        if(!hasMidChapterAd && adProvider.hasAdFor(point.getChapterNum(), true)) {
                            if(beginY > pageLayout.contentY + pageLayout.contentHeight - getChapterEndAdHeight() - ChapterPage.lineSpacing - getAdHeight() - ChapterPage.lineSpacing) {
                                chapterEndPending = true;
                            } else {
                                ad = adProvider.loadAd(true);
                                if (ad != null) {
                                    beginY += ChapterPage.lineSpacing;
                                    page.addLine(createAdElement(left, beginY, ad));
                                    beginY += getAdHeight();
                                }
                                beginY += ChapterPage.lineSpacing;
                                LineLayout lineLayout = createChapterEndElement(left, beginY, point);
                                page.addLine(lineLayout);
                            }
                        } else if(adProvider.isAdChapter(point.getChapterNum())) {
                            if(beginY > pageLayout.contentY + pageLayout.contentHeight - getChapterEndAdHeight() - ChapterPage.lineSpacing) {
                                chapterEndPending = true;
                            } else {
                                beginY += ChapterPage.lineSpacing;
                                LineLayout lineLayout = createChapterEndElement(left, beginY, point);
                                page.addLine(lineLayout);
                            }
                        }
                    }
                } else if (!line.getLocked()) {
                    // 添加行距
                    beginY += ChapterPage.lineSpacing;
                }
            }

        }

        // startOffset holds the elements consumed for this page, which composeNextPage adds to the
        // page's start offset.
        page.setStartOffset(pos);

        return page;
    }

    /**
     * Wraps a native ad in a single-element line as wide as the page and as tall as getAdHeight();
     * a null ad gives null, which callers treat as no ad.
     */
    private LineLayout createAdElement(float left, float top, BaseNativeAd ad) {
        if(null == ad) {
            return null;
        }
        PageElement element = new AdElement(ad);

        int adHeight = getAdHeight();
        int adWidth  = getAdWidth();

        element.setHeight(adHeight);
        element.setWidth(adWidth);
        element.setLeft(left);
        element.setTop(top);

        LineLayout line = new LineLayout();
        line.setStartX(left);
        line.setBaseTop(top);
        line.setMaxWidth(ChapterPage.pageWidth);

        float lineHeight = adHeight;
        line.adjustWidth(lineHeight);
        line.setElementHeight(lineHeight);

        float adjust = ChapterPage.pageWidth;
        line.setContentWidth(adjust);
        line.addElement(element);
        return line;
    }

    /**
     * Builds the chapter-end image line from the night or day bitmap, chosen by the theme. The
     * image is centred on the screen width rather than placed at left: a 1080 px screen with a 450
     * px image puts it at 315. The ChapterInfo is stored with the element.
     */
    private LineLayout createChapterEndElement(float left, float top, ChapterInfo info) {
        Resources resources = CommonManager.application.getResources();
        Bitmap adImage = BookViewThemeManager.isNightMode()
                ? BitmapFactory.decodeResource(resources, R.mipmap.bk_chapter_end_remove_ad_night)
                : BitmapFactory.decodeResource(resources, R.mipmap.bk_chapter_end_remove_ad);
        PageElement element = new BitmapElement(adImage, info);

        int adHeight = getChapterEndAdHeight();
        int adWidth  = getChapterEndAdWidth();

        element.setHeight(adHeight);
        element.setWidth(adWidth);
        element.setLeft((AppUtils.getScreenWidth() - adWidth) / 2);
        element.setTop(top);

        LineLayout line = new LineLayout();
        line.setStartX(left);
        line.setBaseTop(top);
        line.setMaxWidth(ChapterPage.pageWidth);

        float lineHeight = adHeight;
        line.adjustWidth(lineHeight);
        line.setElementHeight(lineHeight);

        float adjust = ChapterPage.pageWidth;
        line.setContentWidth(adjust);
        line.addElement(element);
        return line;
    }

    /**
     *
     * @param begin             是否页面起始位置
     * @param chapterLastIndex  块序号
     * @param chapterInfo       当前章节信息
     */
    private LineLayout composeLine(float left, float top, boolean begin, int chapterLastIndex, ChapterInfo chapterInfo) throws Exception{
        // Consumes elements from the cursor where it stands until the line is full, a newline or
        // standalone block arrives, or the element at chapterLastIndex has been handled, leaving
        // the cursor on the next line's first element. Runs of ASCII letters become one word
        // element each. The line records its height, its content width and how many elements it
        // consumed.
        LineLayout lineLayout = new LineLayout();
        lineLayout.setStartX(left);
        lineLayout.setBaseTop(top);
        lineLayout.setMaxWidth(ChapterPage.pageWidth);
        lineLayout.setGap(ChapterPage.charSpacing);

        StringBuilder buff = new StringBuilder();

        float lineWidth = 0f;
        float lineHeight = 0f;
        float buffWidth = 0f;
        boolean bold = false;
        boolean underline = false;
        float bufFontSize = 0f;
        // Counts the source elements the line consumes, dropped whitespace and the newline
        // included; it becomes the line's char count, which page builders sum into offsets.
        int lineIndex = 0;

        if(!begin) {
            // A line that follows a newline starts a new paragraph, even when the caller did not
            // pass begin.
            PageElement element = chapterSource.peekPrevious();
            if(null != element && element instanceof TextBlock) {
                char n = ((TextBlock)element).getChar();
                begin = newline == n ? true : false;
            }
        }

        // 缩进
        if(begin) {
            lineLayout.setIndented(true);
            // The indent reserves two ideographic-space widths plus their character spacing.
            lineWidth += (measureCharWidth(ideographicSpace, 0) + ChapterPage.charSpacing) * 2;

            lineLayout.setLeadingSpace(lineWidth);
        } else {
            PageElement element = chapterSource.peekPrevious();
            // 检测字符是否英文
            if(null != element && element instanceof TextBlock && isAsciiLetter(((TextBlock)element).getChar())) {
                element = chapterSource.getCurrent();
                if(null != element && element instanceof TextBlock && isAsciiLetter(((TextBlock)element).getChar())){
                    TextBlock block = (TextBlock)element;
                    float w = measureCharWidth(hyphen, block.getFontSizeOffset());
                    lineWidth += w;
                    buff.append(hyphen);
                }
            }
        }

        boolean nextChar = true;
        // Letters are buffered with the id, size and style of the latest letter, then flushed as
        // one TextBlock when a non-letter arrives or the line ends, so each word is measured and
        // drawn as a unit.
        String buffID = "";
        while (nextChar) {
            PageElement element = chapterSource.getCurrent();
            if (null == element) {
                // A missing element aborts with a ComposeException, which the page builders let
                // propagate.
                throw new ComposeException("block is null");
            }
            lineIndex ++;
            if (element instanceof TextBlock) {
                TextBlock block = (TextBlock) element;
                // A standalone block locks the line, gives it the block's height and ends it.
                if (block.isStandalone()) {
                    lineLayout.setLocked(true);
                    lineHeight = block.getHeight();
                    nextChar = false;
                } else if (newline != block.getChar()) {
                    char lineChar = block.getChar();
                    // 非英文字符时追加上英文行宽
                    if(!isAsciiLetter(lineChar) && buff.length() > 0) {
                        TextBlock itemElement = new TextBlock();
                        itemElement.setContent(buff.toString());
                        itemElement.setText(buffID);
                        itemElement.setFontSizeOffset(bufFontSize);
                        itemElement.setBold(bold);
                        itemElement.setUnderline(underline);
                        buffWidth = measureTextWidth(itemElement.getContent(), bufFontSize);
                        itemElement.setWidth(buffWidth);
                        buff.setLength(0);
                        lineLayout.addElement(itemElement);
                        buffID = "";
                        buffWidth = 0f;
                        bufFontSize = 0f;
                        bold = false;
                        underline = false;
                    }

                    // 丢弃换行符和制表符 丢弃开头空白符
                    if(!(carriageReturn == lineChar || tab == lineChar || (ideographicSpace == lineChar || space == lineChar) && lineLayout.getElementCount() == 0)) {
                        // Alignment codes 0 and 1 map to line alignments 1 and 3 and cancel a
                        // reserved paragraph indent, taking its width back; code 2 maps to 2 and
                        // keeps the indent.
                        switch (element.getAlignment()) {
                            case 0:
                                lineLayout.setAlignment(1);
                                if(lineLayout.isIndented() && lineWidth > 0) {
                                    lineLayout.setIndented(false);
                                    // 减去预留位置
                                    lineWidth -= (measureCharWidth(ideographicSpace, 0) + ChapterPage.charSpacing) * 2;
                                    lineLayout.setLeadingSpace(0f);
                                }
                                break;
                            case 1:
                                lineLayout.setAlignment(3);
                                if(lineLayout.isIndented() && lineWidth > 0) {
                                    lineLayout.setIndented(false);
                                    // 减去预留位置
                                    lineWidth -= (measureCharWidth(ideographicSpace, 0) + ChapterPage.charSpacing) * 2;
                                    lineLayout.setLeadingSpace(0f);
                                }
                                break;
                            case 2:
                                lineLayout.setAlignment(2);
                                break;
                        }

                        buffWidth = measureCharWidth(lineChar, block.getFontSizeOffset());
                        element.setWidth(buffWidth);
                        lineWidth += buffWidth;

                        // 折行
                        if (lineWidth > ChapterPage.lineMaxWidth) {
                            lineWidth -= buffWidth;
                            lineIndex --;

                            int breakMode = 0;
                            for (int i = 0; i < lineStartForbidden.length && breakMode == 0; i ++) {
                                if (lineChar == lineStartForbidden[i]) {
                                    breakMode = 1;
                                    PageElement nextElement = chapterSource.peekNext();
                                    if (null != nextElement && nextElement instanceof TextBlock) {
                                        char followChar = ((TextBlock) nextElement).getChar();
                                        for (int k = 0; k < lineStartForbidden.length && breakMode == 1; k ++) {
                                            if (followChar == lineStartForbidden[k]) {
                                                breakMode = 2;
                                            }
                                        }
                                    }
                                }
                            }

                            if(breakMode == 0) {
                                PageElement prevElement = chapterSource.peekPrevious();
                                // 上一个字符是否为可断开字符
                                if(null != prevElement && prevElement instanceof TextBlock) {
                                    char prevChar = ((TextBlock) prevElement).getChar();
                                    for (int k = 0; k < lineEndForbidden.length && breakMode == 0; k++) {
                                        if (prevChar == lineEndForbidden[k]) {
                                            breakMode = 3;
                                        }
                                    }
                                }
                            }

                            if(breakMode == 1) {
                                // 将行末全角标点转为半角
                                char halfChar = toHalfWidth(lineChar);
                                block.setChar(halfChar);
                                buffWidth = measureCharWidth(halfChar, block.getFontSizeOffset());
                                element.setWidth(buffWidth);
                                lineWidth += buffWidth;
                                lineIndex ++;
                                lineLayout.addElement(element);
                            } else if(breakMode == 2 || breakMode == 3) {
                                if(buff.length() > 0) {
                                    char endChar = buff.charAt(buff.length() - 1);
                                    buff.deleteCharAt(buff.length() - 1);
                                    lineWidth -= measureCharWidth(endChar, bufFontSize);
                                } else {
                                    PageElement breakElement = lineLayout.getElement(lineLayout.getElementCount() - 1);
                                    lineWidth -= breakElement.getWidth();
                                    lineLayout.removeElement(lineLayout.getElementCount() - 1);
                                }
                                lineIndex --;
                                // Two steps back plus the moveNext at the end of the loop leave
                                // the cursor on the removed character, so it begins the next line.
                                chapterSource.movePrevious();
                                chapterSource.movePrevious();
                            } else {
                                // One step back, undone by the moveNext at the end of the loop,
                                // leaves the cursor on the overflowing character.
                                chapterSource.movePrevious();
                            }

                            // 下一个字符是否英文
                            PageElement temp_element = chapterSource.peekNext();
                            // Buffered letters followed by another letter mean a word is being
                            // split, so a hyphen ends this line.
                            if(null != temp_element && temp_element instanceof TextBlock && isAsciiLetter(((TextBlock) temp_element).getChar()) && buff.length() > 0) {
                                lineWidth += measureCharWidth(hyphen, bufFontSize);
                                buff.append(hyphen);
                            }
                            nextChar = false;
                        } else {
                            float advance = getLineAdvance(block.getFontSizeOffset());
                            // 记录当前行最大高度
                            if (advance > lineHeight) {
                                lineHeight = advance;
                            }
                            // 是否英文字符
                            if(isAsciiLetter(lineChar)) {
                                buff.append(lineChar);
                                bufFontSize = block.getFontSizeOffset();
                                bold = block.isBold();
                                underline = block.isUnderline();
                                buffID = element.getText();
                            } else {
                                lineLayout.addElement(element);
                            }
                        }
                    }
                } else {
                    // A newline ends the line, and an alignment still unset becomes 1.
                    if(lineLayout.getAlignment() == 0) {
                        lineLayout.setAlignment(1);
                    }
                    nextChar = false;
                }
            }

            // The end block is checked after its element is handled, so that element belongs to
            // this line; an empty last line is locked.
            if(chapterSource.getCurrentIndex() == chapterLastIndex) {
                lineLayout.setLastLine(true);
                if(lineLayout.getElementCount() == 0) {
                    lineLayout.setLocked(true);
                }
                nextChar = false;
            }

            chapterSource.moveNext();
        }

        if(buff.length() > 0) {
            TextBlock itemElement = new TextBlock();
            itemElement.setContent(buff.toString());
            itemElement.setText(buffID);
            itemElement.setFontSizeOffset(bufFontSize);
            itemElement.setBold(bold);
            itemElement.setUnderline(underline);
            buffWidth = measureTextWidth(itemElement.getContent(), bufFontSize);
            itemElement.setWidth(buffWidth);
            buff.setLength(0);
            lineLayout.addElement(itemElement);
        }

        // A line with nothing to draw is locked; no line spacing follows it, and page builders
        // normally leave it off the page.
        if(lineLayout.getElementCount() == 0) {
            lineLayout.setLocked(true);
        }

        // 行高度
        lineLayout.setElementHeight(lineHeight);
        // 行字符总距离
        lineLayout.setContentWidth(lineWidth - lineLayout.getLeadingSpace());
        // 校准排版位置
        lineLayout.layoutElements();
        lineLayout.setCharCount(lineIndex);
        return lineLayout;
    }

    /**
     * 测量单个字符
     * @param extra_size 额外文字大小
     */
    public float measureCharWidth(char c, float extra_size) {
        // Measures with a copy of the shared text paint, so the added size does not change
        // ChapterPage.textPaint; a new Paint is made on every call.
        char[] e = new char[] {c};
        Paint paint = new Paint(ChapterPage.textPaint);
        paint.setTextSize(paint.getTextSize() + extra_size);
        return paint.measureText(e, 0, 1);
    }

    /**
     * 获取每行得高度
     */
    public float getLineAdvance(float extra_size) {
        // A line's advance is the base line height plus the same extra size that is added to the
        // font.
        return ChapterPage.lineHeight + extra_size;
    }

    /**
     * 测量字符串
     */
    public float measureTextWidth(String e, float extra_size) {
        Paint paint = new Paint(ChapterPage.textPaint);
        paint.setTextSize(paint.getTextSize() + extra_size);
        return paint.measureText(e);
    }

    /**
     * 全角转半角
     */
    private char toHalfWidth(char c) {
        // The ideographic space becomes an ASCII space, and the full-width forms U+FF01 to U+FF5E
        // shift down by 0xFEE0 to ASCII 0x21 to 0x7E; U+FF0C, the full-width comma, becomes ','.
        // Other characters pass unchanged.
        if(c == 0x3000) {
            c = 0x20;
        }else if(c > 0xff00 && c < 0xFF5F) {
            c = (char) (c - 0xfee0);
        }

        return c;
    }

    /**
     * 字母字符
     */
    private boolean isAsciiLetter(char c) {
        // Only A to Z and a to z count, so digits and accented letters are not buffered into
        // words.
        if((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) {
            return true;
        }

        return false;
    }
}
