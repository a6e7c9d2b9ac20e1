/*
 * Handles the fetch button click by reading the ID field. If the ID is empty, it shows a toast and
 * stops. Otherwise it starts a share-info request whose callback fills the dialog's other fields.
 * Each click is wrapped in enter and exit calls to the instrumentation agent.
 */
package com.welvodor.breader.commonlib.view.other;

import android.text.TextUtils;
import android.view.View;

import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.melrevia.common.util.AppUtils;
import com.welvodor.breader.commonlib.user.request.BookShareRequest;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@Instrumented
@NBSInstrumented
class ShareIdFetchListener implements View.OnClickListener{
	ShareDialogShowListener dialogListener;
	ShareIdFetchListener(ShareDialogShowListener listener){
		this.dialogListener = listener;
	}
	@Override
	public void onClick(View v) {
		CrashTrail.getInstance().onClickEventEnter(v, BKDebugActivity.class);
		NBSActionInstrumentation.onClickEventEnter(v, this);
		String id = dialogListener.idEdit.getText().toString();
		if (TextUtils.isEmpty(id)) {
			AppUtils.showToast("填个ID再点我", true);
			// The exit call also runs on this early return, so each enter is paired with an exit.
			NBSActionInstrumentation.onClickEventExit();
			return;
		}
		new BookShareRequest(id, new ShareInfoCallback(this));
		NBSActionInstrumentation.onClickEventExit();
	}
}
