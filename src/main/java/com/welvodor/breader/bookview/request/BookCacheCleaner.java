/*
 * The constructor both defines the work and starts it: creating a cleaner spawns a thread at once,
 * and nothing reports when that thread ends.
 */
package com.welvodor.breader.bookview.request;

import com.melrevia.common.util.AppUtils;
import com.welvodor.breader.commonlib.db.ChapterDao;

import java.io.File;

/**
 * Removes a book's cached chapters, off the main thread: its chapter files and its rows in the
 * chapter table, so the next read fetches them again.
 */
public class BookCacheCleaner {

    public BookCacheCleaner(final String bookId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                new ChapterDao().deleteBook(bookId);
                File dir = new File(AppUtils.getStoragePath() + "/breader/books/" + bookId);
                // Files are removed before the folder because File.delete does not remove a folder
                // that still holds entries; listFiles returns null when the folder does not exist.
                File[] files = dir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        file.delete();
                    }
                }
                dir.delete();
            }
        }).start();
    }
}
