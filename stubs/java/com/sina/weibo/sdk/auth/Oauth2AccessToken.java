// Stand-in for the Sina Weibo SDK (Weibo sign-in), which is not available here: a plain access-token holder; the stand-in never creates one.
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
    private String token;

    public String getToken() {
        return token;
    }
}
