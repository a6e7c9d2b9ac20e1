// Stand-in for the Welvilio APM agent's WebView hooks, which are not available here: the client is set as given, progress is not traced.
package com.welvilio.agent.android.instrumentation;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewInstrumentation {
    public static void setProgressChanged(WebView webView, int progress) {
    }

    public static void setsetWebViewClient(WebView webView, WebViewClient client) {
        webView.setWebViewClient(client);
    }
}
