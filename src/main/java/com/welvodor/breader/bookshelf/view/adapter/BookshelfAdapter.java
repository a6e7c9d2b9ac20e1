/*
 * Backs the bookshelf RecyclerView and picks one of three layouts from its data. With books it
 * shows them plus a trailing store cell, which is hidden in edit mode. With no books but
 * recommendations it shows a refresh/action row, a title row and the recommended books. With
 * neither it shows one no-data cell. getItemCount, getItemViewType and onBindViewHolder all branch
 * on the shared books, editMode and recommendModel state, so they must keep the same rules. A long
 * press enters edit mode and snapshots the id order; drags reorder through onItemMove;
 * cancelEditMode sends the new order only if it differs from the snapshot.
 */
package com.welvodor.breader.bookshelf.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.DrawableTypeRequest;
import com.melrevia.common.util.AppUtils;
import com.welvodor.breader.bookshelf.R;
import com.welvodor.breader.bookshelf.model.BookshelfRecommendModel;
import com.welvodor.breader.bookshelf.request.BookUpdateRequest;
import com.welvodor.breader.bookshelf.request.DeleteBooksTask;
import com.welvodor.breader.bookshelf.util.LayoutSizeUtil;
import com.welvodor.breader.bookshelf.view.callback.HistoryItemCallback;
import com.welvodor.breader.bookshelf.view.callback.ItemMoveListener;
import com.welvodor.breader.bookshelf.view.widget.OpenBookView;
import com.welvodor.breader.bookview.manager.BookManager;
import com.welvodor.breader.commonlib.business.BookUpdateHelper;
import com.welvodor.breader.commonlib.business.RecommendBookCache;
import com.welvodor.breader.commonlib.model.read.BookInfo;
import com.welvodor.breader.commonlib.utils.ImageUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class BookshelfAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemMoveListener{
    private LayoutInflater inflater;
    /**
     * Holds the caller's list itself, not a copy; reorderBook and removeSelected change it in
     * place.
     */
    private List<BookInfo> books;
    private SelectionListener selectionListener;
    /**
     * Decides whether checkboxes show, whether the store cell is counted, and whether a cover tap
     * opens a book or a long press starts a drag.
     */
    private boolean editMode = false;
    private BookshelfActionListener listener;
    private BookshelfRecommendModel recommendModel;
    private Context context;
    /**
     * Used only to start a drag when a cover is long-pressed in edit mode.
     */
    private ItemTouchHelper touchHelper;
    /**
     * Fetches update information for the shelf books and binds the update badge on each book cell.
     */
    private BookUpdateHelper loader;
    private String orderBeforeEdit;    // 进入编辑之前书籍id的顺序

    /**
     * The context must be an Activity, because setBookList casts it. The list starts empty, so
     * until setBookList runs the count comes from the recommendations or the no-data cell.
     */
    public BookshelfAdapter(Context context, ItemTouchHelper helper, SelectionListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.selectionListener = listener;
        this.context = context;
        touchHelper = helper;
        books = new ArrayList<>();
        loader = new BookUpdateHelper();
    }

    // 通知是否已全部选中
    private void updateSelectAllState() {
        boolean isAllSelected = books != null && books.size() > 0;
        if (isAllSelected) {
            for (BookInfo book : books) {
                if (!book.isSelect()) {
                    isAllSelected = false;
                }
            }
        }

        if (isAllSelected) {
            if (selectionListener != null) {
                selectionListener.onAllSelected();
            }
        } else {
            if (selectionListener != null) {
                selectionListener.onNotAllSelected();
            }
        }
    }

    /**
     * Called from enterEditMode; cancelEditMode compares against this snapshot.
     */
    private void saveOrderBeforeEdit() {
        orderBeforeEdit = getBookIdsInOrder();
    }

    /**
     * Example: a snapshot "1,2,3" and a current "2,1,3" build a BookUpdateRequest, while an equal
     * or empty order builds nothing. Since the snapshot is cleared here, a later call made without
     * enterEditMode first compares against null and builds a request for any non-empty order.
     */
    private void commitOrderChange() {
        String order = getBookIdsInOrder();    // 编辑之后书籍id的顺序
        boolean empty = TextUtils.isEmpty(order);
        if (!empty && !order.equals(orderBeforeEdit)) {
            new BookUpdateRequest(order);
        }
        orderBeforeEdit = null;
    }

    // 检查列表为空的状态
    private void checkEmptyState() {
        if (books == null || books.size() == 0) {
            // 书架空了，让书架删除该书籍后变为空态
            if (listener != null) {
                listener.onBookListEmpty();
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (books != null && books.size() > 0) {
            return editMode ? books.size() : books.size() + 1;        // 非编辑状态要多一个更多按钮view
        } else if (recommendModel != null && recommendModel.bookInfoList.size() > 0) {
            return recommendModel.bookInfoList.size() + 2;
        } else {
            return 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (books != null && books.size() > 0) {
            if (!editMode && position == getItemCount() - 1) {
                // 书架非编辑中有书的状态，并且位置为添加更多书籍的view位置
                return 2;
            }

            return 1;
        } else if (recommendModel != null && recommendModel.bookInfoList.size() > 0) {
            // 书架页面全空的状态，直接显示推荐位的view
            if (position == 0) {
                return 5; // 推荐位中添加刷新按钮view
            } else if (position == 1) {
                return 4; // 推荐位的标题view
            } else {
                return 3; // 完整的推荐位图书item
            }
        }

        // 书架和推荐位都为空，显示nodata的view
        return 6;
    }

    /**
     * 清除数据源的选择效果
     */
    public void clearSelection() {
        for (int i = 0; i < books.size(); i++) {
            if (books.get(i).isSelect()) {
                books.get(i).setSelect(false);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof HistoryViewHolder) {
            final HistoryViewHolder historyHolder = (HistoryViewHolder) holder;
            // The book is captured for the click listener below; callbacks that must follow moves
            // use getAdapterPosition instead of the bound position.
            final BookInfo book = books.get(position);
            // Resizes the animated book view on every bind to 0.32 and 0.4 of the values from
            // LayoutSizeUtil.
            historyHolder.bookView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutSizeUtil.getScaledWidth(context, 0.32f), LayoutSizeUtil.getScaledHeight(context, 0.4f)));
            // Shows the default background image first, so a recycled holder does not show the
            // previous book's cover while loadCover runs.
            historyHolder.coverView.setImageResource(R.mipmap.bk_history_item_bg);

            // Holders are recycled, so the checkbox is reset from the model on every bind.
            // INVISIBLE rather than GONE keeps the cell layout the same in both modes.
            if (editMode) {
                historyHolder.checkBox.setVisibility(View.VISIBLE);
                if (books.get(position).isSelect()) {
                    historyHolder.checkBox.setChecked(true);
                } else {
                    historyHolder.checkBox.setChecked(false);
                }

            } else {
                historyHolder.checkBox.setVisibility(View.INVISIBLE);
            }

            // Outside edit mode it reports the tap and plays the opening animation on this cell,
            // stored in the static OpenBookView.current. In edit mode taps do nothing.
            historyHolder.coverView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    if(!editMode){
                        if (listener != null) {
                            listener.onBookClicked(view, historyHolder.getAdapterPosition());
                        }

                        if(historyHolder.bookView != null){
                            OpenBookView.current = historyHolder.bookView;
                            OpenBookView.current.setBookId(("" + book.getBookId()), book.getType());
                            OpenBookView.current.play();
                        }
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            // The first long press enters edit mode; later long presses in edit mode start
            // dragging this holder. The listener is told in both cases, and returning true
            // consumes the event.
            historyHolder.coverView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    NBSActionInstrumentation.onLongClickEventEnter(view, this);
                    if (!editMode) {
                        enterEditMode();
                    } else {
                        touchHelper.startDrag(holder);
                    }

                    if (listener != null) {
                        listener.onBookLongClicked(view, historyHolder.getAdapterPosition());
                    }
                    NBSActionInstrumentation.onLongClickEventExit();
                    return true;
                }
            });

            // Toggles from the model's flag rather than the checkbox's own state, so both stay in
            // step. A holder that has no adapter position, such as one being removed, is ignored.
            historyHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    int pos = historyHolder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) {
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }

                    if (books.get(pos).isSelect()) {
                        historyHolder.checkBox.setChecked(false);
                        books.get(pos).setSelect(false);
                    } else {
                        historyHolder.checkBox.setChecked(true);
                        books.get(pos).setSelect(true);
                    }

                    updateSelectAllState();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            // Replaces the default image from the step above with the book's cover.
            ImageUtils.loadCover(historyHolder.coverView, books.get(position).getBookCoverUrl());

            loader.bindUpdateBadge(book, historyHolder.markView);
        } else if (holder instanceof LeadToStoreViewHolder) {
            // The store cell uses the shared clickListener, which branches on the clicked view's
            // id.
            holder.itemView.setOnClickListener(clickListener);
        } else if (holder instanceof RecommendBookViewHolder) {
            RecommendBookViewHolder bookHolder = (RecommendBookViewHolder) holder;
            // Subtracts 2 for the refresh and title rows, so position 2 maps to the first
            // recommended book. The same position is stored as a tag for clickListener.
            BookInfo book = recommendModel.bookInfoList.get(position - 2);
            DrawableTypeRequest<String> builder = com.bumptech.glide.Glide.with(context).load(book.bookCoverUrl);
            builder.placeholder(R.mipmap.placeholder_book_cover_vertical);
            builder.error(R.mipmap.placeholder_book_cover_vertical);
            builder.centerCrop();
            builder.into(bookHolder.coverView);

            bookHolder.titleView.setText(book.bookName);
            bookHolder.authorView.setText(book.author);
            bookHolder.itemView.setOnClickListener(clickListener);
            bookHolder.itemView.setTag(R.id.tag_position, position);
            bookHolder.introView.setText(book.getSingleLineIntro());
            bindTagText(bookHolder.tag1View, book.classify);
            bindTagText(bookHolder.tag2View, book.popularity);
            bindTagText(bookHolder.tag3View, book.retention);
        } else if (holder instanceof RefreshViewHolder) {
            RefreshViewHolder refreshHolder = (RefreshViewHolder) holder;
            refreshHolder.leadToStoreView.setOnClickListener(clickListener);

            final ImageView refreshIcon = refreshHolder.refreshIcon;
            // Stops a spin left over from an earlier click. The spin started below runs until the
            // row is rebound, for example when setRecommendModel calls notifyDataSetChanged.
            refreshIcon.clearAnimation();

            refreshHolder.refreshView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.refresh_rotate_anim);
                    refreshIcon.startAnimation(animation);
                    if (listener != null) {
                        listener.onRefreshClicked();
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            refreshHolder.historyView.setOnClickListener(clickListener);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 空状态
        if (viewType == 6) {
            View emptyView = inflater.inflate(R.layout.book_list_empty_view, parent, false);
            return new EmptyViewHolder(emptyView);
        }

        if (viewType == 2) {
            View leadToStoreView = inflater.inflate(R.layout.bk_shelf_lead_to_store, parent, false);
            return new LeadToStoreViewHolder(leadToStoreView);
        } else if (viewType == 3) {
            View recommendView = inflater.inflate(R.layout.bk_shelf_recommend_item_layout, parent, false);
            return new RecommendBookViewHolder(recommendView);
        } else if (viewType == 4) {
            // The title row is built in code: 15dip text and a 30px left margin, since setMargins
            // takes pixels.
            TextView titleView = new TextView(context);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            titleView.setTextColor(context.getResources().getColor(R.color.common_text_black));
            titleView.setText(R.string.bookshelf_recommend_title);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(30, 0, 0, 0);
            titleView.setLayoutParams(params);
            return new RecommendTitleViewHolder(titleView);
        } else if (viewType == 5) {
            View refreshView = inflater.inflate(R.layout.bk_shelf_recommend_action_layout, parent, false);
            return new RefreshViewHolder(refreshView);
        }

        // 有书的正常状态
        View bookListView = inflater.inflate(R.layout.bk_shelf_normal, parent, false);
        return new HistoryViewHolder(bookListView);
    }

    // 更新书架的书籍列表
    public void setBookList(List<BookInfo> books) {
        editMode = false;
        this.books = books;

        // 更新完首次渲染之后，加载书籍的更新信息
        checkEmptyState();
        loader.fetchUpdates((Activity) context, books, new BookUpdateHelper.UpdateCallback() {
            @Override
            public void onComplete() {
                checkEmptyState();
            }
        });
    }

    /**
     * Shelf order follows each book's time string. Position 0 gets the current time; any other
     * target gets one second before the book that ends up just ahead of it, e.g. a preceding time
     * ending 08:30:00 gives 08:29:59. Indexes are read after removal: [A,B,C,D] moving 1 to 3
     * compares against D and yields [A,C,D,B]. If parsing fails, the book still moves and is saved
     * with its old time. Only the moved book is passed to updateBooks.
     */
    public void reorderBook(int from, int to) {
        BookInfo book = books.get(from);
        books.remove(from);
        if (to == 0) {
            // 放到第一位
            book.setTime(AppUtils.getCurrentTime());
        } else {
            // 非第一位置，在前一本书的时间基础上减去1秒
            try {
                BookInfo preBook = books.get(to - 1);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date date = sdf.parse(preBook.getTime());
                long currentTime = date.getTime() - 1000;
                book.setTime(sdf.format(new Date(currentTime)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        books.add(to, book);

        // 更新受影响的书籍的时间
        List<BookInfo> bookList = new ArrayList<>();
        bookList.add(book);
        BookManager.getInstance().updateBooks(bookList);
    }

    /**
     * A shelf that is already empty is left untouched.
     */
    public void deleteSelected() {
        if (books == null || books.size() == 0) {
            return;
        }

        removeSelected(books.iterator());

        // 全部删除完成后回到普通模式
        if (books == null || books.size() == 0) {
            listener.onBookListEmpty();
            listener.onRefreshClicked();
            editMode = false;
        }
        checkEmptyState();
    }

    // 取消删除书籍，恢复到非编辑的状态
    public void cancelEditMode() {
        for (int i = 0; i < books.size(); i++) {
            if (books.get(i).isSelect()) {
                books.get(i).setSelect(false);
            }
        }

        editMode = false;
        notifyDataSetChanged();

        // 如果顺序变化了，需要提交
        commitOrderChange();
    }

    // 按顺序拼接书架上所有书籍的id
    public String getBookIdsInOrder() {
        StringBuilder builder = new StringBuilder();
        boolean start = true;
        for (BookInfo book : books) {
            if (!start) {
                builder.append(",");
            }
            start = false;
            builder.append(book.bookId);
        }
        return builder.toString();
    }

    public boolean isEditMode() {
        return editMode;
    }

    // 全部选中
    public void selectAll() {
        for (int i = 0; i < books.size(); i++) {
            if (!books.get(i).isSelect()) {
                books.get(i).setSelect(true);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Takes the order snapshot that cancelEditMode later compares against.
     */
    public void enterEditMode() {
        editMode = true;
        notifyDataSetChanged();
        saveOrderBeforeEdit();
    }

    /**
     * A null model keeps the previous recommendations, but the call still leaves edit mode and
     * refreshes every row.
     */
    public void setRecommendModel(BookshelfRecommendModel recommendModel) {
        editMode = false;
        if (recommendModel != null) {
            this.recommendModel = recommendModel;
        }

        checkEmptyState();
    }

    // 绑定标签文字内容
    private void bindTagText(TextView tagView, String value) {
        if (TextUtils.isEmpty(value)) {
            tagView.setVisibility(View.INVISIBLE);
        } else {
            tagView.setVisibility(View.VISIBLE);
            tagView.setText(value);
        }
    }

    // 删除选中的书籍，并提交被删除书籍的id
    private void removeSelected(Iterator<BookInfo> iterator) {
        boolean start = true;
        StringBuilder builder = new StringBuilder();
        RecommendBookCache recommendBookCache = RecommendBookCache.getInstance();

        while (iterator.hasNext()) {
            BookInfo book = iterator.next();
            if (book.isSelect()) {
                BookManager.getInstance().removeBook(book.getBookId());
                recommendBookCache.remove(book.getBookId());
                iterator.remove();
                if (!start) {
                    builder.append(",");
                }
                start = false;
                builder.append(book.bookId);
            }
        }

        // 提交被删除书籍的id
        if (!TextUtils.isEmpty(builder.toString())) {
            new DeleteBooksTask(builder.toString());
        }
    }

    /**
     * Book cell holder; both HistoryItemCallback methods set the same default background.
     */
    class HistoryViewHolder extends RecyclerView.ViewHolder implements HistoryItemCallback {
        private ImageView coverView;
        private CheckBox checkBox;
        private OpenBookView bookView;
        private TextView markView;

        public HistoryViewHolder(View view) {
            super(view);
            this.coverView = (ImageView) view.findViewById(R.id.history_scroll_iv);
            this.checkBox = (CheckBox) view.findViewById(R.id.history_scroll_edit_iv);
            this.bookView = (OpenBookView) view.findViewById(R.id.history_scroll_anim_bg);
            this.markView = (TextView) view.findViewById(R.id.history_mark);
        }

        @Override
        public void setDefaultBackground() {
            coverView.setBackgroundResource(R.mipmap.bk_history_item_bg);
        }

        @Override
        public void resetBackground() {
            coverView.setBackgroundResource(R.mipmap.bk_history_item_bg);
        }
    }

    /**
     * Views filled by the recommended-book branch of onBindViewHolder.
     */
    class RecommendBookViewHolder extends RecyclerView.ViewHolder {
        ImageView coverView;
        TextView titleView;
        TextView authorView;
        TextView introView;
        TextView tag1View;
        TextView tag2View;
        TextView tag3View;

        public RecommendBookViewHolder(View view) {
            super(view);
            coverView = (ImageView) view.findViewById(R.id.iv_cover);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            authorView = (TextView) view.findViewById(R.id.tv_author);
            introView = (TextView) view.findViewById(R.id.tv_intro);
            tag1View = (TextView) view.findViewById(R.id.tv_tag1);
            tag2View = (TextView) view.findViewById(R.id.tv_tag2);
            tag3View = (TextView) view.findViewById(R.id.tv_tag3);
        }
    }

    /**
     * Wraps the TextView built in code in onCreateViewHolder; it has no lookups.
     */
    class RecommendTitleViewHolder extends RecyclerView.ViewHolder {

        public RecommendTitleViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Refresh/action row: refresh, store and history targets; only the refresh target has its own
     * listener.
     */
    class RefreshViewHolder extends RecyclerView.ViewHolder {
        View refreshView;
        View leadToStoreView;
        ImageView refreshIcon;
        View historyView;

        public RefreshViewHolder(View itemView) {
            super(itemView);
            refreshView = itemView.findViewById(R.id.ll_refresh);
            leadToStoreView = itemView.findViewById(R.id.ll_lead_to_store);
            refreshIcon = (ImageView) itemView.findViewById(R.id.iv_refresh);
            historyView = itemView.findViewById(R.id.ll_history);
        }
    }

    class LeadToStoreViewHolder extends RecyclerView.ViewHolder {
        public LeadToStoreViewHolder(View itemView) {
            super(itemView);
        }
    }

    class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View emptyView) {
            super(emptyView);
        }
    }

    /**
     * Shared by the store cell, the recommended books and the refresh row, and branches on the
     * view id. A recommended book reads the position tag set in onBindViewHolder and subtracts the
     * same 2 header rows.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            NBSActionInstrumentation.onClickEventEnter(view, this);
            int id = view.getId();
            if (id == R.id.ll_lead_to_store) {
                if (listener != null) {
                    listener.onLeadToStoreClicked();
                }
            }

            if (id == R.id.bookshelf_normal_lead_to_store) {
                if (listener != null) {
                    listener.onLeadToStoreClicked();
                }
            }

            if (id == R.id.bookshelf_recommend_item) {
                if (listener != null) {
                    int position = (Integer) view.getTag(R.id.tag_position);
                    BookInfo book = recommendModel.bookInfoList.get(position - 2);
                    listener.onRecommendClicked(book);
                }
            }

            if (id == R.id.ll_history) {
                if (listener != null) {
                    listener.onHistoryClicked();
                }
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        reorderBook(fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Callbacks to the host screen; every call site here checks for null except those in
     * deleteSelected.
     */
    public interface BookshelfActionListener {
        void onRefreshClicked();

        void onBookClicked(View itemView, int position);

        void onRecommendClicked(BookInfo book);

        void onLeadToStoreClicked();

        void onBookLongClicked(View itemView, int position);

        void onHistoryClicked();

        void onBookListEmpty();    // 书籍列表为空，有可能是书架删除所有书籍，需要切换到书架nodata状态
    }

    /**
     * Only the listener set last is kept.
     */
    public void setListener(BookshelfActionListener listener) {
        this.listener = listener;
    }
}
