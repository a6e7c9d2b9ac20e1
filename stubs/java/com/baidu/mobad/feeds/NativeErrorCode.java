// Stand-in for the Baidu Mobads SDK (an ad service), which is not available here: the failure reason of a native-ad request.
package com.baidu.mobad.feeds;

public enum NativeErrorCode {
    LOAD_AD_FAILED
}
