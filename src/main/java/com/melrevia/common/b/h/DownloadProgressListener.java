/*
 * RemoteRequester.getFile calls onProgress after each written buffer, and DownloadRequest calls
 * success and fail.
 */
package com.melrevia.common.b.h;

/**
 * Download callback: onProgress(bytes written, total bytes; total is 0 when unknown), then success or fail.
 */
public interface DownloadProgressListener {

    void success(Object data);

    void fail(String msg);

    void onProgress(long current, long total);
}
