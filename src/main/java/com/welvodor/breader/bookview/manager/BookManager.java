/*
 * One lazily created instance owns a single-thread executor, so every shelf operation runs off the
 * main thread and strictly after those queued before it; for example, a removeBook queued after an
 * addBook always sees the added row. Calls that report back go through post, which hands the
 * result to the main looper. updateBooks and removeBook report nothing.
 */
package com.welvodor.breader.bookview.manager;

import android.os.Handler;
import android.os.Looper;

import com.welvodor.breader.commonlib.db.BookShelfDao;
import com.welvodor.breader.commonlib.model.read.BookInfo;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The local shelf: reads and writes go through BookShelfDao on one worker thread, in call order;
 * results come back to Callback on the main thread.
 */
public class BookManager {

    public interface Callback {
        void onResult(Object o);
    }

    private static BookManager instance;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * This is synchronized so that two first calls from different threads cannot create two
     * instances.
     */
    public static synchronized BookManager getInstance() {
        if (instance == null) {
            instance = new BookManager();
        }
        return instance;
    }

    /** All shelf books, newest shelf time first (times are "yyyy-MM-dd HH:mm:ss", so they sort as text). */
    public void getAllBooks(final Callback callback) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                List<BookInfo> books = new BookShelfDao().queryAll();
                if (books != null) {
                    // Times are compared as text in descending order. A null time becomes the
                    // string "null", which sorts above any string of digits and so comes first.
                    Collections.sort(books, new Comparator<BookInfo>() {
                        @Override
                        public int compare(BookInfo a, BookInfo b) {
                            return String.valueOf(b.getTime()).compareTo(String.valueOf(a.getTime()));
                        }
                    });
                }
                // A null result from the DAO is passed on as null.
                post(callback, books);
            }
        });
    }

    /** The shelf books (used for their ids). */
    public void queryBookIds(Callback callback) {
        // This does the same work as getAllBooks, so the callback gets the sorted BookInfo list,
        // not the ids alone.
        getAllBooks(callback);
    }

    /**
     * Puts the book on the shelf; a copy already there stays, with its reading position. The
     * callback gets whether it was saved.
     */
    public void addBook(final BookInfo book, final Callback callback) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                post(callback, new BookShelfDao().saveBook(book, false));
            }
        });
    }

    /**
     * Saves each book with the overwrite flag, one after another on the worker; books must not be
     * null. There is no callback, so a caller can only rely on it being finished by queuing
     * another call after it.
     */
    public void updateBooks(final List<BookInfo> books) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                BookShelfDao dao = new BookShelfDao();
                for (BookInfo book : books) {
                    dao.saveBook(book, true);
                }
            }
        });
    }

    public void removeBook(final String bookId) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                new BookShelfDao().deleteBook(bookId);
            }
        });
    }

    private void post(final Callback callback, final Object result) {
        // With a null callback the result is simply dropped.
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(result);
                }
            });
        }
    }
}
