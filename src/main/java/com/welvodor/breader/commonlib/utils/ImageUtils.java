/*
 * Wraps Glide so callers can load a book cover into an ImageView with one call.
 */
package com.welvodor.breader.commonlib.utils;

import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.welvodor.breader.commonlib.R;

/**
 * Image loading shortcuts over Glide.
 */
public class ImageUtils {

    /** Loads a book cover, centre-cropped, with the vertical cover placeholder while loading and on error. */
    public static void loadCover(ImageView imageView, String url) {
        DrawableTypeRequest<String> request = Glide.with(imageView.getContext()).load(url);
        // The builder methods change the request in place, so their return values can be dropped.
        // into() must come last because it starts the load.
        request.placeholder(R.mipmap.placeholder_book_cover_vertical);
        request.error(R.mipmap.placeholder_book_cover_vertical);
        request.centerCrop();
        request.into(imageView);
    }
}
