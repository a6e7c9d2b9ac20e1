/*
 * Sends a payment to one of three channels, picked by an integer type: 1 builds a WeChat PayReq, 2
 * runs an Alipay order, 3 builds a QQ wallet PayApi. Only the Alipay path calls the listener once
 * the payment ends: its blocking payV2 call runs on a new thread, and the result map, tagged with
 * the out trade number, goes as a Message to a handler on the main looper. That handler shows a
 * toast, reports failures and calls the listener there. The WeChat and QQ paths only send their
 * request and are never given the listener.
 */
package com.welvodor.breader;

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
import com.welvodor.breader.commonlib.net.request.PaymentResultReporter;
import com.welvodor.breader.commonlib.external.AppConfig;
import com.welvodor.breader.commonlib.model.PayInfo;
import com.welvodor.breader.commonlib.recharge.IPay;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

@Keep
public class PayImpl implements IPay {
    private static final String KEY_OUT_TRADE_NO = "KEY_OUT_TRADE_NO";

    /**
     * Read once from AppConfig when the class loads; both the PayReq and the WXAPI instance use
     * this same value.
     */
    private static String APPID_WX = AppConfig.getWxAppId();

    @Override
    public void paymentInit() {
    }

    @Override
    public void payRequest(Activity activity, int payType, PayInfo payInfo,final IPay.PayListener listener) {
        if (payInfo == null) {
            AppUtils.showToast("支付错误！", true);
            if (listener != null) {
                listener.onPayFailed();
            }
            return;
        }
        switch (payType) {
            case 1:
                wechatPayCreateOrderSucc(activity, payInfo);
                break;
            case 2:
                aliPayCreateOrderSucc(activity, payInfo, listener);
                break;
            case 3:
                qqPayCreateOrderSucc(activity, payInfo);
                break;
            default:
                if (listener != null) {
                    listener.onPayFailed();
                }
                break;
        }
    }

    /** 支付宝支付 */
    private void aliPayCreateOrderSucc(final Activity activity, final PayInfo payInfo,
                                       final IPay.PayListener listener) {
        if (payInfo != null) {
            // payV2 is a blocking SDK call, so it runs on its own thread. Its result is handed
            // back to the main looper rather than handled here.
            final Runnable payRunnable = new Runnable() {

                @Override
                public void run() {
                    PayTask alipay = new PayTask(activity);
                    Map<String, String> result = alipay.payV2(payInfo.getAliOrderInfo(), true);
                    // The result map is reused to carry the trade number to the handler, so a
                    // failure report can name the order. The entry sits beside the SDK's own keys.
                    result.put(KEY_OUT_TRADE_NO, payInfo.getOutTradeNo());

                    Message msg = new Message();
                    msg.obj = result;
                    // A new handler is created for each payment and holds that payment's listener,
                    // so each result goes to the caller that started it.
                    new PayResultHandler(listener).sendMessage(msg);
                }
            };

            Thread payThread = new Thread(payRunnable);
            payThread.start();
        } else {
            if (listener != null) {
                listener.onPayFailed();
            }
        }
    }

    /** 支付宝回调 */
    @SuppressLint("HandlerLeak")
    private class PayResultHandler extends Handler {
        private IPay.PayListener listener;

        PayResultHandler(IPay.PayListener listener) {
            // Tied to the main looper, so handleMessage, its toasts and the listener callbacks run
            // on the UI thread, not on the pay thread that sends the message.
            super(Looper.getMainLooper());
            this.listener = listener;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            @SuppressWarnings("unchecked")
            Map<String, String> resultMap = (Map<String, String>) msg.obj;

            // 结果状态码
            String resultStatus = "";
            // 结果信息
            String result = "";
            // Keys that are missing leave both values as empty strings. An empty status is not
            // "9000", so it takes the failure branch.
            for (String key : resultMap.keySet()) {
                if (TextUtils.equals(key, "resultStatus")) {
                    resultStatus = resultMap.get(key);
                } else if (TextUtils.equals(key, "result")) {
                    result = resultMap.get(key);
                } else if (TextUtils.equals(key, "memo")) {
                }
            }

            AppUtils.log("resultStatus:(" + resultStatus + ")result：" + result);

            // Only the status "9000" counts as success. Any other value, including an empty or
            // missing one, builds a PaymentResultReporter from the saved trade number, status and
            // result text, then shows the cancel toast and calls onPayFailed.
            if (resultStatus != null && resultStatus.equals("9000")) {
                AppUtils.showToast("充值成功", false);
                if (listener != null) {
                    listener.onPaySuccess();
                }
            } else {
                String outTradeNo = resultMap.get(KEY_OUT_TRADE_NO);

                new PaymentResultReporter(outTradeNo, resultStatus, result);
                AppUtils.showToast("取消支付", false);
                if (listener != null) {
                    listener.onPayFailed();
                }
            }
        }
    }

    /** 微信支付 */
    private void wechatPayCreateOrderSucc(Context context, PayInfo payInfo) {
        PayReq req = new PayReq();
        req.appId = APPID_WX;
        req.partnerId = payInfo.getPartnerId();
        req.prepayId = payInfo.getPrepayId();
        req.nonceStr = payInfo.getNonceStr();
        req.timeStamp = payInfo.getTimestamp();
        req.packageValue = payInfo.getPackageStr();
        req.sign = payInfo.getSign();
        // extData carries the order id alongside the WeChat request.
        req.extData = payInfo.getOrderId();

        IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, APPID_WX);
        iwxapi.sendReq(req);
    }

    /** QQ钱包支付 */
    private static void qqPayCreateOrderSucc(Activity activity, PayInfo payInfo) {
        // 初始化api接口对象
        com.tencent.mobileqq.openpay.api.IOpenApi qqPayApi = com.tencent.mobileqq.openpay.api.OpenApiFactory.getInstance(activity, AppConfig.getQqAppId());

        // 构造支付请求
        com.tencent.mobileqq.openpay.data.pay.PayApi payRequest = new com.tencent.mobileqq.openpay.data.pay.PayApi();
        payRequest.appId = AppConfig.getQqAppId();
        // The callback scheme is "qwallet" followed by the QQ app id, so an id of "123" gives
        // "qwallet123".
        payRequest.callbackScheme = "qwallet" + AppConfig.getQqAppId();
        // Converts milliseconds to whole seconds by integer division, so 12_345_678 ms becomes
        // 12_345.
        payRequest.timeStamp = System.currentTimeMillis() / 1000;
        payRequest.serialNumber = payInfo.getOrderId();

        payRequest.tokenId = payInfo.tokenId;
        payRequest.pubAcc = payInfo.pubAcc;
        payRequest.nonce = payInfo.nonce;
        payRequest.bargainorId = payInfo.bargainorId;

        payRequest.sig = payInfo.sig;
        payRequest.sigType = payInfo.sigType;

        // The request is passed on only when checkParams() returns true; otherwise a toast is the only
        // outcome and no listener is told.
        if (payRequest.checkParams()) {
            qqPayApi.execApi(payRequest);
        } else {
            AppUtils.showToast("参数错误", true);
        }
    }

    @Override
    public void init(Context context) {
    }

    @Override
    public int getImplType() {
        // Fixed type code for this implementation, used by callers of the IPay interface.
        return 1;
    }

}
