/*
 * Runs a book refresh request on a newly started thread and holds the activity only weakly, so a
 * pending task does not keep a finished screen alive. If the activity has been collected, or
 * building the request throws, the listener gets fail with an empty message instead. Each execute
 * call starts a new thread that runs the same runnable.
 */
package com.welvodor.breader.commonlib.business;

import android.app.Activity;

import com.melrevia.common.b.h.RequestCallback;
import com.welvodor.breader.commonlib.request.common.BookRefreshRequest;

import java.lang.ref.WeakReference;

public class BackgroundTask {
    private Runnable task;
    private boolean forceRefresh;
    private RequestCallback listener;
    private WeakReference<Activity> activityRef;


    public BackgroundTask(Activity context, boolean forceRefresh, boolean showLoading, RequestCallback listener) {
        this.task = new Runnable() {
            @Override
            public void run() {
                // activityRef is assigned after this runnable is built, but it is read only once
                // execute starts the thread, so it is already set by then.
                Activity activity = activityRef.get();
                if (activity == null) {
                    if (listener != null) {
                        listener.fail("");
                    }
                    return;
                }
                try {
                    new BookRefreshRequest(activity, "", forceRefresh, listener);
                } catch (Throwable t) {
                    if (listener != null) {
                        listener.fail("");
                    }
                }
            }
        };
        this.activityRef = new WeakReference<>(context);
        this.forceRefresh = forceRefresh;
        this.listener = listener;
    }

    // 在子线程中发起请求
    private void startTask() {
        new Thread(task).start();
    }

    public void execute() {
        startTask();
    }
}
