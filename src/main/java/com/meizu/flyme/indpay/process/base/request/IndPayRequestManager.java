/*
 * Builds the signed HTTP requests for the payment order flow: checking a prepay order, submitting
 * payment, and querying order status. Each builder first primes the listener's security state and
 * then gathers device identifiers. It then assembles the parameters twice: once through
 * `ParamBuilder` to form the string handed to `Signer` with the device's client sign key, and once
 * into the request builder, followed by the sign type and sign. A method returns null instead of a
 * request when required device data is unavailable.
 */
package com.meizu.flyme.indpay.process.base.request;

import android.content.Context;
import android.os.Build;

import com.welvilio.agent.android.instrumentation.Instrumented;
import com.google.gson.reflect.TypeToken;
import com.meizu.flyme.indpay.process.base.request.data.ChargeOrderStatus;
import com.meizu.flyme.indpay.process.base.request.data.IndPayInfo;
import com.meizu.flyme.indpay.process.base.request.data.OrderInfo;
import com.meizu.flyme.indpay.process.base.request.entry.IPayRequest;
import com.meizu.flyme.indpay.process.base.request.entry.IRequestBuilderFactory;
import com.meizu.flyme.indpay.process.base.request.response.IndPayResponseListener;
import com.meizu.flyme.indpay.process.base.util.DeviceInfo;
import com.meizu.flyme.indpay.process.base.util.DeviceInfoHelper;
import com.meizu.flyme.indpay.process.base.util.MD5Util;
import com.meizu.flyme.indpay.process.base.util.PackageHelper;
import com.meizu.flyme.indpay.secure.Signer;
import com.meizu.flyme.indpay.sign.ParamBuilder;
import com.meizu.flyme.indpay.storage.ServerDeviceInfo;
import com.meizu.flyme.indpay.storage.StorageManager;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
@NBSInstrumented
public class IndPayRequestManager extends BaseRequestManager {

    protected static final String ORDER_HOST = "https://payment-api.example";

    protected static final String ORDER_CHECK = ORDER_HOST + "/api/trade/check_prepay_id";
    protected static final String ORDER_DO_PAY = ORDER_HOST + "/api/trade/do_pay";
    protected static final String ORDER_STATUS_CHECK = ORDER_HOST + "/api/trade/get";

    private static final String TAG = "IndPayRequestManager";

    /**
     * One shared generator supplies the random longs behind each request's `sign_nonce`.
     */
    private static final SecureRandom NONCE_RANDOM = new SecureRandom();

    public static final String PARAM_APP_PREFS_JSON = "app_prefs_json";
    public static final String PARAM_SUPPORT_WX_PLUGIN = "support_wx_plugin";

    public IndPayRequestManager(Context context, IRequestBuilderFactory factory) {
        super(context, factory);
    }

    public IPayRequest checkOrder(String prepayIdData, ServerDeviceInfo serverDeviceInfo, String deviceTicket, String[] installModuleNames, IndPayResponseListener<OrderInfo> listener) {
        // `initSecure` runs before the device-data check, so the listener is primed even when this
        // method returns null.
        listener.initSecure(mContext);
        DeviceInfoHelper.DeviceInfoData deviceInfoData = DeviceInfoHelper.getDeviceInfoData(mContext);
        // Only the local device data is null-checked here. `serverDeviceInfo` comes from the
        // caller and must be non-null, since its did and sign key are read below.
        if (deviceInfoData == null) {
            return null;
        }

        String signNonce = getSignNonce();
        String sysReserved = getSdkSysReserved(installModuleNames);

        //依据参数签名
        String signStr = ParamBuilder.getInstance()
                .param("version", "2.0")
                .param("prepay_id_data", prepayIdData)
                .param("device_ticket", deviceTicket)
                .param("device_id", serverDeviceInfo.getDid())
                .param("imei", deviceInfoData.imei)
                .param("sn", deviceInfoData.sn)
                .param("mac", deviceInfoData.mac)
                .param("sys_reserved", sysReserved)
                .param("sign_nonce", signNonce)
                .build();

        // The nonce and sys_reserved values are computed once and reused in both the signed string
        // and the parameters, so both see identical values.
        String sign = Signer.sign(mContext, signStr, serverDeviceInfo.getClientSignKey());

        return getRequestBuilder().setUrl(ORDER_CHECK)
                .setTypeToken(new TypeToken<OrderInfo>() {
                })
                .setListener(listener)
                .addParam("version", "2.0")
                .addParam("prepay_id_data", prepayIdData)
                .addParam("device_ticket", deviceTicket)
                .addParam("device_id", serverDeviceInfo.getDid())
                .addParam("imei", deviceInfoData.imei)
                .addParam("sn", deviceInfoData.sn)
                .addParam("mac", deviceInfoData.mac)
                .addParam("sys_reserved", sysReserved)
                .addParam("sign_nonce", signNonce)
                .addParam("sign_type", "md5")
                .addParam("sign", sign)
                .build();
    }

    public IPayRequest pay(String tradeNO, String payChannel, String deviceTicket, IndPayResponseListener<IndPayInfo> listener) {
        listener.initSecure(mContext);
        DeviceInfoHelper.DeviceInfoData deviceInfoData = DeviceInfoHelper.getDeviceInfoData(mContext);
        // Unlike `checkOrder`, this method loads the server device info from storage, and returns
        // null if either that or the local device data is missing.
        ServerDeviceInfo serverDeviceInfo = StorageManager.getServerDeviceInfo(mContext);
        if (serverDeviceInfo == null || deviceInfoData == null) {
            return null;
        }

        String signNonce = getSignNonce();

        String signStr = ParamBuilder.getInstance()
                .param("version", "1.0")
                .param("trade_no", tradeNO)
                .param("pay_channel", payChannel)
                .param("device_ticket", deviceTicket)
                .param("device_id", serverDeviceInfo.getDid())
                .param("imei", deviceInfoData.imei)
                .param("sn", deviceInfoData.sn)
                .param("mac", deviceInfoData.mac)
                .param("sign_nonce", signNonce)
                .build();

        String sign = Signer.sign(mContext, signStr, serverDeviceInfo.getClientSignKey());

        return getRequestBuilder().setUrl(ORDER_DO_PAY)
                .setTypeToken(new TypeToken<IndPayInfo>() {
                })
                .setListener(listener)
                .setHeader("flyme_version", Build.DISPLAY)
                .setHeader("app_version", PackageHelper.getMyVersion(mContext))
                .setHeader("app_pkg", mContext.getPackageName())
                .setHeader("device_model", Build.MODEL)
                .setHeader("imsi", DeviceInfo.getPhoneIMSI(mContext))
                .addParam("version", "1.0")
                .addParam("trade_no", tradeNO)
                .addParam("pay_channel", payChannel)
                .addParam("device_ticket", deviceTicket)
                .addParam("device_id", serverDeviceInfo.getDid())
                .addParam("imei", deviceInfoData.imei)
                .addParam("sn", deviceInfoData.sn)
                .addParam("mac", deviceInfoData.mac)
                .addParam("sign_nonce", signNonce)
                .addParam("sign_type", "md5")
                .addParam("sign", sign)
                .build();
    }

    public IPayRequest checkOrderStatus(String tradeNO, String deviceTicket, IndPayResponseListener<ChargeOrderStatus> listener) {
        listener.initSecure(mContext);
        DeviceInfoHelper.DeviceInfoData deviceInfoData = DeviceInfoHelper.getDeviceInfoData(mContext);
        ServerDeviceInfo serverDeviceInfo = StorageManager.getServerDeviceInfo(mContext);
        if (serverDeviceInfo == null || deviceInfoData == null) {
            return null;
        }

        String signNonce = getSignNonce();
        // Status queries send a fixed sys_reserved of `{"query_third":true}`, which is included in
        // both the signed string and the parameters. If JSON building fails, the value is null in
        // both.
        String sysReserved = getCheckOrderSysReserved();

        // This request has no version field, unlike the other two.
        String signStr = ParamBuilder.getInstance()
                .param("trade_no", tradeNO)
                .param("sys_reserved", sysReserved)
                .param("device_ticket", deviceTicket)
                .param("device_id", serverDeviceInfo.getDid())
                .param("imei", deviceInfoData.imei)
                .param("sn", deviceInfoData.sn)
                .param("mac", deviceInfoData.mac)
                .param("sign_nonce", signNonce)
                .build();

        String sign = Signer.sign(mContext, signStr, serverDeviceInfo.getClientSignKey());

        return getRequestBuilder().setUrl(ORDER_STATUS_CHECK)
                .setTypeToken(new TypeToken<ChargeOrderStatus>() {
                })
                .setListener(listener)
                .setHeader("flyme_version", Build.DISPLAY)
                .setHeader("app_version", PackageHelper.getMyVersion(mContext))
                .setHeader("app_pkg", mContext.getPackageName())
                .setHeader("device_model", Build.MODEL)
                .setHeader("imsi", DeviceInfo.getPhoneIMSI(mContext))
                .addParam("trade_no", tradeNO)
                .addParam("sys_reserved", sysReserved)
                .addParam("device_ticket", deviceTicket)
                .addParam("device_id", serverDeviceInfo.getDid())
                .addParam("imei", deviceInfoData.imei)
                .addParam("sn", deviceInfoData.sn)
                .addParam("mac", deviceInfoData.mac)
                .addParam("sign_nonce", signNonce)
                .addParam("sign_type", "md5")
                .addParam("sign", sign)
                .build();
    }

    private String getSignNonce() {
        // The nonce is the `MD5Util` encoding of a fresh `SecureRandom` long's decimal text. Each
        // request therefore gets a new value, and the signed string and the parameters share it.
        return MD5Util.MD5Encode(String.valueOf(NONCE_RANDOM.nextLong()), "UTF-8");
    }

    private String getCheckOrderSysReserved() {
        try {
            JSONObject sysReservedJson = new JSONObject();

            sysReservedJson.put("query_third", true);

            return NBSJSONObjectInstrumentation.toString(sysReservedJson);
        } catch (JSONException e) {
            // ignore
        }

        // A null return only happens if the `JSONException` path is taken.
        return null;
    }

    /**
     * Expects a non-null array. Names are joined with commas and no trailing separator, so
     * `["a","b"]` becomes "a,b" and an empty array becomes "". The result is nested as
     * `{"app_prefs_json":{"support_wx_plugin":"a,b"}}`.
     */
    private String getSdkSysReserved(String[] installModuleNames) {
        String supportPlugins = "";
        int size = installModuleNames.length;
        for (int i = 0; i < size; i++) {
            supportPlugins += installModuleNames[i];
            // The comma is skipped after the last index. With size 3, commas are appended after i
            // = 0 and i = 1 only.
            if (i != size - 1) {
                supportPlugins += ",";
            }
        }
        try {
            JSONObject appPrefsJson = new JSONObject();
            appPrefsJson.put(PARAM_SUPPORT_WX_PLUGIN, supportPlugins);

            JSONObject sysReservedJson = new JSONObject();
            sysReservedJson.put(PARAM_APP_PREFS_JSON, appPrefsJson);
            return NBSJSONObjectInstrumentation.toString(sysReservedJson);
        } catch (JSONException e) {
            //ignore
        }

        return null;
    }
}
