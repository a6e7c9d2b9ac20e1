/*
 * NoticeView calls it with the index of the shown notice and that notice's url, which may be null.
 */
package com.welvodor.breader.bookshelf.view.notice;

/**
 * Told when a line of the notice bar is tapped.
 */
public interface NoticeClickListener {
    void onNoticeClicked(int pos, String url);
}
