package com.welvodor.breader.csjad;

import com.bytedance.sdk.openadsdk.TTGlobalAppDownloadListener;

/**
 * 穿山甲下载监听：应用下载由 SDK 自行通知，这里不做额外处理。
 */
class GlobalDownloadListener implements TTGlobalAppDownloadListener {
}
