/*
 * Receives the share request result and copies the title, subtitle, url and image url into the
 * dialog's title, content, link and icon fields, reached through the click listener.
 */
package com.welvodor.breader.commonlib.view.other;

import com.melrevia.common.b.h.RequestCallback;
import com.welvodor.breader.commonlib.model.DebugShareInfoModel;

class ShareInfoCallback implements RequestCallback {
	ShareIdFetchListener listener;
	ShareInfoCallback(ShareIdFetchListener listener) {
		this.listener = listener;
	}

	@Override
	public void success(Object obj) {
		DebugShareInfoModel model = null;
		// Any other result type is ignored, so the fields keep their previous text.
		if (obj instanceof DebugShareInfoModel) {
			model = (DebugShareInfoModel) obj;
			listener.dialogListener.titleEdit.setText(model.bookShare.title);
			listener.dialogListener.contentEdit.setText(model.bookShare.subtitle);
			listener.dialogListener.linkEdit.setText(model.bookShare.url);
			listener.dialogListener.iconEdit.setText(model.bookShare.imgurl);
		}
	}

	@Override
	public void fail(String msg) {
	}
}
