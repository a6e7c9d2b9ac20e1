/*
 * Builds and serves an in-memory cache of ad slot configuration fetched from the server, keyed by
 * ad position number. A full load through requestAdConfig fills sConfigModel. Callers then take
 * items one at a time with getAvailableAdPosItemAndSupplement, which removes the head item of a
 * slot, checks its ad type against the slot, and tops the slot up through a per-position request
 * whose results are appended to the cached list. All state is static and shared: sIsRequesting
 * blocks overlapping full loads, requestingPosition blocks overlapping top-ups per slot, and each
 * full load also rewrites the stored splash item.
 */
package com.welvodor.breader.commonlib.advertisement.config;

import android.text.TextUtils;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.GsonUtils;
import com.melrevia.common.util.PrefUtils;
import com.welvodor.breader.commonlib.adloader.event.InteractAdLoadedEvent;
import com.welvodor.breader.commonlib.adloader.task.AdRequestHelper;
import com.welvodor.breader.commonlib.adloader.task.InteractAdTask;
import com.welvodor.breader.commonlib.advertisement.model.InteractBean;
import com.welvodor.breader.commonlib.advertisement.model.InteractModel;
import com.welvodor.breader.commonlib.advertisement.model.YKAdModel;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 广告配置管理者
 */
public class AdConfigManager {

    public interface RequestAdConfigListener {
        // 成功回调
        void onSuccess(AdConfigModel configModel);
        // 失败回调
        void onFailed();
    }

    public interface onYKModelCallback {
        void onYKModel(YKAdModel model);
    }

    // 广告插页数据
    private static List<InteractBean> adInteractList = new ArrayList<InteractBean>();

    /**
     * Last configuration received from a full load. It is null until one arrives, and a null here
     * makes getAdPosInfo start a reload. Slot lists inside it are changed in place by item removal
     * and top-ups.
     */
    private static AdConfigModel sConfigModel;
    // 是否正在请求
    private static boolean sIsRequesting;
    // 全局广告是否可用
    private static boolean sAdAvailable;
    // 应用支持的广告商
    private static int sSupportAdvertisers;

    // 加载失败恢复配置次数
    private static int sRestoreTime = 0;

    // 首次bookView的补量操作，只做请求补量
    private static boolean sIsFirstBookViewSupplement;
    // 正在请求中的广告位，避免多次同方式位的请求
    private static Set<Integer> requestingPosition = new HashSet<>();

    public static List<InteractBean> getAdInteractList() {
        return adInteractList;
    }


    /**
     * Returns the cached slot info, or null when no configuration is loaded. In that case it also
     * starts a full reload, but only while fewer than five full requests have completed.
     * sRestoreTime counts successes and failures alike, so later misses return null without any
     * network call.
     */
    public static AdConfigModel.AdPosInfo getAdPosInfo(int adPos) {
        if (sConfigModel == null) {
            // 加载配置失败后重新启动
            if (sRestoreTime < 5) {
                requestAdConfig(null);
            }
            return null;
        }
        return sConfigModel.getAdPosInfo(adPos);
    }


    /**
     * Synchronized on the class, so concurrent calls to this method take distinct head items. The
     * head item is removed even when its type does not fit the slot, so a mismatch uses it up: for
     * slot 4, a head item of type 3 is dropped and null is returned. Slots whose hasData is not 1
     * yield null and get no top-up from here.
     */
    public synchronized static AdConfigModel.AdPosItem getAvailableAdPosItemAndSupplement(int adPosLocal) {

        AdConfigModel.AdPosInfo adPosInfo = getAdPosInfo(adPosLocal);

        if (adPosInfo == null || adPosInfo.hasData != 1) {
            return null;
        }

        AdConfigModel.AdPosItem availableAdPosItem = null;

        if (!adPosInfo.adList.isEmpty()) {
            AdConfigModel.AdPosItem adPosItem = adPosInfo.adList.remove(0);
            if (adPosItem != null) {
                int adType = adPosItem.adType;
                // 按广告位校验广告类型
                switch (adPosLocal) {
                    // Slots 2, 3 and 6 through 9 accept types 2 and 3. Slots 4, 5 and 10 accept
                    // only type 2, slot 1 only type 1, and slots 11 and 12 only type 4. Any other
                    // slot accepts any type.
                    case 2:
                    case 3:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                        if (adType == 2 ||
                                adType == 3) {
                            availableAdPosItem = adPosItem;
                        }
                        break;
                    case 4:
                    case 5:
                    case 10:
                        if (adType == 2) {
                            availableAdPosItem = adPosItem;
                        }
                        break;
                    case 1:
                        if (adType == 1) {
                            availableAdPosItem = adPosItem;
                        }
                        break;
                    case 11:
                    case 12:
                        if (adType == 4){
                            availableAdPosItem = adPosItem;
                        }
                        break;
                    default:
                        availableAdPosItem = adPosItem;
                        break;
                }
            }
        }

        if (availableAdPosItem != null) {
            // Stamps the requested slot number onto the returned item, so the item keeps it after
            // it has left the cached list.
            availableAdPosItem.adPosLocal = adPosLocal;
        }
        //需要在取出了广告之后，根据情况补量
        supplementAdPosItem(adPosLocal);
        // The top-up runs after the removal, so its size check sees the list without the item just
        // taken. It runs even when null is returned.
        return availableAdPosItem;
    }

    public static AdConfigModel.RewardVideoConfig getRewardVideoConfig() {
        if (sConfigModel != null) {
            return sConfigModel.rewardVideoConfig;
        }
        return null;
    }

    // 读取开屏广告信息
    public static AdConfigModel.AdPosItem getSplashAdInfo() {
        // Reads the item saved by storeSplashAdInfo. The empty string written when no splash item
        // was available yields null.
        String adInfoJson = PrefUtils.getString("KEY_AD_INFO_SPLASH");
        if (!TextUtils.isEmpty(adInfoJson)) {
            return GsonUtils.fromJson(adInfoJson, AdConfigModel.AdPosItem.class);
        }
        return null;
    }

    public static int getSupportAdvertisers() {
        return sSupportAdvertisers;
    }


    /**
     * 全局广告判断
     */
    public static boolean isGlobalAdAvailable() {
        return sAdAvailable;
    }

    /**
     * 判断是否支持此广告商
     */
    public static boolean isSupportAdvertiser(int adService) {
        //按位运算
        return (adService & sSupportAdvertisers) != 0;
    }

    /**
     * 请求广告信息
     */
    public static void requestAdConfig(final RequestAdConfigListener listener) {
        // Full load with no slot filter (adPos 0) and no page size, so AdConfigRequest omits
        // pageSize. It gets one automatic retry and stores the splash item.
        requestAdConfig(listener, 0, false, true);
    }

    public static void setGlobalAdAvailable(boolean available) {
        sAdAvailable = available;
    }

    /**
     * Bit mask tested by isSupportAdvertiser. With a mask of 5 (binary 101), service 4 gives 4 & 5
     * = 4 and is supported, while service 2 gives 0 and is not.
     */
    public static void setSupportAdvertisers(int supportAdvertisers) {
        sSupportAdvertisers = supportAdvertisers;
    }




    //根据情况先补量
    private static void supplementAdPosItem(final int position){
        AdConfigModel.AdPosInfo posInfo = null;
        posInfo = getAdPosInfo(position);
        // Unlike getAvailableAdPosItemAndSupplement, only hasData equal to 0 stops here; any other
        // value still tops up. Calling getAdPosInfo can itself start a full reload when nothing is
        // cached.
        if (posInfo == null || posInfo.hasData == 0){
            return;
        }

        // 所有位置的补量逻辑
        switch (position) {
            // Each case pairs a size threshold with a page size. Slot 1 asks for 1 only when
            // empty, slot 10 asks for 2 when at most 2 remain, and slot 4 asks for 10 when at most
            // 10 remain. Slot 5 and unlisted slots ask for 5 when at most 2 remain. For example,
            // slot 5 with 3 items left does nothing; after the next take, 2 remain and a request
            // for 5 starts.
            case 1:
                if (posInfo.adList.size() == 0){
                    requestAndSupplementAdConfig(position, 1);
                }
                break;
            case 10:
                if (posInfo.adList.size() <= 2) {
                    requestAndSupplementAdConfig(position, 2);
                }
                break;
            case 4:
                if (posInfo.adList.size() <= 10) {
                    requestAndSupplementAdConfig(position, 10);
                }
                break;
            case 5:
                if (posInfo.adList.size() <= 2) {
                    requestAndSupplementAdConfig(position, 5);
                }
                break;
            case 6:
                // 此广告位不补量
                break;
            default:
                if (posInfo.adList.size() <= 2) {
                    requestAndSupplementAdConfig(position, 5);
                }
        }
    }




    // 从服务器获取数据。
    private static void requestAdConfig(final RequestAdConfigListener listener, final int adPos, final boolean hasRetry, final boolean store) {
        // Only one full load runs at a time. A call made during a load is dropped, and its
        // listener is never called.
        if (sIsRequesting) {
            return;
        }
        sIsRequesting = true;
        new AdConfigRequest(getSupportAdvertisers(), adPos, 0, false, new RequestCallback() {
            @Override
            public void success(Object data) {
                // Replaces the whole cache, discarding any partly used or topped-up slot lists. A
                // null result clears it, so the next getAdPosInfo attempts another reload.
                sConfigModel = (AdConfigModel) data;
                // 删除全局广告不可用的广告位配置
                if (!isGlobalAdAvailable() && sConfigModel != null) {
                    Iterator<AdConfigModel.AdPosInfo> iterator = sConfigModel.adInfoList.iterator();
                    while (iterator.hasNext()) {
                        AdConfigModel.AdPosInfo posInfo = iterator.next();
                        if (posInfo != null) {
                            // When ads are globally off, only slots 11, 12 and 1 survive. Null
                            // entries also fall through to removal.
                            if (posInfo.adPos == 11
                                    || posInfo.adPos == 12
                                    || posInfo.adPos == 1) {
                                continue;
                            }
                        }
                        iterator.remove();
                    }
                }
                // The listener hears success only when a model arrived; a null model calls neither
                // onSuccess nor onFailed.
                if (listener != null && sConfigModel != null) {
                    listener.onSuccess(sConfigModel);
                }
                // 存储开屏广告信息
                if (store) {
                    // Runs after the filtering, which always keeps slot 1, and takes slot 1's head
                    // item from the fresh cache.
                    storeSplashAdInfo();
                }
                sIsRequesting = false;
                ++sRestoreTime;
            }

            @Override
            public void fail(String errMsg) {
                // Cleared before the retry below, otherwise the retry would be dropped by the
                // sIsRequesting check. The first failure retries with hasRetry true, and a second
                // failure reaches onFailed.
                sIsRequesting = false;
                ++sRestoreTime;
                // 请求失败重试一次
                if (hasRetry) {
                    if (listener != null) {
                        listener.onFailed();
                    }
                } else {
                    requestAdConfig(listener, adPos, true, store);
                }
            }
        });
    }

    //补量
    private static void requestAndSupplementAdConfig(final int position, int adPageSize) {
        // A slot already being topped up is skipped. Every callback path removes the position
        // again, so later top-ups can run.
        if (requestingPosition.contains(position)) {
            return;
        }
        requestingPosition.add(position);
        // isFirst is sent true only for slot 5 while sIsFirstBookViewSupplement is set, and the
        // flag is cleared so that happens once.
        boolean isFirst = false;
        //首次bookView的补量操作，只做请求补量
        if (position == 5 && sIsFirstBookViewSupplement) {
            sIsFirstBookViewSupplement = false;
            isFirst = true;
        }
        new AdConfigRequest(getSupportAdvertisers(), position, adPageSize, isFirst, new RequestCallback() {
            @Override
            public void success(Object data) {
                AdConfigModel configModel = (AdConfigModel) data;
                if (configModel == null) {
                    requestingPosition.remove(position);
                    return;
                }
                // Only the first entry whose adPos matches is merged; entries for other slots in
                // the response are ignored.
                for (AdConfigModel.AdPosInfo posInfo : configModel.adInfoList) {
                    if (posInfo == null) {
                        continue;
                    }
                    if (posInfo.adPos == position) {
                        // Looked up at response time, so if the cache was replaced while this
                        // request was out, the items go into the current slot list. With no cache,
                        // they are dropped.
                        AdConfigModel.AdPosInfo originPosInfo = getAdPosInfo(position);
                        if (originPosInfo != null) {
                            // Appends behind the remaining items, so older items are taken first.
                            originPosInfo.adList.addAll(posInfo.adList);
                        }
                        break;
                    }
                }
                requestingPosition.remove(position);
            }

            @Override
            public void fail(String errMsg) {
                requestingPosition.remove(position);
            }
        });
    }

    // 存储开屏广告信息
    private static void storeSplashAdInfo() {
         // Taking slot 1's item also removes it from the cache, and it may start a slot 1 top-up
         // once the list is empty.
         AdConfigModel.AdPosItem adInfo = getAvailableAdPosItemAndSupplement(1);
        if (adInfo != null) {
            PrefUtils.putString("KEY_AD_INFO_SPLASH", GsonUtils.toJson(adInfo));
        } else {
            PrefUtils.putString("KEY_AD_INFO_SPLASH", "");
        }
    }

    /**
     * Appends each received interstitial list to adInteractList without removing duplicates or
     * earlier entries. Failures are ignored.
     */
    public static void requestInteractAdConfig(final boolean isExposured) {
        new InteractAdTask(new RequestCallback() {
            @Override
            public void success(Object o) {
                InteractModel model = (InteractModel) o;
                List<InteractBean> interactModelList = model.adInfoList;
                if (interactModelList != null && interactModelList.size() > 0) {
                    adInteractList.addAll(interactModelList);
                }
                if (isExposured) {
                    // The loaded event is posted whenever isExposured is set, even if the list
                    // received was empty.
                    EventBus.getDefault().post(new InteractAdLoadedEvent());
                }
            }

            @Override
            public void fail(String errMsg) {

            }
        });

    }


    /**
     * 获取YK广告
     */
    public static void requestYKAD(final onYKModelCallback callback, String adCodeId) {
        // Parses the raw response text with Gson into a model and hands it straight to the
        // callback. There is no failure path.
        new AdRequestHelper(new AdRequestHelper.ResultListener() {
            @Override
            public void onYKResult(String data) {
                YKAdModel model = GsonUtils.fromJson(data, YKAdModel.class);
                callback.onYKModel(model);
            }
        }, "http://ssp.qknode.com/ssp/recom", adCodeId);

    }

}
