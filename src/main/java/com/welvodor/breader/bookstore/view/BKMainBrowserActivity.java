/*
 * Shows a single web page in a PbWebViewLay, using the url and referer passed in through the
 * intent. initView only calls openWebView, which looks up the layout, sets its options and opens
 * the page; back presses go to the web view's own navigateBack, and onDestroy destroys the inner
 * web view. The other lifecycle overrides wrap their super calls in performance tracing.
 */
package com.welvodor.breader.bookstore.view;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.welvodor.breader.bookstore.R;
import com.welvodor.breader.bookstore.view.storecontrol.PbWebViewLay;
import com.welvodor.breader.commonlib.external.BKBaseFragmentActivity;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

@NBSInstrumented
@Route(path = "/bookstore/browser")
public class BKMainBrowserActivity extends BKBaseFragmentActivity {
    /**
     * Assigned only in openWebView; onBackPressed and onDestroy dereference it, so both rely on
     * initView having run.
     */
    private PbWebViewLay webView;
    //要访问的url
    public String url;
    /**
     * Filled from the "Referer" intent extra and may be null; it is handed to the web view before
     * the page is opened.
     */
    public String referer;

    @Override
    public String getExtraInfo() {
        return "B6";
    }

    @Override protected int getLayoutId() {
        return R.layout.bk_bookstore_secondbrower_layout;
    }

    @Override protected View getHeaderView() {
        return null;
    }

    @Override protected void initView() {
        openWebView();
    }

    public void openWebView() {
        webView = findViewById(R.id.bookstore_secondbrowser_pull_refresh_webview);
        webView.setShowProgressWhenRefresh(true);
        webView.setReferer(referer);
        webView.open(this, url, PbWebViewLay.PBrowserType.MainBrowser);
        webView.setUserPath(getPageInfo());
    }

    @Override public void onBackPressed() {
        // super.onBackPressed is never called here, so whether the activity closes depends on what
        // navigateBack does.
        webView.navigateBack();
    }

    @Override
    protected void onDestroy() {
        // The inner web view is destroyed before the base class's onDestroy runs.
        webView.getWebView().destroyWebView();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Tracing starts before super.onCreate and the end marker follows it, so the base class's
        // creation work falls inside the measured span.
        NBSTraceEngine.startTracing(BKMainBrowserActivity.class.getName());
        super.onCreate(bundle);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, BKMainBrowserActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(BKMainBrowserActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(BKMainBrowserActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(BKMainBrowserActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(BKMainBrowserActivity.class.getName());
        super.onStop();
    }
}
