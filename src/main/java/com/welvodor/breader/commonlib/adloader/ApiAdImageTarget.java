/*
 * Receives the Glide result for an API ad image started by ApiAdImageTask, completes the task's
 * native ad, puts it into the cache queue that NativeAdCache.loadAd chose, and reports the cache
 * outcome as an ad event.
 */
package com.welvodor.breader.commonlib.adloader;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

class ApiAdImageTarget extends SimpleTarget<GlideDrawable> {
    final ApiAdImageTask task;

    ApiAdImageTarget(ApiAdImageTask apiAdImageTask){
        this.task = apiAdImageTask;
    }
    @Override
    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
        // Only a GlideBitmapDrawable fills mBitmap and reports success; other types report nothing. The ad
        // is cached only with a non-empty mDesc, but success is reported either way.
        if(resource instanceof GlideBitmapDrawable)
        {
            task.nativeAd.mBitmap = ((GlideBitmapDrawable) resource).getBitmap();
            // The position is attached here because pollAd reads adPosItem.expireLocal from every
            // cached ad.
            task.nativeAd.adPosItem = task.item;
            if(!TextUtils.isEmpty(task.nativeAd.mDesc))
            {
                // Glide delivers this on the main thread, so the queue is appended there.
                task.list.add(task.nativeAd);
            }
            AdManager.reportAdEvent("AD_BOOK_VIEW_CACHE_SUCC", task.item);
        }
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        // Failure keeps the ad out of the queue and only reports the failure event.
        super.onLoadFailed(e, errorDrawable);
        AdManager.reportAdEvent("AD_BOOK_VIEW_CACHE_FAILED", task.item);
    }
}
