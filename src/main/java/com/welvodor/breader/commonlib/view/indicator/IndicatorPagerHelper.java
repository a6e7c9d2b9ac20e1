/*
 * Wires a ScrollIndicatorView and a ViewPager both ways: the constructor routes tab clicks to the
 * pager and pager scrolls and selections to the strip, and setAdapter installs a FragmentAdapter
 * whose data-set changes rebuild the tabs. The adapter field is shared with buildTabs, so
 * setAdapter must run before any rebuild.
 */
package com.welvodor.breader.commonlib.view.indicator;

import android.database.DataSetObserver;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * Joins a ScrollIndicatorView to a ViewPager: one tab per page, tab clicks switch pages, page
 * moves restyle the tabs, and notifyDataSetChanged on the adapter rebuilds both.
 */
public class IndicatorPagerHelper {
    private final ScrollIndicatorView indicatorView;
    private final ViewPager viewPager;
    private FragmentAdapter adapter;

    public IndicatorPagerHelper(ScrollIndicatorView indicatorView, ViewPager viewPager) {
        this.indicatorView = indicatorView;
        this.viewPager = viewPager;
        indicatorView.setOnTabClickListener(new ScrollIndicatorView.OnTabClickListener() {
            @Override
            public void onTabClick(int position) {
                // Jumps without animation; the pager's onPageSelected then brings the strip to the
                // same tab.
                IndicatorPagerHelper.this.viewPager.setCurrentItem(position, false);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The fractional offset lets the strip blend tab styles and slide its bar between
                // two tabs during a drag.
                IndicatorPagerHelper.this.indicatorView.onPageScrolled(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                IndicatorPagerHelper.this.indicatorView.setCurrentItem(position);
            }
        });
    }

    public void setAdapter(FragmentAdapter adapter) {
        this.adapter = adapter;
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                buildTabs();
            }
        });
        // The pager gets the adapter before buildTabs, so getCurrentItem there already refers to
        // the new adapter.
        viewPager.setAdapter(adapter);
        buildTabs();
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        // Both are set directly, so the strip is right even when the pager is already on that page
        // and reports no selection.
        viewPager.setCurrentItem(item, smoothScroll);
        indicatorView.setCurrentItem(item);
    }

    private void buildTabs() {
        View[] tabs = new View[adapter.getCount()];
        for (int i = 0; i < tabs.length; i++) {
            // Each tab is built fresh, with no view to reuse, and inflated against the strip's row
            // so its layout params fit.
            tabs[i] = adapter.getViewForTab(i, null, indicatorView.getTabLayout());
        }
        indicatorView.setTabs(tabs);
        indicatorView.setCurrentItem(viewPager.getCurrentItem());
    }

    /**
     * Pages are fragments; the tab for each page comes from getViewForTab.
     */
    public abstract static class FragmentAdapter extends FragmentStatePagerAdapter {

        public FragmentAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        public abstract View getViewForTab(int position, View convertView, ViewGroup container);

        public abstract Fragment getFragmentForPage(int position);

        @Override
        public Fragment getItem(int position) {
            return getFragmentForPage(position);
        }
    }
}
