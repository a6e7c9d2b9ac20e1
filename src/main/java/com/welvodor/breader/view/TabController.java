/*
 * Runs a four-tab bar inside a root view. A tap selects one tab, clears the other three and
 * reports the index to the optional listener. Taps are ignored while the guide manager reports a
 * guide showing. The two badge views start hidden and are shown or hidden by callers. Selecting
 * tab 2 can also hide the discovery badge. selectTab changes the selection from code and does not
 * call the listener.
 */
package com.welvodor.breader.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melrevia.common.util.PrefUtils;
import com.welvodor.breader.R;
import com.welvodor.breader.commonlib.external.GuideManager;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class TabController implements View.OnClickListener {

    public interface OnTabSelectedListener {

        void onTabSelected(View v, int newTabIndex);
    }

    private View tab0View;
    private View tab1View;
    private View tab2View;
    private View tab3View;

    private View rootView;
    private TextView titleBadgeView;
    private TextView discoveryBadgeView;

    private OnTabSelectedListener listener;

    /**
     * Last text passed to setDiscoveryBadge; it is never shown, only tested for emptiness when tab
     * 2 is selected.
     */
    private String badgeText;


    public TabController(View rootView, OnTabSelectedListener listener) {
        this.rootView = rootView;
        this.listener = listener;

        initViews();
    }

    /**
     * Runs from the constructor, so the root view must already hold all six ids.
     */
    private void initViews() {
        tab0View = rootView.findViewById(R.id.tab_layout_0);
        tab0View.setOnClickListener(this);

        tab1View = rootView.findViewById(R.id.tab_layout_1);
        tab1View.setOnClickListener(this);

        tab2View = rootView.findViewById(R.id.tab_layout_2);
        tab2View.setOnClickListener(this);

        tab3View = rootView.findViewById(R.id.tab_layout_3);
        tab3View.setOnClickListener(this);

        titleBadgeView = (TextView) rootView.findViewById(R.id.txtViewBookExcellentNotice);
        titleBadgeView.setVisibility(View.GONE);

        discoveryBadgeView = (TextView) rootView.findViewById(R.id.txtViewHomeDiscoveryNotice);
        discoveryBadgeView.setVisibility(View.GONE);
    }

    /**
     * All four tabs are cleared first so at most one ends selected; an index outside 0 to 3 leaves
     * none selected.
     */
    private void updateTabSelection(int tabIndex) {
        tab0View.setSelected(false);
        tab1View.setSelected(false);
        tab2View.setSelected(false);
        tab3View.setSelected(false);

        switch (tabIndex) {
            case 0:
                tab0View.setSelected(true);
                break;
            case 1:
                tab1View.setSelected(true);
                break;
            case 2:
                hideDiscoveryBadge();
                tab2View.setSelected(true);
                break;
            case 3:
                tab3View.setSelected(true);
                break;
            default:
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // This early return repeats the exit call so every path out pairs the enter call with one
        // exit.
        if (GuideManager.getInstance().isGuideShowing()) {
            NBSActionInstrumentation.onClickEventExit();
            return;
        }

        // Visuals are updated before dispatch, so the listener already sees the new selection.
        switch (v.getId()) {
            case R.id.tab_layout_0:
                updateTabSelection(0);
                dispatchTabSelected(v, 0);
                break;
            case R.id.tab_layout_1:
                updateTabSelection(1);
                dispatchTabSelected(v, 1);
                break;
            case R.id.tab_layout_2:
                updateTabSelection(2);
                dispatchTabSelected(v, 2);
                break;
            case R.id.tab_layout_3:
                updateTabSelection(3);
                dispatchTabSelected(v, 3);
                break;
            default:
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Example: after setDiscoveryBadge(true, "") the badge stays visible when tab 2 is selected,
     * since the text is empty; with non-empty text it is hidden and the preference flag is stored
     * as true.
     */
    private void hideDiscoveryBadge() {
        if (discoveryBadgeView != null && !TextUtils.isEmpty(badgeText)) {
            PrefUtils.putBoolean("KEY_DISCOVERY_POINT", true);
            discoveryBadgeView.setVisibility(View.GONE);
        }
    }

    private void dispatchTabSelected(View v, int newTabIndex) {
        if (listener != null) {
            listener.onTabSelected(v, newTabIndex);
        }
    }

    /**
     * Unlike a tap, this skips the guide check and the listener, and records the tab with the
     * guide manager.
     */
    public void selectTab(int tabIndex) {
        updateTabSelection(tabIndex);
        GuideManager.getInstance().setCurrentTab(tabIndex);
    }

    public void setTitleBadgeVisible(boolean visible) {
        if (titleBadgeView != null) {
            titleBadgeView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Only showBadge decides visibility; the text is kept for the tab 2 check even when hidden.
     */
    public void setDiscoveryBadge(boolean showBadge, String text) {
        badgeText = text;
        if (discoveryBadgeView != null) {
            if (showBadge) {
                discoveryBadgeView.setVisibility(View.VISIBLE);
            } else {
                discoveryBadgeView.setVisibility(View.GONE);
            }
        }
    }
}
