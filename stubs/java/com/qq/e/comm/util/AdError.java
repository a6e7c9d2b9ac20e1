// Stand-in for the Tencent GDT ad SDK (ad network), which is not available here: the error passed to the no-ad callbacks.
package com.qq.e.comm.util;

public class AdError {
    public AdError(int errorCode, String errorMsg) {
    }
}
