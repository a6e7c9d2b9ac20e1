/*
 * Bottom-anchored dialog offering four feedback choices and a close button. The constructor shows
 * the dialog at once, and that first show runs onCreate. onCreate sets the layout, applies
 * night-mode colours when needed, and wires every button to one shared click listener. Tapping a
 * choice reports its index, 0 to 3, to OnFeedbackListener. Any tap, close included, then dismisses
 * the dialog.
 */
package com.welvodor.breader.bookview.view.menuView;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.melrevia.common.view.dialog.CustomDialog;
import com.welvodor.breader.bookview.R;
import com.welvodor.breader.bookview.theme.BookViewThemeManager;
import com.welvodor.breader.commonlib.helper.theme.ThemeHelper;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class BookViewFeedbackDialog extends CustomDialog {

	public Context context;

	/**
	 * show() runs before the listener is assigned, but clicks read the field only when they
	 * happen, so the listener is in place by the time a user can tap.
	 */
	public BookViewFeedbackDialog(Context context, OnFeedbackListener listener) {
		super(context);
		this.context = context;
		show();
		this.feedbackListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before bindViews, because its findViewById calls need the content
		// views to exist.
		setContentView(R.layout.book_view_feedback_dialog_layout);
		bindViews();
		setCanceledOnTouchOutside(false);
		super.onCreate(savedInstanceState);
		getWindow().setWindowAnimations(R.style.PopuAnimationDown);
	}

	@Override
	public void show() {
		super.show();
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.BOTTOM;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().getDecorView().setPadding(0, 0, 0, 0);
		getWindow().setAttributes(params);
	}

	private void bindViews() {
		if(BookViewThemeManager.isNightMode()) {
			// The context is cast to Activity here, so in night mode the dialog must be built with
			// an Activity.
			ThemeHelper themeHelperBookViewFeedbackDialog = new ThemeHelper((Activity)context);
			themeHelperBookViewFeedbackDialog.setBackgroundAttr(R.id.book_view_feeb_back_bg, R.attr.custom_attr_bookview_bg);
			themeHelperBookViewFeedbackDialog.setTextAttr(R.id.book_view_feedback_item0, R.attr.custom_attr_bk_feed_dialog_text_bg);
			themeHelperBookViewFeedbackDialog.setTextAttr(R.id.book_view_feedback_item1, R.attr.custom_attr_bk_feed_dialog_text_bg);
			themeHelperBookViewFeedbackDialog.setTextAttr(R.id.book_view_feedback_item2, R.attr.custom_attr_bk_feed_dialog_text_bg);
			themeHelperBookViewFeedbackDialog.setTextAttr(R.id.book_view_feedback_item3, R.attr.custom_attr_bk_feed_dialog_text_bg);
			themeHelperBookViewFeedbackDialog.apply();
		}

		findViewById(R.id.book_view_feedback_item0).setOnClickListener(clickListener);
		findViewById(R.id.book_view_feedback_item1).setOnClickListener(clickListener);
		findViewById(R.id.book_view_feedback_item2).setOnClickListener(clickListener);
		findViewById(R.id.book_view_feedback_item3).setOnClickListener(clickListener);
		findViewById(R.id.book_view_feedback_dialog_close).setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener =new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			NBSActionInstrumentation.onClickEventEnter(v, this);
			int viewId = v.getId();
			if (viewId == R.id.book_view_feedback_item0) {
				// A missing listener is tolerated: the choice is dropped but the dialog still
				// closes.
				if (null != feedbackListener) {
					feedbackListener.onFeedbackSelected(0);
				}
			}
			if (viewId == R.id.book_view_feedback_item1) {
				if (null != feedbackListener) {
					feedbackListener.onFeedbackSelected(1);
				}
			}
			if (viewId == R.id.book_view_feedback_item2) {
				if (null != feedbackListener) {
					feedbackListener.onFeedbackSelected(2);
				}
			}
			if (viewId == R.id.book_view_feedback_item3) {
				if (null != feedbackListener) {
					feedbackListener.onFeedbackSelected(3);
				}
			}

			// Reached for every button, so close only dismisses, while a choice first reports its
			// index and then dismisses.
			dismiss();
			NBSActionInstrumentation.onClickEventExit();
		}
	};

	private OnFeedbackListener feedbackListener;

	public static interface OnFeedbackListener {
		void onFeedbackSelected(int index);
	}
}
