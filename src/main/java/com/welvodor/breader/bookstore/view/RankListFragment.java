/*
 * Shows one ranking screen as two lists: a column of ranking tags taken from the fragment
 * arguments, and a paged list of books for the selected tag. initView reads the arguments, wires
 * both RecyclerViews and the load-more footer, then calls loadBooks for page 1. Tapping a tag
 * updates selectedPosition, resets pageIndex to 1 and reloads, while pulling up the footer fetches
 * the next page. selectedPosition, pageIndex and bookInfoList are shared by the adapters, the
 * click listener and the request callback. A successful response is applied only if it still
 * matches the tag and page that were current when it was sent.
 */
package com.welvodor.breader.bookstore.view;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.AppUtils;
import com.melrevia.common.view.base.BaseFragment;
import com.welvodor.breader.bookstore.R;
import com.welvodor.breader.bookstore.model.BookListModel;
import com.welvodor.breader.bookstore.model.RankingClassifyModel;
import com.welvodor.breader.bookstore.request.BookListRequester;
import com.welvodor.breader.commonlib.model.read.BookInfo;
import com.welvodor.breader.commonlib.navigation.PageNavigator;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;

import java.util.ArrayList;
import java.util.List;

public class RankListFragment extends BaseFragment {

    /**
     * Argument key for the tag list. newInstance and initView must use the same key, just as both
     * must use the literal "userPath".
     */
    private static final String KEY_CLASSIFY_LIST = "KEY_CLASSIFY_LIST";

    private RecyclerView tagRecyclerView;
    private TagListAdapter tagAdapter;

    private RecyclerView bookRecyclerView;
    private BookListAdapter bookAdapter;
    /**
     * Books for the selected tag across all loaded pages. The list is cleared only when a page-1
     * response arrives, so the old books stay on screen while a new tag loads.
     */
    private List<BookInfo> bookInfoList = new ArrayList<>();
    /**
     * Page info string from the caller, sent with each ranking request and with book-detail
     * navigation.
     */
    private String userPath;

    private LayoutInflater inflater;

    private ArrayList<RankingClassifyModel.SubClassify> classifyList;
    /**
     * Index into classifyList of the highlighted tag; it starts at 0, so the first tag is selected
     * when the fragment opens.
     */
    private int selectedPosition;
    /**
     * 1-based number of the next page to request. It is bumped only after a response is applied,
     * so after a failed request the next load-more asks for the same page again.
     */
    private int pageIndex = 1;

    private SmartRefreshLayout refreshLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_rank_list_layout;
    }

    /**
     * Puts the tag list and page info into the fragment's arguments, which initView reads back.
     */
    public static RankListFragment newInstance(ArrayList<RankingClassifyModel.SubClassify> classifyList, String userPath) {
        RankListFragment fragment = new RankListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(KEY_CLASSIFY_LIST, classifyList);
        bundle.putString("userPath", userPath);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView() {
        // With no arguments classifyList stays null, so the tag adapter shows no rows and
        // loadBooks returns without sending a request.
        Bundle args = getArguments();
        if (args != null) {
            classifyList = args.getParcelableArrayList(KEY_CLASSIFY_LIST);
            userPath = args.getString("userPath");
        }
        // Cached here and used by both adapters' onCreateViewHolder.
        inflater = getLayoutInflater();
        tagAdapter = new TagListAdapter();
        tagRecyclerView = (RecyclerView) rootView.findViewById(R.id.rank_tag_recycler_view);
        tagRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        tagRecyclerView.setAdapter(tagAdapter);
        bookAdapter = new BookListAdapter();
        bookRecyclerView = (RecyclerView) rootView.findViewById(R.id.book_list_recycler_view);
        bookRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        bookRecyclerView.setAdapter(bookAdapter);

        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        // Pull-down refresh is off and only the load-more footer is active. Both the fail path and
        // an applied success call finishLoadMore to stop the footer.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(refreshListener);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getContext()));
        // Requests page 1 of the first tag. This must come after the adapters and refreshLayout
        // are set, because the callback uses them.
        loadBooks();
    }

    private OnLoadMoreListener refreshListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore(RefreshLayout refreshLayout) {
            loadBooks();
        }
    };

    /**
     * Renders the tag column. The selected tag has its own view type and layout, so after
     * selectedPosition changes, notifyDataSetChanged rebinds the old and new selected rows with
     * the matching layout.
     */
    private class TagListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return classifyList == null ? 0 : classifyList.size();
        }

        // 1 marks the selected tag, 0 the others
        @Override
        public int getItemViewType(int position) {
            if (selectedPosition == position) {
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int pos) {
            RankingClassifyModel.SubClassify classify = classifyList.get(pos);
            if (classify == null) {
                return;
            }
            if (viewHolder instanceof UnselectedTagViewHolder) {
                UnselectedTagViewHolder holder = (UnselectedTagViewHolder) viewHolder;
                holder.tagNameView.setText(classify.rankingName);
                holder.itemView.setOnClickListener(itemClickListener);
                // The position is stored as an Integer under tag_position, and itemClickListener
                // casts it back when the row is tapped.
                holder.itemView.setTag(R.id.tag_position, pos);
                if (pos == selectedPosition - 1) {
                    holder.dividerView.setVisibility(View.INVISIBLE);
                } else {
                    holder.dividerView.setVisibility(View.INVISIBLE);
                }
            }
            if (viewHolder instanceof SelectedTagViewHolder) {
                SelectedTagViewHolder holder = (SelectedTagViewHolder) viewHolder;
                holder.tagNameView.setText(classify.rankingName);
                holder.itemView.setOnClickListener(itemClickListener);
                holder.itemView.setTag(R.id.tag_position, pos);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // View type 0 gets the unselected layout; any other value (getItemViewType only
            // returns 1) gets the selected one.
            if (viewType == 0) {
                return new UnselectedTagViewHolder(inflater.inflate(R.layout.rank_list_tag_item_unselect_layout, viewGroup, false));
            } else {
                return new SelectedTagViewHolder(inflater.inflate(R.layout.rank_list_tag_item_selected_layout, viewGroup, false));
            }
        }
    }

    private class UnselectedTagViewHolder extends RecyclerView.ViewHolder {
        public TextView tagNameView;
        public View dividerView;

        public UnselectedTagViewHolder(View itemView) {
            super(itemView);
            tagNameView = (TextView) itemView.findViewById(R.id.tv_rank_tag);
            dividerView = itemView.findViewById(R.id.divider_bottom);
        }
    }

    private class SelectedTagViewHolder extends RecyclerView.ViewHolder {
        public TextView tagNameView;

        public SelectedTagViewHolder(View itemView) {
            super(itemView);
            tagNameView = (TextView) itemView.findViewById(R.id.tv_rank_tag);
        }
    }

    /**
     * Binds rows straight from the fragment's bookInfoList, so each change to that list must be
     * followed by notifyDataSetChanged.
     */
    private class BookListAdapter extends RecyclerView.Adapter<BookViewHolder> {

        @Override
        public BookViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new BookViewHolder(inflater.inflate(R.layout.rank_list_bookinfo_item_layout, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(BookViewHolder bookViewHolder, int pos) {
            BookInfo bookInfo = bookInfoList.get(pos);
            if (bookInfo == null) {
                return;
            }

            // Glide loads the cover URL into the cover image, cropped to fill it, and shows the
            // same vertical placeholder both while loading and on error.
            com.bumptech.glide.DrawableTypeRequest<String> builder =
                    com.bumptech.glide.Glide.with(getActivity()).load(bookInfo.bookCoverUrl);
            builder.placeholder(R.mipmap.placeholder_book_cover_vertical);
            builder.error(R.mipmap.placeholder_book_cover_vertical);
            builder.centerCrop();
            builder.into(bookViewHolder.coverImage);

            bookViewHolder.titleView.setText(bookInfo.bookName);
            bookViewHolder.introView.setText(bookInfo.getSingleLineIntro());
            bookViewHolder.authorView.setText(bookInfo.author);

            // A tag view is hidden with GONE when its text is null or empty, so the remaining tags
            // close up.
            bookViewHolder.tag1View.setVisibility(TextUtils.isEmpty(bookInfo.tag1) ? View.GONE : View.VISIBLE);
            bookViewHolder.tag1View.setText(bookInfo.tag1);
            bookViewHolder.tag2View.setVisibility(TextUtils.isEmpty(bookInfo.tag2) ? View.GONE : View.VISIBLE);
            bookViewHolder.tag2View.setText(bookInfo.tag2);
            bookViewHolder.tag3View.setVisibility(TextUtils.isEmpty(bookInfo.tag3) ? View.GONE : View.VISIBLE);
            bookViewHolder.tag3View.setText(bookInfo.tag3);

            bookViewHolder.itemView.setOnClickListener(itemClickListener);
            // The book id goes under tag_bookid, and the click listener reads it back as a String
            // to open the detail page.
            bookViewHolder.itemView.setTag(R.id.tag_bookid, bookInfo.bookId);
        }

        @Override
        public int getItemCount() {
            return bookInfoList == null ? 0 : bookInfoList.size();
        }
    }

    private class BookViewHolder extends RecyclerView.ViewHolder {

        ImageView coverImage;
        TextView titleView;
        TextView introView;
        TextView authorView;
        TextView tag1View, tag2View, tag3View;

        public BookViewHolder(View itemView) {
            super(itemView);

            coverImage = (ImageView) itemView.findViewById(R.id.iv_cover);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            introView = (TextView) itemView.findViewById(R.id.tv_intro);
            authorView = (TextView) itemView.findViewById(R.id.tv_author);
            tag1View = (TextView) itemView.findViewById(R.id.tv_tag1);
            tag2View = (TextView) itemView.findViewById(R.id.tv_tag2);
            tag3View = (TextView) itemView.findViewById(R.id.tv_tag3);
        }
    }


    /**
     * Shared by tag rows and book rows, and tells them apart by the clicked view's id. Each item
     * layout's root must carry rank_list_tag_item_layout or rank_list_bookinfo_item_layout, or a
     * tap does nothing.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int id = v.getId();
            if (id == R.id.rank_list_tag_item_layout) {
                // Example: tapping the third tag sets selectedPosition to 2 and pageIndex to 1.
                // loadBooks then requests page 1 of that tag, and its response replaces the old
                // books.
                selectedPosition = (Integer) v.getTag(R.id.tag_position);
                tagAdapter.notifyDataSetChanged();
                pageIndex = 1;
                loadBooks();
            }
            if (id == R.id.rank_list_bookinfo_item_layout) {
                // Opens book details with the literal source "ranking" and this fragment's page
                // info.
                PageNavigator.openBookDetails((String) v.getTag(R.id.tag_bookid), "ranking", userPath);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Sends one request for the current tag and page. It returns without a request when there are
     * no tags or selectedPosition is past the end of the list.
     */
    private void loadBooks() {
        if (classifyList == null || selectedPosition >= classifyList.size()) {
            return;
        }
        String rankingId = classifyList.get(selectedPosition).rankingId;
        // Records which tag and page this request is for; success compares them against the live
        // fields.
        final int requestPosition = selectedPosition;
        final int requestPage = pageIndex;
        BookListRequester.requestRankingBookList(getActivity(), userPath, new RequestCallback() {
            @Override
            public void fail(String msg) {
                AppUtils.showToast(msg, false);
                refreshLayout.finishLoadMore();
            }

            @Override
            public void success(Object result) {
                // Drops a response that no longer matches. For example, page 2 of tag 0 is in
                // flight when the user taps tag 3, leaving selectedPosition at 3 and pageIndex at
                // 1. The late reply carries requestPosition 0, so it is ignored rather than mixed
                // into tag 3's list.
                if (requestPosition != selectedPosition || requestPage != pageIndex) {
                    return;
                }
                BookListModel bookListModel = (BookListModel) result;
                // Page 1 replaces the list; later pages append to it.
                if (pageIndex == 1) {
                    bookInfoList.clear();
                }
                bookInfoList.addAll(bookListModel.bookInfoList);

                bookAdapter.notifyDataSetChanged();
                refreshLayout.finishLoadMore();
                // Advances only once a page is shown: after page 1 arrives, pageIndex becomes 2
                // and the next load-more asks for page 2.
                pageIndex++;
            }
        }, rankingId, pageIndex);
    }

}
