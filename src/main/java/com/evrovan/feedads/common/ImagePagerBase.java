/*
 * Pager adapter that builds its pages from items through createView and advances the ViewPager
 * automatically. The constructor attaches the adapter to the pager and schedules the first turn,
 * so paging starts as soon as the adapter is created. Each turn reschedules itself on the main
 * handler until release removes it along with the page listener. Subclasses supply only
 * createView.
 */
package com.evrovan.feedads.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 多图轮播：每 3 秒翻到下一张，最后一张之后回到第一张。
 */
public abstract class ImagePagerBase<T> extends PagerAdapter implements ViewPager.OnPageChangeListener {
    private static final long INTERVAL_MS = 3000;

    private final ArrayList<T> items;
    private final ViewPager viewPager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            // The modulo wraps the last page back to the first: with 3 items, page 2 goes to
            // (2+1)%3 = 0.
            viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % getCount());
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    public ImagePagerBase(Context context, ArrayList<T> items, ViewPager viewPager) {
        this.items = items;
        this.viewPager = viewPager;
        viewPager.setAdapter(this);
        viewPager.addOnPageChangeListener(this);
        handler.postDelayed(turnPage, INTERVAL_MS);
    }

    protected abstract View createView(T item);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity comparison
        // matches pages.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = createView(items.get(position));
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Call this when the pager goes away. Otherwise the main handler keeps posting turns, and the
     * runnable keeps the adapter and the pager reachable.
     */
    public void release() {
        handler.removeCallbacks(turnPage);
        viewPager.removeOnPageChangeListener(this);
    }
}
