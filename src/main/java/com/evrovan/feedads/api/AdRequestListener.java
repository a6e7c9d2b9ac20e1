/*
 * Receives the result of a single-ad request: either a failure with its exception or one AdData.
 */
package com.evrovan.feedads.api;

/**
 * 广告异步请求回调接口<br>
 */
public interface AdRequestListener {
    void onFailed(Exception ex);

    void onSuccess(AdData adData);
}
