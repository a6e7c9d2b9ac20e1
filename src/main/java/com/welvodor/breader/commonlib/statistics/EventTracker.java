/*
 * Thin guards over UMeng MobclickAgent. Each overload drops the event when the context is null or
 * the id is null or empty. The single-attribute form wraps its pair in a map and reuses the map
 * form.
 */
package com.welvodor.breader.commonlib.statistics;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Custom analytics events, sent through UMeng. A null context or an empty event id sends nothing.
 */
public class EventTracker {

    public static void onEvent(Context context, String eventId) {
        if (context == null || eventId == null || eventId.isEmpty()) {
            return;
        }
        MobclickAgent.onEvent(context, eventId);
    }

    /** One attribute, e.g. onEvent(ctx, "SOPHIX_CODE", "code", "12"). */
    public static void onEvent(Context context, String eventId, String key, String value) {
        // The map is built even when the event will be dropped, because the checks happen in the
        // map overload.
        Map<String, String> map = new HashMap<>();
        map.put(key, value);
        onEvent(context, eventId, map);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        if (context == null || eventId == null || eventId.isEmpty()) {
            return;
        }
        MobclickAgent.onEvent(context, eventId, map);
    }
}
