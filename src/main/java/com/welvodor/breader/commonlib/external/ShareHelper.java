/*
 * Shares a web card to WeChat friends, WeChat moments, QQ or Qzone through the UMeng share SDK.
 * The four public methods pick a platform and all go through share, which builds the card and maps
 * the SDK listener onto ShareCallback. Results from share apps come back through onActivityResult,
 * which the owning activity must forward.
 */
package com.welvodor.breader.commonlib.external;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * Shares a web page (link, title, description, picture) to WeChat friends or moments, QQ or
 * Qzone through the UMeng share SDK, and tells the callback how it went.
 */
public class ShareHelper {

    /**
     * onSuccess receives the SHARE_MEDIA platform that was shared to as its response object.
     */
    public interface ShareCallback {
        void onSuccess(Object response);

        void onCancel();

        void onError();
    }

    private final Activity activity;
    private final ShareCallback callback;

    public ShareHelper(Activity activity, ShareCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void shareToWeChatFriends(int type, String link, String title, String description, String imageUrl, boolean video) {
        share(SHARE_MEDIA.WEIXIN, link, title, description, imageUrl);
    }

    public void shareToWeChatMoments(int type, String link, String title, String description, String imageUrl) {
        share(SHARE_MEDIA.WEIXIN_CIRCLE, link, title, description, imageUrl);
    }

    /**
     * Unlike the WeChat methods, the QQ methods take title and description before link.
     */
    public void shareToQQ(Context context, String title, String description, String link, String imageUrl) {
        share(SHARE_MEDIA.QQ, link, title, description, imageUrl);
    }

    public void shareToQzone(Context context, String title, String description, String link, String imageUrl) {
        share(SHARE_MEDIA.QZONE, link, title, description, imageUrl);
    }

    /** Hands a share app's answer to the SDK, which then calls the share's listener. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data);
    }

    private void share(SHARE_MEDIA platform, String link, String title, String description, String imageUrl) {
        // Every platform gets the same card: a link with a title, a description and a thumbnail
        // built from imageUrl.
        UMWeb web = new UMWeb(link);
        web.setTitle(title);
        web.setDescription(description);
        web.setThumb(new UMImage(activity, imageUrl));
        // onStart is ignored. The other three outcomes go to the callback, and the Throwable of an
        // error is dropped.
        new ShareAction(activity).setPlatform(platform).withMedia(web).setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA media) {
            }

            @Override
            public void onResult(SHARE_MEDIA media) {
                callback.onSuccess(media);
            }

            @Override
            public void onError(SHARE_MEDIA media, Throwable t) {
                callback.onError();
            }

            @Override
            public void onCancel(SHARE_MEDIA media) {
                callback.onCancel();
            }
        }).share();
    }
}
