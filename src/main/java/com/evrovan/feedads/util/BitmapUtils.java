/*
 * Thin wrappers over the bitmap loading in HttpClient and over Bitmap scaling.
 */
package com.evrovan.feedads.util;

import android.graphics.Bitmap;

import com.evrovan.feedads.data.net.HttpClient;
import com.evrovan.feedads.data.net.loader.ImageError;
import com.evrovan.feedads.data.net.loader.ImageLoader;

/**
 * 图片下载与缩放。
 */
public class BitmapUtils {

    public interface LoadCallback {
        void onSuccess(Bitmap bitmap);

        void onFailed(Exception e);
    }

    /**
     * Adapts the callbacks to LoadCallback. The null tag means this load can never be cancelled
     * through HttpClient.cancel, and both callbacks run on the main thread.
     */
    public static void load(String url, final LoadCallback callback) {
        HttpClient.loadBitmap(url, new ImageLoader.SuccessListener<Bitmap>() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                callback.onSuccess(bitmap);
            }
        }, new ImageLoader.ErrorListener() {
            @Override
            public void onError(ImageError error) {
                callback.onFailed(error);
            }
        }, null);
    }

    /**
     * 缩放到模板尺寸；宽或高未知（不大于 0）时保持原图。
     */
    public static Bitmap resize(Bitmap bitmap, int width, int height) {
        if (width <= 0 || height <= 0) {
            return bitmap;
        }
        // Scales to exactly width by height with filtering, ignoring aspect ratio, so a 200x100
        // bitmap resized to 100x100 is squeezed horizontally.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
