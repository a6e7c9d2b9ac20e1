/*
 * Steps through a first-open hint. A tap while the menu view is visible swaps it for the hint
 * view. A tap while the hint is visible hides the activity's placeholder view and saves the
 * first-open preference as true. Each click is wrapped in enter and exit calls to two monitoring
 * agents.
 */
package com.welvodor.breader.bookview.view;

import android.view.View;

import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.melrevia.common.util.PrefUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

// 菜单切换点击监听器：切换提示视图，最后隐藏并记录首次打开状态
@Instrumented
@NBSInstrumented
class MenuToggleClickListener implements View.OnClickListener {
    final BookViewCallback callback;
    final View menuView;
    final View hintView;

    MenuToggleClickListener(BookViewCallback callback, View menuView, View hintView) {
        this.callback = callback;
        this.menuView = menuView;
        this.hintView = hintView;
    }

    @Override
    public void onClick(View view) {
        CrashTrail.getInstance().onClickEventEnter(view, BKBookViewActivity.class);
        NBSActionInstrumentation.onClickEventEnter(view, this);
        // When neither view is shown, the click only records the instrumentation events.
        if (this.menuView.isShown()) {
            this.menuView.setVisibility(View.GONE);
            this.hintView.setVisibility(View.VISIBLE);
        } else if (this.hintView.isShown()) {
            callback.activity.placeholderView.setVisibility(View.GONE);
            PrefUtils.putBoolean("KEY_BOOK_VIEW_MENU_FIRST_OPEN", true);
        }
        NBSActionInstrumentation.onClickEventExit();
    }
}
