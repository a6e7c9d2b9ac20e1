/*
 * Keeps a ViewPager and an IndicatorView in step from one Adapter. bind builds every indicator
 * item up front, wraps the adapter's page views in a RecyclingPagerAdapter and selects the item of
 * the current page; the listener added in the constructor then moves the selection on each page
 * change. Construct first, then call bind, and call bind again when the page count changes, since
 * indicator items are built only there.
 */
package com.welvodor.breader.commonlib.view.indicator;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.welvodor.breader.commonlib.view.indicator.viewpager.RecyclingPagerAdapter;

/**
 * Binds a ViewPager to an IndicatorView: the adapter gives both the page views and the indicator
 * items, and the indicator follows the current page.
 */
public class IndicatorBinder {

    public interface Adapter {
        int getCount();

        int getItemPosition(Object object);

        View getPageView(int position, View convertView, ViewGroup container);

        View getIndicatorView(int position, View convertView, ViewGroup container);
    }

    /**
     * Returns POSITION_UNCHANGED, so notifyDataSetChanged keeps the pages already created instead
     * of rebuilding them.
     */
    public abstract static class ViewAdapter implements Adapter {
        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_UNCHANGED;
        }
    }

    private final IndicatorView indicatorView;
    private final ViewPager viewPager;

    public IndicatorBinder(IndicatorView indicatorView, ViewPager viewPager) {
        this.indicatorView = indicatorView;
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                IndicatorBinder.this.indicatorView.setSelectedIndex(position);
            }
        });
    }

    public void bind(final Adapter adapter) {
        View[] items = new View[adapter.getCount()];
        for (int i = 0; i < items.length; i++) {
            items[i] = adapter.getIndicatorView(i, null, indicatorView);
        }
        indicatorView.setItems(items);
        viewPager.setAdapter(new RecyclingPagerAdapter() {
            @Override
            public int getCount() {
                return adapter.getCount();
            }

            @Override
            public int getItemPosition(Object object) {
                return adapter.getItemPosition(object);
            }

            // A single view type, 0, so page views are never told apart by type when handed back
            // as convertView.
            @Override
            public int getViewTypeCount() {
                return 1;
            }

            @Override
            public int getItemViewType(int index) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup container) {
                return adapter.getPageView(position, convertView, container);
            }
        });
        // setAdapter does not report a page selection, so the indicator is synced to the current
        // page here.
        indicatorView.setSelectedIndex(viewPager.getCurrentItem());
    }
}
