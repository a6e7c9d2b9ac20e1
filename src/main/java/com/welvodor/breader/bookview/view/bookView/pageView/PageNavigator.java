/*
 * Declares what a page view calls on its page source: reading the current and neighbouring pages,
 * stepping back and forward, checking bookmarks, requesting refreshes and reporting flips.
 */
package com.welvodor.breader.bookview.view.bookView.pageView;

import com.welvodor.breader.bookview.view.element.ChapterPage;

public interface PageNavigator {
	public ChapterPage getCurrentPage();
	public void moveToPrevious() throws Exception;
	public void moveToNext() throws Exception;
	public boolean hasBookmark(ChapterPage page);
	public ChapterPage getPrevPage();
	public ChapterPage getNextPage();
	public void requestRefresh(boolean recompose);
	public void openAdjacentChapter(boolean forward);
	public void onFlipStart(boolean forward);
}
