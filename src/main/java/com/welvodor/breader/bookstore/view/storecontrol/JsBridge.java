/*
 * Exposes methods to page JavaScript through @JavascriptInterface: starting a Huawei payment,
 * passing a referer, turning off pull-to-refresh, and setting intercept flags on the host's
 * InterceptOption. The web view comes in through the constructor, while host and activity are
 * injected later by setHost and setActivity. Methods that need the host do nothing while it is
 * null, and huaweiPay passes the activity on as it is. Payment results go back to the page as
 * javascript:huaweiSuccess() or javascript:huaweiFailed(). Whenever the refresh flag ends up true,
 * pull-to-refresh is switched off, and clearing the flag does not switch it back on.
 */
package com.welvodor.breader.bookstore.view.storecontrol;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.melrevia.common.util.AppUtils;
import com.google.gson.Gson;
import com.welvodor.breader.commonlib.model.HuaWeiPayInfo;
import com.welvodor.breader.commonlib.business.HuaWeiPay;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import org.json.JSONObject;

@NBSInstrumented
public class JsBridge {
    /**
     * The host owns the current InterceptOption; the bridge edits it in place through getOption or
     * replaces it through setOption.
     */
    public interface BridgeHost {
        InterceptOption getOption();

        void setOption(InterceptOption option);

        void setRefererHeader(String referer);
    }

    private BridgeHost host;

    private IFWebView webView;

    private Activity activity;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public JsBridge(IFWebView webView) {
        this.webView = webView;
    }

    private class HuaweiPayCallback extends HuaWeiPay.PayCallback<Activity> {
        public HuaweiPayCallback(Activity activity, int mTaskType) {
            super(activity);
        }

        @Override
        public void onSuccess() {
            // View.post queues the script call on the UI thread, whichever thread reports the
            // payment result.
            webView.getRefreshableView().post(new Runnable() {
                @Override
                public void run() {
                    webView.getRefreshableView().loadUrl("javascript:huaweiSuccess()");
                }
            });
        }

        @Override
        public void onFailure() {
            webView.getRefreshableView().post(new Runnable() {
                @Override
                public void run() {
                    webView.getRefreshableView().loadUrl("javascript:huaweiFailed()");
                }
            });
        }
    }

    @JavascriptInterface
    public void huaweiPay(String params) {
        // params must be a JSON object string; a parse or payment error is caught and printed, and
        // the page then gets neither callback.
        try {
            JSONObject paramsObj = new JSONObject(params);
            HuaWeiPayInfo huaweiPayInfo = new HuaWeiPayInfo(paramsObj);
            HuaweiPayCallback callback = new HuaweiPayCallback(activity, 0);
            HuaWeiPay.pay(huaweiPayInfo, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void inspectHost(String referer) {
        // The referer is logged before the checks, so it is logged even when it is then ignored
        // for a null host or null value.
        AppUtils.e("referer" + referer);
        if (host != null) {
            if (referer != null) {
                host.setRefererHeader(referer);
            }
        }
    }

    @JavascriptInterface
    public void prohibitPull() {
        if (webView != null) {
            webView.setPullToRefreshEnabled(false);
        }
    }

    @JavascriptInterface
    public void setInterceptAll(boolean enable) {
        if (host != null) {
            host.getOption().setInterceptAll(enable);
            // setInterceptAll has just written enable into the refresh flag, so this is true only
            // for enable == true; false leaves pull-to-refresh as it was.
            if (host.getOption().getInterceptRefresh()) {
                if (webView != null) {
                    webView.setPullToRefreshEnabled(false);
                }
            }
        }
    }

    @JavascriptInterface
    public void setInterceptBack(boolean enable) {
        if (host != null) {
            host.getOption().setInterceptBack(enable);
        }
    }

    @JavascriptInterface
    public void setInterceptClose(boolean enable) {
        if (host != null) {
            host.getOption().setInterceptClose(enable);
        }
    }

    @JavascriptInterface
    public void setInterceptRefresh(boolean enable) {
        if (host != null) {
            host.getOption().setInterceptRefresh(enable);
            // Same rule as setInterceptAll: only turning the flag on disables pulling.
            if (host.getOption().getInterceptRefresh()) {
                if (webView != null) {
                    webView.setPullToRefreshEnabled(false);
                }
            }
        }
    }

    @JavascriptInterface
    public void setOption(String optionJson) {
        if (optionJson != null) {
            // Gson maps the keys interceptClose, interceptBack and interceptRefresh onto the
            // fields; for example {"interceptRefresh":true} yields close false, back false and
            // refresh true.
            InterceptOption option = NBSGsonInstrumentation.fromJson(new Gson(), optionJson, InterceptOption.class);
            if (host != null && option != null) {
                // The host's option object is replaced rather than merged, so flags absent from
                // the JSON fall back to false.
                host.setOption(option);
                if (option.getInterceptRefresh()) {
                    if (webView != null) {
                        webView.setPullToRefreshEnabled(false);
                    }
                }
            }
        }
    }

    public void setHost(BridgeHost host) {
        this.host = host;
    }
}
