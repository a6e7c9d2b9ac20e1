// Stand-in for the QQ Connect SDK (QQ sign-in), which is not available here: the sign-in callback the app implements.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
