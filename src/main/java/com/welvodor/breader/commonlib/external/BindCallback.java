/*
 * Handles the server's reply to a bind-and-login request and passes the outcome to the owning
 * ThirdPartyLogin's callback. If the account is already tied to a phone, a non-silent request asks
 * the user through a dialog whose buttons lead to a second confirmation. A silent retry only
 * reports failure.
 */
package com.welvodor.breader.commonlib.external;

import android.app.Activity;

import com.melrevia.common.util.AppUtils;
import com.melrevia.common.view.dialog.CustomTextViewDialog;
import com.welvodor.breader.commonlib.R;
import com.welvodor.breader.commonlib.request.account.BindRequest;

class BindCallback implements BindRequest.Callback {
	final ThirdPartyLogin login;
	/**
	 * True only on the retry started from showBindConfirm; it suppresses the dialog, so the user
	 * sees at most two confirmations per login.
	 */
	final boolean silent;
	final Activity activity;
	final int platform;
	final String token;

	BindCallback(ThirdPartyLogin login, boolean silent, Activity activity, int platform, String token) {
		this.login = login;
		this.silent = silent;
		this.activity = activity;
		this.platform = platform;
		this.token = token;
	}

	@Override
	public void onAlreadyBound(String phone) {
		if (silent) {
			if (login.callback != null) {
				login.callback.onFailed();
			}
		} else {
			final CustomTextViewDialog dialog = new CustomTextViewDialog(activity);
			dialog.setMessage(activity.getString(R.string.phone_already_binded_msg1, login.getPlatformName(platform), phone));
			dialog.setCancelable(false);
			dialog.setConfirmButton(R.string.phone_already_binded_confirm1, new ConfirmClickListener(this, phone, dialog));
			dialog.setCancelButton(R.string.phone_already_binded_cancel1, new CancelClickListener(this, dialog));
			dialog.show();
		}
	}

	@Override
	public void fail(String info) {
		// The server message is shown before onFailed, whatever the silent flag.
		AppUtils.showToast(info, false);
		if (login.callback != null) {
			login.callback.onFailed();
		}
	}

	@Override
	public void success(Object data) {
		if (login.callback != null) {
			login.callback.onSuccess(platform);
		}
		// The callback hears about success before the bind flag is saved and the LoginEvent is
		// posted.
		login.updateBindState(platform, true);
	}
}
