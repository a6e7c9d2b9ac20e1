/*
 * Callbacks that the catalog and bookmark tabs use to report chapter and bookmark choices,
 * deletions and ad refresh requests.
 */
package com.welvodor.breader.bookview.view.directoryView;

import com.welvodor.breader.commonlib.model.read.BookMarkInfo;

public interface MarkSelectListener {
    void onChapterSelected(String bookId, int chapterNum);
    void onBookmarkSelected(BookMarkInfo markerInfo);
    void onBookmarkDeleted(BookMarkInfo markerInfo);
    void onAdRefresh();
}
