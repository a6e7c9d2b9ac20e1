/*
 * Shows three consumption categories and, when one is tapped, opens the consume list for its type
 * through PageNavigator.openConsumeList.
 */
package com.welvodor.breader.usercenter.view;

import android.view.View;

import com.melrevia.common.view.base.BaseFragment;
import com.welvodor.breader.commonlib.navigation.PageNavigator;
import com.welvodor.breader.usercenter.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

/**
 * 消费记录
 */
public class ConsumeSubFragment extends BaseFragment {

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int id = v.getId();
            // Each row id maps to one type: chapter, book or reward. An unmatched id would leave
            // the empty string, but only these three rows get this listener.
            String consumeType = "";
            if (id == R.id.ll_chapter_buy) {
                consumeType = "chapter";
            }
            if (id == R.id.ll_book_buy) {
                consumeType = "book";
            }
            if (id == R.id.ll_event) {
                consumeType = "reward";
            }
            PageNavigator.openConsumeList(consumeType);
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    @Override
    protected void initView() {
        rootView.findViewById(R.id.ll_chapter_buy).setOnClickListener(clickListener);
        rootView.findViewById(R.id.ll_book_buy).setOnClickListener(clickListener);
        rootView.findViewById(R.id.ll_event).setOnClickListener(clickListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sub_consume_fragment_layout;
    }
}
