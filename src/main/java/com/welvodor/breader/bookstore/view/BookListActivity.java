/*
 * Shows a paged list of books, fetched from one of four sources. The source is picked by which id
 * the launch intent filled: book list, sub-classify, ranking, or else channel. initView builds a
 * load-more-only refresh layout and a RecyclerView, then starts the first load. Every load wraps
 * dataCallback so only the newest request's reply is applied. A reply for page 1 replaces
 * bookListModel; a later page appends to it, and pageIndex then advances. When the model carries
 * filter lists, the first row is a filter header. Tapping a filter chip resets pageIndex to 1 and
 * reloads, and adapter positions shift by one for that header.
 */
package com.welvodor.breader.bookstore.view;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.AppUtils;
import com.welvodor.breader.bookstore.R;
import com.welvodor.breader.bookstore.request.BookListRequester;
import com.welvodor.breader.bookstore.model.BookListModel;
import com.welvodor.breader.commonlib.external.BKBaseFragmentActivity;
import com.welvodor.breader.commonlib.navigation.PageNavigator;
import com.welvodor.breader.commonlib.model.read.BookInfo;
import com.welvodor.breader.commonlib.view.widget.TagGroup;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/bookstore/bookList")
@NBSInstrumented
public class BookListActivity extends BKBaseFragmentActivity {
    /**
     * These six public fields are filled from intent extras by the injector before initView runs;
     * loadBooks tests them in declaration order to choose the request.
     */
    public String bookListId;

    public int subType;
    public String accordingToBookId;

    public String subClassifyId;

    public String rankingId;

    public String channelId;

    /**
     * The three filter indexes point into the model's tagList, bookTypeList and bookSortList; the
     * default 0 selects the first entry of each.
     */
    private int bookTagIndex;
    private int bookTypeIndex;
    private int sortTypeIndex;
    /**
     * The next page to request: 1 means replace the list, and any higher page is appended.
     */
    private int pageIndex = 1;
    private LayoutInflater layoutInflater;
    private RecyclerView recyclerView;
    private BookListAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    /**
     * Null until the first successful reply; after that it holds every book accumulated across
     * pages.
     */
    private BookListModel bookListModel;
    private RequestCallback dataCallback = new RequestCallback() {
        @Override
        public void success(Object resultData) {
            BookListModel newModel = (BookListModel) resultData;
            if (newModel != null) {
                // With pageIndex 1 (first load or a filter change) the reply replaces everything,
                // including the filter lists. For example, after page 1 gives 20 books, pageIndex
                // is 2, and the next reply's 20 books are appended to make 40.
                if (pageIndex == 1 || bookListModel == null) {
                    bookListModel = newModel;
                } else {
                    bookListModel.bookInfoList.addAll(newModel.bookInfoList);
                }
                // The title from the first reply is kept unless a later page-1 reply brings a new
                // one; appended pages never change it.
                if (!TextUtils.isEmpty(bookListModel.title)) {
                    TextView titleTv = findViewById(R.id.actionbar_title);
                    titleTv.setText(bookListModel.title);
                }
                // Load-more is gated on the accumulated count, not on this page's count: a page 1
                // with no books turns it off.
                refreshLayout.setEnableLoadMore(bookListModel.bookInfoList.size() > 0);
            }
            // The list is refreshed, the footer stopped and the page advanced even when the reply
            // carries no model.
            adapter.notifyDataSetChanged();
            refreshLayout.finishLoadMore();
            pageIndex++;
        }

        @Override
        public void fail(String resultInfo) {
            // pageIndex is left unchanged here, so the next load-more asks for the same page
            // again.
            AppUtils.showToast(resultInfo, false);
            refreshLayout.finishLoadMore();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_booklist_layout;
    }

    @Override
    protected View getHeaderView() {
        return null;
    }

    @Override
    protected void initView() {
        layoutInflater = getLayoutInflater();

        View backImageView = findViewById(R.id.actionbar_back);
        backImageView.setOnClickListener(backClickListener);

        TextView titleTv = findViewById(R.id.actionbar_title);
        titleTv.setText(R.string.book_list_default_title);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
        // Pull-to-refresh is off; only the footer's load-more gesture calls loadBooks after the
        // first load.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setOnLoadMoreListener(refreshListener);

        adapter = new BookListAdapter();
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // The first load runs with pageIndex 1 and no model, so a sub-classify request goes out
        // with default filters.
        loadBooks();
    }

    @Override
    public String getExtraInfo() {
        return "B3";
    }

    private void loadBooks() {
        // A filter tap can overtake a pending load-more: only the latest request's reply is applied.
        RequestCallback dataCallback = latestOnly(this.dataCallback);
        // A non-empty bookListId wins over every other id; subClassifyId, then rankingId, are
        // checked only when the ids before them are empty.
        if (!TextUtils.isEmpty(bookListId)) {
            BookListRequester.requestBookList(this, getPageInfo(), dataCallback, bookListId, pageIndex);
        } else if (!TextUtils.isEmpty(subClassifyId)) {
            String tagId = "";
            int bookType = 0;
            int sortType = 0;
            // The filter lists come from a previous reply. Before one exists, the request uses an
            // empty tag and zero type and sort.
            if (bookListModel != null) {
                // Each index is bounds-checked against its list. An index past the end, or a null
                // entry, keeps that filter's default. For example, bookTagIndex 5 with three tags
                // sends tagId "".
                BookListModel.TagItem tagItem = bookTagIndex < bookListModel.tagList.size() ? bookListModel.tagList.get(bookTagIndex) : null;
                if (tagItem != null) {
                    tagId = tagItem.tagId;
                }
                BookListModel.BookTypeItem bookTypeItem = bookTypeIndex < bookListModel.bookTypeList.size() ? bookListModel.bookTypeList.get(bookTypeIndex) : null;
                if (bookTypeItem != null) {
                    bookType = bookTypeItem.bookType;
                }
                BookListModel.BookSortItem bookSortItem = sortTypeIndex < bookListModel.bookSortList.size() ? bookListModel.bookSortList.get(sortTypeIndex) : null;
                if (bookSortItem != null) {
                    sortType = bookSortItem.bookSort;
                }
                //请求子分类列表
                BookListRequester.requestSubClassifyBookList(this, getPageInfo(), dataCallback, subClassifyId, tagId, bookType, sortType, pageIndex);
            } else {
                BookListRequester.requestSubClassifyBookList(this, getPageInfo(), dataCallback, subClassifyId, "", 0, 0, pageIndex);
            }
        } else if (!TextUtils.isEmpty(rankingId)) {
            BookListRequester.requestRankingBookList(this, getPageInfo(), dataCallback, rankingId, pageIndex);
        } else {
            // This is the fallback when no other id is set; channelId may still be null here. An
            // empty accordingToBookId is sent as "0".
            BookListRequester.requestChannelBookList(this, getPageInfo(), channelId, dataCallback, subType, TextUtils.isEmpty(accordingToBookId) ? "0" : accordingToBookId, pageIndex);
        }
    }

    /** Counts requests, so a reply can tell whether a later request has replaced its own. */
    private int requestSerial;

    /**
     * Each call takes a new serial and returns a wrapper that forwards to target only while that
     * serial is still the newest. For example, a load-more takes serial 3 and a filter tap then
     * takes serial 4; the late reply for serial 3 is dropped rather than appended to the freshly
     * filtered list. A dropped reply never reaches target, so neither its finishLoadMore nor its
     * pageIndex++ runs.
     */
    private RequestCallback latestOnly(final RequestCallback target) {
        final int serial = ++requestSerial;
        return new RequestCallback() {
            @Override
            public void success(Object resultData) {
                if (serial == requestSerial) target.success(resultData);
            }

            @Override
            public void fail(String resultInfo) {
                if (serial == requestSerial) target.fail(resultInfo);
            }
        };
    }

    /**
     * The id check limits finishing the activity to the action bar's back view.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            if (v.getId() == R.id.actionbar_back) {
                finish();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * True when any of the three filter lists has an entry. This decides whether position 0 is the
     * header row in getItemCount, getItemViewType and onBindViewHolder.
     */
    private boolean hasFilterData() {
        if (bookListModel == null) return false;
        return bookListModel.tagList.size() > 0 || bookListModel.bookTypeList.size() > 0 || bookListModel.bookSortList.size() > 0;
    }

    /**
     * One listener serves all three chip groups, told apart by view id. Re-tapping the checked
     * chip does nothing. Any other tap resets to page 1 and reloads, keeping the other two indexes
     * as they were.
     */
    private TagGroup.OnTagClickListener tagChangeListener = new TagGroup.OnTagClickListener() {

        @Override
        public void onTagClick(TagGroup groupView, int position, String tagText) {
            int groupViewId = groupView.getId();
            if (groupViewId == R.id.book_tag_taggroup) {
                if (bookTagIndex == position) return;
                pageIndex = 1;
                bookTagIndex = position;
                loadBooks();
            }
            if (groupViewId == R.id.book_type_taggroup) {
                if (bookTypeIndex == position) return;
                pageIndex = 1;
                bookTypeIndex = position;
                loadBooks();
            }
            if (groupViewId == R.id.sort_type_taggroup) {
                if (sortTypeIndex == position) return;
                pageIndex = 1;
                sortTypeIndex = position;
                loadBooks();
            }
        }
    };

    /**
     * Rows are the optional filter header, then one row per book, or a single empty-view row when
     * there are no books. The row type numbers are those listed at getItemViewType.
     */
    private class BookListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new HeaderViewHolder(layoutInflater.inflate(R.layout.book_list_header_layout, parent, false));
            } else if (viewType == 1) {
                return BookViewHolder.create(layoutInflater, parent);
            } else {
                return new EmptyViewHolder(layoutInflater.inflate(R.layout.book_list_empty_view, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // With a header present, adapter position 1 maps to bookInfoList index 0. For example,
            // a header and 10 books give positions 0 to 10, and books 0 to 9.
            if (holder instanceof BookViewHolder) {
                int localPosition = position;
                if (hasFilterData()) localPosition = localPosition - 1;
                BookInfo bookInfo = bookListModel.bookInfoList.get(localPosition);
                if (bookInfo != null) {
                    BookViewHolder bookViewHolder = (BookViewHolder) holder;
                    bookViewHolder.bindData(BookListActivity.this, bookInfo, getPageInfo());
                }
            }
            if (holder instanceof HeaderViewHolder) {
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                List<String> tagValues = new ArrayList<>();
                // Entries that are null or have an empty name are left out of the chips. A group
                // with no usable names is hidden instead of shown empty.
                for (BookListModel.TagItem tagItem : bookListModel.tagList) {
                    if (tagItem != null && !TextUtils.isEmpty(tagItem.tagName)) {
                        tagValues.add(tagItem.tagName);
                    }
                }
                if (tagValues.size() > 0) {
                    headerViewHolder.tagGroup.setVisibility(View.VISIBLE);
                    headerViewHolder.tagGroup.setTags(tagValues);
                    // Restoring the checked chip on every bind keeps the selection visible after
                    // notifyDataSetChanged rebuilds the header.
                    headerViewHolder.tagGroup.setCheckedPosition(bookTagIndex);
                    headerViewHolder.tagGroup.setOnTagClickListener(tagChangeListener);
                } else {
                    headerViewHolder.tagGroup.setVisibility(View.GONE);
                }
                List<String> bookTypeValues = new ArrayList<>();
                for (BookListModel.BookTypeItem bookTypeItem : bookListModel.bookTypeList) {
                    if (bookTypeItem != null && !TextUtils.isEmpty(bookTypeItem.bookTypeName)) {
                        bookTypeValues.add(bookTypeItem.bookTypeName);
                    }
                }
                if (bookTypeValues.size() > 0) {
                    headerViewHolder.bookTypeTagGroup.setVisibility(View.VISIBLE);
                    headerViewHolder.bookTypeTagGroup.setTags(bookTypeValues);
                    headerViewHolder.bookTypeTagGroup.setCheckedPosition(bookTypeIndex);
                    headerViewHolder.bookTypeTagGroup.setOnTagClickListener(tagChangeListener);
                } else {
                    headerViewHolder.bookTypeTagGroup.setVisibility(View.GONE);
                }
                List<String> sortValues = new ArrayList<>();
                for (BookListModel.BookSortItem bookSortItem : bookListModel.bookSortList) {
                    if (bookSortItem != null && !TextUtils.isEmpty(bookSortItem.bookSortName)) {
                        sortValues.add(bookSortItem.bookSortName);
                    }
                }
                if (sortValues.size() > 0) {
                    headerViewHolder.sortTypeTagGroup.setVisibility(View.VISIBLE);
                    headerViewHolder.sortTypeTagGroup.setTags(sortValues);
                    headerViewHolder.sortTypeTagGroup.setCheckedPosition(sortTypeIndex);
                    headerViewHolder.sortTypeTagGroup.setOnTagClickListener(tagChangeListener);
                } else {
                    headerViewHolder.sortTypeTagGroup.setVisibility(View.GONE);
                }
            }
        }

        // 0: filter header, 1: book item, 2: empty view
        @Override
        public int getItemViewType(int position) {
            // Before the first reply there is no model, so the single row counted by getItemCount
            // shows the empty view.
            if (bookListModel == null) return 2;
            if (hasFilterData() && position == 0) {
                return 0;
            } else {
                if (bookListModel.bookInfoList.size() == 0) {
                    return 2;
                } else {
                    return 1;
                }
            }
        }

        @Override
        public int getItemCount() {
            // For example, with filters and 0 books the count is 2 (header plus empty row); with
            // filters and 15 books it is 16; with no model it is 1.
            if (bookListModel == null) return 1;
            int ret = 0;
            if (hasFilterData()) ret++;
            if (bookListModel.bookInfoList.size() > 0) {
                ret += bookListModel.bookInfoList.size();
            } else {
                ret++;
            }
            return ret;
        }

    }

    /**
     * Holds the three chip groups that the filter header binds and that tagChangeListener tells
     * apart by view id.
     */
    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TagGroup tagGroup;
        TagGroup bookTypeTagGroup;
        TagGroup sortTypeTagGroup;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            tagGroup = itemView.findViewById(R.id.book_tag_taggroup);
            bookTypeTagGroup = itemView.findViewById(R.id.book_type_taggroup);
            sortTypeTagGroup = itemView.findViewById(R.id.sort_type_taggroup);
        }
    }

    private static class BookViewHolder extends RecyclerView.ViewHolder {
        ImageView coverImage;
        TextView titleText;
        TextView authorText;
        TextView introText;
        TextView classifyText;
        TextView popularityText;
        TextView retentionText;

        public BookViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.iv_cover);
            titleText = itemView.findViewById(R.id.tv_title);
            authorText = itemView.findViewById(R.id.tv_author);
            introText = itemView.findViewById(R.id.tv_intro);
            classifyText = itemView.findViewById(R.id.tv_tag1);
            popularityText = itemView.findViewById(R.id.tv_tag2);
            retentionText = itemView.findViewById(R.id.tv_tag3);
        }

        public static BookViewHolder create(LayoutInflater layoutInflater, ViewGroup root) {
            View itemView = layoutInflater.inflate(R.layout.bookinfo_list_item_layout, root, false);
            return new BookViewHolder(itemView);
        }

        /**
         * Binds one book into the row. The cover loads through Glide, which shows the placeholder
         * both while loading and on error, then center-crops and cross-fades.
         */
        public void bindData(final Activity activity, final BookInfo bookInfo, final String fromPage) {
            com.bumptech.glide.DrawableTypeRequest<String> requestBuilder =
                    com.bumptech.glide.Glide.with(activity)
                            .load(bookInfo.bookCoverUrl);
            requestBuilder.placeholder(R.mipmap.placeholder_book_cover_vertical);
            requestBuilder.error(R.mipmap.placeholder_book_cover_vertical);
            requestBuilder.centerCrop();
            requestBuilder.crossFade();
            requestBuilder.into(coverImage);

            titleText.setText(bookInfo.bookName);
            authorText.setText(bookInfo.author);
            introText.setText(bookInfo.getSingleLineIntro());
            // Each tag line is hidden when its text is empty, so rows without a classify,
            // popularity or retention value show no blank chip.
            classifyText.setVisibility(TextUtils.isEmpty(bookInfo.classify) ? View.GONE : View.VISIBLE);
            classifyText.setText(bookInfo.classify);
            popularityText.setVisibility(TextUtils.isEmpty(bookInfo.popularity) ? View.GONE : View.VISIBLE);
            popularityText.setText(bookInfo.popularity);
            retentionText.setVisibility(TextUtils.isEmpty(bookInfo.retention) ? View.GONE : View.VISIBLE);
            retentionText.setText(bookInfo.retention);
            // The listener is replaced on each bind, so a recycled row opens the book it currently
            // shows; "book_list" and fromPage are passed as the source of the visit.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    PageNavigator.openBookDetails(bookInfo.bookId, "book_list", fromPage);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    private static class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Load-more requests the page in pageIndex, which a successful reply has already advanced to
     * the next one.
     */
    private OnLoadMoreListener refreshListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore(RefreshLayout layout) {
            loadBooks();
        }
    };

    /**
     * Each lifecycle override brackets the superclass call with the monitoring agent's begin and
     * end hooks, so the traced span covers the base activity's own work.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(BookListActivity.class.getName());
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(BookListActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(BookListActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(BookListActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    /**
     * Only a start-of-call notification is made here, with no end hook after super.onStop.
     */
    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(BookListActivity.class.getName());
        super.onStop();
    }

    /**
     * Key presses are reported to the monitoring agent and then handled by the superclass, whose
     * result is returned unchanged.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, BookListActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }
}
