/*
 * Downloads one URL to a file under the storage path's "/breader/" folder on an AsyncTask worker
 * thread, reporting progress and outcome to a DownloadProgressListener on the UI thread.
 * doInBackground runs a synchronous DownloadRequest whose inner listener only republishes
 * progress. onProgressUpdate forwards that progress, and onPostExecute calls success when the
 * result is true and fail otherwise. The url and file name come from the constructor, so the
 * arguments passed to execute are ignored.
 */
package com.welvodor.breader.usercenter.task.update;

import android.os.AsyncTask;

import com.melrevia.common.net.DownloadRequest;
import com.melrevia.common.b.h.DownloadProgressListener;
import com.melrevia.common.util.AppUtils;

public class DownloadTask extends AsyncTask<String, Integer, Boolean> {

    private DownloadProgressListener progressListener;
    private String url = null;
    private String subDirectory = "/breader/";
    private String fileName = null;

    private DownloadRequest downloader;

    public DownloadTask(String url, String fileName, DownloadProgressListener listener) {
        this.url = url;
        this.fileName = fileName;
        progressListener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... sUrl) {
        // Target is storage path + "/breader/" + fileName, e.g. fileName "app.apk" gives
        // <storage>/breader/app.apk.
        String downloadDir = AppUtils.getStoragePath() + subDirectory;
        Boolean result = null;
        try {
            downloader = new DownloadRequest();
            result = downloader.onStartSyncTaskGetFile(url, downloadDir + fileName, new DownloadProgressListener() {

                @Override
                public void fail(String msg) {

                }

                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                    // Byte counts are narrowed to int to fit the Integer progress values, then
                    // reach the caller through onProgressUpdate on the UI thread.
                    publishProgress((int) bytesWritten, (int) totalSize);
                }

                @Override
                public void success(Object o) {
                }
            });
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception becomes false, so onPostExecute reports fail("false").
            return false;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (progressListener != null) {
            progressListener.onProgress(values[0].intValue(), values[1].intValue());
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (progressListener != null && result) {
            progressListener.success(result);
        } else if (progressListener != null) {
            progressListener.fail(result + "");
        }
    }

    /**
     * Acts only while the task is running. cancel(true) interrupts the worker, and cancleRequest
     * stops the transfer. After cancel, AsyncTask skips onPostExecute, so the listener gets
     * neither success nor fail.
     */
    public void cancelDownload() {
        if (getStatus() == Status.RUNNING) {
            cancel(true);
            if (downloader != null) {
                downloader.cancleRequest();
                downloader = null;
            }
        }
    }
}
