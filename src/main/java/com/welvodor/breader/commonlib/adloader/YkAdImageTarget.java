/*
 * Receives the Glide result for a YK ad image, fills the task's native ad with the bitmap and the
 * callback's position, queues it when it has a bitmap and a description, and reports the cache
 * outcome.
 */
package com.welvodor.breader.commonlib.adloader;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

class YkAdImageTarget extends SimpleTarget<GlideDrawable> {

    final YkAdImageTask task;

    YkAdImageTarget(YkAdImageTask ykAdImageTask) {
        this.task = ykAdImageTask;
    }

    @Override
    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
        if (resource instanceof GlideBitmapDrawable) {
            task.nativeAd.mBitmap = ((GlideBitmapDrawable) resource).getBitmap();
            // pollAd reads expireLocal from this position, so it is set before the ad can be
            // queued.
            task.nativeAd.adPosItem = task.callback.item;
            // Unlike the API path, an empty mDesc is not replaced by the title, so a YK ad without
            // a description is reported as cached but not queued.
            if (task.nativeAd.mBitmap != null && !TextUtils.isEmpty(task.nativeAd.mDesc)) {
                task.callback.list.add(task.nativeAd);
            }
            AdManager.reportAdEvent("AD_BOOK_VIEW_CACHE_SUCC", task.callback.item);
        }
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        super.onLoadFailed(e, errorDrawable);
        AdManager.reportAdEvent("AD_BOOK_VIEW_CACHE_FAILED", task.callback.item);
    }
}
