/*
 * Handles the confirm button of the first already-bound dialog. It opens the second confirmation
 * through showBindConfirm, passing on the bound phone number and the original token, then closes
 * this dialog.
 */
package com.welvodor.breader.commonlib.external;

import android.view.View;

import com.melrevia.common.view.dialog.CustomTextViewDialog;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class ConfirmClickListener implements View.OnClickListener {
	final BindCallback owner;
	/**
	 * Phone number from onAlreadyBound, shown again in the second dialog.
	 */
	final String account;
	final CustomTextViewDialog dialog;

	ConfirmClickListener(BindCallback owner, String account, CustomTextViewDialog dialog) {
		this.owner = owner;
		this.account = account;
		this.dialog = dialog;

	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		owner.login.showBindConfirm(owner.activity, owner.platform, account, owner.token);
		dialog.dismiss();
		NBSActionInstrumentation.onClickEventExit();
	}
}
