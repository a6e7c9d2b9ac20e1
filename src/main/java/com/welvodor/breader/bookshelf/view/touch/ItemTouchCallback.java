/*
 * Plugs into ItemTouchHelper to reorder shelf cells. getMovementFlags allows drags in four
 * directions, but only for holders implementing HistoryItemCallback. onMove forwards each step to
 * the adapter as an ItemMoveListener. onSelectedChanged and clearView switch the dragged cell's
 * background on and back.
 */
package com.welvodor.breader.bookshelf.view.touch;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.welvodor.breader.bookshelf.view.callback.HistoryItemCallback;
import com.welvodor.breader.bookshelf.view.callback.ItemMoveListener;

/**
 * Drag-to-reorder for the shelf grid. Drags start from the adapter (startDrag on a long press in
 * edit mode), not from a long press here; only book cells move, and nothing swipes away.
 */
public class ItemTouchCallback extends ItemTouchHelper.Callback {

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Any other holder gets no flags at all and so can never be dragged.
        if (!(viewHolder instanceof HistoryItemCallback)) {
            return makeMovementFlags(0, 0);
        }
        // All four directions are allowed, so a cell in the grid can move sideways as well as
        // between rows.
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Refusing targets that are not book cells keeps other cells fixed; returning false also
        // leaves the list unchanged when the adapter is not an ItemMoveListener.
        if (!(target instanceof HistoryItemCallback) || !(recyclerView.getAdapter() instanceof ItemMoveListener)) {
            return false;
        }
        ((ItemMoveListener) recyclerView.getAdapter()).onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        // Returning true tells ItemTouchHelper the move happened, so onItemMove must really have
        // moved the item in the adapter.
        return true;
    }

    /**
     * Left empty because the swipe flags are 0, so no swipe ever reaches it.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Drags start only through ItemTouchHelper.startDrag, never from a long press handled
        // here.
        return false;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // Only the drag state changes the background; the reset is done in clearView, which
        // ItemTouchHelper calls for the released holder.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder instanceof HistoryItemCallback) {
            ((HistoryItemCallback) viewHolder).setDefaultBackground();
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // super runs first, so the helper's own view cleanup comes before the background reset.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof HistoryItemCallback) {
            ((HistoryItemCallback) viewHolder).resetBackground();
        }
    }
}
