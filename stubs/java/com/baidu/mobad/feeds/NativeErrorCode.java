// Stand-in for the Baidu Mobads ad SDK (ad network), which is not available here: the native ad error codes.
package com.baidu.mobad.feeds;

public enum NativeErrorCode {
    LOAD_AD_FAILED
}
