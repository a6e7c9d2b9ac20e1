package com.welvodor.breader.commonlib.listener;

import com.welvodor.breader.commonlib.navigation.PageNavigator;

public class FailureCallbackDelegate implements FailureCallback{

    private FailureCallback delegate;
    public FailureCallbackDelegate(FailureCallback delegate, boolean isCsj) {
        this.delegate = delegate;
        PageNavigator.isNightTheme();
    }

    @Override
    public void onFailed() {
        if (delegate != null) {
            delegate.onFailed();
        }
    }
}
