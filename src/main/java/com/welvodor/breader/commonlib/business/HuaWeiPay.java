/*
 * Drives a Huawei in-app payment. createOrderAndPay first asks the server to create an order, then
 * builds a PayReq from the returned info and passes it to HMSAgent.Pay. pay takes order info the
 * caller already has and skips the order step. Both store the caller's callback in the static
 * payCallback, which the result handlers read when the result arrives, so a second payment started
 * before the first returns takes over the first one's result. Result code 0 calls onSuccess; every
 * other code calls onFailure, and 30000 also sends a cancel report to the server.
 */
package com.welvodor.breader.commonlib.business;

import android.app.Activity;

import com.melrevia.common.CommonManager;
import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.AppUtils;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.pay.handler.PayHandler;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.pay.PayResultInfo;
import com.welvodor.breader.commonlib.external.AppConfigManager;
import com.welvodor.breader.commonlib.external.GlobalConfig;
import com.welvodor.breader.commonlib.statistics.EventTracker;
import com.welvodor.breader.commonlib.model.HuaWeiPayInfo;
import com.welvodor.breader.commonlib.request.pay.PayCancelRequest;
import com.welvodor.breader.commonlib.request.pay.CreateOrderRequest;

import java.lang.ref.WeakReference;

/*
 * Huawei payment helper
 */
public class HuaWeiPay {

    /**
     * Static and overwritten by each payment call; the most recent caller receives the result.
     */
    public static PayCallback payCallback;

    private static void reportPayCancel(String requestId, String error, String message) {
        // The request is created only for its effect; no callback is attached, so the outcome of
        // the report is not observed.
        new PayCancelRequest(requestId, error, message);
    }

    public static void createOrderAndPay(final Activity activity, String productId, final boolean isPackage, PayCallback callback) {
        HuaWeiPay.payCallback = callback;
        new CreateOrderRequest(activity, productId, isPackage, new RequestCallback() {
            @Override
            public void fail(String message) {
                EventTracker.onEvent(activity, "HUAWEI_CREATE_ORDER_FAIL");
                // If order creation fails, the payment screen is never opened.
                payCallback.onFailure();
            }

            @Override
            public void success(Object object) {
                final HuaWeiPayInfo info = (HuaWeiPayInfo) object;
                EventTracker.onEvent(activity, "HUAWEI_CREATE_ORDER_SUCC");
                // The order fields come from the server reply, and the merchant and application
                // fields come from the app configuration; the catalog and channel values are sent
                // as given.
                PayReq pr = new PayReq();
                pr.productName = info.getProductName();
                pr.productDesc = info.getProductDesc();
                pr.amount = info.getAmount();
                pr.requestId = info.getRequestId();
                pr.sign = info.getSign();
                pr.merchantName = AppConfigManager.getInstance().getMerchantName();
                pr.applicationID = GlobalConfig.getDeviceToken();
                pr.merchantId = GlobalConfig.getDeviceName();
                pr.serviceCatalog = "X9";
                pr.sdkChannel = 1;
                pr.url = info.getUrl();
                HMSAgent.Pay.pay(pr, new PayHandler() {
                    @Override
                    public void onResult(int errCode, PayResultInfo payResultInfo) {
                        AppUtils.log("=====huawei return code:" + errCode);

                        // Only 0 counts as success. 30005, 30001, 30002 and any unlisted code all
                        // behave the same way.
                        switch (errCode) {
                            case 0:
                                payCallback.onSuccess();
                                break;
                            case 30005:
                                payCallback.onFailure();
                                break;
                            // A cancel is reported to the server with the order's request id
                            // before the failure callback runs.
                            case 30000:
                                // 取消支付，不提示用户
                                reportPayCancel(info.getRequestId(), String.valueOf(30000), "取消支付");
                                payCallback.onFailure();
                                break;
                            case 30001:
                                payCallback.onFailure();
                                break;
                            case 30002:
                                payCallback.onFailure();
                                break;
                            default:
                                payCallback.onFailure();
                                break;
                        }
                    }
                });
            }
        });

    }

    /**
     * Same payment step as the success branch above, but for order info the caller already holds;
     * the event is logged against the application context because no activity is passed.
     */
    public static void pay(final HuaWeiPayInfo info, PayCallback callback) {
        HuaWeiPay.payCallback = callback;
        EventTracker.onEvent(CommonManager.application, "HUAWEI_CREATE_ORDER_SUCC");
        PayReq pr = new PayReq();
        pr.productName = info.getProductName();
        pr.productDesc = info.getProductDesc();
        pr.amount = info.getAmount();
        pr.requestId = info.getRequestId();
        pr.sign = info.getSign();
        pr.merchantName = AppConfigManager.getInstance().getMerchantName();
        pr.applicationID = GlobalConfig.getDeviceToken();
        pr.merchantId = GlobalConfig.getDeviceName();
        pr.serviceCatalog = "X9";
        pr.sdkChannel = 1;
        pr.url = info.getUrl();
        HMSAgent.Pay.pay(pr, new PayHandler() {
            @Override
            public void onResult(int errCode, PayResultInfo payResultInfo) {
                AppUtils.log("=====huawei return code:" + errCode);

                switch (errCode) {
                    case 0:
                        payCallback.onSuccess();
                        break;
                    case 30005:
                        payCallback.onFailure();
                        break;
                    case 30000:
                        // 取消支付，不提示用户
                        reportPayCancel(info.getRequestId(), String.valueOf(30000), "取消支付");
                        payCallback.onFailure();
                        break;
                    case 30001:
                        payCallback.onFailure();
                        break;
                    case 30002:
                        payCallback.onFailure();
                        break;
                    default:
                        payCallback.onFailure();
                        break;
                }
            }
        });
    }

    /**
     * Holds its target weakly, so a pending payment does not keep, for example, an activity alive.
     * getTarget returns null once the target has been collected, and subclasses must check for
     * that.
     */
    public static abstract class PayCallback<T> {
        private WeakReference<T> callbackRef;

        public PayCallback(T target) {
            this.callbackRef = new WeakReference<T>(target);
        }

        protected T getTarget() {
            return callbackRef.get();
        }

        public abstract void onSuccess();

        public abstract void onFailure();

    }
}
