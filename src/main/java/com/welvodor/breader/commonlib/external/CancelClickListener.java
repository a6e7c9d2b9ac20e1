/*
 * Closes the first already-bound dialog on its cancel button and reports failure to the login
 * callback, if one is set, which ends that login attempt.
 */
package com.welvodor.breader.commonlib.external;

import android.view.View;

import com.melrevia.common.view.dialog.CustomTextViewDialog;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class CancelClickListener implements View.OnClickListener {
	final BindCallback owner;
	final CustomTextViewDialog dialog;

	CancelClickListener(BindCallback owner, CustomTextViewDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;

	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		// The callback is read through the BindCallback's login at click time, not when the dialog
		// was built.
		if (owner.login.callback != null) {
			owner.login.callback.onFailed();
		}
		dialog.dismiss();
		NBSActionInstrumentation.onClickEventExit();
	}
}
