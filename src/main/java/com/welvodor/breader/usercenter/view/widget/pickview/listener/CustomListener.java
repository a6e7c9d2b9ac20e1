/*
 * Lets a picker's caller reach the buttons of its own top layout; BasePickerView calls it once
 * that layout has been added.
 */
package com.welvodor.breader.usercenter.view.widget.pickview.listener;

import android.view.View;

/**
 * Called once with the picker's custom top layout (set through setLayoutRes) after it is inflated,
 * so the caller can bind its own buttons.
 */
public interface CustomListener {
    void onCustomLayout(View v);
}
