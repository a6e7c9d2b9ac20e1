/*
 * Shows the reward dialog after signing in, with the amount as "+N书券" and a headline chosen by
 * signType. A static flag lets only one instance show at a time in the process. Dismiss notifies
 * the callback and then clears the flag.
 */
package com.welvodor.breader.usercenter.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.melrevia.common.view.dialog.CustomDialog;
import com.welvodor.breader.commonlib.external.BKBookCallBack;
import com.welvodor.breader.usercenter.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class SignSuccessDialog extends CustomDialog implements View.OnClickListener {
    private int signType;
    private String amount;
    private TextView headlineText;
    private TextView bookTicketText;
    /**
     * Static, so it is shared by every instance. The constructor sets it and only dismiss clears
     * it.
     */
    private static boolean showing;
    private BKBookCallBack callBack;

    public SignSuccessDialog(Activity activity, int signType, String amount, BKBookCallBack callBack) {
        super(activity);
        // While another instance is showing, this one is never shown, so its callback never fires.
        if (showing) {
            return;
        }
        showing = true;
        this.signType = signType;
        this.amount = amount;
        this.callBack = callBack;
        this.show();
    }

    private void initViews() {
        bookTicketText = (TextView) this.findViewById(R.id.sign_success_tv);
        headlineText = (TextView) this.findViewById(R.id.sign_success_top_iv);
        this.findViewById(R.id.exit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // An amount of "5" gives "+5书券", and a null amount prints as "+null书券".
        String amountTxt = String.format("+%s书券", amount);
        bookTicketText.setText(amountTxt);
        // Any type other than 1 or 2 keeps the headline from the layout.
        if (signType == 1) {
            headlineText.setText("补签成功");
        } else if (signType == 2) {
            headlineText.setText("满签礼包");
        }
    }

    @Override
    public void dismiss() {

        super.dismiss();
        if (callBack != null) {
            // The callback runs before showing is cleared, so a new dialog created inside the
            // callback returns without being shown.
            callBack.notifyCallback(null, 0, null);
        }
        showing = false;
    }

    @Override
    public void onClick(View v) {
        // No view registers this listener, so only the instrumentation runs; the exit button has
        // its own listener.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.bk_sign_success_layout);
        initViews();
        setCanceledOnTouchOutside(true);
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

}
