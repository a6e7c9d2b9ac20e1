/*
 * Adapts PullToRefreshBase to a RecyclerView that createRefreshableView builds and keeps in
 * recyclerView, and the constructor gives it a vertical linear layout. A pull from the start is
 * allowed only at the top of the list; a pull from the end is always allowed.
 */
package com.welvodor.breader.bookstore.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.melrevia.common.view.PullRefresh.PullToRefreshBase;

public class PullToRefreshRecycleView extends PullToRefreshBase<RecyclerView> {

    RecyclerView recyclerView;

    public PullToRefreshRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Relies on recyclerView having been set by createRefreshableView during the super
        // constructor call.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
    }

    @Override
    protected RecyclerView createRefreshableView(Context context, AttributeSet attrs) {
        recyclerView = new RecyclerView(context);
        return recyclerView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        // canScrollVertically(-1) is false only when the list cannot scroll further up, meaning it
        // is at its top.
        return !recyclerView.canScrollVertically(-1);
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return true;
    }


}
