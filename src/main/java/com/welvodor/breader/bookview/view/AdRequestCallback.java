/*
 * Handles the reply to a request made before a reward video plays. On success it stores any
 * returned BookInfo on the shared BookViewCallback and closes a visible progress dialog. It then
 * asks AdManager to show the ad for an ad slot, passing an AdStateListener that carries this
 * callback and its chapter number to the later stages.
 */
package com.welvodor.breader.bookview.view;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.AppUtils;
import com.welvodor.breader.commonlib.adcache.AdManager;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigManager;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigModel;
import com.welvodor.breader.commonlib.model.read.BookInfo;

// 广告请求回调,包含chapterNum和callback字段
class AdRequestCallback implements RequestCallback {
    final BookViewCallback callback;
    final int chapterNum;

    AdRequestCallback(BookViewCallback callback, int i) {
        this.callback = callback;
        this.chapterNum = i;
    }

    @Override
    public void fail(String message) {
        AppUtils.showToast(message, false);
    }

    @Override
    public void success(Object obj) {
        if (obj instanceof BookInfo) {
            callback.bookInfo = (BookInfo) obj;
        }
        if (callback.activity.progressDialog != null && callback.activity.progressDialog.isShowing()) {
            callback.activity.progressDialog.dismiss();
        }
        // Ad position 11 is passed as given. The listener also keeps the returned item, because
        // the reward claim in onResume needs it.
        AdConfigModel.AdPosItem adPosItem = AdConfigManager.getAvailableAdPosItemAndSupplement(11);
        AdManager.getInstance().showAd(callback.activity, adPosItem, 0, new AdStateListener(this, adPosItem));
    }
}
