// Stand-in for Huawei HMS account (HUAWEI ID sign-in result), which is not available here: a plain holder of the signed-in account; the stand-in never creates one.
package com.huawei.hms.support.api.hwid;

public class SignInHuaweiId {
    /**
     * No field is ever set here, so every getter returns null.
     */
    private String displayName;
    private String openId;
    private String photoUrl;
    private String unionId;
    private String accessToken;

    public String getDisplayName() {
        return displayName;
    }

    public String getOpenId() {
        return openId;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getUnionId() {
        return unionId;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
