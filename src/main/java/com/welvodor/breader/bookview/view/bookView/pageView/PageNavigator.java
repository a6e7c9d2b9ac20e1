package com.welvodor.breader.bookview.view.bookView.pageView;

import com.welvodor.breader.bookview.view.element.ChapterPage;

/**
 * Moves between chapter pages around a current one; both move methods declare exceptions callers
 * must handle.
 */
public interface PageNavigator {
	public ChapterPage getCurrentPage();
	public void moveToPrevious() throws Exception;
	public void moveToNext() throws Exception;
	public boolean containsPage(ChapterPage page);
	public ChapterPage getPrevPage();
	public ChapterPage getNextPage();
	public void setCanFlip(boolean canFlip);
	public void setAutoFlip(boolean isAutoFlip);
	public void setCanFlipBack(boolean canFlip);
}
