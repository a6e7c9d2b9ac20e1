// Stand-in for the QQ Connect SDK (QQ sign-in), which is not available here: the error the sign-in callback receives.
package com.tencent.tauth;

public class UiError {
    public UiError(int errorCode, String errorMessage, String errorDetail) {
    }
}
