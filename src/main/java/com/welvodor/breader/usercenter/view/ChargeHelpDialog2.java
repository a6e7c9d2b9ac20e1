/*
 * Shows a help dialog variant whose layout adds a charge button to the close, phone, QQ and WeChat
 * controls. Unlike ChargeHelpDialog, it does not show itself or decide what taps do. The caller
 * passes one listener that receives all five clicks and must tell them apart by view id, then
 * calls show().
 */
package com.welvodor.breader.usercenter.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.melrevia.common.view.dialog.CustomDialog;
import com.welvodor.breader.usercenter.R;

/**
 * 客服帮助
 */
public class ChargeHelpDialog2 extends CustomDialog {

    /**
     * Both overrides only forward to the superclass.
     */
    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void show() {
        super.show();
    }

    protected ChargeHelpDialog2(Context context, View.OnClickListener clickListener) {
        super(context);
        // The listener is stored here and attached in onCreate, which runs on the first show(), so
        // it must be passed at construction.
        this.clickListener = clickListener;
    }

    private View.OnClickListener clickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.charge_help_dialog_layout2);

        // click listener
        findViewById(R.id.charge_help_dialog_close_btn).setOnClickListener(clickListener);
        findViewById(R.id.charge_help_phone_layout).setOnClickListener(clickListener);
        findViewById(R.id.charge_help_qq_layout).setOnClickListener(clickListener);
        findViewById(R.id.charge_help_wechat_layout).setOnClickListener(clickListener);
        findViewById(R.id.charge_btn).setOnClickListener(clickListener);
    }
}
