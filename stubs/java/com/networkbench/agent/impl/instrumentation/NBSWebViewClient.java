// Stand-in for the NetworkBench (Tingyun) APM agent (bytecode-inserted performance hooks), which is not available here: a plain android.webkit.WebViewClient.
package com.networkbench.agent.impl.instrumentation;

import android.webkit.WebViewClient;

public class NBSWebViewClient extends WebViewClient {
}
