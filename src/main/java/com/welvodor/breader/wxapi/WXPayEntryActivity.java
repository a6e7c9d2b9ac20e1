/*
 * Receives WeChat SDK payment results through this activity's own IWXAPIEventHandler methods.
 * onCreate and onNewIntent pass the intent to wxApi, which calls onReq or onResp. Only pay
 * responses are examined. A zero errCode reports success to the static HuaWeiPay.payCallback. A
 * non-zero errCode with an order number builds a PayCancelRequest and reports failure. Every
 * response, of any type, ends by finishing the activity.
 */
package com.welvodor.breader.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.welvilio.agent.android.harvest.ActivityInfo;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.melrevia.common.util.AppUtils;
import com.welvodor.breader.commonlib.business.HuaWeiPay;
import com.welvodor.breader.commonlib.external.GlobalConfig;
import com.welvodor.breader.commonlib.request.pay.PayCancelRequest;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

@Instrumented
@NBSInstrumented
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Created in onCreate; onNewIntent uses it.
     */
    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing brackets super.onCreate and the SDK dispatch.
        ActivityInfo.startTraceActivity(WXPayEntryActivity.class.getName());
        NBSTraceEngine.startTracing(WXPayEntryActivity.class.getName());
        super.onCreate(savedInstanceState);

        wxApi = WXAPIFactory.createWXAPI(this, GlobalConfig.getDeviceId());
        wxApi.handleIntent(getIntent(), this);
        NBSAppInstrumentation.activityCreateEndIns();
        ActivityInfo.endTraceActivity(WXPayEntryActivity.class.getName());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls return it, then dispatches it.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests are not processed; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Non-pay responses skip straight to finish. The cast below relies on this type check.
        if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
            PayResp response = (PayResp) resp;
            // extData is read as the order number; an empty value limits what happens on failure.
            String orderNo = response.extData;

            // errCode 0 means success: a recharge toast is shown and payCallback.onSuccess runs if
            // a callback is registered.
            if(resp.errCode == 0) {
                AppUtils.showToast("充值成功", false);
                if (HuaWeiPay.payCallback != null) {
                    HuaWeiPay.payCallback.onSuccess();
                }
            } else if(resp.errCode != 0 && !TextUtils.isEmpty(orderNo)){
                new PayCancelRequest(orderNo, String.valueOf(resp.errCode), resp.errStr);
                AppUtils.showToast("取消支付", false);
                if (HuaWeiPay.payCallback != null) {
                    HuaWeiPay.payCallback.onFailure();
                }
            }
        }
        // Runs for every response, whatever its type or outcome.
        this.finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Reports the finish to ActivityInfo after the platform finish has run.
        ActivityInfo.finishActivity(WXPayEntryActivity.class.getName());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode,  WXPayEntryActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        ActivityInfo.pauseActivity(WXPayEntryActivity.class.getName());
        super.onPause();
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(WXPayEntryActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        // Class and superclass names are string literals here, unlike the getName calls elsewhere,
        // so a rename must update them.
        ActivityInfo.resumeActivity("com.welvodor.breader.wxapi.WXPayEntryActivity", "android.app.Activity");
        NBSAppInstrumentation.activityResumeBeginIns(WXPayEntryActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
        //添加结束resume
        ActivityInfo.endResumeTrace("com.welvodor.breader.wxapi.WXPayEntryActivity");
    }

    @Override
    protected void onStart() {
        ActivityInfo.onStartTrace(WXPayEntryActivity.class.getName());
        NBSApplicationStateMonitor.getInstance().activityStarted(WXPayEntryActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
        ActivityInfo.endStartTrace(WXPayEntryActivity.class.getName());
    }

    @Override
    protected void onStop() {
        ActivityInfo.stopActivity();
        NBSApplicationStateMonitor.getInstance().activityStopped(WXPayEntryActivity.class.getName());
        super.onStop();
    }
}
