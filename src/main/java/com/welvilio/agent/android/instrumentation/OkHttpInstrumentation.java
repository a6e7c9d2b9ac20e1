package com.welvilio.agent.android.instrumentation;

import com.welvilio.n.d;
import com.welvilio.o.b;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSOkHttp3Instrumentation;
import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import retrofit2.Callback;
import retrofit2.Response;

@NBSInstrumented
public class OkHttpInstrumentation {

    /**
     * The tag and URL go to d.a before anything else, so the factory is only reached after that
     * call returns.
     */
    static public HttpURLConnection open(final OkUrlFactory factory, final URL url) {
        d.a(null, "okhttp-urlconnection/open", url);
        if(!(factory instanceof OkUrlFactory)){
            return factory.open(url);
        }
        return NBSOkHttp2Instrumentation.open((OkUrlFactory) factory, url);
    }

    static public Call newCall(final OkHttpClient client, final Request request) {
        // request.url() is read before the client is checked, so request must not be null.
        d.a(null, "okhttp/newCall", request.url());
        if(!(client instanceof OkHttpClient)){
            return client.newCall(request);
        }
        return NBSOkHttp2Instrumentation.newCall((OkHttpClient) client, request);
    }


    static public okhttp3.Call newCall3(final okhttp3.OkHttpClient httpClient, final okhttp3.Request httpRequest) {
        // Same order as newCall: d.a gets the tag and URL before the client is touched.
        d.a(null, "okhttp3/newCall", httpRequest.url().url());
        if(!(httpClient instanceof okhttp3.OkHttpClient)){
            return httpClient.newCall(httpRequest);
        }
        return NBSOkHttp3Instrumentation.newCall((okhttp3.OkHttpClient)httpClient, httpRequest);
    }

    public static void enqueue(retrofit2.Call call, Callback callback) {
        d.a(null, "retrofit2/enqueue", call.request().url().url());
        call.enqueue(callback);
    }

    public static Response execute(retrofit2.Call call) throws IOException {
        // tracing failures are reported and the call still runs; failures of the call itself are rethrown
        boolean traced = false;
        // traced becomes true only once d.a has returned, so the catch can tell a failure in the
        // tracing step from one in call.execute().
        try {
            d.a(null, "retrofit2/execute", call.request().url().url());
            traced = true;
            return call.execute();
        } catch (Exception e){
            b.a().a("retrofit2.Call.execute() error", e);
            if (traced){
                // The call itself failed; rethrowing keeps call.execute() from running a second time.
                throw e;
            }
            // Only the tracing step failed, so the call runs here exactly once.
            return call.execute();
        }
    }
}
