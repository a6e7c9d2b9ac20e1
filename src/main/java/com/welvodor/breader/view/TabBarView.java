/*
 * Drives a bottom bar of four tabs inside an inflated layout, keeping exactly one tab selected
 * when the index is 0 to 3. A click runs onClick, which does nothing while TabStateManager is
 * locked; otherwise selectTab updates the visuals and notifyTabClick passes the view and index to
 * the listener. onTabSelected is the programmatic path: it selects the tab and records the index
 * in TabStateManager, but does not call the listener. setDiscoveryHint shows or hides a hint and
 * stores its text, and that text decides whether selecting tab 2 later hides the hint and saves a
 * preference flag.
 */
package com.welvodor.breader.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.melrevia.common.util.PrefUtils;
import com.welvodor.breader.R;
import com.welvodor.breader.commonlib.external.TabStateManager;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@Instrumented
@NBSInstrumented
public class TabBarView implements View.OnClickListener {

    private View rootView;
    private View firstTab;
    private View secondTab;
    private View thirdTab;
    private View fourthTab;
    private TextView badgeView;
    private TextView discoveryHint;
    private String discoveryText;
    /**
     * May be null; notifyTabClick checks before calling it.
     */
    private OnTabClickListener listener;

    /**
     * Binds views at once, so root must already contain every tab id used in bindViews.
     */
    public TabBarView(View root, OnTabClickListener listener){
        this.rootView = root;
        this.listener = listener;
        bindViews();
    }

    private void bindViews(){
        // Each findViewById result is used straight away, so a layout missing any of these ids
        // throws a NullPointerException here.
        firstTab = rootView.findViewById(R.id.id_bk_bar_one);
        firstTab.setOnClickListener(this);

        secondTab = rootView.findViewById(R.id.id_bk_bar_two);
        secondTab.setOnClickListener(this);

        thirdTab = rootView.findViewById(R.id.id_bk_bar_three);
        thirdTab.setOnClickListener(this);

        fourthTab = rootView.findViewById(R.id.id_bk_bar_four);
        fourthTab.setOnClickListener(this);

        // The badge and the hint both start hidden and are shown only by later calls.
        badgeView = rootView.findViewById(R.id.id_book_shelf_new_badge);
        badgeView.setVisibility(View.GONE);

        discoveryHint = (TextView) rootView.findViewById(R.id.id_tv_discovery_hint);
        discoveryHint.setVisibility(View.GONE);
    }

    /**
     * Clears all four tabs before setting one, so an index outside 0 to 3 leaves no tab selected.
     */
    private void selectTab(int index){
        firstTab.setSelected(false);
        secondTab.setSelected(false);
        thirdTab.setSelected(false);
        fourthTab.setSelected(false);

        switch (index){
            case 0:
                firstTab.setSelected(true);
                break;
            case 1:
                secondTab.setSelected(true);
                break;
            case 2:
                // Opening the third tab counts as having seen the discovery hint.
                hideDiscoveryHint();
                thirdTab.setSelected(true);
                break;
            case 3:
                fourthTab.setSelected(true);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        CrashTrail.getInstance().onClickEventEnter(view, TabBarView.class);
        NBSActionInstrumentation.onClickEventEnter(view, this);
        // While locked, the click is ignored, but onClickEventExit still runs so it pairs with the
        // enter call above.
        if (TabStateManager.getInstance().isLocked()){
            NBSActionInstrumentation.onClickEventExit();
            return;
        }
        // Each tab's id maps to its index in layout order, for example id_bk_bar_three to 2, which
        // then hides the discovery hint.
        switch (view.getId()){
            case R.id.id_bk_bar_one:
                selectTab(0);
                notifyTabClick(view, 0);
                break;
            case R.id.id_bk_bar_two:
                selectTab(1);
                notifyTabClick(view, 1);
                break;
            case R.id.id_bk_bar_three:
                selectTab(2);
                notifyTabClick(view, 2);
                break;
            case R.id.id_bk_bar_four:
                selectTab(3);
                notifyTabClick(view, 3);
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void hideDiscoveryHint(){
        // Acts only once setDiscoveryHint has stored non-empty text. If the text is null or empty,
        // the hint keeps its visibility and the preference is not written.
        if (discoveryHint != null && !TextUtils.isEmpty(discoveryText)){
            PrefUtils.putBoolean("KEY_DISCOVERY_POINT", true);
            discoveryHint.setVisibility(View.GONE);
        }
    }

    private void notifyTabClick(View view, int index){
        if (listener != null){
            listener.onTabClick(view, index);
        }
    }

    public void onTabSelected(int index){
        selectTab(index);
        TabStateManager.getInstance().setSelectedTab(index);
    }

    public void setBadgeEnabled(boolean enabled){
        if (badgeView != null){

        }
    }

    public void setDiscoveryHint(boolean show, String text){
        // The text is stored even when show is false and is not put into the view. It only
        // controls hideDiscoveryHint.
        this.discoveryText = text;
        if (discoveryHint != null){
            if (show){
                discoveryHint.setVisibility(View.VISIBLE);
            } else {
                discoveryHint.setVisibility(View.GONE);
            }
        }
    }

    /**
     * index is 0 to 3 in the order of the four tab views.
     */
    public interface OnTabClickListener {
        public void onTabClick(View v, int index);
    }
}
