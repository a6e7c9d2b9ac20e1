/*
 * Callbacks that BookMarkView fires on a confirmed add or delete, and after hiding.
 */
package com.welvodor.breader.bookview.view.bookView.bookmark;

public interface BookMarkListener {
    void onAddBookmark();
    void onDeleteBookmark();
    void onDismiss();
}
