/*
 * Drives a three-option picker for the pay channel. createView inflates the layout and binds the
 * WeChat, Alipay and QQ views. Clicking one sets selectedChannel to 1, 2 or 3, and updateSelection
 * then marks only the matching view as selected. setSelectedChannel can run before createView or
 * after release. In those cases the value is only stored, because updateSelection returns early
 * while any view reference is null. The next bindViews applies the stored value.
 */
package com.welvodor.breader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvodor.breader.commonlib.recharge.IPaymentSelector;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class PaymentSelectorImpl implements IPaymentSelector {
    // 1: 微信, 2: 支付宝, 3: QQ
    private int selectedChannel = 1;
    private View wxPayView;
    private View aliPayView;
    private View qqPayView;

    @Override
    public void init(Context context) {
    }

    @Override
    public View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.charge_activity_payment_new_layout,
                null, false);
        bindViews(view);

        return view;
    }

    private void bindViews(View view) {
        wxPayView = view.findViewById(R.id.wx_pay);
        aliPayView = view.findViewById(R.id.ali_pay);
        qqPayView = view.findViewById(R.id.qq_pay);

        // Each click listener records the click with CrashTrail and wraps the state change in
        // NBSActionInstrumentation enter/exit calls.
        aliPayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CrashTrail.getInstance().onClickEventEnter(view, PaymentSelectorImpl.class);
                NBSActionInstrumentation.onClickEventEnter(view, this);
                selectedChannel = 2;
                updateSelection();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        wxPayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CrashTrail.getInstance().onClickEventEnter(view, PaymentSelectorImpl.class);
                NBSActionInstrumentation.onClickEventEnter(view, this);
                selectedChannel = 1;
                updateSelection();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        qqPayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CrashTrail.getInstance().onClickEventEnter(view, PaymentSelectorImpl.class);
                NBSActionInstrumentation.onClickEventEnter(view, this);
                selectedChannel = 3;
                updateSelection();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // Applies the current channel right after binding, so a value set earlier through
        // setSelectedChannel shows at once.
        updateSelection();
    }

    private void updateSelection() {
        if (wxPayView == null || aliPayView == null || qqPayView == null) {
            return;
        }

        // A channel outside 1–3 leaves all three views unselected, and getSelectedChannel still
        // returns that value.
        wxPayView.setSelected(selectedChannel == 1);
        aliPayView.setSelected(selectedChannel == 2);
        qqPayView.setSelected(selectedChannel == 3);
    }

    @Override
    public int getSelectedChannel() {
        return selectedChannel;
    }

    @Override
    public void setSelectedChannel(int channel) {
        selectedChannel = channel;
        updateSelection();
    }

    @Override
    public void release() {
        // After release, updateSelection does nothing until createView binds new views.
        // selectedChannel keeps its value.
        wxPayView = null;
        aliPayView = null;
        qqPayView = null;
    }
}
