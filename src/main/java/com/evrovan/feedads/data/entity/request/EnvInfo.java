/*
 * Describes the app, OS, network and page context of an ad request. AdRequest fills most fields,
 * and sdkv is taken from AdClient at construction. toJson reflects over every declared field, so
 * the JSON keys are exactly the field names and a field added to the class is serialized without
 * further changes.
 */
package com.evrovan.feedads.data.entity.request;

import com.evrovan.feedads.api.AdClient;
import com.evrovan.feedads.util.Logger;
import com.evrovan.feedads.util.NetworkUtils;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnvInfo {
    private String appname;
    private int os;
    private String osv;
    private String appver;
    private int sdkv;
    private String ip;
    private int network;
    private String channel;
    private String ua;
    private String loc;
    private int seq_num;
    private int ad_pos;
    private String title;
    private String[] rtitle;
    private String[] rcat;
    private String[] rtag;

    public EnvInfo() {
        // Seeds sdkv from the SDK's static version code, so every instance reports it without a
        // setter call.
        sdkv = AdClient.sdkVersionCode;
    }

    public int getAd_pos() {
        return ad_pos;
    }

    public String getAppname() {
        return appname;
    }

    public String getAppver() {
        return appver;
    }

    public String getChannel() {
        return channel;
    }

    public String getIp() {
        return ip;
    }

    public String getLoc() {
        return loc;
    }

    public int getNetwork() {
        return network;
    }

    public int getOs() {
        return os;
    }

    public String getOsv() {
        return osv;
    }

    public String[] getRcat() {
        return rcat;
    }

    public String[] getRtag() {
        return rtag;
    }

    public String[] getRtitle() {
        return rtitle;
    }

    public int getSdkv() {
        return sdkv;
    }

    public int getSeq_num() {
        return seq_num;
    }

    public String getTitle() {
        return title;
    }

    public String getUa() {
        return ua;
    }

    public void setAd_pos(int ad_pos) {
        this.ad_pos = ad_pos;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public void setAppver(String appver) {
        this.appver = appver;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setLoc(String loc) {
        this.loc = loc;
    }

    public void setNetwork(@NetworkType.Type int network) {
        this.network = network;
    }

    public void setOs(@OSType.Type int os) {
        this.os = os;
    }

    public void setOsv(String osv) {
        this.osv = osv;
    }

    public void setRcat(String[] rcat) {
        this.rcat = rcat;
    }

    public void setRtag(String[] rtag) {
        this.rtag = rtag;
    }

    public void setRtitle(String[] rtitle) {
        this.rtitle = rtitle;
    }

    public void setSdkv(int sdkv) {
        this.sdkv = sdkv;
    }

    public void setSeq_num(int seq_num) {
        this.seq_num = seq_num;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUa(String ua) {
        this.ua = ua;
    }

    /**
     * 通过反射把所有字段序列化为json，数组字段转为JSONArray
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // getClass gives the runtime class, so a subclass would serialize only its own
            // declared fields and not these.
            Class<?> clazz = getClass();
            // The JVM does not fix the order of getDeclaredFields, so the order of keys in the
            // output is not guaranteed.
            Field[] fields = clazz.getDeclaredFields();
            String fieldName = new String();
            for (int i = 0; i < fields.length; i++) {
                fieldName = fields[i].getName();
                // Array fields such as rtitle, rcat and rtag become JSONArrays; a null array
                // yields an empty JSONArray, since the loop guard stops at arr == null.
                if (fields[i].getType().isArray()) {
                    JSONArray jsonArray = new JSONArray();
                    // The cast to Object[] holds because every array field here is a String[].
                    Object[] arr = (Object[]) NetworkUtils.getFieldValue(fieldName, this);
                    for (int k = 0; arr != null && k < Array.getLength(arr); k++) {
                        jsonArray.put(Array.get(arr, k));
                    }
                    jsonObject.put(fieldName, jsonArray);
                } else {
                    // Scalar fields are read one by one; a failure on one field is logged and the
                    // loop continues, so the remaining fields are still written. A null string
                    // value drops its key, and an int is written as its number, 0 when never set.
                    try {
                        jsonObject.put(fieldName, NetworkUtils.getFieldValue(fieldName, this));
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }
                }
            }
        } catch (JSONException e) {
            Logger.logException(e);
        }
        return jsonObject;
    }
}
