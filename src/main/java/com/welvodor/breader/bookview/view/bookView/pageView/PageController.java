/*
 * Declares the page controller's contract: prepare and release, the lock, boundary and auto-turn
 * flags, and adding chapter pages or fetching the next, previous or current one.
 */
package com.welvodor.breader.bookview.view.bookView.pageView;

import com.welvodor.breader.bookview.view.element.ChapterPage;

public interface PageController {

    void prepare() throws Exception;

    void release() throws Exception;

    void setLocked(boolean isLocked);

    void setBoundary(boolean isNewPage);

    void setAutoTurn(boolean autoPage);

    boolean addPage(ChapterPage p);

    ChapterPage getNextPage();

    ChapterPage getPrevPage();

    ChapterPage getCurrentPage();
}
