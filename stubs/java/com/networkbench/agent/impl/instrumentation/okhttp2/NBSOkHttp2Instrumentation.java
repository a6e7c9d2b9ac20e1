// Stand-in for the NetworkBench (Tingyun) APM agent (bytecode-inserted performance hooks), which is not available here: delegates to the OkHttp 2 client passed in.
package com.networkbench.agent.impl.instrumentation.okhttp2;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

public class NBSOkHttp2Instrumentation {
    public static Call newCall(OkHttpClient client, Request request) {
        return client.newCall(request);
    }
}
