/*
 * Callback that receives a bitmap once an asynchronous load delivers it.
 */
package com.welvodor.breader.commonlib.listener;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmapLoaded(Bitmap bitmap);
}
