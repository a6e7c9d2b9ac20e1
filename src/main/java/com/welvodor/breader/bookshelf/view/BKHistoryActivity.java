/*
 * Shows the reading history in a list with a normal mode and an edit mode. HistoryLoadTask fills
 * historyList, and BookManager.queryBookIds fills shelfBooks, which decides per row whether Open
 * or Add is shown. In edit mode a selection is kept either as the isAllSelected flag or as
 * explicit indices in selectedPositions; the selection code clears the list whenever it turns the
 * flag on. A single click listener dispatches on view id for the bars, rows, row buttons and
 * filter popup. Filter 3 is fetched from the server as filter 0 and then narrowed locally against
 * the shelf database.
 */
package com.welvodor.breader.bookshelf.view;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.AppUtils;
import com.melrevia.common.view.dialog.CustomTextViewDialog;
import com.welvodor.breader.bookshelf.R;
import com.welvodor.breader.bookshelf.model.HistoryModel;
import com.welvodor.breader.bookshelf.request.DeleteBookshelfTask;
import com.welvodor.breader.bookshelf.request.HistoryLoadTask;
import com.welvodor.breader.bookview.manager.BookManager;
import com.welvodor.breader.commonlib.db.BookShelfDao;
import com.welvodor.breader.commonlib.external.BKBaseFragmentActivity;
import com.welvodor.breader.commonlib.model.read.BookInfo;
import com.welvodor.breader.commonlib.navigation.PageNavigator;
import com.welvodor.breader.commonlib.router.service.BookshelfCallback;
import com.welvodor.breader.commonlib.utils.ToastUtils;
import com.welvodor.breader.commonlib.view.widget.DividerItemDecoration;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * 浏览历史界面
 */
@Route(path = "/bookshelf/history")
@NBSInstrumented
public class BKHistoryActivity extends BKBaseFragmentActivity {

    /** 历史列表布局 */
    private RecyclerView recyclerView;
    /** 布局填充器 */
    private LayoutInflater layoutInflater;
    /** 编辑状态操作栏 */
    private View editActionBar;
    /** 全选按钮 */
    private TextView selectAllButton;
    /** 全选状态 */
    private boolean isAllSelected;
    /** 底部布局 */
    private View bottomLayout;
    /** 选中数量 */
    private TextView selectCountView;
    /** 历史记录适配器 */
    private HistoryAdapter historyAdapter;
    /** 普通状态操作栏 */
    private View normalActionBar;
    /** 浏览历史筛选 */
    private int filterType = 0;
    /** 历史列表 */
    private List<BookInfo> historyList = new ArrayList<>();
    /** 已入架列表 */
    private List<BookInfo> shelfBooks = new ArrayList<>();
    /** 选中位置 */
    private List<Integer> selectedPositions = new ArrayList<>();
    /** 筛选浮动窗口 */
    private PopupWindow filterPopup;
    /** 筛选View */
    private View filterAnchorView;
    /** 编辑状态 */
    private boolean isEditMode;
    /** 是否正在删除 */
    private boolean isDeleting;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_history_layout;
    }

    @Override
    protected View getHeaderView() {
        return null;
    }

    /**
     * Called by the base activity to bind views; every button, row and popup item is routed to
     * itemClickListener.
     */
    @Override
    protected void initView() {
        // Cached for the adapter, which inflates one row layout per new holder.
        layoutInflater = getLayoutInflater();
        //在编辑状态下，显示编辑上边栏及底部按钮
        normalActionBar = findViewById(R.id.history_action_bar_normal_layout);
        editActionBar = findViewById(R.id.history_action_bar_edit_layout);
        bottomLayout = findViewById(R.id.history_bottom_layout);
        selectAllButton = (TextView) findViewById(R.id.history_action_bar_select_all_btn);
        selectCountView =  (TextView)findViewById(R.id.history_select_counter_textview);
        filterAnchorView =  findViewById(R.id.tv_history_filter_btn);
        filterAnchorView.setOnClickListener(itemClickListener);
        selectAllButton.setOnClickListener(itemClickListener);

        findViewById(R.id.history_action_bar_back).setOnClickListener(itemClickListener);
        findViewById(R.id.history_action_bar_cancel_btn).setOnClickListener(itemClickListener);
        findViewById(R.id.history_add_all_selected_to_bookshelf_btn).setOnClickListener(itemClickListener);
        findViewById(R.id.history_to_bookstore_btn).setOnClickListener(itemClickListener);
        findViewById(R.id.history_delete_all_selected_btn).setOnClickListener(itemClickListener);

        recyclerView = (RecyclerView) findViewById(R.id.history_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        historyAdapter = new HistoryAdapter();
        recyclerView.setAdapter(historyAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getResources().getDrawable(R.drawable.common_divider)));
        // Both loads are asynchronous and each calls notifyDataSetChanged, so whichever answer
        // arrives later redraws the rows with both lists in place.
        loadShelfBooks();

        //加载浏览历史
        loadHistory();
    }

    /**
     * Looks up the row's views once when the holder is created, so binding only sets their
     * content.
     */
    private class HistoryViewHolder extends RecyclerView.ViewHolder {

        public HistoryViewHolder(View itemView) {
            super(itemView);
            coverView = (ImageView)itemView.findViewById(R.id.iv_cover);
            titleView = (TextView)itemView.findViewById(R.id.tv_title);
            authorView = (TextView)itemView.findViewById(R.id.tv_author);
            downloadTimeView = (TextView)itemView.findViewById(R.id.tv_download_time);
            selectIndicator = (ImageView)itemView.findViewById(R.id.history_item_select_indicator);
            addToBookshelfButton = itemView.findViewById(R.id.history_item_add_to_bookshelf_btn);
            openButton = itemView.findViewById(R.id.history_item_open_btn);
        }

        /** 封面图标 */
        ImageView coverView;

        /** 书名view */
        TextView titleView;

        /** 作者名view*/
        TextView authorView;

        /** 下载时间View */
        TextView downloadTimeView;

        /** 加入书架按钮 */
        View addToBookshelfButton;

        /** 打开按钮 */
        View openButton;

        /** 选中指示 */
        ImageView selectIndicator;
    }

    /**
     * Reads historyList directly; other methods change that list and then call
     * notifyDataSetChanged, so a bound position is an index into the current list.
     */
    private class HistoryAdapter extends RecyclerView.Adapter<HistoryViewHolder> {

        /**
         * downloadTime is taken by Date as milliseconds since the epoch and shown as
         * year-month-day hour:minute in the device locale.
         */
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

        public HistoryAdapter() {}

        @Override
        public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new HistoryViewHolder(layoutInflater.inflate(R.layout.history_item_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(HistoryViewHolder holder, int position) {

            BookInfo bookInfo = historyList.get(position);
            // A null entry returns early and leaves the recycled row showing whatever it held
            // before.
            if (bookInfo == null) {
                return;
            }
            holder.titleView.setText(bookInfo.bookName);
            holder.authorView.setText(bookInfo.author);
            holder.downloadTimeView.setText(dateFormat.format(new Date(bookInfo.downloadTime)));
            com.bumptech.glide.DrawableTypeRequest<String> glideRequest = Glide.with(BKHistoryActivity.this)
                    .load(bookInfo.bookCoverUrl);
            // The placeholder cover is shown until Glide has loaded the image into the view.
            glideRequest.placeholder(R.mipmap.placeholder_book_cover_vertical);
            glideRequest.centerCrop();
            glideRequest.into(holder.coverView);

            holder.itemView.setOnClickListener(itemClickListener);
            //设置长按事件
            holder.itemView.setOnLongClickListener(itemLongClickListener);
            // The position is stored as a tag on every bind because holders are recycled, and the
            // shared click and long-click listeners read it back to find the book.
            holder.itemView.setTag(R.id.tag_position, position);

            // Edit mode shows only the selection indicator; both row buttons are hidden so taps go
            // to selection.
            if (isEditMode) {
                holder.selectIndicator.setVisibility(View.VISIBLE);
                holder.selectIndicator.setSelected(isPositionSelected(position));

                holder.openButton.setVisibility(View.GONE);
                holder.addToBookshelfButton.setVisibility(View.GONE);
            } else {
                holder.selectIndicator.setVisibility(View.GONE);

                // Outside edit mode exactly one of Open or Add is visible, depending on whether
                // the book id appears in shelfBooks.
                if (isInBookshelf(position)) {
                    holder.openButton.setVisibility(View.VISIBLE);
                    holder.addToBookshelfButton.setVisibility(View.GONE);
                } else {
                    holder.openButton.setVisibility(View.GONE);
                    holder.addToBookshelfButton.setVisibility(View.VISIBLE);
                }
            }
            // Both buttons are tagged with the position even when hidden, so whichever is visible
            // reports its row.
            holder.openButton.setOnClickListener(itemClickListener);
            holder.openButton.setTag(R.id.tag_position, position);

            holder.addToBookshelfButton.setOnClickListener(itemClickListener);
            holder.addToBookshelfButton.setTag(R.id.tag_position, position);
        }

        @Override
        public int getItemCount() {
            return historyList.size();
        }
    }

    /**
     * 判断书籍是否是已添加书架，如果已添加，显示打开按钮，否则显示，加入书架
     * @param position
     * @return
     */
    private boolean isInBookshelf(int position) {

        // Positions past the end of historyList count as not on the shelf.
        if (position < historyList.size()) {
            BookInfo bookInfo = historyList.get(position);
            for (BookInfo shelfBook : shelfBooks) {
                // Scans every shelf book for each bound row; an empty history id never matches.
                if (!TextUtils.isEmpty(bookInfo.bookId) && bookInfo.bookId.equals(shelfBook.getBookId())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Every branch tests the id on its own, and each early return calls onClickEventExit first, so
     * every enter call is matched by an exit.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            NBSActionInstrumentation.onClickEventEnter(view, this);
            int id = view.getId();
            if (id == R.id.history_action_bar_back) {
                finish();
            }

            if (id == R.id.history_action_bar_select_all_btn) {
               toggleSelectAll();
            }

            if (id == R.id.history_action_bar_cancel_btn) {
                exitEditMode();
            }

            if (id == R.id.history_item_layout) {
               // Row clicks carry their position in the tag set by onBindViewHolder.
               onItemClick((Integer)view.getTag(R.id.tag_position));
            }

            if (id == R.id.history_add_all_selected_to_bookshelf_btn) {
                // With all selected, selectedPositions is kept empty, so both the flag and the
                // list must be checked to tell whether nothing is chosen.
                if (!isAllSelected && selectedPositions.size() == 0) {
                    AppUtils.showToast(R.string.book_history_no_book_selected, false);
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                List<String> bookIds = new ArrayList<>();
                // Select-all sends every id in historyList; otherwise only the listed positions
                // are sent.
                if (isAllSelected) {
                    for (BookInfo bookInfo : historyList) {
                        bookIds.add(bookInfo.bookId);
                    }
                } else {
                    for (Integer position : selectedPositions) {
                        // Positions beyond the current list are skipped, for example after rows
                        // were removed.
                        if (position < historyList.size()) {
                            bookIds.add(historyList.get(position).bookId);
                        }
                    }
                }
                addSelectedToBookshelf(bookIds);
            }

            if (id == R.id.history_delete_all_selected_btn) {
                if (!isAllSelected && selectedPositions.size() == 0) {
                    AppUtils.showToast(R.string.book_history_no_book_selected, false);
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                // Deletion only runs from the dialog's confirm button; cancel just closes it.
                final CustomTextViewDialog dialog = new CustomTextViewDialog(BKHistoryActivity.this);
                dialog.setTitleText(R.string.history_del_confirm_title);
                dialog.setNegativeButton(R.string.history_del_confirm_cancel_btn, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        dialog.dismiss();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                dialog.setPositiveButton(R.string.history_del_confirm_ok_btn, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        dialog.dismiss();
                        deleteSelected();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                dialog.show();
             }

            if (id == R.id.history_item_add_to_bookshelf_btn) {
                int position = (Integer)view.getTag(R.id.tag_position);
                // The tag may refer to a row that no longer exists, so the position is checked
                // before use.
                if (position >= historyList.size()) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }

                BookInfo bookInfo = historyList.get(position);
                List<String> bookIds = new ArrayList<>();
                bookIds.add(bookInfo.bookId);
                addSelectedToBookshelf(bookIds);
            }

            if (id == R.id.history_item_open_btn) {
                openBook((Integer)view.getTag(R.id.tag_position));
            }

            if (id == R.id.history_to_bookstore_btn) {
                PageNavigator.openBookstoreTab();
            }

            if (id == R.id.tv_history_filter_btn) {
                showFilterPopup();
            }

            // The four popup entries map to filter values 0 to 3, the values setFilter and
            // loadHistory work with.
            if (id == R.id.tv_book_history_filter_all) {
                setFilter(0);
            }

            if (id == R.id.tv_book_history_filter_purchased) {
                setFilter(1);
            }

            if (id == R.id.tv_book_history_filter_not_purchased) {
                setFilter(2);
            }

            if (id == R.id.tv_book_history_filter_not_in_bookshelf) {
                setFilter(3);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Leaves edit mode and drops the selection; shelf ids are queried again so rows show the right
     * Open or Add button once they are redrawn.
     */
    private void exitEditMode() {
        selectedPositions.clear();
        isAllSelected = false;
        // isAllSelected was just cleared, so the button goes back to its select-all label.
        selectAllButton.setText(isAllSelected ? R.string.history_activity_edit_unselect_all : R.string.history_activity_edit_select_all);
        isEditMode = false;
        bottomLayout.setVisibility(View.GONE);
        normalActionBar.setVisibility(View.VISIBLE);
        editActionBar.setVisibility(View.GONE);
        filterAnchorView.setVisibility(View.VISIBLE);
        historyAdapter.notifyDataSetChanged();
        loadShelfBooks();
    }

    @Override
    public void onBackPressed() {
        // In edit mode, back only leaves edit mode instead of closing the screen.
        if (isEditMode) {
            exitEditMode();
        } else {
            super.onBackPressed();
        }
    }

    private void setFilter(int filter) {
        filterPopup.dismiss();
        // Going from 0 to 3 narrows the list already held, since filter 3 is fetched as 0 anyway;
        // every other change, such as 3 back to 0, fetches again so removed shelf books return.
        if (this.filterType == 0 && filter == 3) {
            this.filterType = filter;
            removeBookshelfBooks();
            historyAdapter.notifyDataSetChanged();
            updateEmptyState();
        } else {
            this.filterType = filter;
            loadHistory();
        }
    }

    private void initFilterPopup() {
        // The popup is built once and reused on later calls.
        if (filterPopup != null) {
            return;
        }

        LayoutInflater inflater = getLayoutInflater();
        View viewPop = inflater.inflate(R.layout.popup_window_history_filter, null);

        // Focusable and outside-touchable with a transparent background, so a tap outside the
        // popup closes it.
        filterPopup = new PopupWindow(viewPop, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        filterPopup.setTouchable(true);
        filterPopup.setOutsideTouchable(true);
        filterPopup.setFocusable(true);
        filterPopup.setBackgroundDrawable(new ColorDrawable(0));

        viewPop.findViewById(R.id.tv_book_history_filter_all).setOnClickListener(itemClickListener);
        viewPop.findViewById(R.id.tv_book_history_filter_purchased).setOnClickListener(itemClickListener);
        viewPop.findViewById(R.id.tv_book_history_filter_not_purchased).setOnClickListener(itemClickListener);
        viewPop.findViewById(R.id.tv_book_history_filter_not_in_bookshelf).setOnClickListener(itemClickListener);
    }

    /**
     *
     * 删除已选中的项
     */
    private void deleteSelected() {

        // isDeleting blocks a second request while one is in flight; both the success and fail
        // callbacks reset it.
        if (isDeleting) {
            return;
        }
        isDeleting = true;
        // Builds a comma-separated id string: selected ids a, b and c become "a,b,c", with no
        // comma before the first.
        StringBuilder sb = new StringBuilder();

        boolean isFirst = true;
        if (isAllSelected) {
            for (BookInfo book : historyList) {
                if (!isFirst) {
                    sb.append(",");
                }
                sb.append(book.bookId);
                isFirst = false;
            }
        } else {
            for (Integer position : selectedPositions) {
                // Stale positions past the list's end are skipped, so they add neither an id nor a
                // comma.
                if (position >= historyList.size()){
                    continue;
                }
                if (!isFirst) {
                    sb.append(",");
                }
                sb.append(historyList.get(position).bookId);
                isFirst = false;
            }
        }
        new DeleteBookshelfTask(BKHistoryActivity.this, sb.toString(), new RequestCallback() {
            @Override
            public void success(Object obj) {
                // Rows are removed only after the server confirms.
                if (isAllSelected) {
                    historyList.clear();
                } else {
                    // The books are collected first and then removed by object, because removing
                    // by index would shift the positions of rows still waiting to be removed.
                    List<BookInfo> deleteList = new ArrayList<>();
                    for (int position : selectedPositions) {
                        if (position < historyList.size()) {
                            deleteList.add(historyList.get(position));
                        }
                    }
                    for (BookInfo bookInfo : deleteList) {
                        historyList.remove(bookInfo);
                    }
                }
                // Clearing the selection before redrawing keeps the indicators from pointing at
                // rows that moved up.
                selectedPositions.clear();
                updateSelectCount();
                historyAdapter.notifyDataSetChanged();

                // Once every row is gone, edit mode is left and history is loaded again, so either
                // new rows or the empty state are shown.
                if (historyList.isEmpty()) {
                    exitEditMode();
                    loadHistory();
                }
                isDeleting = false;
            }

            @Override
            public void fail(String errMsg) {
                AppUtils.showToast(errMsg, false);
                isDeleting = false;
            }
        });

    }

    private void removeBookshelfBooks() {
        // Reads the shelf from the local database, unlike the row buttons, which use shelfBooks.
        BookShelfDao dao = new BookShelfDao();
        List<BookInfo> shelf = dao.queryAll();
        // Removal goes through the Iterator so the list can shrink during the walk without a
        // ConcurrentModificationException.
        Iterator<BookInfo> it = historyList.iterator();
        while (it.hasNext()) {
            BookInfo book = it.next();
            if (book == null) {
                continue;
            }
            for (int i = 0; i < shelf.size(); i++) {
                BookInfo bookInfo = shelf.get(i);
                // A history book is dropped at its first matching shelf id, and the inner loop
                // stops there.
                if (bookInfo.bookId.equals(book.bookId)) {
                    it.remove();
                    break;
                }
            }
        }
    }

    private void loadShelfBooks() {
        // Runs asynchronously; a null result keeps the previous shelfBooks.
        BookManager.getInstance().queryBookIds(new BookManager.Callback() {
            @Override
            public void onResult(Object obj) {
                if (obj != null) {
                    shelfBooks.clear();
                    // The result is cast to a list of BookInfo without a check, so BookManager
                    // must deliver that type here.
                    shelfBooks.addAll((List<BookInfo>)obj);
                    historyAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void loadHistory() {
        // The request sends filter 0 when filterType is 3; the local shelf filter below then
        // narrows the result.
        new HistoryLoadTask(BKHistoryActivity.this,
                getPageInfo(),
                new RequestCallback() {
                    @Override
                    public void success(Object obj) {
                        // Results that arrive during edit mode are ignored, so selected positions
                        // keep pointing at the same books.
                        if (!isEditMode) {
                            HistoryModel historyModel = (HistoryModel) obj;
                            // The list is replaced rather than appended to; an empty or null reply
                            // leaves it empty and shows the no-more toast.
                            historyList.clear();
                            if (historyModel != null && historyModel.bookInfoList.size() > 0) {
                                for (BookInfo bookInfo : historyModel.bookInfoList) {
                                    if (bookInfo == null) {
                                        continue;
                                    }
                                    historyList.add(bookInfo);
                                }

                                // Filter 3 removes books that are on the shelf after the server's
                                // answer is copied in.
                                if (filterType == 3) {
                                    removeBookshelfBooks();
                                }
                                historyAdapter.notifyDataSetChanged();
                            } else {
                                AppUtils.showToast(getString(R.string.history_no_more), false);
                            }
                            updateEmptyState();
                        }

                    }

                    @Override
                    public void fail(String errMsg) {
                        // On failure historyList is left as it was, and only the empty or content
                        // layout is updated to match it.
                        updateEmptyState();
                        if (!TextUtils.isEmpty(errMsg)) {
                            AppUtils.showToast(errMsg, false);
                        }
                    }
                }, filterType == 3 ? 0 : filterType);
    }

    /**
     * 切换 全选状态
     */
    private void toggleSelectAll(){
        // Toggling always empties the explicit list, so a selection is held either by the flag or
        // by the list.
        selectedPositions.clear();

        isAllSelected = !isAllSelected;
        selectAllButton.setText(isAllSelected ? R.string.history_activity_edit_unselect_all : R.string.history_activity_edit_select_all);

        historyAdapter.notifyDataSetChanged();
        updateSelectCount();
    }

    /**
     * 更新选中数量
     */
    private void updateSelectCount() {
        int selectedCount;
        // With all selected the count is the whole list size, because selectedPositions is empty
        // in that state.
        if (isAllSelected) {
            selectedCount = historyList.size();
        } else {
            selectedCount = selectedPositions.size();
        }
        String ret = getResources().getString(R.string.history_select_count_hint, String.valueOf(selectedCount));
        SpannableString span = new SpannableString(ret);
        // Colours from index 2 up to but not including the last character; for a hint of length 9
        // that is indices 2 to 7.
        span.setSpan(new ForegroundColorSpan(
                        getResources().getColor(R.color.main_theme_color)
                ),
                2, ret.length() - 1,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        selectCountView.setText(span);
    }

    private void updateEmptyState() {
        // Switches between the empty layout and the list container according to historyList.
        if (historyList.size() == 0) {
            findViewById(R.id.history_empty_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.history_content_layout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.history_empty_layout).setVisibility(View.GONE);
            findViewById(R.id.history_content_layout).setVisibility(View.VISIBLE);
        }

    }

    private void showFilterPopup() {
        // 设置popwindow显示位置
        initFilterPopup();
        // The popup drops down from the filter button.
        filterPopup.showAsDropDown(filterAnchorView, 0, 0);
        View view = filterPopup.getContentView();
        TextView all = (TextView)view.findViewById(R.id.tv_book_history_filter_all);
        TextView purchased = (TextView)view.findViewById(R.id.tv_book_history_filter_purchased);
        TextView notPurchased = (TextView)view.findViewById(R.id.tv_book_history_filter_not_purchased);
        TextView notInBookshelf = (TextView)view.findViewById(R.id.tv_book_history_filter_not_in_bookshelf);
        // The popup is reused, so every entry is cleared before the current filter is marked.
        all.setSelected(false);
        purchased.setSelected(false);
        notPurchased.setSelected(false);
        notInBookshelf.setSelected(false);

        if (filterType == 0) {
            all.setSelected(true);
        }

        if (filterType == 1) {
            purchased.setSelected(true);
        }

        if (filterType == 2) {
            notPurchased.setSelected(true);
        }

        if (filterType == 3) {
            notInBookshelf.setSelected(true);
        }
    }

    /**
     * Does not touch the selection, so the row picked by a long press stays selected.
     */
    private void enterEditMode() {
        isEditMode = true;
        bottomLayout.setVisibility(View.VISIBLE);
        normalActionBar.setVisibility(View.GONE);
        editActionBar.setVisibility(View.VISIBLE);
        filterAnchorView.setVisibility(View.GONE);
        updateSelectCount();
        historyAdapter.notifyDataSetChanged();
    }

    private void onItemClick(int position) {
        if (isEditMode) {
            // Deselecting while all are selected turns the flag into an explicit list of every
            // other index; with 4 rows and row 1 tapped, selectedPositions becomes 0, 2 and 3.
            if(isPositionSelected(position)){
                  if (isAllSelected) {
                    isAllSelected = false;
                    for(int i = 0; i < historyList.size(); i ++){
                        if (i != position) {
                            selectedPositions.add(i);
                        }
                    }
                } else {
                    // Integer.valueOf makes remove drop the value rather than the element at that
                    // index.
                    selectedPositions.remove(Integer.valueOf(position));
                }
            } else {
                // Only unselected positions reach here, so the list holds no duplicates and its
                // size counts distinct rows.
                selectedPositions.add(position);
                // When every row is listed the state switches to the flag; with 3 rows, 0 and 2
                // selected and 1 tapped, the size reaches 3 and the list is cleared.
                if (selectedPositions.size() == historyList.size()) {
                    //已全选
                    isAllSelected = true;
                    selectedPositions.clear();
                }
            }

            selectAllButton.setText(isAllSelected ? R.string.history_activity_edit_unselect_all : R.string.history_activity_edit_select_all);


            updateSelectCount();

            historyAdapter.notifyDataSetChanged();

        } else {
            // Outside edit mode a row tap opens the book, as its Open button does.
            openBook(position);
        }
    }
    /************************************* 公共工具函数 *********************************************************/
    /**
     * 判断指定的点是否是已选中的
     * @param position
     */
    private boolean isPositionSelected(int position) {
        // A position counts as selected if all are selected or if it is listed.
        return isAllSelected || selectedPositions.contains(position);
    }

    /**
     * 将选中的书籍加入书架管理
     *
     * @param bookId 书籍ID
     */
    private void addSelectedToBookshelf(List<String> bookId) {
        // Goes through PageNavigator; on success shelf ids are queried again so the added rows
        // switch from Add to Open.
        PageNavigator.addToBookshelf(this, bookId, new BookshelfCallback() {
            @Override
            public void onFailure(String errMSg) {
                // Failures with an empty message show nothing.
                if (!TextUtils.isEmpty(errMSg)) {
                    AppUtils.showToast(errMSg, false);
                }
            }

            @Override
            public void onSuccess() {
                showToast(getString(R.string.history_add_bookshelf_success_hint));
                loadShelfBooks();
            }
        });
    }

    /**
     * 弹出提示
     * @param content 提示内容
     */
    private void showToast(String content) {
        ToastUtils.showToast(content, false);
    }

    /**
     * 打开指定的书籍
     * @param position 当前的位置
     */
    private void openBook(int position) {
        // Opens the book's detail page with the source label "history" and this page's info.
        BookInfo book = historyList.get(position);
        PageNavigator.openBookDetails(
                book.bookId,
                "history",
                getPageInfo());
    }

    @Override
    public String getExtraInfo() {
        return "B8";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the whole creation is timed; the other lifecycle
        // overrides likewise wrap their super call in NBS instrumentation calls.
        NBSTraceEngine.startTracing(BKHistoryActivity.class.getName());
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, BKHistoryActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(BKHistoryActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(BKHistoryActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(BKHistoryActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(BKHistoryActivity.class.getName());
        super.onStop();
    }

    private View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            NBSActionInstrumentation.onLongClickEventEnter(v, this);
            // Reads the row position set by onBindViewHolder.
            int position = (Integer)v.getTag(R.id.tag_position);
            // The pressed row is selected, unless it already is, before edit mode is entered.
            if (!isPositionSelected(position)) {
                selectedPositions.add(position);
            }
            // The adapter redraw in enterEditMode shows the indicator for the row just added.
            enterEditMode();
            NBSActionInstrumentation.onLongClickEventExit();
            // 消费长按事件，避免随后的点击立即取消刚选中的项
            return true;
        }
    };
}
