/*
 * Fetches an image URL on a background thread and buffers the whole response in memory. It decodes
 * the bytes into a Bitmap and passes the result to a BitmapCallback on the main thread. The
 * callback gets null when the URL is malformed, the read fails or the bytes do not decode.
 */
package com.welvodor.breader.commonlib.adloader.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.welvodor.breader.commonlib.listener.BitmapCallback;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

@NBSInstrumented
public class BitmapLoadTask extends AsyncTask<String,Void,Bitmap> {

    private BitmapCallback listener;

    /**
     * onPostExecute calls the listener without a null check, so callers must pass a non-null
     * callback.
     */
    public BitmapLoadTask(BitmapCallback listener) {
        this.listener = listener;
    }

    @Override
    protected Bitmap doInBackground(String... strings) {
        // Only the first argument is used, as the image URL.
        String url_path = strings[0];
        Bitmap bitmap = null;
        try {
            URL url = new URL(url_path);
            URLConnection conn = NBSInstrumentation.openConnection(url.openConnection());
            conn.setReadTimeout(20000);
            conn.setConnectTimeout(20000);
            InputStream inputStream = conn.getInputStream();

            // The response is copied in 1024-byte chunks. Each pass writes only the n bytes
            // actually read, so a short final read adds no stale bytes.
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            byte[] buff = new byte[1024];
            int n = 0;
            //读取数据
            while ( (n = inputStream.read(buff)) != -1) {
                outStream.write(buff, 0, n);
            }

            // BitmapFactory-style decoding returns null for data that is not a supported image, so
            // the callback receives null rather than an exception.
            bitmap = NBSBitmapFactoryInstrumentation.decodeByteArray(outStream.toByteArray(), 0, outStream.toByteArray().length);
            inputStream.close();
            outStream.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        listener.onBitmapLoaded(bitmap);
    }
}
