/*
 * Holds the advertising configuration: reward-video settings, advertisers and per-position ad
 * queues, with lookup of a position's queue by its adPos number. The position map is built lazily
 * from adInfoList on the first get or set. Each AdPosInfo hands out its AdPosItems through
 * getFirstAdPosItem, either by dequeuing them or, in algorithm mode 1, by chaining them into a
 * fixed linked list. needSupplement uses each position's construction time to decide when its
 * queue should be refilled.
 */
package com.welvodor.breader.commonlib.advertisement.config;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdConfigModel {
    public RewardVideoConfig rewardVideoConfig;
    public List<Advertiser> advertiserList = new ArrayList<>();
    public List<AdPosInfo> adInfoList = new ArrayList<>();

    public Map<Integer, AdPosInfo> adInfoMap; //adPos = key

    //首次使用时由adInfoList建立索引
    private void ensureAdInfoMap() {
        // Once built, the map is not rebuilt, so entries added to adInfoList later are not found
        // here; if two entries share an adPos, the later one in the list wins.
        if (adInfoMap == null) {
            adInfoMap = new HashMap<>();
            for (AdPosInfo info : adInfoList) {
                adInfoMap.put(info.adPos, info);
            }
        }
    }

    @SuppressLint("UseSparseArrays")
    public AdPosInfo getAdPosInfo(int adPos) {
        ensureAdInfoMap();
        return adInfoMap.get(adPos);
    }

    /**
     * Only the map is updated; adInfoList keeps its old contents.
     */
    public void setAdPosInfo(int adPos, AdPosInfo adPosInfo) {
        ensureAdInfoMap();
        adInfoMap.put(adPos, adPosInfo);
    }

    public static class Trackingevents {
        public int trackingType;
        public List<String> url;
    }

    public static class DisplayReport {
        public int reportTime;
        public List<String> url;
    }

    public static class ClickReport {
        public List<String> url;
    }

    public static class Advertiser {
        public int advertiserId;
        public String appId;
    }

    public static class OpAdInfo {
        public String pic;
        public String title;
        public String description;
        public String scheme;
    }

    public static class RewardVideoConfig {
        public int isFirstChapter;//是否激励第一章
        public int chapterNumCounter;//距离上次激励后又连续看了多少章
        public int intervalChapterCount;//间隔多少章激励
        public int intervalCount;//可以请求激励条数
    }

    public static class AdAlgInfo {
        public int adAlgMode; //算法处理方式 0原广告策略
        public int adAlgIntervalTime; //算法广告轮询时间，单位 s
        public int adOffsetInterval;
        public int fullScreenAdInterval;
    }

    public static class AdPosInfo {
        public int adPos; //广告位
        public int hasData; //为1时使用adList内的数据进行广告拉取
        public AdAlgInfo adAlgInfo; //算法广告配置，可为空
        public List<AdPosItem> adList = new ArrayList<>();
        /**
         * Set when the object is constructed; needSupplement measures the refill interval from
         * this moment.
         */
        private long createTimeLocal = System.currentTimeMillis(); //本地广告创建时间

        //获取算法处理值
        public int getAdAlgMode() {
            return adAlgInfo != null ? adAlgInfo.adAlgMode : 0;
        }

        public boolean hasData() {
            return hasData == 1;
        }

        //判断是否需要补充广告队列
        public boolean needSupplement() {
            // Mode 0 always needs supplement, and any mode other than 0 or 1 never does. In mode
            // 1, adAlgInfo is non-null because getAdAlgMode returns 0 when it is null. Example:
            // interval 30 s and created at time T, so this turns true once the clock passes T +
            // 30000 ms.
            return (getAdAlgMode() == 1 && createTimeLocal + adAlgInfo.adAlgIntervalTime * 1000 < System.currentTimeMillis()) || getAdAlgMode() == 0;
        }

        /**
         * Mode 1 returns the head without removing it, so each call yields the same item. Other
         * modes remove and return the head, consuming the queue. An empty list yields null.
         */
        public AdPosItem getFirstAdPosItem() {
            AdPosItem adPosItem = null;
            if (!adList.isEmpty()) {
                //算法广告，相应位置广告始终不变
                if (getAdAlgMode() == 1) {
                    adPosItem = adList.get(0);
                    if (adPosItem != null) {
                        // Linking runs only while the head has no successor, so the chain is built
                        // once; a single-item list has no successor and is relinked on every call,
                        // which just resets its null tail.
                        if (adPosItem.nextNodeLocal == null) {
                            //队列同一链表化
                            link(adPos);
                        }
                    }
                } else {
                    adPosItem = adList.remove(0);
                }
            }

            if (adPosItem != null) {
                adPosItem.adPosLocal = adPos;
            }
            return adPosItem;
        }

        //队列同一链表化
        private void link(int adPos) {
            // Points each item at the one after it and stamps the successor with this position;
            // the head's adPosLocal is set by the caller. Example: items A, B, C give A→B→C→null.
            for (int i = 0; i < adList.size() - 1; i++) {
                AdPosItem adPosItem = adList.get(i);
                adPosItem.nextNodeLocal = adList.get(i + 1);
                adList.get(i).nextNodeLocal.adPosLocal = adPos;
            }

            //置链表尾空
            adList.get(adList.size() - 1).nextNodeLocal = null;
        }
    }

    public static class AdPosItem implements Cloneable {
        public int adApiType;
        public int advertiserId;
        public String adCodeId;     //代码位ID
        public String appId;        //appId
        public String verifyId;     //点位验证ID
        public int adType;
        public String adTemplate; //广告templateId
        public int adCount = 1;
        public int adInterval = 1;
        public AdApiResult adApiResult;//广告接口返回的数据
        public OpAdInfo opAdInfo;
        public String proportion;
        public Float adOffset;
        public int adOffsetByClient = 0;
        public int picCount;
        public int showType;
        public int expire; //过期时间（分钟）
        public long expireLocal; //本地的过期时间
        public AdPosItem nextNodeLocal; //插入队列时，本地指定的下一个广告 单链表实现
        public int adPosLocal;//本地指定的广告位置
        public int isStub;//是否存根
        public int isFullScreenAd;//是否全屏广告

        @Override
        public AdPosItem clone() {
            try {
                // Object.clone makes a shallow copy, so the clone shares adApiResult, opAdInfo and
                // nextNodeLocal with the original. If cloning throws, the trace is printed and
                // null is returned.
                AdPosItem adPosItem = (AdPosItem) super.clone();

                return adPosItem;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    public static class AdApiResult {
        public String title;
        public String logoUrl;
        public String desc; // 描述信息
        public String icon; // 广告icon图片地址
        public String src;
        public List<Trackingevents> trackingEvents; // 监测地址
        public List<DisplayReport> displayReport; //广告展示上报
        public List<ClickReport> clickReport; //广告点击上报
        public int showTime;
        public String action;
        public String packageName;
        public String dpUrl;
        public String link;
    }
}
