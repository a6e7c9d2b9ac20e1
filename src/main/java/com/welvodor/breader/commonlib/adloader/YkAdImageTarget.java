package com.welvodor.breader.commonlib.adloader;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.bumptech.glide.load.i.e.b_2;
import com.bumptech.glide.load.resource.bitmap.j;
import com.bumptech.glide.request.f.c_2;
import com.bumptech.glide.request.g.i;

class YkAdImageTarget extends i<b_2> {

    final YkAdImageTask task;

    YkAdImageTarget(YkAdImageTask ykAdImageTask) {
        this.task = ykAdImageTask;
    }

    @Override
    public void a(b_2 resource, c_2<? super b_2> glideAnimation) {
        if (resource instanceof j) {
            task.nativeAd.mBitmap = ((j) resource).b();
            task.nativeAd.adPosItem = task.callback.item;
            // Unlike the API path, the ad is cached only when mBitmap is non-null as well as mDesc
            // being non-empty. The success event is reported regardless.
            if (task.nativeAd.mBitmap != null && !TextUtils.isEmpty(task.nativeAd.mDesc)) {
                task.callback.list.add(task.nativeAd);
            }
            AdManager.reportAdEvent("AD_BOOK_VIEW_CACHE_SUCC", task.callback.item);
        }
    }

    @Override
    public void a(Exception e, Drawable errorDrawable) {
        super.a(e, errorDrawable);
        // A failed load adds nothing to the list; it only reports the failure event with the
        // callback's item.
        AdManager.reportAdEvent("AD_BOOK_VIEW_CACHE_FAILED", task.callback.item);
    }
}
