/*
 * Defines the host side the book view manager talks to: it supplies chapter names, file presence,
 * ads and bookmark checks, and it receives taps, load completion, listen progress, preload
 * requests and bookmark changes.
 */
package com.welvodor.breader.bookview.view.control;

import com.welvodor.breader.commonlib.advertisement.model.BaseNativeAd;

public interface ReaderCallback {

    void onChapterLoaded();

    /**
     * BookViewManager passes 1 as lastChapterNum and lastChapterOffset, the page's chapter offset
     * as chapterOffset, and its end offset as pageOffset.
     */
    void deleteBookmarks(int chapterNum, int lastChapterNum, int chapterOffset, int lastChapterOffset, int pageOffset);

    void addBookmark(String chapterTitle, int chapterNum, int chapterOffset, String text);

    boolean isAdChapter(int chapterNum);

    boolean hasAdFor(int chapterNum, boolean atChapterEnd);

    /**
     * chapterNum can be -1 or -2 when no page is current, and 0 when flipping back from chapter 1.
     */
    void openChapter(int chapterNum, boolean isToLastPage, boolean openEndPage);

    void onAdCloseClick();

    void onRemoveAdClick(int chapterNum);

    BaseNativeAd getNativeAd(boolean atChapterEnd);

    /**
     * Argument positions must match the ones BookViewManager sends to deleteBookmarks.
     */
    boolean isPageReady(int chapterNum, int lastChapterNum, int chapterOffset, int lastChapterOffset, int pageOffset);

    void onListenStop();

    void onListenProgress(int chapterNum);

    void onCenterTap();

    void preloadFrom(int chapterNum);

    boolean isChapterLoading();

    boolean hasChapterFile(int chapterNum);

    String getChapterName(int chapterNum);

    void preloadChapter(int chapterNum);
}
