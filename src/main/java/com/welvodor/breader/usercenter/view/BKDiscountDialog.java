/*
 * Shows a discount offer dialog built from a HuaWeiDiscountInfoModel and starts a HuaWeiPay order
 * for its goods id when the charge button is tapped. The constructor shows the dialog only for a
 * live activity. show then sizes the window and logs a show event, onCreate fills in the texts,
 * and closing it or pressing back logs a hide event. The paying flag blocks repeated taps until
 * DiscountPayCallback clears it, and a successful payment also dismisses the dialog.
 */
package com.welvodor.breader.usercenter.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.melrevia.common.util.PrefUtils;
import com.melrevia.common.view.dialog.CustomDialog;
import com.welvodor.breader.commonlib.business.HuaWeiPay;
import com.welvodor.breader.commonlib.statistics.EventTracker;
import com.welvodor.breader.usercenter.R;
import com.welvodor.breader.usercenter.model.HuaWeiDiscountInfoModel;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class BKDiscountDialog extends CustomDialog {

    private boolean paying;
    private View maskView;
    private Activity activity;
    private HuaWeiDiscountInfoModel discountInfo;
    private HuaWeiPay.PayCallback payCallback;

    public BKDiscountDialog(Activity activity, HuaWeiDiscountInfoModel discountInfo) {
        super(activity);
        // If the activity is null, finishing or destroyed, show is not called here and activity
        // and discountInfo stay null.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            this.activity = activity;
            this.discountInfo = discountInfo;
            show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The hide event is logged after the default back handling has closed the dialog.
        trackHide();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.bk_dialog_discount_layout);

        // maskView is assigned only here, which is why updateMaskBackground checks it for null.
        maskView = findViewById(R.id.bk_dialog_discount_mask);
        findViewById(R.id.iv_discount_close).setOnClickListener(clickListener);
        findViewById(R.id.discount_charge_btn).setOnClickListener(clickListener);

        ((TextView) findViewById(R.id.discount_title)).setText(discountInfo.money);
        ((TextView) findViewById(R.id.discount_subtitle1)).setText(discountInfo.subtitle1);
        ((TextView) findViewById(R.id.discount_subtitle2)).setText(discountInfo.subtitle2);
        // Touches outside the dialog do not close it, so the user leaves through the close button
        // or the back key.
        setCanceledOnTouchOutside(false);
        super.onCreate(savedInstanceState);
        getWindow().setWindowAnimations(R.style.PopuAnimationDown);

    }

    @Override
    public void show() {
        super.show();
        // The window attributes are changed after super.show, so they apply to the displayed
        // window: centred, full width, and as tall as its content. Removing the decor view's
        // padding lets the content reach the screen edges.
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.gravity = Gravity.CENTER;
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(wl);

        EventTracker.onEvent(activity, "CHARGE_DISCOUNT_SHOW");
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int id = v.getId();
            if (id == R.id.iv_discount_close) {
                dismiss();
                trackHide();
            } else if (id == R.id.discount_charge_btn) {
                // ignore repeated taps while a payment is in progress
                if (paying) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }

                // paying is set before the order starts, so a second tap during the request
                // returns early.
                paying = true;
                // The callback is created once and reused for later payment attempts from the same
                // dialog.
                initPayCallback();
                HuaWeiPay.createOrderAndPay(activity, discountInfo.huaweiGoodsId, false, payCallback);
                EventTracker.onEvent(getContext(), "CHARGE_DISCOUNT_ALI_PAY");
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    private void initPayCallback() {
        if (payCallback == null) {
            payCallback = new DiscountPayCallback(this);
        }
    }

    private static class DiscountPayCallback extends HuaWeiPay.PayCallback<BKDiscountDialog> {

        public DiscountPayCallback(BKDiscountDialog dialog) {
            super(dialog);
        }

        @Override
        public void onFailure() {
            BKDiscountDialog discountDialog = getTarget();
            // The null and isShowing checks mean that a result arriving after the dialog has gone
            // changes nothing.
            if (discountDialog != null && discountDialog.isShowing()) {
                discountDialog.paying = false;
            }
        }

        @Override
        public void onSuccess() {
            BKDiscountDialog discountDialog = getTarget();
            if (discountDialog != null && discountDialog.isShowing()) {
                // This path dismisses the dialog without logging the hide event.
                discountDialog.paying = false;
                discountDialog.dismiss();
            }
        }
    }

    private boolean isNightMode() {
        // Night mode is read from the "SettingThemeNight" preference, defaulting to false.
        return PrefUtils.getBoolean("SettingThemeNight", false);
    }

    private void trackHide() {
        EventTracker.onEvent(activity, "CHARGE_DISCOUNT_HIDE");
    }

    /**
     * In night mode the mask gets a dark background, otherwise a transparent one; before onCreate
     * has set maskView, the call does nothing.
     */
    public void updateMaskBackground() {
        if (maskView != null) {
            if (isNightMode()) {
                maskView.setBackgroundResource(R.color.black65);
            } else {
                maskView.setBackgroundResource(android.R.color.transparent);
            }
        }
    }
}
