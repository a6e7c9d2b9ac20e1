// Stand-in for the Sina Weibo SDK (Weibo sign-in), which is not available here: the sign-in callback the app implements.
package com.sina.weibo.sdk.auth;

public interface WbAuthListener {
    void onSuccess(Oauth2AccessToken token);

    void cancel();

    void onFailure(WbConnectErrorMessage errorMessage);
}
