/*
 * On creation, initializes DownloadServiceManager with this service and adopts the manager's
 * binder as the service's binder.
 */
package com.ss.android.socialbase.downloader.downloader;

import java.lang.ref.WeakReference;

public class IndependentProcessDownloadService extends DownloadService {
    @Override
    public void onCreate() {
        super.onCreate();
        DownloadServiceManager.init(this);
        binder = DownloadServiceManager.getBinder();
        // The weak reference lets the binder reach this service without keeping it alive.
        binder.setServiceReference(new WeakReference<>(this));
    }
}
