/*
 * Builds the body of one ad request. The constructor fills device and environment data from
 * AppContextHolder and NetworkUtils and sets a fresh pvid, version "3.0", DSP source "common" and
 * HTTPS off. Callers then set the placement IDs and templates, either directly or by choosing one
 * Muti group through setMutis and index. toJson assembles the result, nesting the JSON from
 * DeviceInfo, EnvInfo and TplInfo. Setting pid or mid also writes the value into static
 * AppContextHolder fields, so the request configured last decides those shared values.
 */
package com.evrovan.feedads.data.entity.request;

import android.content.Context;

import com.evrovan.feedads.data.AppContextHolder;
import com.evrovan.feedads.util.Logger;
import com.evrovan.feedads.util.NetworkUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdRequest {
    /**
     * 版本号
     */
    private String version;
    /**
     * 请求标识
     */
    private String pvid;
    /**
     * 广告ID
     */
    private String pid;
    private String mid;
    /**
     * 用户标识加密
     */
    private String uid;
    /**
     * 设备信息
     */
    private DeviceInfo didinfo;
    /**
     * 环境信息
     */
    private EnvInfo envinfo;
    /**
     * 模板信息
     */
    private List<TplInfo> templates;
    /**
     * dsp来源
     */
    private String dspsrc;
    private String ext_file;
    ArrayList<Muti> mutis;

    private boolean useHttps;

    /**
     * 构造函数里面设置了默认的版本号及初始化了didInfo
     */
    public AdRequest(Context context) {
        // The list must exist before any addTemplates call; index later swaps in the chosen Muti's
        // own list, so further addTemplates calls append to that Muti's list.
        templates = new ArrayList<>();
        // didinfo must be created before setDidinfo, which writes into it and derives uid from it;
        // envinfo below follows the same order.
        didinfo = new DeviceInfo();
        setDidinfo(context);
        envinfo = new EnvInfo();
        setEnvinfo(context);
        setVersion("3.0");
        setPvid(buildPvid());
        setDspsrc("common");
        setUseHttps(false);
    }

    public static String buildPvid() {
        // r falls in 0..99; with time 1000 and r 42 the string is "1000-42", which
        // NetworkUtils.digest then hashes, so two requests in the same millisecond differ only if
        // r differs.
        int r = (int) (Math.random() * 100);
        long time = Calendar.getInstance().getTimeInMillis();
        String str = String.format("%d-%d", time, r);
        return NetworkUtils.digest(str);
    }

    private void setDidinfo(Context context) {
        didinfo.setImei(AppContextHolder.imei);
        didinfo.setAnid(AppContextHolder.anid);
        didinfo.setMac(AppContextHolder.mac);

        // Java string concatenation turns a null imei or mac into "null", so a uid is still
        // produced when either identifier is missing.
        setUid(NetworkUtils.digest(didinfo.getImei() + didinfo.getMac()));
    }

    protected DeviceInfo getDidinfo() {
        return didinfo;
    }

    public String getDspsrc() {
        return dspsrc;
    }

    protected EnvInfo getEnvinfo() {
        return envinfo;
    }

    public String getExt_file() {
        return ext_file;
    }

    public void setExt_file(String ext_file) {
        this.ext_file = ext_file;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
        // The value is also published to the static AppContextHolder.mid, which is shared beyond
        // this request.
        AppContextHolder.mid = mid;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
        AppContextHolder.pid = pid;
    }

    public String getPvid() {
        return pvid;
    }

    public List<TplInfo> getTemplates() {
        return templates;
    }

    protected String getUid() {
        return uid;
    }

    protected void setUid(String uid) {
        this.uid = uid;
    }

    public String getVersion() {
        return version;
    }

    public void setDspsrc(String dspsrc) {
        this.dspsrc = dspsrc;
    }

    protected void setEnvinfo(Context context) {
        envinfo.setAppname(AppContextHolder.appName);
        envinfo.setAppver(AppContextHolder.appVersion);
        envinfo.setOs(OSType.ANDROID);
        envinfo.setOsv(AppContextHolder.osVersion);
        envinfo.setIp(NetworkUtils.getIp(context));
        envinfo.setNetwork(NetworkUtils.getNetworkType(context));
        envinfo.setChannel("");
        envinfo.setUa(NetworkUtils.getUserAgent(context));
        envinfo.setLoc(NetworkUtils.getLocation(context));
        // The one array instance is set for rtitle, rcat and rtag, so EnvInfo.toJson emits
        // ["null"] for each unless they are replaced.
        String[] placeholder = new String[]{"null"};
        envinfo.setRtitle(placeholder);
        envinfo.setRcat(placeholder);
        envinfo.setRtag(placeholder);
    }

    public void setPvid(String pvid) {
        this.pvid = pvid;
    }

    protected void setVersion(String version) {
        this.version = version;
    }

    public void addTemplates(int tplId, int imgW, int imgH) {
        templates.add(new TplInfo(tplId, imgW, imgH));
    }

    public void addTemplates(TplInfo tplInfo) {
        templates.add(tplInfo);
    }

    /**
     * 将对象序列化为json数据
     *
     * @return org.json.JSONObject
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("version", getVersion());
            jsonObject.put("pvid", getPvid());
            jsonObject.put("pid", getPid());
            // org.json's put removes the key when the value is null, so an unset pid, mid or
            // ext_file is left out of the JSON.
            jsonObject.put("mid", getMid());
            jsonObject.put("uid", getUid());
            jsonObject.put("didinfo", didinfo.toJson());
            jsonObject.put("envinfo", envinfo.toJson());
            // The ext_file value is sent under the key ext_field.
            jsonObject.put("ext_field", getExt_file());
            JSONArray templates = new JSONArray();
            for (int i = 0; i < this.templates.size(); i++) {
                templates.put(this.templates.get(i).toJson());
            }
            jsonObject.put("templates", templates);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        return jsonObject;
    }

    public boolean isUseHttps() {
        return useHttps;
    }

    public void setUseHttps(boolean useHttps) {
        this.useHttps = useHttps;
    }


    /**
     * 设置多组广告请求参数，并选中第一组
     */
    public void setMutis(ArrayList<Muti> mutis) {
        // A null or empty list makes index(0) throw at once, so setMutis never leaves a list in
        // place without a selected group.
        this.mutis = mutis;
        index(0);
    }

    /**
     * 通过设置此方法请求不同的id
     */
    public void index(int index) {
        // setMutis must run first. Valid indexes are 0..size-1: with 3 groups, indexes 0, 1 and 2
        // pass and 3 throws IllegalArgumentException.
        if (mutis == null) {
            throw new IllegalStateException("mutis is null");
        }
        if (index >= mutis.size()) {
            throw new IllegalArgumentException("index out of mutis size");
        }
        if (index < 0) {
            throw new IllegalArgumentException("index illegal");
        }
        // pid, mid and templates are switched together, so any templates added to the request
        // before this call are no longer used.
        setPid(mutis.get(index).pid);
        setMid(mutis.get(index).mid);
        templates = mutis.get(index).templates;
    }

    /**
     * 广告的位置，从 0 开始，0 表示第一个广告位。
     */
    public void setAdpos(int adPos) {
        // Relies on envinfo, which the constructor always creates.
        this.envinfo.setAd_pos(adPos);
    }

    /**
     * 自增索引，id 0 开始自增表示从用户搜索之后打开应用的第 N 次刷新，
     * 用户每次在结果页刷新，该参数则自增。
     */
    public void setSeqnum(int seqnum) {
        this.envinfo.setSeq_num(seqnum);
    }
}
