/*
 * Shows the reading history as a list, where each book can be opened or added to the bookshelf,
 * with a batch edit mode for adding or deleting several entries and a popup filter. initViews
 * connects the shared click listener and starts two loads: the bookshelf books, which decide
 * whether each row shows an open or an add button, and the history rows from LoadHistoryTask.
 * Selection is held either as the allSelected flag or as a list of row positions. After any change
 * to the selection, the rows or editMode, notifyDataSetChanged is called so the adapter redraws
 * from these fields. A history load that finishes during edit mode is ignored, so a delete leaves
 * edit mode before it reloads.
 */
package com.welvodor.breader.bookshelf.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melrevia.common.b.h.ResultCallback;
import com.melrevia.common.util.AppUtils;
import com.melrevia.common.view.dialog.CustomTextViewDialog;
import com.welvodor.breader.bookshelf.R;
import com.welvodor.breader.bookshelf.request.DeleteHistoryTask;
import com.welvodor.breader.bookshelf.request.LoadHistoryTask;
import com.welvodor.breader.bookshelf.model.HistoryModel;
import com.welvodor.breader.commonlib.external.FYBaseFragmentActivity;
import com.welvodor.breader.commonlib.model.read.BookInfo;
import com.welvodor.breader.commonlib.router.Router;
import com.welvodor.breader.commonlib.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class HistoryActivity extends FYBaseFragmentActivity {
    private RecyclerView recyclerView;
    /**
     * Rows in display order. Their indices are the positions stored in view tags and in
     * selectedPositions, so removing rows makes those saved positions out of date.
     */
    private List<BookInfo> historyList = new ArrayList<>();
    // 书架中已有的书
    private List<BookInfo> bookshelfList = new ArrayList<>();
    private LayoutInflater inflater;
    private HistoryAdapter adapter;
    /**
     * Positions of rows picked one by one. It is kept empty while allSelected is true, so every
     * check looks at the flag first and only then at this list.
     */
    private List<Integer> selectedPositions = new ArrayList<>();
    private TextView selectCounterView;
    private TextView selectAllButton;
    /**
     * True means every row counts as selected, whatever selectedPositions holds. Counts and delete
     * or add requests then use historyList directly.
     */
    private boolean allSelected;
    /**
     * Controls how rows are drawn (a selection indicator in place of the action buttons), what a
     * row tap does, what back does and whether loadHistory results are applied.
     */
    private boolean editMode;
    private View normalActionBar;
    private View editActionBar;
    private View bottomBar;
    // 筛选按钮
    private View filterButton;
    // 筛选条件，0全部，1已购买，2未购买，3不在书架的书籍
    private int filterType = 0;
    // 历史记录筛选对应的弹窗
    private PopupWindow filterPopup;

    // 点击事件
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The ids below are all different, so at most one branch runs even though each is a
            // separate if.
            int viewId = v.getId();
            if (viewId == R.id.history_action_bar_back) {
                finish();
            }
            if (viewId == R.id.history_action_bar_select_all_btn) {
                toggleSelectAll();
            }
            if (viewId == R.id.history_action_bar_cancel_btn) {
                exitEditMode();
            }
            if (viewId == R.id.history_item_layout) {
                //点击之后选中本条
                int index = (int) v.getTag(R.id.tag_position);
                toggleItemSelection(index);
            }
            if (viewId == R.id.history_add_all_selected_to_bookshelf_btn) {
                // With nothing selected there is nothing to send, so a toast is shown instead of a
                // request.
                if (!allSelected && selectedPositions.size() == 0) {
                    AppUtils.showToast(R.string.book_history_no_book_selected, false);
                } else {
                    List<String> bookIds = new ArrayList<>();
                    if (allSelected) {
                        for (BookInfo info : historyList) {
                            bookIds.add(info.bookId);
                        }
                    } else {
                        // Positions beyond the current list size are skipped, so a position left
                        // over from an earlier list is ignored.
                        for (Integer pos : selectedPositions) {
                            if (pos < historyList.size()) {
                                BookInfo info = historyList.get(pos);
                                bookIds.add(info.bookId);
                            }
                        }
                    }
                    addToBookshelf(bookIds);
                }
            }
            if (viewId == R.id.history_delete_all_selected_btn) {
                if (!allSelected && selectedPositions.size() == 0) {
                    AppUtils.showToast(R.string.book_history_no_book_selected, false);
                } else {
                    // Deleting is only done after the user confirms in the dialog. Cancel just
                    // closes the dialog and keeps the selection.
                    final CustomTextViewDialog dialog = new CustomTextViewDialog(HistoryActivity.this);
                    dialog.setTitleText(R.string.history_del_confirm_title);
                    dialog.setNegativeButton(R.string.history_del_confirm_cancel_btn, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setPositiveButton(R.string.history_del_confirm_ok_btn, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            deleteSelected();
                        }
                    });
                    dialog.show();
                }
            }
            if (viewId == R.id.history_item_add_to_bookshelf_btn) {
                // 加入书架按钮点击
                int index = (int) v.getTag(R.id.tag_position);
                // A tag from an old binding can point past the end of the list after rows were
                // removed; in that case the tap does nothing.
                if (index >= historyList.size()) {
                    return;
                }
                BookInfo bookInfo = historyList.get(index);
                List<String> bookIds = new ArrayList<>();
                bookIds.add(bookInfo.bookId);
                addToBookshelf(bookIds);
            }
            if (viewId == R.id.history_item_open_btn) {
                // 打开按钮点击
                int index = (int) v.getTag(R.id.tag_position);
                openBook(index);
            }
            //跳转到书城
            if (viewId == R.id.history_to_bookstore_btn) {
                Router.toBookstore();
            }
            //筛选按钮点击
            if (viewId == R.id.tv_history_filter_btn) {
                showFilterPopup();
            }
            //全部
            if (viewId == R.id.tv_book_history_filter_all) {
                // The four filter ids belong to the popup views, which initFilterPopup connects to
                // this same listener.
                setFilterType(0);
            }
            //已购买
            if (viewId == R.id.tv_book_history_filter_purchased) {
                setFilterType(1);
            }
            //未购买
            if (viewId == R.id.tv_book_history_filter_not_purchased) {
                setFilterType(2);
            }
            //不在书架的书籍
            if (viewId == R.id.tv_book_history_filter_not_in_bookshelf) {
                setFilterType(3);
            }
        }
    };

    // 列表项长按事件
    private View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // The long-pressed row is selected, unless it already is, when edit mode opens.
            int index = (int) v.getTag(R.id.tag_position);
            if (!isSelected(index)) {
                // If allSelected is already true, isSelected returns true and the list stays
                // empty, which keeps the rule for selectedPositions.
                selectedPositions.add(index);
            }
            enterEditMode();
            // Returning true uses up the long press, so no ordinary click follows it.
            return true;
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_history_layout;
    }

    @Override
    protected View getToolbarView() {
        // Returns no toolbar. The layout has its own normal and edit action bars, and those are
        // switched instead.
        return null;
    }

    @Override
    protected void initViews() {
        // The adapter uses this inflater to create row views.
        inflater = HistoryActivity.this.getLayoutInflater();

        normalActionBar = findViewById(R.id.history_action_bar_normal_layout);
        editActionBar = findViewById(R.id.history_action_bar_edit_layout);
        bottomBar = findViewById(R.id.history_bottom_layout);

        selectAllButton = (TextView) findViewById(R.id.history_action_bar_select_all_btn);
        selectCounterView = (TextView) findViewById(R.id.history_select_counter_textview);
        filterButton = findViewById(R.id.tv_history_filter_btn);
        // The filter button is kept in a field because edit mode hides it and the popup is
        // anchored below it.
        filterButton.setOnClickListener(itemClickListener);

        selectAllButton.setOnClickListener(itemClickListener);
        findViewById(R.id.history_action_bar_back).setOnClickListener(itemClickListener);
        findViewById(R.id.history_action_bar_cancel_btn).setOnClickListener(itemClickListener);
        findViewById(R.id.history_add_all_selected_to_bookshelf_btn).setOnClickListener(itemClickListener);
        findViewById(R.id.history_to_bookstore_btn).setOnClickListener(itemClickListener);
        findViewById(R.id.history_delete_all_selected_btn).setOnClickListener(itemClickListener);

        recyclerView = (RecyclerView) findViewById(R.id.history_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The adapter must be set before the two loads below, because both callbacks call
        // adapter.notifyDataSetChanged.
        adapter = new HistoryAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new com.welvodor.breader.commonlib.view.widget.DividerDecoration(getResources().getDrawable(R.drawable.common_divider)));

        loadBookshelfBooks();
        loadHistory();
    }

    //加载浏览历史数据
    private void loadHistory() {
        // The last argument is the filter sent to the request. Filter 3 asks for 0 and is narrowed
        // in this class by removeBookshelfBooks.
        new LoadHistoryTask(this, new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                // A result that arrives during edit mode is dropped so the selected positions
                // still match the rows. Callers that need a reload leave edit mode first.
                if (!editMode) {
                    HistoryModel model = (HistoryModel) obj;
                    // The list is cleared before the result is checked, so an empty or null result
                    // leaves no rows. updateEmptyState then shows the empty layout and hides the
                    // content.
                    historyList.clear();
                    if (model != null && model.bookInfoList.size() > 0) {
                        for (BookInfo info : model.bookInfoList) {
                            // Null entries are left out, so every row in historyList holds a
                            // BookInfo.
                            if (info != null) {
                                historyList.add(info);
                            }
                        }
                        if (filterType == 3) {
                            removeBookshelfBooks();
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        AppUtils.showToast(HistoryActivity.this.getString(R.string.history_no_more), false);
                    }
                    updateEmptyState();
                }
            }

            @Override
            public void onFail(String errMsg) {
                // On failure the rows already loaded stay as they were. Only the empty or content
                // layout is recalculated, and the message is shown when it is not empty.
                updateEmptyState();
                if (!TextUtils.isEmpty(errMsg)) {
                    AppUtils.showToast(errMsg, false);
                }
            }
            // 不在书架的筛选按全部加载，再在本地过滤
        }, filterType == 3 ? 0 : filterType);
    }

    //移除浏览历史中书架书籍
    private void removeBookshelfBooks() {
        // Compares against the books stored through BookInfoDao, not against the bookshelfList
        // field filled by BookshelfManager.
        List<BookInfo> localBookInfoList = new com.welvodor.breader.commonlib.db.BookInfoDao().queryAll();
        // An Iterator is used so rows can be removed during the loop without a
        // ConcurrentModificationException. Each row is removed at its first bookId match.
        Iterator<BookInfo> iterator = historyList.iterator();
        while (iterator.hasNext()) {
            BookInfo historyInfo = iterator.next();
            // Null rows are skipped and kept, and a row is dropped only when its bookId equals a
            // stored book's bookId.
            if (historyInfo != null) {
                for (int i = 0; i < localBookInfoList.size(); i++) {
                    if (localBookInfoList.get(i).bookId.equals(historyInfo.bookId)) {
                        iterator.remove();
                        break;
                    }
                }
            }
        }
    }

    //更新空内容布局展示
    private void updateEmptyState() {
        // Only one of the two layouts is ever visible, based on whether historyList is empty.
        if (historyList.size() == 0) {
            findViewById(R.id.history_empty_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.history_content_layout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.history_empty_layout).setVisibility(View.GONE);
            findViewById(R.id.history_content_layout).setVisibility(View.VISIBLE);
        }
    }

    //加载本地书架数据
    private void loadBookshelfBooks() {
        com.welvodor.breader.bookview.manager.BookshelfManager.getInstance().getAllBooks(new com.welvodor.breader.bookview.manager.BookshelfManager.Callback() {
            @Override
            public void onResult(Object bookShelfList) {
                //bookShelfList 是BookInfo的List集合
                if (bookShelfList != null) {
                    bookshelfList.clear();
                    bookshelfList.addAll((List) bookShelfList);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    //进入批量编辑模式
    private void enterEditMode() {
        // The filter button is hidden here, so the filter cannot change and reorder the rows while
        // positions are selected.
        editMode = true;
        bottomBar.setVisibility(View.VISIBLE);
        normalActionBar.setVisibility(View.GONE);
        editActionBar.setVisibility(View.VISIBLE);
        filterButton.setVisibility(View.GONE);
        updateSelectCount();
        adapter.notifyDataSetChanged();
    }

    //退出批量编辑模式
    private void exitEditMode() {
        // Clears both forms of selection and resets the select-all label, so the next edit session
        // starts with nothing selected.
        selectedPositions.clear();
        allSelected = false;
        selectAllButton.setText(allSelected ? R.string.history_activity_edit_unselect_all : R.string.history_activity_edit_select_all);
        editMode = false;
        bottomBar.setVisibility(View.GONE);
        normalActionBar.setVisibility(View.VISIBLE);
        editActionBar.setVisibility(View.GONE);
        filterButton.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();

        //刷新本地书架数据
        loadBookshelfBooks();
    }

    //更新已选书籍数量
    private void updateSelectCount() {
        // When all rows are selected the count is the list size, because selectedPositions is
        // empty then.
        int count = allSelected ? historyList.size() : selectedPositions.size();
        String content = getResources().getString(R.string.history_select_count_hint, String.valueOf(count));
        SpannableString spannableString = new SpannableString(content);
        ForegroundColorSpan span =
                new ForegroundColorSpan(getResources().getColor(R.color.main_theme_color));
        // Colours from index 2 up to but not including the last character of the formatted hint.
        // For a 10-character string that is characters 2 to 8, so the layout of the string
        // resource decides which part is highlighted.
        spannableString.setSpan(span, 2, content.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        selectCounterView.setText(spannableString);
    }

    //批量操作，是否全选
    private void toggleSelectAll() {
        // The explicit list is cleared both ways. Turning select-all on makes it unneeded, and
        // turning it off means nothing is selected.
        selectedPositions.clear();
        allSelected = !allSelected;
        selectAllButton.setText(allSelected ? R.string.history_activity_edit_unselect_all : R.string.history_activity_edit_select_all);
        adapter.notifyDataSetChanged();
        updateSelectCount();
    }

    //切换item的选中状态
    private void toggleItemSelection(int position) {
        if (editMode) {
            //编辑状态
            if (isSelected(position)) {
                // Unselecting one row while all are selected turns the flag into an explicit list.
                // With 4 rows and a tap on row 1, allSelected becomes false and selectedPositions
                // becomes [0, 2, 3].
                if (allSelected) {
                    allSelected = false;
                    for (int i = 0; i < historyList.size(); i++) {
                        if (i != position) {
                            //此时选中所有不包括此
                            selectedPositions.add(i);
                        }
                    }
                } else {
                    // Integer.valueOf makes List.remove remove by value. remove(int) would remove
                    // the element at that index.
                    selectedPositions.remove(Integer.valueOf(position));
                }
            } else {
                //非全选，把position添加进去
                selectedPositions.add(position);
                // If the last unselected row is picked, the list becomes the flag. With 3 rows
                // holding [0, 2], tapping 1 makes the size 3, so allSelected becomes true and the
                // list is emptied.
                if (selectedPositions.size() == historyList.size()) {
                    //全部选起来了
                    allSelected = true;
                    selectedPositions.clear();
                }
            }
            selectAllButton.setText(allSelected ? R.string.history_activity_edit_unselect_all : R.string.history_activity_edit_select_all);
            updateSelectCount();
            adapter.notifyDataSetChanged();
        } else {
            //非编辑状态,打开书籍
            openBook(position);
        }
    }


    //打开书籍
    private void openBook(int index) {
        BookInfo bookInfo = historyList.get(index);
        // Passes "history" with the book id when opening the book through Router.
        Router.openBook(bookInfo.bookId, "history");
    }

    //加入书架BookInfo
    private void addToBookshelf(List<String> bookIds) {
        // Used both for one row's add button and for a batch add. The selection and edit mode stay
        // the same afterwards.
        Router.addToBookshelf(this, bookIds, new com.welvodor.breader.commonlib.router.service.AddBookshelfCallback() {
            @Override
            public void onSuccess() {
                //逻辑成功
                showToast(HistoryActivity.this.getString(R.string.history_add_bookshelf_success_hint));
                // On success the bookshelf list is loaded again, so the added rows switch from the
                // add button to the open button.
                loadBookshelfBooks();
            }

            @Override
            public void onFail(String errMsg) {
                if (!TextUtils.isEmpty(errMsg)) {
                    AppUtils.showToast(errMsg, false);
                }
            }
        });
    }

    //删除选中项，如果全选则清空
    private boolean deleting;

    private void deleteSelected() {
        if (!deleting) {
            deleting = true;
            // Book ids are joined with commas and no trailing comma, for example ids a, b and c
            // become "a,b,c".
            StringBuilder sb = new StringBuilder();
            boolean addDivider = false;
            if (allSelected) {
                for (BookInfo info : historyList) {
                    if (addDivider) {
                        sb.append(",");
                    }
                    sb.append(info.bookId);
                    addDivider = true;
                }

            } else {
                for (Integer pos : selectedPositions) {
                    if (pos < historyList.size()) {
                        BookInfo info = historyList.get(pos);
                        if (addDivider) {
                            sb.append(",");
                        }
                        sb.append(info.bookId);
                        addDivider = true;
                    }
                }
            }

            new DeleteHistoryTask(HistoryActivity.this, sb.toString(), new ResultCallback() {
                @Override
                public void onSuccess(Object obj) {
                    if (allSelected) {
                        //全选的情况，清空列表
                        historyList.clear();
                    } else {
                        //删除选中项，从后往前删除以免下标错位
                        Collections.sort(selectedPositions, Collections.reverseOrder());
                        for (Integer pos : selectedPositions) {
                            if (pos < historyList.size()) {
                                // The (int) cast picks List.remove(int index) rather than
                                // remove(Object).
                                historyList.remove((int) pos);
                            }
                        }
                    }
                    selectedPositions.clear();
                    adapter.notifyDataSetChanged();
                    if (historyList.isEmpty()) {
                        // Edit mode must end before loadHistory, because its callback ignores
                        // results while editMode is true.
                        exitEditMode();
                        //列表清空后重新加载
                        loadHistory();
                    }
                    deleting = false;
                }

                @Override
                public void onFail(String errMsg) {
                    AppUtils.showToast(errMsg, false);
                    deleting = false;
                }
            });
        }
    }

    //判断某项是否在书架中
    private boolean isInBookshelf(int position) {
        // Returns false for a position outside the list or a row with an empty bookId. Otherwise
        // it looks for a matching id in bookshelfList.
        if (position < historyList.size()) {
            BookInfo info = historyList.get(position);
            for (BookInfo item : bookshelfList) {
                if (!TextUtils.isEmpty(info.bookId) && info.bookId.equals(item.getBookId())) {
                    return true;
                }
            }
        }
        return false;
    }

    //判断是否为选中
    private boolean isSelected(int position) {
        // The flag is checked first because selectedPositions is empty while all rows are
        // selected.
        return allSelected || selectedPositions.contains(position);
    }

    private class HistoryAdapter extends RecyclerView.Adapter<HistoryViewHolder> {
        /**
         * Formats each row's downloadTime, read as epoch milliseconds, in the device's default
         * locale.
         */
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

        @Override
        public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHistoryViewHolder(parent, viewType);
        }


        @Override
        public void onBindViewHolder(HistoryViewHolder holder, int position) {
            bindHistoryItem(holder, position);
        }

        @Override
        public int getItemCount() {
            // The adapter holds no data of its own. It reads historyList and the selection fields
            // of the activity every time it binds a row.
            return historyList.size();
        }

        public HistoryViewHolder createHistoryViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.history_item_layout, parent, false);
            HistoryViewHolder holder = new HistoryViewHolder(view);
            return holder;
        }

        public void bindHistoryItem(HistoryViewHolder holder, int position) {
            BookInfo bookInfo = historyList.get(position);
            if (bookInfo != null) {
                //基础数据
                holder.titleView.setText(bookInfo.bookName);
                holder.authorView.setText(bookInfo.author);
                // new Date takes milliseconds, so downloadTime must be in milliseconds for the
                // shown time to be right.
                holder.timeView.setText(format.format(new Date(bookInfo.downloadTime)));
                // Glide shows the vertical placeholder cover until the image at bookCoverUrl
                // loads.
                Glide.with(HistoryActivity.this).load(bookInfo.bookCoverUrl).placeholder(R.mipmap.placeholder_book_cover_vertical).into(holder.coverView);
                holder.itemView.setOnClickListener(itemClickListener);
                holder.itemView.setOnLongClickListener(itemLongClickListener);
                // The tag is set again on every bind, so after notifyDataSetChanged a recycled
                // view gives its current position.
                holder.itemView.setTag(R.id.tag_position, position);

                // In edit mode the selection indicator takes the place of both action buttons.
                // Otherwise exactly one of open or add is shown, based on the bookshelf.
                if (editMode) {
                    holder.selectIndicator.setVisibility(View.VISIBLE);
                    holder.selectIndicator.setSelected(isSelected(position));
                    holder.openButton.setVisibility(View.GONE);
                    holder.addToBookshelfButton.setVisibility(View.GONE);
                } else {
                    holder.selectIndicator.setVisibility(View.GONE);
                    if (isInBookshelf(position)) {
                        holder.openButton.setVisibility(View.VISIBLE);
                        holder.addToBookshelfButton.setVisibility(View.GONE);
                    } else {
                        holder.openButton.setVisibility(View.GONE);
                        holder.addToBookshelfButton.setVisibility(View.VISIBLE);
                    }
                }

                // The buttons share itemClickListener and carry the same position tag as the row,
                // so a click is handled by view id.
                holder.openButton.setOnClickListener(itemClickListener);
                holder.openButton.setTag(R.id.tag_position, position);
                holder.addToBookshelfButton.setOnClickListener(itemClickListener);
                holder.addToBookshelfButton.setTag(R.id.tag_position, position);
            }
        }
    }

    /**
     * Finds each child view of a row once, when the row view is created, so binding does not
     * search the layout again.
     */
    private class HistoryViewHolder extends RecyclerView.ViewHolder {
        ImageView coverView;
        TextView titleView;
        TextView authorView;
        TextView timeView;
        ImageView selectIndicator;
        View addToBookshelfButton;
        View openButton;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.iv_cover);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            authorView = (TextView) itemView.findViewById(R.id.tv_author);
            timeView = (TextView) itemView.findViewById(R.id.tv_download_time);
            selectIndicator = (ImageView) itemView.findViewById(R.id.history_item_select_indicator);
            addToBookshelfButton = itemView.findViewById(R.id.history_item_add_to_bookshelf_btn);
            openButton = itemView.findViewById(R.id.history_item_open_btn);
        }
    }

    private void showToast(String msg) {
        // Used for the success message after adding books. Other messages in this class use
        // AppUtils.showToast.
        ToastUtil.showToast(msg, false);
    }

    //重写系统back事件
    @Override
    public void onBackPressed() {
        // In edit mode, back leaves edit mode and clears the selection instead of closing the
        // activity.
        if (editMode) {
            exitEditMode();
        } else {
            super.onBackPressed();
        }
    }

    //点击筛选按钮后弹窗
    private void showFilterPopup() {
        // The popup is created on first use and reused after that.
        initFilterPopup();
        //依附的view
        filterPopup.showAsDropDown(filterButton, 0, 0);

        View contentView = filterPopup.getContentView();
        TextView all = (TextView) contentView.findViewById(R.id.tv_book_history_filter_all);
        TextView purchased = (TextView) contentView.findViewById(R.id.tv_book_history_filter_purchased);
        TextView notPurchased = (TextView) contentView.findViewById(R.id.tv_book_history_filter_not_purchased);
        TextView notInShelf = (TextView) contentView.findViewById(R.id.tv_book_history_filter_not_in_bookshelf);

        // Every option is cleared first and then only the current filterType is marked, so exactly
        // one option appears selected for values 0 to 3.
        all.setSelected(false);
        purchased.setSelected(false);
        notPurchased.setSelected(false);
        notInShelf.setSelected(false);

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
            notInShelf.setSelected(true);
        }
    }

    //第一次初始化弹窗实例
    private void initFilterPopup() {
        // Creates the popup only the first time. Later calls reuse the same instance and its
        // listeners.
        if (filterPopup == null) {
            View view = getLayoutInflater().inflate(R.layout.popup_window_history_filter, null);
            filterPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            filterPopup.setTouchable(true);
            filterPopup.setOutsideTouchable(true);
            filterPopup.setFocusable(true);
            // A background drawable is set, even a transparent one, so a touch outside the popup
            // can close it.
            filterPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Taps on the options go to itemClickListener, which calls setFilterType with 0, 1, 2
            // or 3.
            view.findViewById(R.id.tv_book_history_filter_all).setOnClickListener(itemClickListener);
            view.findViewById(R.id.tv_book_history_filter_purchased).setOnClickListener(itemClickListener);
            view.findViewById(R.id.tv_book_history_filter_not_purchased).setOnClickListener(itemClickListener);
            view.findViewById(R.id.tv_book_history_filter_not_in_bookshelf).setOnClickListener(itemClickListener);
        }
    }

    private void setFilterType(int filterType) {
        // The popup closes on every choice, including the filter already in use, which changes
        // nothing.
        filterPopup.dismiss();
        if (this.filterType != filterType) {

            // Switching from 0 to 3 only removes bookshelf books from the full list already
            // loaded. Other switches reload, because the rows they need may not be loaded. For
            // example, going from 3 back to 0 must bring back rows that were removed.
            if (this.filterType == 0 && filterType == 3) {
                //从全部切换到不在书架，无需重新加载，在本地移除书架中的书籍即可
                this.filterType = filterType;
                removeBookshelfBooks();
                adapter.notifyDataSetChanged();
                updateEmptyState();
            } else {
                // The field is set before loadHistory because loadHistory reads filterType both
                // for the request and in its callback.
                this.filterType = filterType;
                loadHistory();
            }
        }
    }
}
