/*
 * Shows a two-tab screen of charge history and consume history. initViews sets up the action bar
 * and builds a scrolling tab indicator with theme-coloured text and a 2dp bar. It then hands the
 * indicator and the ViewPager to IndicatorViewPager, which takes tab views and page fragments from
 * ChargePagerAdapter. The back button finishes the activity.
 */
package com.welvodor.breader.usercenter.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrevia.common.util.AppUtils;
import com.welvodor.breader.commonlib.external.FYBaseFragmentActivity;
import com.welvodor.breader.commonlib.view.indicator.IndicatorViewPager;
import com.welvodor.breader.commonlib.view.indicator.ScrollIndicatorView;
import com.welvodor.breader.usercenter.R;

public class ChargeHistoryActivity extends FYBaseFragmentActivity {
    private ScrollIndicatorView indicator;
    private IndicatorViewPager indicatorHelper;
    private ViewPager pager;
    private ChargePagerAdapter pagerAdapter;

    /**
     * Shared click listener that reacts only to the action bar back button; clicks on any other
     * view id are ignored.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.actionbar_back) {
                finish();
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_charge_history_layout;
    }

    @Override
    protected View getCustomTitleView() {
        return null;
    }

    @Override
    protected void initViews() {
        findViewById(R.id.actionbar_divider).setVisibility(View.GONE);
        findViewById(R.id.actionbar_back).setOnClickListener(backClickListener);
        TextView titleText = (TextView)findViewById(R.id.actionbar_title);
        titleText.setText(R.string.user_center_charge_history_title);

        indicator = (ScrollIndicatorView) findViewById(R.id.tab_indicator);
        // The selected colour is used twice: once for the selected tab text and once for the slide
        // bar, so the bar always matches the active tab. The unselected colour applies only to
        // text.
        int selectEd = getResources().getColor(R.color.main_theme_color);
        int unSelectEd = getResources().getColor(R.color.home_black_textcolor);
        indicator.setOnTransitionListener(new com.welvodor.breader.commonlib.view.indicator.transition.OnTransitionTextListener().setColor(selectEd, unSelectEd));
        // Bar height is 2dp, converted to pixels by AppUtils.dp2px for the current screen density.
        com.welvodor.breader.commonlib.view.indicator.slidebar.ColorBar slideBar = new com.welvodor.breader.commonlib.view.indicator.slidebar.ColorBar(this,selectEd,AppUtils.dp2px(2f));
        indicator.setScrollBar(slideBar);

        pager = (ViewPager) findViewById(R.id.view_pager);
        // The support FragmentManager makes the pages fragments hosted by this activity.
        pagerAdapter = new ChargePagerAdapter(getSupportFragmentManager());
        // The helper links tab taps and page swipes in both directions. It needs both views and
        // must be created before setAdapter is called.
        indicatorHelper = new IndicatorViewPager(indicator, pager);
        indicatorHelper.setAdapter(pagerAdapter);
    }

    /**
     * Supplies both the tab header views and the page fragments, keyed by the same position, so
     * tab 0 labels the charge page and tab 1 the consume page.
     */
    private class ChargePagerAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        public ChargePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // The count is fixed at 2 to match the two-way ternaries below, where any position
            // other than 0 is treated as the consume tab.
            return 2;
        }

        @Override
        public View getTabView(int position, View convertView, ViewGroup container) {
            // A recycled tab view is reused when one is given. Otherwise fy_tab_top is inflated,
            // and the cast below requires that its root be a TextView.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.fy_tab_top, container, false);
            }
            TextView textView = (TextView) convertView;
            textView.setText(position == 0 ? getString(R.string.user_center_charge) : getString(R.string.user_center_consume));
            // Adds 12dp of horizontal padding only, which widens each tab in the scrolling
            // indicator.
            int padding = AppUtils.dp2px(12f);
            textView.setPadding(padding, 0, padding, 0);
            return convertView;
        }

        @Override
        public Fragment getItem(int position) {
            // A fresh fragment is created on every call; position 0 gives charges and 1 gives
            // consumes.
            return position == 0 ? new ChargeSubFragment() : new ConsumeSubFragment();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells the pager that every page has changed, so after a data-set
            // change it destroys and recreates pages instead of keeping the old fragments.
            return PagerAdapter.POSITION_NONE;
        }
    };

}
