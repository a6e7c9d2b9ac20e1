/*
 * Runs one job per instance on a shared worker pool and delivers its outcome on the main thread
 * through the Callback. The constructor itself starts the job, so there is no separate start call.
 * The instance is not needed after construction. doInBackground runs on a pool thread and
 * onPostExecute later on the main looper, in that order.
 */
package com.melrevia.common.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs callback.doInBackground on a worker thread as soon as it is constructed, then hands the
 * result to callback.onPostExecute on the main thread. An exception in doInBackground is logged
 * and onPostExecute gets null.
 */
public class BackgroundTask {
    /**
     * Cached pool: each job gets an idle or new thread, so several jobs run at once and finish in
     * no fixed order.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface Callback {
        Object doInBackground();

        void onPostExecute(Object result);
    }

    public BackgroundTask(final Callback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                try {
                    result = callback.doInBackground();
                } catch (Exception e) {
                    Log.e("BackgroundTask", "doInBackground failed", e);
                }
                // The inner Runnable needs a final copy. It is null when doInBackground threw, so
                // onPostExecute cannot tell a failure from a genuine null result.
                final Object done = result;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onPostExecute(done);
                    }
                });
            }
        });
    }
}
