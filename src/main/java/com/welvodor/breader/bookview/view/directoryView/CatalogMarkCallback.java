/*
 * Declares callbacks a catalog view fires when a chapter or bookmark is picked, a bookmark
 * deleted, or an ad needed.
 */
package com.welvodor.breader.bookview.view.directoryView;

import com.welvodor.breader.commonlib.model.read.BookMarkInfo;

public interface CatalogMarkCallback {
    void onChapterSelected(String bookId, int chapterNum);

    void onBookMarkSelected(BookMarkInfo bookMark);

    void onBookMarkDelete(BookMarkInfo bookMark);

    void onAdRequest();
}
