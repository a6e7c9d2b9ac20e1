/*
 * Blurs by shrinking the picture sixteen-fold and stretching it back with bitmap filtering, then
 * lays a translucent black over it. The output keeps the input's size.
 */
package com.welvodor.breader.commonlib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide transform for a header background made from a picture: blurred (shrunk to a few pixels and
 * stretched back with filtering) and dimmed so white text on it stays readable.
 */
public class BackgroundTransform extends BitmapTransformation {
    private static final int SHRINK = 16;
    /**
     * ARGB with alpha 0x66, which is 102 of 255, so about 40% black drawn over the picture.
     */
    private static final int DIM_COLOR = 0x66000000;

    public BackgroundTransform(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // Each side is divided by 16 and held at a minimum of 1, so 640x480 becomes 40x30 and a
        // 10x10 picture becomes 1x1.
        Bitmap small = Bitmap.createScaledBitmap(toTransform, Math.max(1, width / SHRINK), Math.max(1, height / SHRINK), true);
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(small, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        canvas.drawColor(DIM_COLOR);
        // createScaledBitmap can return the source itself when the size does not change, as with a
        // 1x1 picture. Recycling it then would destroy the input.
        if (small != toTransform) {
            small.recycle();
        }
        return result;
    }

    @Override
    public String getId() {
        return getClass().getName();
    }
}
