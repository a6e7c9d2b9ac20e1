// Stand-in for the WeChat OpenSDK (WeChat sign-in, share and pay), which is not available here: returns a handle that reports WeChat as not installed, sends nothing (sendReq false). handleIntent reads a pay result from an intent's plain extras errCode, errStr and extData (the order number) into a PayResp for the handler; an intent without errCode holds none (false).
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

public class WXAPIFactory {
    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return false;
            }

            @Override
            public boolean isWXAppInstalled() {
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra("errCode")) {
                    return false;
                }
                PayResp resp = new PayResp();
                resp.errCode = intent.getIntExtra("errCode", 0);
                resp.errStr = intent.getStringExtra("errStr");
                resp.extData = intent.getStringExtra("extData");
                handler.onResp(resp);
                return true;
            }
        };
    }
}
