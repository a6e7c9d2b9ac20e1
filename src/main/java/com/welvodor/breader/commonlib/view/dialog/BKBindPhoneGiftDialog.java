/*
 * Shows a centered, full-width gift prompt whose text carries the gift amount. Its close area and
 * open area both hand their clicks to the listener passed in, and this class does not dismiss on
 * those clicks itself. A back press runs the default handling and then posts a
 * BindPhoneGiftCloseEvent on the default EventBus, so subscribers learn the dialog was left that
 * way.
 */
package com.welvodor.breader.commonlib.view.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.melrevia.common.view.dialog.CustomDialog;
import com.welvodor.breader.commonlib.R;
import com.welvodor.breader.commonlib.bean.BindPhoneGiftCloseEvent;

import org.greenrobot.eventbus.EventBus;

public class BKBindPhoneGiftDialog extends CustomDialog {

    private Activity activity;
    private int giftAmount;
    private View.OnClickListener clickListener;

    private void initViews() {
        TextView contentTV = (TextView) findViewById(R.id.bind_phone_gift_dialog_content);
        // The amount is turned into a string and placed into the content template, so 50 appears
        // as "50" in the shown sentence.
        contentTV.setText(activity.getString(R.string.bind_phone_gift_content, String.valueOf(giftAmount)));
        findViewById(R.id.bind_phone_gift_dialog_close_area).setOnClickListener(clickListener);
        findViewById(R.id.bind_phone_gift_dialog_open_area).setOnClickListener(clickListener);
    }

    private void postGiftEvent() {
        EventBus.getDefault().post(new BindPhoneGiftCloseEvent());
    }

    @Override
    public void onBackPressed() {
        // The event is posted after the default back handling, which cancels the dialog if it is
        // cancelable; onCreate turns off cancelling by outside touches.
        super.onBackPressed();
        postGiftEvent();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews, because initViews looks up its views by id.
        setContentView(R.layout.bk_bind_phone_gift_dialog_layout);
        initViews();
        setCanceledOnTouchOutside(false);
        super.onCreate(savedInstanceState);
        getWindow().setWindowAnimations(R.style.PopuAnimationDown);
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setAttributes(lp);
    }

    protected BKBindPhoneGiftDialog(Activity activity, int giftAmount, View.OnClickListener clickListener) {
        super(activity);
        this.activity = activity;
        this.giftAmount = giftAmount;
        this.clickListener = clickListener;
    }
}
