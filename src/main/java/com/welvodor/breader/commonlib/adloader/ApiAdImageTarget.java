package com.welvodor.breader.commonlib.adloader;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.bumptech.glide.load.i.e.b_2;
import com.bumptech.glide.load.resource.bitmap.j;
import com.bumptech.glide.request.f.c_2;
import com.bumptech.glide.request.g.i;

class ApiAdImageTarget extends i<b_2> {
    final ApiAdImageTask task;

    ApiAdImageTarget(ApiAdImageTask apiAdImageTask){
        this.task = apiAdImageTask;
    }
    @Override
    public void a(b_2 resource, c_2<? super b_2> glideAnimation) {
        // Only a j resource fills mBitmap and reports success; other types report nothing. The ad
        // is cached only with a non-empty mDesc, but success is reported either way.
        if(resource instanceof j)
        {
            task.nativeAd.mBitmap = ((j) resource).b();
            task.nativeAd.adPosItem = task.item;
            if(!TextUtils.isEmpty(task.nativeAd.mDesc))
            {
                task.list.add(task.nativeAd);
            }
            AdManager.reportAdEvent("AD_BOOK_VIEW_CACHE_SUCC", task.item);
        }
    }

    @Override
    public void a(Exception e, Drawable errorDrawable) {
        super.a(e, errorDrawable);
        // Tagged with the same item as the success event, so both carry its advertiser and
        // adCodeId.
        AdManager.reportAdEvent("AD_BOOK_VIEW_CACHE_FAILED", task.item);
    }
}
