/*
 * Holds a PageComposer and gives it what it needs to lay out a book. load sets the layout, the
 * book and the chapter source and composes the pages around a position; after that the get*Page
 * methods read the composer's pages, and composeNext and composePrevious move them one page. The
 * layout numbers live in static fields of ChapterPage, so applyLayout must run before each
 * composition, and it affects every ChapterPage in the process. recompose reuses the layout kept
 * by the last load.
 */
package com.welvodor.breader.bookview.view.control.content;

import com.welvodor.breader.bookview.view.ad.AdProvider;
import com.welvodor.breader.bookview.view.ad.PageComposer;
import com.welvodor.breader.bookview.view.bookView.pageView.PageLayout;
import com.welvodor.breader.bookview.view.control.layout.source.ChapterLayoutSource;
import com.welvodor.breader.bookview.view.element.ChapterPage;
import com.welvodor.breader.commonlib.model.read.ChapterInfo;

/**
 * The pages around the reading position, in reading order: the current page, the one before and
 * the one after. It runs the PageComposer over the book's cached chapters.
 */
public class BookContentManager {
    /**
     * Created once with the ad provider; each load clears its chapter state, so one manager serves
     * one book after another.
     */
    private final PageComposer composer;
    /**
     * The layout from the last load; recompose does nothing until a load has set it.
     */
    private PageLayout layout;

    public BookContentManager(AdProvider adProvider) {
        composer = new PageComposer(adProvider);
    }

    public ChapterPage getCurrentPage() {
        return composer.getCurrentPage();
    }

    /** The current page's chapter, at the offset the page starts at; null before a load. */
    public ChapterInfo getCurrentChapter() {
        ChapterPage page = composer.getCurrentPage();
        // Null when nothing has been composed yet; otherwise whatever chapter info the composer
        // holds.
        return page == null ? null : composer.getChapterInfo();
    }

    public ChapterPage getNextPage() {
        return composer.getNextPage();
    }

    public ChapterPage getPrevPage() {
        return composer.getPrevPage();
    }

    public void composeNext() throws Exception {
        // The composer answers false when it cannot move, and that becomes an exception, so the
        // listen view treats it as a failed turn.
        if (!composer.shiftForward()) {
            throw new Exception("no next page");
        }
    }

    public void composePrevious() throws Exception {
        if (!composer.shiftBackward()) {
            throw new Exception("no previous page");
        }
    }

    /** Lays the current chapter out again from the current page's start, after a font change. */
    public void recompose() throws Exception {
        if (layout == null || composer.getCurrentPage() == null) {
            return;
        }
        // The statics are written again first, so a changed value in the same layout object takes
        // effect.
        applyLayout(layout);
        composer.composePages(false);
    }

    /**
     * Opens chapter chNum at character offset chOffset, or at its last page when toLastPage, and
     * reports the result to the loader.
     */
    public void load(PageLayout paint, String bookId, String bookName, int chNum, int chOffset,
                     boolean toLastPage, ContentLoader loader) {
        layout = paint;
        // The statics must be in place before composePages lays out any lines.
        applyLayout(paint);
        composer.setPageLayout(paint);
        composer.setBookInfo(bookId, bookName);
        // A new source on each load, so chapters cached for the previous book go with the old one.
        composer.setChapterSource(new ChapterLayoutSource(bookId, loader));
        // Clears the old position before the new one at chNum and chOffset is set.
        composer.resetChapterInfo();
        composer.setChapterLocation(bookId, chNum, chOffset);
        try {
            composer.composePages(toLastPage);
        } catch (Exception e) {
            e.printStackTrace();
            // A failed compose is reported with the chapter's cached path, which is null for a
            // chapter never cached; onLoadSuccess is then not called.
            loader.onLoadFailed(loader.resolveChapterPath(bookId, chNum));
            return;
        }
        loader.onLoadSuccess();
    }

    /**
     * Copies the layout into ChapterPage's statics; contentWidth is used both as the page width
     * and as a line's maximum width.
     */
    private static void applyLayout(PageLayout paint) {
        ChapterPage.pageWidth = paint.contentWidth;
        ChapterPage.pageHeight = paint.contentHeight;
        ChapterPage.pageLeft = paint.contentX;
        ChapterPage.pageTop = paint.contentY;
        ChapterPage.lineSpacing = paint.lineSpacing;
        ChapterPage.charSpacing = paint.pageGap;
        ChapterPage.lineMaxWidth = paint.contentWidth;
        ChapterPage.lineHeight = paint.fontSize;
        ChapterPage.maxBacktrack = paint.charsPerPage;
        ChapterPage.textPaint = paint.textPaint;
    }
}
