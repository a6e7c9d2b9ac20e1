/*
 * An Android activity loads the url and optional cookie from its launch intent into a WebView
 * built by k.a, installs a b_2 client through the NBS instrumented setter, and reports each
 * lifecycle callback to two tracing agents. Back presses store a result in i.a before calling
 * finish, which releases the thread blocked on PayTask.g. webView and webViewClient are assigned
 * only in onCreate, dereferenced in onBackPressed, and torn down in onDestroy.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alipay.sdk.util.k;
import com.welvilio.agent.android.harvest.ActivityInfo;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.welvilio.agent.android.instrumentation.WebViewInstrumentation;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;

/**
 * Shows the url from the intent extras in a WebView. Finishing always notifies the thread waiting
 * on PayTask.g (in H5AuthActivity, on AuthTask.c_4) so the caller can resume.
 */
@Instrumented
@NBSInstrumented
public class H5PayActivity extends Activity
{
    /**
     * Declared as WebViewClient but cast to b_2 in onBackPressed and onDestroy; the only
     * assignment, in onCreate, stores a b_2.
     */
    private WebViewClient webViewClient;
    private WebView webView;

    public H5PayActivity()
    {
    }

    // Wakes the thread waiting on the pay task lock
    public void notifyPayWaiter()
    {
        // notify wakes one thread waiting on this object and is legal only while holding its
        // monitor, hence the synchronized block; any exception from it is swallowed.
        Object obj = PayTask.g;
        synchronized(obj)
        {
            try
            {
                obj.notify();
            }
            catch(Exception exception) { }
        }
    }

    @Override
    public void finish()
    {
        ActivityInfo.finishActivity(getClass().getName());
        // The waiter is released before super.finish, so the blocked caller can resume while
        // teardown continues; onBackPressed sets i.a before reaching here.
        notifyPayWaiter();
        super.finish();
    }

    @Override
    public void onBackPressed()
    {
        // With page history, a back press closes the activity only when the client's e is true,
        // storing NETWORK_ERROR's status in i.a; otherwise it does nothing. With no history, i.a
        // takes i.a() and the activity finishes.
        if(webView.canGoBack())
        {
            if(((b_2)webViewClient).e)
            {
                j_2 resultStatus = j_2.a(j_2.NETWORK_ERROR.h);
                i.a = i.a(resultStatus.h, resultStatus.i, "");
                finish();
            }
        } else
        {
            i.a = i.a();
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration)
    {
        super.onConfigurationChanged(configuration);
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        ActivityInfo.startTraceActivity(getClass().getName());
        NBSTraceEngine.startTracing(getClass().getName());
        try
        {
            // Feature 1 is Window.FEATURE_NO_TITLE; a failure to request it is swallowed so
            // creation carries on.
            super.requestWindowFeature(1);
        }
        catch(Throwable throwable) { }
        super.onCreate(bundle);
        // The label lets the rejected-url path jump to the shared trace-closing calls at the end,
        // while the catch paths must close tracing themselves because they return.
        label0:
        {
            String url;
            String cookie;
            try
            {
                Bundle extras = getIntent().getExtras();
                url = extras.getString("url");
                // A url that k.b rejects ends the activity without building a WebView, leaving
                // webView null, which onDestroy checks for.
                if(!k.b(url))
                {
                    finish();
                    break label0;
                }
                cookie = extras.getString("cookie");
            }
            catch(Exception exception)
            {
                finish();
                NBSAppInstrumentation.activityCreateEndIns();
                ActivityInfo.endTraceActivity(getClass().getName());
                return;
            }
            try
            {
                webView = com.alipay.sdk.util.k.a(this, url, cookie);
                webViewClient = new b_2(this);
                WebView webview = webView;
                WebViewClient webviewclient = webViewClient;
                // webview is declared WebView, so for any non-null value this test is false and
                // the client is installed through NBSWebLoadInstrument.setWebViewClient.
                if(!(webview instanceof WebView))
                {
                    if(!(webview instanceof WebView))
                    {
                        webview.setWebViewClient(webviewclient);
                    } else
                    {
                        WebViewInstrumentation.setsetWebViewClient(webview, webviewclient);
                    }
                } else
                {
                    NBSWebLoadInstrument.setWebViewClient(webview, webviewclient);
                }
            }
            catch(Throwable throwable)
            {
                // A failure building the WebView or installing the client is logged with the tags
                // biz and GetInstalledAppEx, and the activity closes.
                com.alipay.sdk.app.j.a_2.a("biz", "GetInstalledAppEx", throwable);
                finish();
                NBSAppInstrumentation.activityCreateEndIns();
                ActivityInfo.endTraceActivity(getClass().getName());
                return;
            }
        }
        NBSAppInstrumentation.activityCreateEndIns();
        ActivityInfo.endTraceActivity(getClass().getName());
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if(webView != null)
        {
            // The WebView's children are cleared and its parent, cast to ViewGroup, is emptied to
            // detach it before destroy; errors from destroy are ignored.
            webView.removeAllViews();
            ((ViewGroup)webView.getParent()).removeAllViews();
            try
            {
                webView.destroy();
            }
            catch(Throwable throwable) { }
            webView = null;
        }
        // The client's c and a are nulled so it no longer holds those references once the activity
        // is gone.
        if(webViewClient != null)
        {
            ((b_2)webViewClient).c = null;
            ((b_2)webViewClient).a = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyevent)
    {
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, keyevent);
    }

    @Override
    public void onPause()
    {
        ActivityInfo.pauseActivity(getClass().getName());
        super.onPause();
    }

    @Override
    protected void onRestart()
    {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume()
    {
        // Literal class names are used here instead of getClass, so a subclass is still reported
        // as H5PayActivity on resume.
        ActivityInfo.resumeActivity("com.alipay.sdk.app.H5PayActivity", "android.app.Activity");
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
        ActivityInfo.endResumeTrace("com.alipay.sdk.app.H5PayActivity");
    }

    @Override
    protected void onStart()
    {
        ActivityInfo.onStartTrace(getClass().getName());
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
        ActivityInfo.endStartTrace(getClass().getName());
    }

    @Override
    protected void onStop()
    {
        ActivityInfo.stopActivity();
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
