// Stand-in for the Pangle SDK's app downloader, which is not available here: holds the one binder of the download service.
package com.ss.android.socialbase.downloader.downloader;

import android.app.Service;
import android.content.Context;
import android.os.Binder;

import java.lang.ref.WeakReference;

public class DownloadServiceManager {
    public static class DownloadBinder extends Binder {
        private WeakReference<? extends Service> service;

        public void setServiceReference(WeakReference<? extends Service> service) {
            this.service = service;
        }
    }

    private static DownloadBinder binder;

    public static synchronized void init(Context context) {
        if (binder == null) {
            binder = new DownloadBinder();
        }
    }

    public static DownloadBinder getBinder() {
        return binder;
    }
}
