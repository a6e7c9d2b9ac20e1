/*
 * Builds and sends the form POST that fetches ad slot configuration, and turns the response into
 * an AdConfigModel for the caller's RequestCallback. The public constructor assembles parameters,
 * including an encoded device description from geneAdApiJson and any pending position report, and
 * starts the request at once. Responses pass through onHandleCode, then onParserData, which stamps
 * local expiry times, then the success or failure hooks, which forward to the listener. The
 * protected constructor starts nothing, letting a subclass send its own request while reusing this
 * parsing and forwarding.
 */
package com.welvodor.breader.commonlib.advertisement.config;

import android.text.TextUtils;
import android.webkit.WebSettings;

import com.melrevia.common.CommonManager;
import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.AppUtils;
import com.melrevia.common.util.Codec;
import com.melrevia.common.util.GsonUtils;
import com.welvodor.breader.commonlib.adloader.AdPosReportBuffer;
import com.welvodor.breader.commonlib.advertisement.model.ADPostBean;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 广告信息获取
 */
@NBSInstrumented
public class AdConfigRequest extends CommonRequest {

    /**
     * Starts no request. Subclasses that build their own URL and parameters use it.
     */
    protected AdConfigRequest(RequestCallback listener) {
        super(null, listener);
    }

    public AdConfigRequest(int supportAdvertiser, int adPosLocal, int adPageSize, boolean isFirst, RequestCallback listener) {
        super(null, listener);
        String url = GlobalConfig.getApiHost() + "/api/ad/adInfoList";

        Map<String, String> params = new HashMap<String, String>();
        params.put("supportAdvertiser", String.valueOf(supportAdvertiser));
        params.put("adPos", String.valueOf(adPosLocal));
        // The device JSON is encoded with Codec and sent as adReq.
        params.put("adReq", new String(Codec.encode(geneAdApiJson().getBytes())));
        // A zero page size, as used by full loads, leaves pageSize out of the request.
        if (adPageSize > 0) {
            params.put("pageSize", String.valueOf(adPageSize));
        }

        params.put("isFirst", isFirst ? "1" : "0");

        // The report drained from the buffer is attached only when it is non-empty.
        String report = AdPosReportBuffer.getInstance().drainReportJson();

        if (!TextUtils.isEmpty(report)) {
            params.put("report", report);
        }
        // Posting from the constructor means that creating the object sends the request; no
        // further call is needed.
        onStartTaskPost(url, params, null);
    }




    // 设置广告失效时间
    private AdConfigModel convertExpireTime(final AdConfigModel model) {
        if (model != null) {
            Iterator<AdConfigModel.AdPosInfo> iter = model.adInfoList.iterator();
            while (iter.hasNext()) {
                AdConfigModel.AdPosInfo posInfo = iter.next();
                if (posInfo == null) {
                    continue;
                }
                int adPos = posInfo.adPos;
                // Only slots 5 and 10 get a local expiry; other slots keep their items as
                // received.
                if (adPos != 5 && adPos != 10) {
                    continue;
                }
                Iterator<AdConfigModel.AdPosItem> iterator = posInfo.adList.iterator();
                while (iterator.hasNext()) {
                    AdConfigModel.AdPosItem item = iterator.next();
                    if (item.expire > 0) {
                        // expire is in minutes: an expire of 30 gives now plus 1,800,000 ms. Items
                        // with an expire of 0 or less keep expireLocal as parsed.
                        item.expireLocal = System.currentTimeMillis() + item.expire * 60 * 1000;
                    }
                }
            }
        }
        return model;
    }

    // 获取鲸鸿后台格式密度
    private int getJHDensity() {
        // The density is truncated to an int, so 2.75 becomes 2.
        return (int) AppUtils.getDensity();
    }

    // 获取鲸鸿后台格式屏幕的高度
    private int getJHScreenHeight() {
        // Pixel height divided by the truncated density: 2340 px at density 2.75 gives 2340 / 2 =
        // 1170.
        return AppUtils.getScreenHeight() / getJHDensity(); //单位为dp
    }

    // 获取鲸鸿后台格式屏幕的宽度
    private int getJHScreenWidth() {
        return  AppUtils.getScreenWidth() / getJHDensity(); //单位为dp
    }

    /**
     * Collects device and app fields into ADPostBean and serializes it with Gson. It is protected
     * so that AdStubInfoRequest sends the same description. Raw screen sizes go in pixels
     * alongside the dp values.
     */
    protected String geneAdApiJson() {
        ADPostBean adPostBean = new ADPostBean();
        adPostBean.os = "1";
        adPostBean.osversion = AppUtils.getOsVersion();
        adPostBean.appversion = AppUtils.getVersionName();
        adPostBean.androidid = AppUtils.getAndroidId();
        adPostBean.imei = "";
        adPostBean.mac = "";

        adPostBean.appname = AppUtils.getAppName();
        adPostBean.apppackagename = AppUtils.getPackageName();
        adPostBean.imsi = AppUtils.getImsi();
        adPostBean.ua = WebSettings.getDefaultUserAgent(CommonManager.appContext);
        adPostBean.network = AppUtils.getNetworkType();

        adPostBean.time = String.valueOf(AppUtils.getCurrentMillis());
        adPostBean.screenheight = String.valueOf(AppUtils.getScreenHeight());
        adPostBean.screenwidth = String.valueOf(AppUtils.getScreenWidth());
        adPostBean.manufacturer = AppUtils.getManufacturer();
        adPostBean.brand = AppUtils.getManufacturer();
        adPostBean.model = AppUtils.getPhoneModel();
        adPostBean.language = AppUtils.getLanguage();
        adPostBean.wifissid = AppUtils.getWifiSsid();

        adPostBean.isGP = "0";//GP用户暂时为0表示不是GP用户
        adPostBean.lat = "0";//暂时无gps
        adPostBean.lon = "0";//暂时无gps
        adPostBean.orientation = "0";
        adPostBean.ip_type = "0";
        adPostBean.jh_screenwidth = String.valueOf(getJHScreenWidth());
        adPostBean.jh_screenheight = String.valueOf(getJHScreenHeight());
        adPostBean.jh_density = String.valueOf(getJHDensity());
        adPostBean.gps_timestamp = String.valueOf(AppUtils.getCurrentMillis());

        // ppi固定403
        adPostBean.density = String.valueOf(403);
        adPostBean.imsi_full = AppUtils.getImsiFull();

        return GsonUtils.toJson(adPostBean);
    }

    @Override
    public void onRequestCancel() {
    }

    @Override
    public boolean onHandleCode(int code, String message, Object data) {
        // A non-success code with a listener set reports failure and returns true. Without a
        // listener, or on success, it returns false.
        if (code != keyCodeSuccess) {
            if (listener != null) {
                listener.fail(message);
                return true;
            }
        }
        return false;
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        // Serializes the JSONObject back to text and parses it into AdConfigModel before the
        // expiry stamping.
        AdConfigModel model = GsonUtils.fromJson(!(data instanceof JSONObject) ? data.toString()
                : NBSJSONObjectInstrumentation.toString(data), AdConfigModel.class);
        return convertExpireTime(model);
    }

    @Override
    public boolean onRequestFailed(String message) {
        // Returns true whether or not a listener is set.
        if (listener != null) {
            listener.fail(message);
        }
        return true;
    }

    @Override
    public void onRequestSuccess(final Object data) {
        if (listener != null) {
            listener.success(data);
        }
    }

}
