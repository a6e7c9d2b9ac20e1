package com.welvodor.breader.commonlib.listener;

import java.io.File;

/**
 * Receives download progress as a percentage, then the finished file.
 */
public interface DownloadListener2 {
    void onProgress(float progress);

    void onComplete(File file);
}
