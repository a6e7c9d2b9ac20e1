/*
 * Shows two tabs over a ViewPager: charge records on the first page and consumption records on the
 * second, with a scrolling tab indicator kept in step by IndicatorPagerHelper. initView styles the
 * indicator with colours and a scroll bar first, then links it to the pager and sets the adapter.
 * The back button closes the screen, and the lifecycle overrides wrap their super calls in tracing
 * hooks.
 */
package com.welvodor.breader.usercenter.view;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrevia.common.util.AppUtils;
import com.welvodor.breader.commonlib.external.BKBaseFragmentActivity;
import com.welvodor.breader.commonlib.view.indicator.IndicatorPagerHelper;
import com.welvodor.breader.commonlib.view.indicator.ScrollIndicatorView;
import com.welvodor.breader.commonlib.view.indicator.color.ColorTextTransformer;
import com.welvodor.breader.commonlib.view.indicator.slidebar.BaseScrollBar;
import com.welvodor.breader.usercenter.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

@Route(path = "/usercenter/chagerhistory")
@NBSInstrumented
public class BKChargeHistoryActivity extends BKBaseFragmentActivity {

    private ViewPager viewPager;
    private ScrollIndicatorView indicatorView;
    private IndicatorPagerHelper indicatorViewPager;
    private TabPagerAdapter adapter;

    /**
     * Only the back button is handled; it finishes directly, with no other work on leaving.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            if (v.getId() == R.id.actionbar_back) {
                finish();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Always reports two pages: position 0 maps to ChargeSubFragment and every other position to
     * ConsumeSubFragment. Each call to getFragmentForPage builds a new fragment instance.
     */
    private class TabPagerAdapter extends IndicatorPagerHelper.FragmentAdapter {

        public TabPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            if (position == 0) {
                return new ChargeSubFragment();
            }

            return new ConsumeSubFragment();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager treat every page as changed whenever the data set
            // is notified, so pages are rebuilt rather than kept.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                // A given convertView is reused. The cast below assumes the root of bk_tab_top is
                // a TextView.
                convertView = getLayoutInflater().inflate(R.layout.bk_tab_top, container, false);
            }

            TextView tv = (TextView) convertView;
            tv.setText(position == 0 ? getString(R.string.user_center_charge) :
                    getString(R.string.user_center_consume));

            // The 12 dp side padding sets the spacing between tab labels.
            int padding = AppUtils.dp2px(12);
            tv.setPadding(padding, 0, padding, 0);
            return convertView;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_charge_history_layout;
    }

    @Override
    protected void initView() {
        findViewById(R.id.actionbar_divider).setVisibility(View.GONE);
        findViewById(R.id.actionbar_back).setOnClickListener(clickListener);
        ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.user_center_charge_history_title);

        indicatorView = (ScrollIndicatorView) findViewById(R.id.tab_indicator);
        // The theme colour and the text colour are passed to the transformer, which blends tab
        // text colours as the indicator moves between tabs.
        int primaryColor = getResources().getColor(R.color.main_theme_color);
        int primaryTextColor = getResources().getColor(R.color.home_black_textcolor);
        ColorTextTransformer transformer = new ColorTextTransformer();
        transformer.setColors(primaryColor, primaryTextColor);
        indicatorView.setOnTransitionListener(transformer);


        int MARGIN_BOTTOM = AppUtils.dp2px(2);
        // The underline bar uses the theme colour with a 2 dp bottom margin.
        BaseScrollBar scrollBar = new BaseScrollBar(this, primaryColor, MARGIN_BOTTOM);
        indicatorView.setScrollBar(scrollBar);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        adapter = new TabPagerAdapter(getSupportFragmentManager());
        // The helper links indicator and pager, and the adapter is set only after the indicator is
        // styled.
        indicatorViewPager = new IndicatorPagerHelper(indicatorView, viewPager);
        indicatorViewPager.setAdapter(adapter);
    }

    @Override
    protected View getHeaderView() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This and the lifecycle overrides below wrap the super call in the tracing begin and end
        // hooks.
        NBSTraceEngine.startTracing(BKChargeHistoryActivity.class.getName());
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, BKChargeHistoryActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(BKChargeHistoryActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(BKChargeHistoryActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(BKChargeHistoryActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(BKChargeHistoryActivity.class.getName());
        super.onStop();
    }
}
