/*
 * Keeps two queues of ready native ads, one for position 5 capped at 5 and one for position 10
 * capped at 2, and refills them whenever ads are checked or taken. Refilling asks AdConfigManager
 * for positions and loads each one asynchronously: stub positions first fetch their real position,
 * while API and YK ads load their image on the main thread and are appended to the queue passed
 * along. pollAd takes ads from the front, skipping expired ones.
 */
package com.welvodor.breader.commonlib.adloader;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.melrevia.common.CommonManager;
import com.melrevia.common.b.h.RequestCallback;
import com.welvodor.breader.commonlib.listener.DismissCallback;
import com.welvodor.breader.commonlib.ad.nativead.AppNativeAd;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigManager;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigModel;
import com.welvodor.breader.commonlib.advertisement.config.AdStubInfoRequest;
import com.welvodor.breader.commonlib.advertisement.model.BaseNativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * 原生广告请求与缓存：预拉取广告、填充缓存、取出展示用。
 */
public class NativeAdCache {

    private static NativeAdCache instance;
    /** 用于在主线程执行图片加载等任务 */
    static Handler mainHandler = new Handler(Looper.getMainLooper());

    /** 广告位 5 的缓存队列 */
    private List<BaseNativeAd> feedAds = new ArrayList<>();
    /** 广告位 10 的缓存队列 */
    private List<BaseNativeAd> detailAds = new ArrayList<>();

    private NativeAdCache() {
    }

    public static NativeAdCache getInstance() {
        if (instance == null) {
            synchronized (NativeAdCache.class) {
                if (instance == null) {
                    instance = new NativeAdCache();
                }
            }
        }
        return instance;
    }

    /**
     * 补充广告位 5 的缓存（最多 5 条）
     */
    private void fillFeedAds() {
        // 已达到本地上限则不再请求
        if (5 <= feedAds.size()) {
            return;
        }

        // A missing position or hasData 0 means the config has nothing to offer, so no requests
        // are made.
        AdConfigModel.AdPosInfo adPosInfo = AdConfigManager.getAdPosInfo(5);
        if (adPosInfo == null || adPosInfo.hasData == 0) {
            return;
        }
        // 请求数量为上限减去当前已缓存数量
        for (int i = 0; i < 5 - feedAds.size(); i++) {
            // Loads finish asynchronously, so feedAds.size() stays the same during this loop: with
            // 3 cached, 5 - 3 gives 2 requests.
            AdConfigModel.AdPosItem adPosItem = AdConfigManager.getAvailableAdPosItemAndSupplement(5);
            loadAd(5, adPosItem, feedAds);
        }
    }

    /**
     * 补充广告位 10 的缓存（最多 2 条）
     */
    private void fillDetailAds() {
        if (2 <= detailAds.size()) {
            return;
        }

        AdConfigModel.AdPosInfo adPosInfo = AdConfigManager.getAdPosInfo(10);
        if (adPosInfo == null || adPosInfo.hasData == 0) {
            return;
        }

        // 请求数量为上限减去当前已缓存数量
        for (int i = 0; i < 2 - detailAds.size(); i++) {
            // Same arithmetic as the feed queue: with none cached, 2 positions are requested; with
            // 1, one.
            AdConfigModel.AdPosItem adPosItem = AdConfigManager.getAvailableAdPosItemAndSupplement(10);
            loadAd(10, adPosItem, detailAds);
        }
    }

    /**
     * 补充两个广告位的缓存
     */
    public void fillAds() {
        // Exceptions from either refill are printed and swallowed; if the feed refill throws, the
        // detail refill is skipped for this call.
        try {
            fillFeedAds();
            fillDetailAds();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否有可用的广告：先补充缓存，再判断对应队列是否非空。
     * @param isDetailPage true=广告位 10 的队列，false=广告位 5 的队列
     */
    public boolean hasAds(boolean isDetailPage) {
        // The refill is only started here; the answer reflects ads already queued, since new ones
        // arrive later.
        fillAds();
        if (isDetailPage) {
            return !(detailAds == null || detailAds.isEmpty());
        } else {
            return !(feedAds == null || feedAds.isEmpty());
        }
    }

    /**
     * 加载广告：根据桩广告 / adApiType 分发到对应加载逻辑，结果放入 list。
     */
    private void loadAd(final int adPos, AdConfigModel.AdPosItem adPosItem, final List<BaseNativeAd> list) {
        if (adPosItem == null) {
            // A null position, such as getAvailableAdPosItemAndSupplement returning none, loads
            // nothing.
            return;
        }
        // 过期不再拉取
        if (adPosItem.expireLocal > 0 && System.currentTimeMillis() > adPosItem.expireLocal) {
            // expireLocal 0 or below means no expiry; otherwise a past time in milliseconds skips
            // the load, e.g. expireLocal 1000 with the clock at 1500.
            return;
        }
        if (adPosItem.isStub == 1) {
            // 桩广告：先请求真实广告位信息再加载
            new AdStubInfoRequest(adPosItem.appId, adPosItem.adCodeId,
                    adPos, adPosItem.advertiserId, new RequestCallback() {
                        @Override
                        public void success(Object o) {
                            // Any other result type is ignored, as is a failed request, so a stub
                            // can end with nothing cached.
                            if (o instanceof AdConfigModel) {
                                AdConfigModel adConfigModel = (AdConfigModel) o;
                                for (AdConfigModel.AdPosInfo infoItem : adConfigModel.adInfoList) {
                                    // Each info entry for this adPos with data contributes its
                                    // first item, so several matching entries start several loads.
                                    if (infoItem == null || infoItem.adPos != adPos
                                            || infoItem.hasData != 1 || infoItem.adList.isEmpty()) {
                                        continue;
                                    }
                                    // 用返回的广告位替换桩广告
                                    AdConfigModel.AdPosItem item = infoItem.adList.remove(0);
                                    // The replacement runs through loadAd again, so its expiry is
                                    // checked and a returned stub triggers another request.
                                    loadAd(adPos, item, list);
                                }
                            }
                        }

                        @Override
                        public void fail(String msg) {

                        }
                    });
        } else {
            // adApiType 2 builds the ad from the API result already in the config; it is cached
            // only after its image loads.
            if (adPosItem.adApiType == 2 && adPosItem.adApiResult != null) {
                final AdConfigModel.AdApiResult adApiResult = adPosItem.adApiResult;
                final AppNativeAd appNativeAd = new AppNativeAd(adPosItem.adApiResult);
                appNativeAd.mTitle = adApiResult.title;
                appNativeAd.mDesc = adApiResult.desc;
                // A missing description is replaced by the title, which lets title-only ads pass
                // the non-empty mDesc check in ApiAdImageTarget.
                if (TextUtils.isEmpty(appNativeAd.mDesc) && !TextUtils.isEmpty(adPosItem.adApiResult.title)) {
                    appNativeAd.mDesc = appNativeAd.mTitle;
                }

                appNativeAd.mLinkUrl = adPosItem.adApiResult.link;

                // 获取 api 广告的bitmap
                if (!TextUtils.isEmpty(adPosItem.adApiResult.src)
                        && !TextUtils.isEmpty(adPosItem.adApiResult.src.trim())) {
                    // A blank or whitespace-only src starts no load, so that ad is never cached.
                    mainHandler.post(new ApiAdImageTask(this, adPosItem, appNativeAd, list));
                }
            } else if (adPosItem.adApiType == 4) {
                // YK 原生广告
                if (!TextUtils.isEmpty(adPosItem.adCodeId)) {
                    AdConfigManager.requestYKAD(new YkAdCallback(this, adPosItem, list), adPosItem.adCodeId);
                }
            } else if (adPosItem.adApiType == 1) {
                // adApiType 1 goes to AdManager.loadSplashAd, which never adds to list, so these
                // ads do not fill the cache; any other adApiType loads nothing.
                AdManager.getInstance().loadSplashAd(CommonManager.appContext, adPosItem, new DismissCallback() {
                    @Override
                    public void onDismiss() {
                    }
                });
            }
        }
    }

    /** 取出一条未过期的缓存广告（过期的丢弃），并补充缓存；没有则返回 null */
    public BaseNativeAd pollAd(boolean isDetailPage) {
        // isDetailPage=true reads the queue for position 10; false reads the one for position 5.
        BaseNativeAd baseNativeAd;
        if (isDetailPage) {
            while (!detailAds.isEmpty()) {
                baseNativeAd = detailAds.remove(0);
                // A null entry ends the search, and the method falls through to refill and return
                // null, leaving later entries queued.
                if (baseNativeAd == null) {
                    break;
                }
                // expireLocal 0 means the ad never expires; an expired ad has already been removed
                // by the loop and is simply dropped.
                if (baseNativeAd.adPosItem.expireLocal == 0
                        || System.currentTimeMillis() < baseNativeAd.adPosItem.expireLocal) {
                    // Refilling after removal requests a replacement for the slot just freed.
                    fillAds();
                    return baseNativeAd;
                }
            }
        } else {
            while (!feedAds.isEmpty()) {
                baseNativeAd = feedAds.remove(0);
                if (baseNativeAd == null) {
                    break;
                }
                if (baseNativeAd.adPosItem.expireLocal == 0
                        || System.currentTimeMillis() < baseNativeAd.adPosItem.expireLocal) {
                    fillAds();
                    return baseNativeAd;
                }
            }
        }
        fillAds();
        return null;
    }

}
