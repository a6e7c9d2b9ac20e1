/*
 * Holds a request's device identifiers and serializes them to JSON. toJson writes imei under the
 * short key "i" plus anid, mac and idfa; anadid has accessors but is not written. AdRequest fills
 * imei, anid and mac and hashes imei with mac into the request uid.
 */
package com.evrovan.feedads.data.entity.request;

import com.evrovan.feedads.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {
    /**
     * 安卓设备ID加密（md5）
     */
    private String anadid;
    /**
     * 设备ID Android_id
     */
    private String anid;
    /**
     * Android IMEI
     */
    private String imei;
    /**
     * IOS 广告 ID
     */
    private String idfa;
    /**
     * 设备物理标识
     */
    private String mac;

    public String getAnadid() {
        return anadid;
    }

    public String getAnid() {
        return anid;
    }

    public String getImei() {
        return imei;
    }

    public String getIdfa() {
        return idfa;
    }

    public String getMac() {
        return mac;
    }

    public void setAnadid(String anadid) {
        this.anadid = anadid;
    }

    public void setAnid(String anid) {
        this.anid = anid;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setIdfa(String idfa) {
        this.idfa = idfa;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // org.json's put drops a key whose value is null, so an unknown identifier is omitted
            // rather than sent.
            jsonObject.put("i", imei);
            //an 表示安卓
            jsonObject.put("anid", anid);
            jsonObject.put("mac", mac);
            jsonObject.put("idfa",idfa);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        return jsonObject;
    }
}
