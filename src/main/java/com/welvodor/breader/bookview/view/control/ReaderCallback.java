package com.welvodor.breader.bookview.view.control;

import com.welvodor.breader.commonlib.advertisement.model.BaseNativeAd;

/**
 * Host side of the reader. BookViewManager calls it for chapter loading, ads, bookmarks, listening
 * and tap events.
 */
public interface ReaderCallback {

    void onChapterLoaded();

    void addBookmark(int chapterNum, int chapterOffset, int lastChapterNum, int lastChapterOffset, int pageOffset);

    void shareBookmark(String chapterTitle, int chapterNum, int chapterOffset, String text);

    boolean canReadChapter(int chapterNum);

    boolean canReadChapterFree(int chapterNum, boolean noNeedBuy);

    void openChapter(int index, boolean isPreviousChapter, boolean noAnimation);

    void onReadClick();

    void onProgressChanged(int idx);

    BaseNativeAd getNativeAd(boolean isNextChapter);

    /**
     * Argument positions must match the ones BookViewManager sends to addBookmark.
     */
    boolean isPageReady(int chapterNum, int lastChapterNum, int chapterOffset, int lastChapterOffset, int pageOffset);

    void onListenStop();

    void onListenProgress(int progress);

    void onTapCancel();

    void jumpToChapter(int chapterNum);

    boolean isChapterLoading();

    boolean hasChapterFile(int index);

    String getChapterText(int index);

    void preloadChapter(int num);
}
