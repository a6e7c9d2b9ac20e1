/*
 * The listen view holds no pages itself. It reads the current page, checks for a next one,
 * advances and redraws through these calls, and reports stop, chapter changes and reaching a
 * chapter's end back through them.
 */
package com.welvodor.breader.bookview.view.bookView.listenView;

import com.welvodor.breader.bookview.view.element.ChapterPage;

/**
 * What the listen view asks of the reader while it reads pages aloud.
 */
public interface ListenViewListener {
    ChapterPage getCurrentPage();

    /** Turns to the next page and returns the page after it. */
    ChapterPage advancePage() throws Exception;

    /**
     * Null means the current page is the last one available, and ListenView then stops reading on.
     */
    ChapterPage getNextPage();

    void refreshPage(boolean recompose);

    void onStop();

    boolean hasBookmark(ChapterPage page);

    void onChapterChanged(int chapterNum);

    /** Chapter chapterNum has been read to its end and the next one is not there yet. */
    void onProgress(int chapterNum);
}
