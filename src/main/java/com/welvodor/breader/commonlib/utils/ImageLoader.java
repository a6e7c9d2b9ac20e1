/*
 * Wraps a Glide bitmap load in a SimpleTarget that forwards the loaded Bitmap, or the failure, to
 * a two-method listener; the listener must not be null.
 */
package com.welvodor.breader.commonlib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Loads an image URL as a Bitmap through Glide; the listener is called on the main thread.
 */
public class ImageLoader {

    public interface LoadListener {
        void onLoaded(Bitmap bitmap);

        void onError();
    }

    public static void load(Context context, String url, final LoadListener listener) {
        // The default SimpleTarget asks for the image's original size. Glide.with(context) ties
        // the load to that context's lifecycle, so with an Activity context the load stops when
        // that Activity is destroyed.
        Glide.with(context).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                listener.onLoaded(resource);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                listener.onError();
            }
        });
    }
}
