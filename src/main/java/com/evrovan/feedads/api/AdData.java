/*
 * Wraps one ad response for the app: it exposes title, client, template id and image URLs, loads
 * and resizes those images, and reports impressions and clicks. Image sizes come from the template
 * list passed in, matched by the ad's template id. A click sends the click URL, appends touch and
 * screen figures read from the tracker given via setAdListener, and opens the result in
 * WebViewActivity, so setAdListener must be called before onAdClick.
 */
package com.evrovan.feedads.api;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.evrovan.feedads.Keep;
import com.evrovan.feedads.event.AdEventTracker;
import com.evrovan.feedads.event.TouchStats;
import com.evrovan.feedads.adpage.WebViewActivity;
import com.evrovan.feedads.data.entity.request.TplInfo;
import com.evrovan.feedads.data.entity.response.AdInfo;
import com.evrovan.feedads.data.net.ServerConfig;
import com.evrovan.feedads.data.net.HttpClient;
import com.evrovan.feedads.data.cache.FeedbackSender;
import com.evrovan.feedads.util.BitmapUtils;
import com.evrovan.feedads.util.Logger;
import com.evrovan.feedads.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告素材数据类型,包含素材URL和打点URL等信息
 */
public class AdData {

    /**
     * Server data behind every getter and feedback URL.
     */
    private AdInfo adInfo;
    /**
     * Requested templates; only the one matching the ad's template id decides the target image
     * size.
     */
    private List<TplInfo> mTplInfos;
    /**
     * Source of touch statistics for the click URL; null until setAdListener is called.
     */
    private AdEventTracker adListener;

    public interface BitmapCallback {
        public void onSuccess(List<Bitmap> bitmaps);

        void onFailed();
    }

    public AdData(AdInfo adInfo, List<TplInfo> tplInfos) {
        this.adInfo = adInfo;
        this.mTplInfos = tplInfos;
    }

    /**
     * 获取反作弊参数
     */
    private String getAnticheatParam(Context context) {
        StringBuffer params = new StringBuffer();
        TouchStats stats = adListener.touchStats;
        // All-zero coordinates suggest onTouch was never called; the hint is only logged and the
        // zeros are still sent.
        if (stats.touchX1 == 0 && stats.touchY1 == 0) {
            Logger.log("请检测是否正常调用onTouch");
        }
        if (stats.touchX2 == 0 && stats.touchY2 == 0) {
            Logger.log("请检测是否正常调用onTouch");
        }
        // Produces ml, mc and ten comma-separated ma values; on a 1080 by 1920 screen the fragment
        // ends with ",1080,1920". It starts with "&" so it can be appended straight onto a link's
        // query.
        params.append(String.format(
                "&ml=%d&mc=%d&ma=%d,%d,%d,%d,%d,%d,%d,%d",
                stats.ml,
                stats.mc,
                stats.ma0, stats.ma1,
                stats.touchX1, stats.touchY1, stats.touchX2, stats.touchY2,
                NetworkUtils.getScreenWidth(context),
                NetworkUtils.getScreenHeight(context)
        ));
        return params.toString();
    }

    public String getClient() {
        return adInfo.getClient();
    }

    public String[] getImglist() {
        return adInfo.getImglist();
    }

    public int getTemplateid() {
        return adInfo.getTemplateid();
    }

    public String getTitle() {
        return adInfo.getTitle();
    }

    /**
     * 上传imp打点数据，无网络时缓存
     *
     * @return 0：成功，-1：失败
     */
    private int sendImpFeedback(Context context) {
        String iurl = adInfo.getIurl();
        // A null or empty URL is the only case that returns -1.
        if (iurl == null || iurl.length() <= 0) {
            Logger.logError("send imp feedback failed." + "ori_imp_url is empty.");
            return -1;
        }
        // Offline, the URL is cached for later sending and the method still returns 0, so
        // onAdImpression logs a failure only for a missing URL.
        if (NetworkUtils.isNetworkAvailable(context)) {
            HttpClient.get(iurl);
            Logger.log("send imp feedback");
        } else {
            Logger.logError("send imp feedback failed." + "network is disable.");
            FeedbackSender.getInstance(context).cache(iurl);
        }
        return 0;
    }

    public void getBitmapList(final BitmapCallback callback) {
        try {
            int imgWidth = 0, imgHeight = 0;
            // There is no break: if several templates match, the last wins; with no match, width
            // and height stay 0 when passed to resize.
            for (TplInfo ti : mTplInfos) {
                if (ti.getTpl_id() == getTemplateid()) {
                    imgWidth = ti.getImg_w();
                    imgHeight = ti.getImg_h();
                }
            }

            final int width = imgWidth;
            final int height = imgHeight;
            // One-element array so the anonymous callbacks can decrement a shared count.
            final int[] imageCount = {getImglist().length};
            final List<Bitmap> bitmaps = new ArrayList<Bitmap>(getImglist().length);

            for (final String url : getImglist()) {
                BitmapUtils.load(url, new BitmapUtils.LoadCallback() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        Logger.log("bitmap width:" + bitmap.getWidth() + ",bitmap height:" + bitmap.getHeight());
                        Bitmap resizeBitmap = BitmapUtils.resize(bitmap, width, height);
                        Logger.log("resizeBitmap width:" + resizeBitmap.getWidth() + ",resizeBitmap height:" + resizeBitmap.getHeight());
                        bitmaps.add(resizeBitmap);
                        imageCount[0]--;
                        // The callback fires once, when the last load reports. With 3 URLs and one
                        // failure, if the last report is a success, bitmaps holds 2 rather than 3,
                        // so onFailed is called; if the last is the failure, onFailed runs from
                        // that branch. An empty image list starts no load, so neither callback
                        // fires.
                        if (imageCount[0] <= 0) {
                            if (bitmaps.size() == getImglist().length) {
                                callback.onSuccess(bitmaps);
                            } else
                                callback.onFailed();
                        }
                    }

                    @Override
                    public void onFailed(Exception e) {
                        imageCount[0]--;
                        if (imageCount[0] <= 0) {
                            callback.onFailed();
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Errors before loads start, such as a null image list, are only logged and the
            // callback is never told.
            Logger.logError(e);
        }
    }

    /**
     * 在该广告被用户点击时调用
     */
    @Keep
    public void onAdClick(Context context) {
        Logger.log("click ad");
        try {
            // The click ping goes out before the landing page opens, and is sent even if opening
            // the page later fails.
            String clk = adInfo.getCurl();
            if (clk != null) {
                Logger.log("send click feedback.");
                HttpClient.get(clk);
            }

            String link = adInfo.getLink();
            // With no link in the response, mode 0 selects the first default page and any other
            // mode the second.
            if (link == null) {
                if (ServerConfig.getInstance().getMode() == 0) {
                    link = "https://wap.adhost.example/?";
                } else {
                    link = "https://wap.adhost-test.example/?";
                }
            }
            // Any exception here, such as a null tracker in getAnticheatParam, is caught below, so
            // no page opens.
            link = String.format("%s%s", link, getAnticheatParam(context));
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("url", link);
            intent.putExtra("adid", adInfo.getAdid());
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * 在广告曝光时调用
     */
    public void onAdImpression(Context context) {
        if (sendImpFeedback(context) != 0) {
            Logger.log("send imp feedback failed.");
        }
    }

    public void setAdListener(AdEventTracker adListener) {
        this.adListener = adListener;
    }
}
