// Stand-in for the Pangle SDK's app downloader, which is not available here: the download service base; it binds the manager's binder and downloads nothing.
package com.ss.android.socialbase.downloader.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DownloadService extends Service {
    protected DownloadServiceManager.DownloadBinder binder;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
