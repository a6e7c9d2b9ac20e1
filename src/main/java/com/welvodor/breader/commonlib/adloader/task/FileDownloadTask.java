/*
 * Downloads a URL into the public Downloads directory on a background thread. The file is named
 * after the last path segment of the URL. Percent-complete values are published as bytes arrive
 * and forwarded to a DownloadListener2, but only when they do not go down. The background step
 * returns 0 on success or 1 on an IOException. onComplete is called only for 0, and no callback is
 * made on failure.
 */
package com.welvodor.breader.commonlib.adloader.task;

import android.os.AsyncTask;
import android.os.Environment;

import com.welvodor.breader.commonlib.listener.DownloadListener2;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

@NBSInstrumented
public class FileDownloadTask extends AsyncTask<String,Float,Integer> {

    private DownloadListener2 callback;
    private boolean deleteOnError;

    /**
     * The field is assigned in doInBackground and read in onPostExecute, which AsyncTask runs
     * after the background step finishes.
     */
    File targetFile = null;

    public FileDownloadTask(DownloadListener2 callback) {
        this.callback = callback;
    }


    @Override
    protected Integer doInBackground(String... strings) {
        String urlStr = strings[0];
        InputStream in = null;
        float totalReadBytes = 0;
        OutputStream out = null;
        try {
            // The substring keeps the leading slash. For example, ".../files/app.apk" gives
            // "/app.apk", so the path becomes "<Downloads>/app.apk", and any query string stays in
            // the name.
            String substring = urlStr.substring( urlStr.lastIndexOf("/") );
            File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            String path = downloadDir.getPath();
            targetFile = new File(path + substring);
            URL url = new URL(urlStr);

            URLConnection connection = NBSInstrumentation.openConnection(url.openConnection());
            connection.setReadTimeout(20000);
            connection.setConnectTimeout(20000);
            connection.connect();

            float contentLength = connection.getContentLength();
            in = connection.getInputStream();
            byte[] buff = new byte[1024];

            out = new FileOutputStream(targetFile);
            int readBytes = 0;
            while ( (readBytes = in.read(buff)) != -1) {
                out.write(buff, 0 , readBytes);
                totalReadBytes += readBytes;
                // Both operands are floats, so no integer truncation happens. For example, 512
                // bytes of 2048 gives 512 / 2048 * 100 = 25.0.
                publishProgress(totalReadBytes / contentLength * 100);
            }
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return 1;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
                if (deleteOnError && targetFile != null) {
                    targetFile.delete();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts at 0 and records the last forwarded value, so later updates below it are dropped.
     */
    private float lastProgress;
    @Override
    protected void onProgressUpdate(Float... values) {
        Float progress = values[0];
        if (progress>=lastProgress) {
            // onProgressUpdate runs on the main thread, so the callback can touch UI directly.
            callback.onProgress(progress);
            lastProgress = progress;
        }
    }

    @Override
    protected void onPostExecute(Integer integer) {
        // Result code 1 falls through without any callback, so the listener never learns of
        // failures.
        if (integer==0){
            //下载完成
            callback.onComplete(targetFile);
        }
    }
}
