// Stand-in for UMeng push (push notification SDK), which is not available here: the notification click Activity the app subclasses; it passes its intent to onMessage.
package com.umeng.message;

import com.taobao.agoo.BaseNotifyClickActivity;

public class UmengNotifyClickActivity extends BaseNotifyClickActivity {
}
