// Stand-in for the Sina Weibo SDK (Weibo sign-in), which is not available here: the error the sign-in callback receives.
package com.sina.weibo.sdk.auth;

public class WbConnectErrorMessage {
    private final String errorMessage;

    public WbConnectErrorMessage(String errorCode, String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
