/*
 * Registers the app with Meizu's push service, only on Meizu devices and only in the main process,
 * and hooks a parser into the notification-click activity so clicked Meizu notifications give back
 * their payload string. register stores the application context statically, adds the listener,
 * then calls PushManager.register. Any failure is logged rather than thrown.
 */
package org.android.agoo.mezu;

import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.PushManager;
import com.meizu.cloud.pushsdk.util.MzSystemUtils;
import com.taobao.accs.utl.ALog;
import com.taobao.accs.utl.UtilityImpl;
import com.taobao.agoo.BaseNotifyClickActivity;

public class MeizuRegister {
	private static Context mContext;
    public static final String TAG = "accs.MeizuPush";


    public static void register(Context context, String appid, String appKey){
		try{
			if (!MzSystemUtils.isBrandMeizu()) {
				return;
			}

			// The application context is stored rather than the caller's context, so the static
			// field does not keep a short-lived component alive.
			mContext = context.getApplicationContext();
			if (!UtilityImpl.isMainProcess(mContext)) {
				return;
			}
			// parses the message from intents of clicked notifications
			BaseNotifyClickActivity.addNotifyListener(new MeizuMsgParseImpl());
			PushManager.register(mContext, appid, appKey);

		}catch (Throwable e){
			ALog.e(TAG, "register", e);
		}
    }


	static class MeizuMsgParseImpl implements BaseNotifyClickActivity.INotifyListener {

		@Override
		public String getMsgSource() {
			return "meizu";
		}

		@Override
		public String parseMsgFromIntent(Intent intent) {
			String msg = null;
			if (intent == null) {
				ALog.e(TAG, "parseMsgFromIntent null");
				return null;
			}
			try {
				// A missing extra gives null, and that null is returned unchanged.
				msg = intent.getStringExtra("meizu_payload");
				ALog.i(TAG, "parseMsgFromIntent", "msg", msg);
			} catch (Throwable ex) {
				ALog.e(TAG, "parseMsgFromIntent", ex);
			}
			return msg;
		}
	}

}
