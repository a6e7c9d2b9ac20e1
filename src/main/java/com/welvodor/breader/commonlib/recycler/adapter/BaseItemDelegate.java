/*
 * The adapter asks each delegate in turn through isForViewType, then calls onCreateViewHolder and
 * onBindViewHolder only on the delegate that claimed the row. The attach and detach hooks do
 * nothing unless a subclass overrides them.
 */
package com.welvodor.breader.commonlib.recycler.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

/**
 * One kind of row in a BaseRecyclerAdapter: claims the positions it draws through isForViewType,
 * then creates and binds their holders.
 */
public abstract class BaseItemDelegate<T> {

    /**
     * Receives the whole list rather than one item, so a delegate can decide by position or by
     * neighbouring rows.
     */
    protected abstract boolean isForViewType(T items, int position);

    protected abstract RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent);

    protected abstract void onBindViewHolder(T items, int position, RecyclerView.ViewHolder holder,
                                             List<Object> payloads);

    protected void onHolderAttached(RecyclerView.ViewHolder holder) {
    }

    protected void onHolderDetached(RecyclerView.ViewHolder holder) {
    }
}
