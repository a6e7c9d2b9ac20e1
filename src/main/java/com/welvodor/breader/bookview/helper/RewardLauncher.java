package com.welvodor.breader.bookview.helper;

import android.app.Activity;

import com.melrevia.common.util.AppUtils;

/**
 * Where a book's chapters are kept, and the reward (tip the author) entry of the reader and the
 * book-end page.
 */
public class RewardLauncher {

    /**
     * The cached chapter file: for book "42", chapter 7 and suffix ".bz",
     * &lt;storage&gt;/breader/books/42/42_7.bz (the path BookViewManager reads).
     */
    public static String getChapterFilePath(String bookId, int chapterNum, String suffix) {
        return AppUtils.getStoragePath() + "/breader/books/" + bookId + "/" + bookId + "_" + chapterNum + suffix;
    }

    public static void openReward(Activity activity, String bookId, boolean keepTheme) {
    }
}
