/*
 * A PagerAdapter whose pages are plain Views reused through a ViewRecycler. instantiateItem takes
 * a scrapped view of the page's type and hands it to getView as convertView. destroyItem removes
 * the page and returns it to the pile under its position and type. Pages typed
 * ITEM_VIEW_TYPE_IGNORE get a null convertView and are never pooled.
 */
package com.welvodor.breader.commonlib.view.indicator.viewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

public abstract class RecyclingPagerAdapter extends PagerAdapter {
    private final ViewRecycler recycler;

    public RecyclingPagerAdapter() {
        this(new ViewRecycler());
    }

    RecyclingPagerAdapter(ViewRecycler recycler) {
        this.recycler = recycler;
        // getViewTypeCount runs from this constructor, before a subclass's own fields are
        // initialised. It must therefore not depend on them, and it must return at least 1 or
        // setViewTypeCount throws.
        recycler.setViewTypeCount(getViewTypeCount());
    }

    public abstract int getViewTypeCount();

    public abstract int getItemViewType(int index);

    /**
     * 该接口不允许子类重写。子类应重写{@link #getView(int, View, ViewGroup)}
     * 获取将显示的Pager
     */
    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        int viewType = getItemViewType(position);
        View v = viewType==AdapterView.ITEM_VIEW_TYPE_IGNORE ? null : recycler.obtainView(position, viewType);
        View pager = getView(position,v, container);
        container.addView(pager);
        return pager;
    }

    public abstract View getView(int position,View convertView,ViewGroup container);

    /**
     * 该接口不允许子类重写。
     */
    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * 该接口不允许子类重写。移除Pager并放入回收池
     */
    @Override
    public final void destroyItem(ViewGroup container, int position, Object object)  {
        View view = (View) object;
        container.removeView(view);

        int viewType = getItemViewType(position);
        if (viewType != AdapterView.ITEM_VIEW_TYPE_IGNORE) {
            recycler.addScrapView(view, position, viewType);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        recycler.scrapActiveViews();
        super.notifyDataSetChanged();
    }
}
