/*
 * Collects ad positions as they are added and hands them out once as JSON array text, emptying the
 * buffer on each drain. Callers add through addPosItem and later call drainReportJson to take the
 * whole accumulated batch.
 */
package com.welvodor.breader.commonlib.adloader;

import com.welvodor.breader.commonlib.advertisement.config.AdConfigModel;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广告位上报缓冲（单例）。
 * 收集待上报的广告位信息，取出时转换为 JSON 并清空。
 */
@NBSInstrumented
public class AdPosReportBuffer {

    private static AdPosReportBuffer instance;
    /**
     * A set, so adding the same position twice reports it once, by AdPosItem's equals and
     * hashCode.
     */
    private Set<AdConfigModel.AdPosItem> pendingPosItems = new HashSet<>();

    private AdPosReportBuffer() {
    }

    public static AdPosReportBuffer getInstance() {
        if (instance == null) {
            synchronized (AdPosReportBuffer.class) {
                if (instance == null) {
                    instance = new AdPosReportBuffer();
                }
            }
        }
        return instance;
    }

    /**
     * 添加一条待上报的广告位信息
     */
    public void addPosItem(AdConfigModel.AdPosItem item) {
        // Null items are dropped so the drain loop can read fields without checks.
        if (item == null) return;
        pendingPosItems.add(item);
    }

    /**
     * 将缓冲区中待上报的数据转换为 JSON 字符串，并清空缓冲区
     * @return JSON 字符串，若无数据则返回 null
     */
    public String drainReportJson() {
        String json = null;
        try {
            if (!pendingPosItems.isEmpty()) {
                JSONArray array = new JSONArray();
                for (AdConfigModel.AdPosItem posItem : pendingPosItems) {
                    JSONObject obj = new JSONObject();
                    // Each entry is an object with keys advertiserId, adCodeId and adPos, the last
                    // taken from adPosLocal.
                    obj.put("advertiserId", posItem.advertiserId);
                    obj.put("adCodeId", posItem.adCodeId);
                    obj.put("adPos", posItem.adPosLocal);
                    array.put(obj);
                }
                json = NBSJSONArrayInstrumentation.toString(array);
            }
        } catch (Exception e) {
            // A JSON error is only printed; the buffer is still cleared below, so that batch is
            // lost and null is returned.
            e.printStackTrace();
        }
        // 清空内存中已收集的数据，避免重复上报
        pendingPosItems.clear();
        return json;
    }
}
