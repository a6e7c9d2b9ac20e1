/*
 * Receives WeChat SDK callbacks for sharing and login. onCreate and onNewIntent pass the intent to
 * wxApi, which calls eventHandler. A successful login response posts the authorization code on
 * EventBus and starts ThirdPartyLogin.loginWithToken. The login callbacks close the activity, then
 * notify and clear the static ThirdPartyLogin.activeCallback. The other lifecycle overrides only
 * wrap the super calls with tracing calls.
 */
package com.welvodor.breader.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.welvilio.agent.android.harvest.ActivityInfo;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.melrevia.common.util.AppUtils;
import com.welvodor.breader.commonlib.event.WxAuthEvent;
import com.welvodor.breader.commonlib.external.GlobalConfig;
import com.welvodor.breader.commonlib.external.ThirdPartyLogin;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

@Instrumented
@NBSInstrumented
public class WXEntryActivity extends Activity {

    /**
     * Created in onCreate; onNewIntent depends on it already existing.
     */
    private IWXAPI wxApi;

    /**
     * Set as a field initializer, so it exists before onCreate passes it to handleIntent.
     */
    private IWXAPIEventHandler eventHandler = new IWXAPIEventHandler() {

        @Override
        public void onReq(BaseReq baseReq) {
            // Incoming requests are not processed; the activity just closes.
            finish();
        }

        @Override
        public void onResp(BaseResp baseResp) {

            // A share response is closed here but still reaches the switch below. Its errCode
            // cases do nothing more, because each one checks for SendAuth.Resp.
            if(baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX){
                finish();
            }

            // Codes other than these three go to default and take no action here.
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    // 授权失败
                    if (baseResp instanceof SendAuth.Resp) {
                        AppUtils.showToast("授权失败", false);
                        finish();
                    }
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    // 授权取消
                    if (baseResp instanceof SendAuth.Resp) {
                        AppUtils.showToast("授权取消", false);
                        finish();
                    }
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    // 授权成功
                    if (baseResp instanceof SendAuth.Resp) {
                        SendAuth.Resp resp = (SendAuth.Resp) baseResp;
                        String code = resp.code;
                        // Subscribers get the code before the login request starts, so they and
                        // loginWithToken work from the same value.
                        EventBus.getDefault().post(new WxAuthEvent(code));

                        // Both callbacks call finish first. onSuccess forwards onSuccess(0) to
                        // activeCallback and then sets it to null, so it fires at most once.
                        // onFailed clears it without notifying it.
                        ThirdPartyLogin login = new ThirdPartyLogin(WXEntryActivity.this, new ThirdPartyLogin.LoginCallback(){

                            @Override
                            public void onSuccess(int type) {
                                finish();
                                if (ThirdPartyLogin.activeCallback != null){
                                    ThirdPartyLogin.activeCallback.onSuccess(0);
                                    ThirdPartyLogin.activeCallback = null;
                                }
                            }

                            @Override
                            public void onFailed() {
                                finish();
                                ThirdPartyLogin.activeCallback = null;
                            }
                        });
                        // Uses login type 0, the same value forwarded to activeCallback on
                        // success.
                        login.loginWithToken(WXEntryActivity.this, 0, code);
                        // This toast is shown when loginWithToken returns and does not depend
                        // on the login callbacks.
                        AppUtils.showToast("授权成功", false);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and ends after handleIntent, so the trace includes
        // the SDK dispatch.
        ActivityInfo.startTraceActivity(WXEntryActivity.class.getName());
        NBSTraceEngine.startTracing(WXEntryActivity.class.getName());
        super.onCreate(savedInstanceState);

        // The API object must exist before handleIntent. It is built with the id returned by
        // GlobalConfig.getDeviceId().
        wxApi = WXAPIFactory.createWXAPI(this, GlobalConfig.getDeviceId());
        wxApi.handleIntent(getIntent(), eventHandler);
        NBSAppInstrumentation.activityCreateEndIns();
        ActivityInfo.endTraceActivity(WXEntryActivity.class.getName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reuses the existing wxApi. setIntent is not called, so getIntent still returns the first
        // intent.
        wxApi.handleIntent(intent, eventHandler);
    }


    @Override
    public void finish() {
        super.finish();
        // Reports the finish to ActivityInfo after the platform finish has run.
        ActivityInfo.finishActivity(WXEntryActivity.class.getName());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode,  WXEntryActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        ActivityInfo.pauseActivity(WXEntryActivity.class.getName());
        super.onPause();
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(WXEntryActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        // Passes the class name and superclass name as string literals, so a rename or move must
        // update them.
        ActivityInfo.resumeActivity("com.welvodor.breader.wxapi.WXEntryActivity", "android.app.Activity");
        NBSAppInstrumentation.activityResumeBeginIns(WXEntryActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
        //添加结束resume
        ActivityInfo.endResumeTrace("com.welvodor.breader.wxapi.WXEntryActivity");
    }

    @Override
    protected void onStart() {
        ActivityInfo.onStartTrace(WXEntryActivity.class.getName());
        NBSApplicationStateMonitor.getInstance().activityStarted(WXEntryActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
        ActivityInfo.endStartTrace(WXEntryActivity.class.getName());
    }

    @Override
    protected void onStop() {
        ActivityInfo.stopActivity();
        NBSApplicationStateMonitor.getInstance().activityStopped(WXEntryActivity.class.getName());
        super.onStop();
    }
}
