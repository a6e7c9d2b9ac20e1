// Stand-in for UMeng push (push notification SDK), which is not available here: the callback the app implements for device registration.
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String code, String message);
}
