/*
 * Implemented by the shelf adapter; ItemTouchCallback.onMove passes it the adapter positions of
 * the dragged item and the target.
 */
package com.welvodor.breader.bookshelf.view.callback;

/**
 * Told when a dragged shelf item moves from one position to another.
 */
public interface ItemMoveListener {
    void onItemMove(int fromPosition, int toPosition);
}
