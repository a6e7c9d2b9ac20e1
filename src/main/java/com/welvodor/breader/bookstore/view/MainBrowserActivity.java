/*
 * Hosts a PbWebViewLay page whose browser mode comes from the injected type. initView calls
 * loadUrl, which binds the webView field. onBackPressed and onDestroy rely on that field having
 * been set.
 */
package com.welvodor.breader.bookstore.view;

import android.view.View;

import com.welvodor.breader.bookstore.R;
import com.welvodor.breader.bookstore.view.storecontrol.PbWebViewLay;
import com.welvodor.breader.commonlib.external.FYBaseFragmentActivity;

public class MainBrowserActivity extends FYBaseFragmentActivity {
    // 由ARouter从Intent中注入
    public String url;
    public String type = "normal";

    public void loadUrl() {
        webView = (PbWebViewLay) findViewById(R.id.bookstore_secondbrowser_pull_refresh_webview);
        webView.setShowProgressWhenRefresh(true);
        // A null or "normal" type opens MainBrowser and "popbrowser" opens PopBrowser. "default"
        // uses the overload without a browser type, and any other value loads nothing.
        if (type == null || type.equals("normal")) {
            webView.loadUrl(this, url, PbWebViewLay.PBrowserType.MainBrowser);
        } else if (type.equals("popbrowser")) {
            webView.loadUrl(this, url, PbWebViewLay.PBrowserType.PopBrowser);
        } else if (type.equals("default")) {
            webView.loadUrl(this, url);
        }
    }

    @Override
    public void onBackPressed() {
        // super is never called, so the web view's goBack alone decides what a back press does.
        webView.goBack();
    }

    @Override
    protected void onDestroy() {
        // Releases the inner web view before the base teardown runs.
        webView.getWebView().release();
        super.onDestroy();
    }

    private PbWebViewLay webView;


    @Override
    protected int getLayoutId() {
        return R.layout.fy_bookstore_secondbrower_layout;
    }

    @Override
    protected View getContentView() {
        return null;
    }

    @Override
    protected void initView() {
        loadUrl();
    }
}
