/*
 * Receives QQ wallet payment results. The SDK's handleIntent, called on create and again for each
 * new intent, reads the incoming intent and calls onOpenResponse. That method shows a toast, tells
 * the shared static HuaWeiPay.payCallback listener about success or failure, and closes the
 * activity. payApi is set in onCreate before any handleIntent call, and onNewIntent relies on
 * that. The remaining lifecycle overrides only add NBS instrumentation around the super calls.
 */
package com.welvodor.breader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.IOpenApiListener;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.base.BaseResponse;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

import com.melrevia.common.util.AppUtils;
import com.welvodor.breader.commonlib.business.HuaWeiPay;
import com.welvodor.breader.commonlib.request.pay.PayCancelRequest;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

@NBSInstrumented
public class QQWalletCallbackActivity extends Activity implements IOpenApiListener {
    private IOpenApi payApi;

    @Override
    public void onOpenResponse(BaseResponse payResp) {
        // Responses of any other type are ignored, but the activity still finishes below.
        if (payResp instanceof PayResponse) {
            PayResponse mqqPayResp = (PayResponse) payResp;
            if (mqqPayResp.isSuccess()) {
                AppUtils.showToast("充值成功", false);
                // The static listener is copied to a local so the null check and the call use the
                // same reference, even if the field is reassigned in between.
                HuaWeiPay.PayCallback listener = HuaWeiPay.payCallback;
                if (listener != null) {
                    listener.onSuccess();
                }
            } else {
                // Any non-success result is treated as a cancel. The request object is built from
                // the serial number, the return code turned into text by String.valueOf (for
                // example -1 becomes "-1") and the return message.
                new PayCancelRequest(mqqPayResp.serialNumber, String.valueOf(mqqPayResp.retCode), mqqPayResp.retMsg);
                AppUtils.showToast("取消支付", false);
                HuaWeiPay.PayCallback listener = HuaWeiPay.payCallback;
                if (listener != null) {
                    listener.onFailure();
                }
            }
        }
        // Finishing on every response keeps this callback screen from staying open once the result
        // is handled.
        finish();
    }

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(QQWalletCallbackActivity.class.getName());
        super.onCreate(savedInstanceState);
        this.payApi = OpenApiFactory.getInstance(this, "YOUR_QQ_APP_ID");
        this.payApi.handleIntent(getIntent(), this);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override // android.app.Activity
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent instead of the one that
        // first launched the activity.
        setIntent(intent);
        this.payApi.handleIntent(intent, this);
    }

    @Override // android.app.Activity, android.view.KeyEvent.Callback
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, QQWalletCallbackActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override // android.app.Activity
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(QQWalletCallbackActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override // android.app.Activity
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(QQWalletCallbackActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override // android.app.Activity
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(QQWalletCallbackActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override // android.app.Activity
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(QQWalletCallbackActivity.class.getName());
        super.onStop();
    }
}
