/*
 * Gives ItemTouchHelper its drag rules for ChannelSelectAdapter: only chosen-channel rows can
 * move, in any direction, and each move is handed to the adapter's onItemMove, whose false answer
 * stops a drag across a header.
 */
package com.welvodor.breader.bookstore.view.storetabs.helper;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.welvodor.breader.bookstore.view.storetabs.adapter.ChannelSelectAdapter;

/**
 * Drag-to-reorder for the chosen channels of the chooser grid; drags start from the adapter's
 * long press, and nothing swipes.
 */
public class ChannelDragCallback extends ItemTouchHelper.Callback {

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Headers and other channels get no flags, so the helper never moves them.
        if (viewHolder.getItemViewType() != ChannelSelectAdapter.TYPE_SELECTED) {
            return 0;
        }
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // The cast assumes the RecyclerView's adapter is a ChannelSelectAdapter.
        return ((ChannelSelectAdapter) recyclerView.getAdapter())
                .onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }
}
