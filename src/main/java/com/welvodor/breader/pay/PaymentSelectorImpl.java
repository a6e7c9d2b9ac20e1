/*
 * Holds the payment method chosen on the recharge screen as a type code and keeps the three option
 * views' selected state in line with it. createView inflates the layout and binds the views, whose
 * click listeners change the code. setPayType and getPayType let callers set and read the code,
 * and release drops the view references.
 */
package com.welvodor.breader.pay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.welvodor.breader.R;
import com.welvodor.breader.commonlib.recharge.IPaymentSelector;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class PaymentSelectorImpl implements IPaymentSelector {
    // 1: 微信, 2: 支付宝, 3: QQ
    private int selectedType = 1;
    private View wxPayView;
    private View aliPayView;
    private View qqPayView;

    @Override
    public void init(Context context) {
    }

    @Override
    public void release() {
        // After release, updateSelection returns early, so setPayType still records the type but
        // changes no view.
        wxPayView = null;
        aliPayView = null;
        qqPayView = null;
    }

    @Override
    public View createView(LayoutInflater inflater) {
        // Inflated without a parent; the caller attaches the returned view.
        View view = inflater.inflate(R.layout.charge_activity_payment_new_layout, null, false);
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        wxPayView = view.findViewById(R.id.wx_pay);
        aliPayView = view.findViewById(R.id.ali_pay);
        qqPayView = view.findViewById(R.id.qq_pay);

        // Each click stores its code and refreshes all three views, so only the clicked option
        // shows as selected.
        aliPayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                selectedType = 2;
                updateSelection();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        wxPayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                selectedType = 1;
                updateSelection();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        qqPayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                selectedType = 3;
                updateSelection();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // Applies the current code right after binding, so the default 1, or a type set before
        // createView, shows at once.
        updateSelection();
    }

    private void updateSelection() {
        // Before createView or after release the views are null, so only the stored code changes.
        if (wxPayView == null || aliPayView == null || qqPayView == null) {
            return;
        }
        wxPayView.setSelected(selectedType == 1);
        aliPayView.setSelected(selectedType == 2);
        qqPayView.setSelected(selectedType == 3);
    }

    @Override
    public int getPayType() {
        return selectedType;
    }

    @Override
    public void setPayType(int type) {
        selectedType = type;
        updateSelection();
    }
}
