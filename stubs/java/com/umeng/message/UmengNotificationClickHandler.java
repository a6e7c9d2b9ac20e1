// Stand-in for UMeng push (push notification SDK), which is not available here: the click handler the app subclasses; the stand-in never calls it.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {
    public void dealWithCustomAction(Context context, UMessage msg) {
    }
}
