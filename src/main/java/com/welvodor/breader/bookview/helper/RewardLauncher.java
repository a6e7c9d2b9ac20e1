/*
 * Two unrelated static helpers. One builds a chapter's cache path, which ChapterRequest uses for
 * writing and which matches the folder BookCacheCleaner removes. The other starts a
 * RewardInfoRequest and turns its reply into a BKRewardDialog.
 */
package com.welvodor.breader.bookview.helper;

import android.app.Activity;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.AppUtils;
import com.welvodor.breader.bookview.request.RewardInfoRequest;
import com.welvodor.breader.commonlib.model.RewardInfo;
import com.welvodor.breader.commonlib.view.other.BKRewardDialog;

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
        // The folder part must stay the same as in BookCacheCleaner, or cleaning would miss the
        // files.
        return AppUtils.getStoragePath() + "/breader/books/" + bookId + "/" + bookId + "_" + chapterNum + suffix;
    }

    /** Fetches the book's reward offer and shows the reward dialog with it. */
    public static void openReward(final Activity activity, final String bookId, final boolean keepTheme) {
        new RewardInfoRequest(activity, bookId, new RequestCallback() {
            @Override
            public void success(Object info) {
                // The reply arrives later, so no dialog is built for an activity that is already
                // finishing.
                if (!activity.isFinishing()) {
                    new BKRewardDialog(activity, (RewardInfo) info, bookId, keepTheme);
                }
            }

            @Override
            public void fail(String msg) {
                // A failure only shows the server's message as a toast; nothing is retried.
                AppUtils.showToast(msg, false);
            }
        });
    }
}
