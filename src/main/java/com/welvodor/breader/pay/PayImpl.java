/*
 * Starts a payment through WeChat, Alipay or the QQ wallet, chosen by the type code payRequest
 * receives, and builds each request from the fields of a PayInfo. WeChat and QQ requests go
 * straight to their SDKs, and this class calls no callback for them. Alipay runs on a separate
 * thread, and its result map travels through PayResultHandler to the main thread, where the status
 * picks onPaySuccess or onPayFail.
 */
package com.welvodor.breader.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.melrevia.common.util.AppUtils;
import com.welvodor.breader.commonlib.external.ExternalConfig;
import com.welvodor.breader.commonlib.log.event.AliPayLogEvent;
import com.welvodor.breader.commonlib.model.PayInfo;
import com.welvodor.breader.commonlib.recharge.IPay;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

@Keep
public class PayImpl implements IPay {

    /**
     * Read once when the class is initialised, so later changes in ExternalConfig are not seen
     * here.
     */
    private static String APPID_WX = ExternalConfig.getWechatAppId();

    @Override
    public void init(Context context) {
    }

    @Override
    public void paymentInit() {

    }

    @Override
    public void payRequest(Activity context, int type, PayInfo payInfo, PayCallback callback) {
        // A null PayInfo fails at once with a toast, before the type is looked at.
        if (payInfo == null) {
            AppUtils.showToast("支付错误！", true);
            if (callback != null) {
                callback.onPayFail();
            }
            return;
        }

        // Codes 1, 2 and 3 match the values PaymentSelectorImpl stores; any other code fails
        // through the callback.
        switch (type) {
            case 1:
                //WE_CHAT
                wechatPayCreateOrderSucc(context, payInfo);
                break;
            case 2:
                //ALI_PAY
                aliPayCreateOrderSucc(context, payInfo, callback);
                break;
            case 3:
                // QQ支付
                qqPayCreateOrderSucc(context, payInfo);
                break;
            default:
                // 支付失败
                if (callback != null) {
                    callback.onPayFail();
                }
                break;
        }
    }

    private void wechatPayCreateOrderSucc(Context context, PayInfo mWePayInfo) {
        PayReq request = new PayReq();
        request.appId = APPID_WX;
        request.partnerId = mWePayInfo.getPartnerId();
        request.prepayId = mWePayInfo.getPrepayId();
        request.nonceStr = mWePayInfo.getNonceStr();
        request.timeStamp = mWePayInfo.getTimestamp();
        request.packageValue = mWePayInfo.getPackageStr();
        request.sign = mWePayInfo.getSign();
        // 发送订单号用于查询
        request.extData = mWePayInfo.getOrderId();
        // A new API object is created for each payment, using the same app id as the request.
        IWXAPI mWeApi = WXAPIFactory.createWXAPI(context, APPID_WX);
        mWeApi.sendReq(request);
    }

    private void aliPayCreateOrderSucc(final Activity context, final PayInfo mAliPayInfo, final PayCallback callback) {
        if (mAliPayInfo != null) {
            // payV2 blocks until the user finishes the Alipay flow, so it runs on its own thread
            // rather than the caller's.
            Runnable payRunnable = new Runnable() {

                @Override
                public void run() {
                    PayTask alipay = new PayTask(context);
                    Map<String, String> result = alipay.payV2(mAliPayInfo.getAliOrderInfo(), true);

                    // The order number is added to the result map so the handler can log it on
                    // failure.
                    result.put(KEY_OUT_TRADE_NO, mAliPayInfo.getOutTradeNo());

                    Message msg = new Message();
                    msg.obj = result;
                    // Each payment gets a new handler bound to the main looper, so the callback
                    // and toasts run on the main thread.
                    new PayResultHandler(callback).sendMessage(msg);
                }
            };
            Thread payThread = new Thread(payRunnable);
            payThread.start();

        } else if (callback != null) {
            callback.onPayFail();
        }
    }

    /**
     * qq钱包支付
     */
    private static void qqPayCreateOrderSucc(Activity context, PayInfo mQqPayInfo) {
        com.tencent.mobileqq.openpay.api.IOpenApi mTenApi = com.tencent.mobileqq.openpay.api.OpenApiFactory.getInstance(context, ExternalConfig.getQQAppId());
        com.tencent.mobileqq.openpay.data.pay.PayApi qpayReq = new com.tencent.mobileqq.openpay.data.pay.PayApi();
        qpayReq.appId = ExternalConfig.getQQAppId();
        qpayReq.callbackScheme = "qwallet" + ExternalConfig.getQQAppId();
        // Seconds, by integer division: 12,345 ms becomes 12.
        qpayReq.timeStamp = System.currentTimeMillis() / 1000;
        qpayReq.serialNumber = mQqPayInfo.getOrderId();    // 订单号
        qpayReq.tokenId = mQqPayInfo.tokenId;
        qpayReq.pubAcc = mQqPayInfo.pubAcc;
        qpayReq.nonce = mQqPayInfo.nonce;
        qpayReq.bargainorId = mQqPayInfo.bargainorId;    // 商户号
        qpayReq.sig = mQqPayInfo.sig;
        qpayReq.sigType = mQqPayInfo.sigType;

        if (!qpayReq.checkParams()) {    // 判断请求参数是否正确
            // 参数错误
            AppUtils.showToast("参数错误", true);
            // Invalid parameters only show a toast; execApi is not called and nothing is reported
            // back.
            return;
        }

        mTenApi.execApi(qpayReq);
    }

    /**
     * Key for the order number inserted into the Alipay result map; handleMessage's loop ignores
     * it and reads it directly on failure.
     */
    private static final String KEY_OUT_TRADE_NO = "KEY_OUT_TRADE_NO";

    @SuppressLint("HandlerLeak")
    private class PayResultHandler extends Handler {
        private PayCallback callback;

        PayResultHandler(PayCallback callback) {
            super(Looper.getMainLooper());
            this.callback = callback;
        }

        @Override
        public void handleMessage(Message msg) {
            // The map built on the worker thread; resultStatus and result keep their initial
            // values if those keys are missing.
            Map<String, String> map = (Map<String, String>) msg.obj;
            String resultStatus = "";
            String result = "";
            for (String key : map.keySet()) {
                if (TextUtils.equals(key, "resultStatus")) {
                    resultStatus = map.get(key);
                } else if (TextUtils.equals(key, "result")) {
                    result = map.get(key);
                } else if (TextUtils.equals(key, "memo")) {

                }
            }

            AppUtils.log("resultStatus:(" + resultStatus + ")result：" + result);

            // Only a status of exactly 9000 counts as success; any other value, including null
            // from the map, goes to the failure branch, which passes order id, status and result
            // to AliPayLogEvent and shows the cancel toast.
            if (resultStatus != null && resultStatus.equals("9000")) {
                AppUtils.showToast("充值成功", false);
                if (callback != null) {
                    callback.onPaySuccess();
                }
            } else {
                String orderId = map.get(KEY_OUT_TRADE_NO);
                new AliPayLogEvent(orderId, resultStatus, result);
                AppUtils.showToast("取消支付", false);
                if (callback != null) {
                    callback.onPayFail();
                }
            }
        }
    }

    @Override
    public int getImplType() {
        return 1;
    }
}
