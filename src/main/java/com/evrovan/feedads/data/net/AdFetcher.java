/*
 * Runs one ad request on the HttpClient pool. It serialises the request on the caller's thread,
 * posts it with HttpClient.read, and parses the UTF-8 body with AdResponse.parse. It then posts
 * exactly one callback to the main thread under the given tag, and cancelling that tag before
 * delivery suppresses the callback.
 */
package com.evrovan.feedads.data.net;

import com.evrovan.feedads.data.entity.request.AdRequest;
import com.evrovan.feedads.data.entity.response.AdResponse;

/**
 * 向广告服务器 POST 请求体 AdRequest.toJson()，在主线程回调结果。
 */
public class AdFetcher {

    public interface ResponseCallback {
        void onSuccess(AdResponse adResponse);

        void onFailed(Exception exception);
    }

    public void fetch(AdRequest adRequest, final ResponseCallback callback, final String tag) {
        // The URL and body are built before the task is queued, so the host setting and request
        // state at the time of the call are used.
        final String url = ServerConfig.getInstance().getAdUrl();
        final String body = adRequest.toJson().toString();
        HttpClient.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final AdResponse response = AdResponse.parse(new String(HttpClient.read(url, body), "UTF-8"));
                    HttpClient.deliver(tag, new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(response);
                        }
                    });
                } catch (final Exception e) {
                    HttpClient.deliver(tag, new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailed(e);
                        }
                    });
                }
            }
        });
    }
}
