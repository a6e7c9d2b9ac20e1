/*
 * Abstract FragmentPagerAdapter base that only passes the FragmentManager on; subclasses supply
 * getItem and getCount.
 */
package com.welvodor.breader.commonlib.view.indicator;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pages that are fragments, without tabs of their own (the screen switches them).
 */
public abstract class FragmentTabPagerAdapter extends FragmentPagerAdapter {

    public FragmentTabPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }
}
