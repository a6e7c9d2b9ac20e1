/*
 * Keeps the latest list of book updates from the server and uses it for three bookshelf jobs:
 * choosing the badge for each book, copying newer chapter counts into the bookshelf database, and
 * clearing the recommended flag. fetchUpdates replaces the list and calls the callback. Until that
 * first success, findUpdate returns null, so no update badge shows and no count is synced.
 */
package com.welvodor.breader.commonlib.business;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.melrevia.common.b.h.RequestCallback;
import com.welvodor.breader.commonlib.R;
import com.welvodor.breader.commonlib.db.BookShelfDao;
import com.welvodor.breader.commonlib.model.BookUpdateInfo;
import com.welvodor.breader.commonlib.model.read.BookInfo;
import com.welvodor.breader.commonlib.request.common.BookUpdateRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 书籍更新相关逻辑
 * 包括：更新角标、章节数量校准、清除推荐标记
 */
public class BookUpdateHelper {

    //书籍更新数据源
    private List<BookUpdateInfo> updates = new ArrayList<>();

    /**
     * 更新完毕回调
     */
    public interface UpdateCallback {
        void onComplete();
    }

    /**
     * Linear scan by book id using equals; the first match wins, so with duplicate ids the
     * earliest entry is used. Returns null when the list is empty or nothing matches.
     */
    private BookUpdateInfo findUpdate(BookInfo bookInfo) {
        if (updates != null && !updates.isEmpty()) {
            for (final BookUpdateInfo bi : updates) {
                if (bi.getBookId().equals(bookInfo.getBookId())) {
                    return bi;
                }
            }
        }
        return null;
    }

    //检测书籍更新
    public void fetchUpdates(final Activity context, List<BookInfo> books, final UpdateCallback callback) {
        // A null or empty book list sends no request, and a failed request is ignored; in both
        // cases the callback is never called and the previous updates stay.
        if (books != null && !books.isEmpty()) {
            new BookUpdateRequest(context, books, new RequestCallback() {
                @Override
                public void success(Object object) {
                    // Clearing before addAll replaces the old list instead of merging with it.
                    updates.clear();
                    updates.addAll((List<BookUpdateInfo>) object);
                    callback.onComplete();
                }

                @Override
                public void fail(String message) {

                }
            });
        }
    }

    /**
     * Update-badge binding.
     */
    public void bindUpdateBadge(BookInfo bookInfo, TextView updateBadgeTv) {
        BookUpdateInfo ui = findUpdate(bookInfo);
        //推荐优先
        if (bookInfo.isRecommendToBookshelf()) {
            updateBadgeTv.setText("推荐");
            updateBadgeTv.setBackgroundColor(Color.parseColor("#48ab5d"));
            updateBadgeTv.setVisibility(View.VISIBLE);
        } else if (ui != null && ui.getChapterTotalNum() > bookInfo.getChapterTotalNum()) {
            //更新优先
            updateBadgeTv.setText("更新");
            updateBadgeTv.setBackgroundResource(R.color.main_theme_color);
            updateBadgeTv.setVisibility(View.VISIBLE);
        } else {
            updateBadgeTv.setVisibility(View.GONE);
        }
    }

    /**
     * 章节数量校准
     */
    public void syncChapterCount(BookInfo updatedBookInfo, int status) {
        BookShelfDao bsDao = new BookShelfDao();
        BookInfo curInfo = bsDao.queryBook(updatedBookInfo.getBookId());
        if (curInfo == null) {
            return;
        }
        // Only status 0 syncs; any other status leaves both the database and the passed object
        // unchanged.
        if (status == 0) {
            BookUpdateInfo bui = findUpdate(updatedBookInfo);
            if (bui != null) {
                // The database is written only when the server count is higher, e.g. 120 over a
                // stored 118 saves 120. The passed object still takes the server count even when
                // that count is lower.
                if (bui.getChapterTotalNum() > curInfo.getChapterTotalNum()) {
                    curInfo.setChapterTotalNum(bui.getChapterTotalNum());
                    bsDao.saveBook(curInfo, true);
                }
                updatedBookInfo.setChapterTotalNum(bui.getChapterTotalNum());
            }
        }
    }

    /**
     * 清除推荐缓存
     */
    public void clearRecommend(BookInfo updatedBookInfo) {
        // The in-memory flag is cleared even when the book is not on the shelf in the database.
        updatedBookInfo.setRecommendToBookshelf(false);
        BookShelfDao bsDao = new BookShelfDao();
        BookInfo curInfo = bsDao.queryBook(updatedBookInfo.getBookId());
        if (curInfo == null) {
            return;
        }

        // Saves only when the stored flag is still set, so an already-cleared book causes no
        // write.
        if (curInfo.isRecommendToBookshelf()) {
            curInfo.setRecommendToBookshelf(false);
            bsDao.saveBook(curInfo, true);
        }
    }

}
