/*
 * Shows the end-of-book page. On start it reads the BookInfo passed in the intent, wires the
 * navigation and action buttons to one shared click listener, and requests the end-of-book info.
 * Sections with content from that response go to the adapter and are kept in bookEndItems. The
 * adapter asks for another page of a section by position through loadMoreListener, which replaces
 * that section's contents in place, and pendingPositions allows one request per position at a
 * time. A failed info request shows an error layout whose reload button repeats the request, and
 * the urge widgets are bound from the same response.
 */
package com.welvodor.breader.bookview.view;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.AppUtils;
import com.welvodor.breader.bookview.R;
import com.welvodor.breader.bookview.helper.RewardLauncher;
import com.welvodor.breader.bookview.request.BookEndInfoRequest;
import com.welvodor.breader.bookview.request.BookEndItemRequest;
import com.welvodor.breader.bookview.request.UrgeTracker;
import com.welvodor.breader.bookview.model.BookEndItemCellModel;
import com.welvodor.breader.bookview.model.BookEndItemModel;
import com.welvodor.breader.bookview.model.BooksEndlInfoModel;
import com.welvodor.breader.bookview.view.bookend.list.BookEndAdapter;
import com.welvodor.breader.commonlib.external.BKBaseFragmentActivity;
import com.welvodor.breader.commonlib.navigation.PageNavigator;
import com.welvodor.breader.commonlib.model.read.BookInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 书籍完结页
 */
public class BKBookEndActivity extends BKBaseFragmentActivity {
    /**
     * 书籍信息
     */
    private BookInfo bookInfo;

    private RecyclerView recyclerView;
    private BookEndAdapter adapter;
    /**
     * 全部的item数据
     */
    private List<BookEndItemModel> bookEndItems = new ArrayList<>();
    /**
     * 正在请求的item index
     */
    private Set<Integer> pendingPositions = new HashSet<>();
    /**
     * 催更layout
     */
    private View urgeView;
    /**
     * 催更item
     */
    private View urgeItemView;
    /**
     * 催更按钮
     */
    private TextView urgeButton;
    /**
     * 催更人数
     */
    private TextView urgeCountView;

    @Override
    protected int getLayoutId() {
        return R.layout.bk_book_end_layout;
    }

    @Override
    protected View getHeaderView() {
        return null;
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        // The extra must be present: requestBookEndInfo and the comment and reward clicks call
        // methods on bookInfo.
        bookInfo = (BookInfo) intent.getSerializableExtra("bookInfo");
        bindClick(R.id.nva_back);
        bindClick(R.id.nva_bookshelf);
        bindClick(R.id.nva_bookstore);
        bindClick(R.id.book_end_comment);
        bindClick(R.id.book_end_reward);

        // 催更 item
        urgeView = findViewById(R.id.book_end_urge);
        urgeItemView = findViewById(R.id.book_end_urge_item);
        urgeButton = (TextView) findViewById(R.id.book_end_urge_btn);
        // The shared listener has no branch for this button's id, so its clicks do nothing until
        // bindUrgeInfo replaces the listener when the urge status is 0.
        urgeButton.setOnClickListener(clickListener);
        urgeCountView = (TextView) findViewById(R.id.book_end_urge_count);

        // RecyclerView
        recyclerView = (RecyclerView) findViewById(R.id.book_end_recycler);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setFocusable(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The adapter starts with no data; setData fills it once the info request returns.
        adapter = new BookEndAdapter(this, null, "A7", loadMoreListener);
        recyclerView.setAdapter(adapter);

        // 获取完结信息
        requestBookEndInfo();
    }

    /**
     * The adapter calls this with a section index to fetch that section's next page. Each
     * successful non-empty page increments pageNum, and an empty or null page resets it to 1, so
     * paging wraps. For example, if page 3 comes back empty, the next request for the section asks
     * for page 1.
     */
    BookEndAdapter.OnPositionSelectedListener loadMoreListener = new BookEndAdapter.OnPositionSelectedListener() {
        @Override
        public void onPositionSelected(final int position) {
            // Positions beyond the stored list are ignored, which covers calls made before the
            // info request has filled bookEndItems.
            if (position >= bookEndItems.size())
                return;
            // A repeated request for a position whose earlier request is still running is dropped;
            // the position is freed in both success and fail.
            if (pendingPositions.contains(position))
                return;
            pendingPositions.add(position);
            final BookEndItemModel bookEndItem = bookEndItems.get(position);
            new BookEndItemRequest(BKBookEndActivity.this, bookEndItem.subType, bookEndItem.accordingToBookId, bookEndItem.pageNum, new RequestCallback() {
                @Override
                public void success(Object object) {
                    List<BookEndItemCellModel> itemCellModels = (List<BookEndItemCellModel>) object;
                    if (itemCellModels == null || itemCellModels.isEmpty()) {
                        bookEndItem.pageNum = 1;
                    } else {
                        bookEndItem.pageNum++;
                        // The new page replaces the section's cells rather than being appended to
                        // them.
                        bookEndItem.contentList.clear();
                        bookEndItem.contentList.addAll(itemCellModels);
                    }
                    adapter.updateItemAt(bookEndItems, position);
                    pendingPositions.remove(position);
                }

                @Override
                public void fail(String msg) {
                    AppUtils.showToast(msg, false);
                    // Re-rendering the whole unchanged list puts the section back to its previous
                    // contents after the error toast.
                    adapter.setData(bookEndItems);
                    pendingPositions.remove(position);
                }
            });
        }
    };

    private void requestBookEndInfo() {
        // Both layouts are hidden before requesting, so a reload from the error screen clears the
        // error view while it waits.
        findViewById(R.id.book_end_content_layout).setVisibility(View.GONE);
        findViewById(R.id.book_end_error_layout).setVisibility(View.GONE);
        new BookEndInfoRequest(bookInfo.getBookId(), BKBookEndActivity.this, new RequestCallback() {
            @Override
            public void fail(String msg) {
                showErrorLayout();
            }

            @Override
            public void success(Object o) {
                // The content layout becomes visible even when the result is null, and the list
                // then stays empty.
                findViewById(R.id.book_end_content_layout).setVisibility(View.VISIBLE);
                if (o == null)
                    return;
                BooksEndlInfoModel info = (BooksEndlInfoModel) o;
                // filterEmptyItems edits info.ItemInfo in place and returns that same list.
                List<BookEndItemModel> itemModels = filterEmptyItems(info.ItemInfo);
                if (itemModels.size() == 0) {
                    // With no usable sections, the adapter gets the stored list and the urge views
                    // are not bound.
                    adapter.setData(bookEndItems);
                    return;
                }
                adapter.setData(itemModels);
                // Inserting at index 0 keeps the positions reported by the adapter, which was
                // given itemModels, pointing at the same sections in bookEndItems.
                bookEndItems.addAll(0, itemModels);
                bindUrgeInfo(info);
            }
        });
    }

    /**
     * 绑定催更数据
     */
    private void bindUrgeInfo(final BooksEndlInfoModel info) {
        // isSerial values other than 0 and 1 leave the urge layout as it is. A null urgeInfo shows
        // the layout without touching its child views.
        if (info.bookInfo.isSerial == 0) {
            urgeView.setVisibility(View.GONE);
        } else if (info.bookInfo.isSerial == 1) {
            urgeView.setVisibility(View.VISIBLE);
            final BooksEndlInfoModel.UrgeInfo urgeInfo = info.urgeInfo;
            if (urgeInfo != null) {
                if (urgeInfo.status == 0) {
                    urgeItemView.setVisibility(View.GONE);
                    urgeButton.setVisibility(View.VISIBLE);
                    urgeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tracker is created only for its side effect. The count shown
                            // afterwards is the value from the response and is not refreshed.
                            new UrgeTracker(String.valueOf(info.bookInfo.bookId), String.valueOf(info.bookInfo.chapterId));
                            urgeButton.setVisibility(View.GONE);
                            urgeItemView.setVisibility(View.VISIBLE);
                            urgeItemView.requestFocus();
                            urgeCountView.setText(String.valueOf(urgeInfo.count));
                        }
                    });
                } else {
                    urgeButton.setVisibility(View.GONE);
                    urgeItemView.setVisibility(View.VISIBLE);
                    urgeCountView.setText(String.valueOf(urgeInfo.count));
                }
            }
        }
    }

    /**
     * 过滤完全没有书籍的item
     */
    private List<BookEndItemModel> filterEmptyItems(List<BookEndItemModel> itemModels) {
        // Drops sections whose contentList is null or empty, so the caller's list itself is
        // shortened.
        Iterator itemIt = itemModels.iterator();
        while (itemIt.hasNext()) {
            BookEndItemModel model = (BookEndItemModel) itemIt.next();
            if (model.contentList == null || model.contentList.size() == 0)
                itemIt.remove();
        }
        return itemModels;
    }

    private void showErrorLayout() {
        findViewById(R.id.book_end_error_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.webview_reload_btn).setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each id is compared separately; since view ids differ, one click runs at most one
            // branch.
            int i = v.getId();
            if (i == R.id.nva_back) {
                finish();
            }
            if (i == R.id.nva_bookshelf) {
                PageNavigator.openBookshelfTab();
            }
            if (i == R.id.nva_bookstore) {
                PageNavigator.openBookstoreTab();
            }
            if (i == R.id.book_end_comment) {
                PageNavigator.openBookComments(bookInfo);
            }
            if (i == R.id.book_end_reward) {
                RewardLauncher.openReward(BKBookEndActivity.this, bookInfo.getBookId(), false);
            }
            if (i == R.id.webview_reload_btn) {
                requestBookEndInfo();
            }
        }
    };

    private void bindClick(final int id) {
        // All ids bound here share clickListener, so handling a new button means adding an id
        // branch there.
        findViewById(id).setOnClickListener(clickListener);
    }
}
