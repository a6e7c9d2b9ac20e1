/*
 * Implemented by shelf view holders. ItemTouchCallback calls setDefaultBackground when a drag
 * starts and resetBackground when it ends.
 */
package com.welvodor.breader.bookshelf.view.callback;

/**
 * A shelf cell that changes its background while it is dragged.
 */
public interface HistoryItemCallback {
    void setDefaultBackground();

    void resetBackground();
}
