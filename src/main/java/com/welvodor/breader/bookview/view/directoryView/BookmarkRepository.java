/*
 * Runs bookmark reads and deletes off the main thread through one shared instance. Each public
 * call wraps a single BookMarkDao operation in a BackgroundTask and hands it to AsyncRunner, which
 * starts an AsyncTask at once. When the work finishes, its result goes to the caller's
 * ResultCallback, and a null callback is skipped.
 */
package com.welvodor.breader.bookview.view.directoryView;

import android.os.AsyncTask;

import com.welvodor.breader.commonlib.dao.BookMarkDao;

public class BookmarkRepository {

    private static BookmarkRepository instance = null;

    /**
     * Created lazily; synchronized so that concurrent first calls get the same instance.
     */
    public static synchronized BookmarkRepository getInstance() {
        if(instance == null){
            instance = new BookmarkRepository();
        }
        return instance;
    }

    private BookmarkRepository() {

    }

    public void queryBookmarks(final String bookId, final ResultCallback callback) {
        new AsyncRunner(new BackgroundTask() {
            // 耗时操作
            @Override
            public Object runInBackground() {
                return new BookMarkDao().queryBookmarks(bookId);
            }

            // 主线程回调
            @Override
            public void onPostResult(Object o) {
                if (callback != null) {
                    callback.onResult(o);
                }
            }
        });
    }

    public void deleteBookmark(final int bookmarkId, final ResultCallback callback) {
        new AsyncRunner(new BackgroundTask() {
            // 耗时操作
            @Override
            public Object runInBackground() {
                new BookMarkDao().deleteBookmark(bookmarkId);
                // A delete reports no data, so its callback always receives null.
                return null;
            }

            // 主线程回调
            @Override
            public void onPostResult(Object o) {
                if (callback != null) {
                    callback.onResult(o);
                }
            }
        });
    }

    /**
     * Work starts in the constructor, so creating a runner is enough to run the task.
     */
    public static class AsyncRunner {

        public AsyncRunner(final BackgroundTask task) {
            AsyncTask<String, Integer, Object> asyncTask = new AsyncTask<String, Integer, Object>() {
                @Override
                protected Object doInBackground(String... params) {
                    // Runs on a background thread.
                    return task.runInBackground();
                }

                @Override
                protected void onPostExecute(Object o) {
                    super.onPostExecute(o);
                    // Runs on the main thread after the background step returns.
                    task.onPostResult(o);
                }
            };
            asyncTask.execute();
        }
    }

    public interface BackgroundTask {

        Object runInBackground();

        void onPostResult(Object result);

    }

    public interface ResultCallback {
        void onResult(Object o);

    }
}
