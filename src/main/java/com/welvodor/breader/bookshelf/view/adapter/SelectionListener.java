/*
 * Tells the host whether every shelf book is selected after toggles.
 */
package com.welvodor.breader.bookshelf.view.adapter;

public interface SelectionListener {
    // 点击某一项时，如果全部选中，回调到全选状态
    void onAllSelected();

    // 点击某一项时，如果未全部选中，回调非全选状态
    void onNotAllSelected();
}
