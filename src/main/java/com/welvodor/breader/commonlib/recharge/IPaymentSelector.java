/*
 * ARouter provider contract for a pay-type selector that inflates its own view and gets or sets
 * the chosen type as an int.
 */
package com.welvodor.breader.commonlib.recharge;

import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface IPaymentSelector extends IProvider {
    View createView(LayoutInflater inflater);

    int getPayType();

    void setPayType(int payType);

    void release();
}
