/*
 * Maps each platform ID that AdConfigManager supports at class-load time to the adapter class name
 * that AdManager.createProvider instantiates by reflection.
 */
package com.welvodor.breader.commonlib.adloader;

import android.util.SparseArray;

import com.welvodor.breader.commonlib.advertisement.config.AdConfigManager;

/**
 * 广告SDK注册表：advertiserId -> 适配器类名的映射，只登记当前支持的广告平台。
 */
public class AdSdkRegistry {

    /**
     * Filled once in the static block; an ID unsupported at that moment stays absent even if
     * support changes later.
     */
    public static SparseArray<String> adapterClassNames = new SparseArray<>();

    static {
        if (AdConfigManager.isSupportAdvertiser(1)) {
            adapterClassNames.put(1, "com.welvodor.breader.baiduad.BKAdImpl");
        }
        // IDs 1 and 2 map to the same class name, so both get separate instances of one adapter.
        if (AdConfigManager.isSupportAdvertiser(2)) {
            adapterClassNames.put(2, "com.welvodor.breader.baiduad.BKAdImpl");
        }
        if (AdConfigManager.isSupportAdvertiser(4)) {
            adapterClassNames.put(4, "com.welvodor.breader.csjad.BKAdImpl");
        }
        if (AdConfigManager.isSupportAdvertiser(8)) {
            adapterClassNames.put(8, "com.welvodor.breader.gdtad.BKAdImpl");
        }
        if (AdConfigManager.isSupportAdvertiser(128)) {
            adapterClassNames.put(128, "com.welvodor.breader.sogouad.BKAdImpl");
        }
    }
}
