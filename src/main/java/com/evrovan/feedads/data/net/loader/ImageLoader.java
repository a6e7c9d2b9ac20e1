/*
 * Holds the success and error callbacks used by the image loads in HttpClient.
 */
package com.evrovan.feedads.data.net.loader;

/**
 * 图片加载的结果回调，在主线程调用。
 */
public class ImageLoader {
    public interface SuccessListener<T> {
        void onSuccess(T response);
    }

    public interface ErrorListener {
        void onError(ImageError error);
    }
}
