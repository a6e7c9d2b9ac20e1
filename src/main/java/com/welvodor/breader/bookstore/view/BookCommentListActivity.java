/*
 * Lists reader comments for one book below a header card with the book's cover and stats, an
 * add-to-bookshelf button and an optional ad slot. initView wires the action bar, pull-to-refresh
 * and a RecyclerView whose adapter puts the header at position 0 and one row per comments entry
 * after it. Each onResume restarts at page 1, requests comments and tries to pick an ad position;
 * loadComments replaces or extends comments and advances pageIndex, which refresh and load-more
 * reuse. Clicks from the action bar, the header button and every comment row go through one
 * listener that tests the view id.
 */
package com.welvodor.breader.bookstore.view;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.AppUtils;
import com.welvodor.breader.bookstore.R;
import com.welvodor.breader.bookstore.model.BookCommentListModel;
import com.welvodor.breader.bookstore.request.BookCommentListRequest;
import com.welvodor.breader.commonlib.adloader.AdManager;
import com.welvodor.breader.commonlib.listener.DismissCallback;
import com.welvodor.breader.commonlib.listener.ShowCallback;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigManager;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigModel;
import com.welvodor.breader.commonlib.advertisement.model.BaseNativeAd;
import com.welvodor.breader.commonlib.db.BookShelfDao;
import com.welvodor.breader.commonlib.external.BKBaseFragmentActivity;
import com.welvodor.breader.commonlib.model.BookCommentModel;
import com.welvodor.breader.commonlib.model.read.BookInfo;
import com.welvodor.breader.commonlib.navigation.PageNavigator;
import com.welvodor.breader.commonlib.router.service.BookshelfCallback;
import com.welvodor.breader.commonlib.utils.AvatarTransform;
import com.welvodor.breader.commonlib.utils.ToastUtils;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/bookstore/bookCommentList")
@NBSInstrumented
public class BookCommentListActivity extends BKBaseFragmentActivity {
    /**
     * Replaced by the server's copy when a page-1 response carries one, so the header can show
     * newer data than the intent extra.
     */
    public BookInfo bookInfo;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private CommentAdapter adapter;
    /**
     * 1-based number of the next page to request; reset to 1 by onResume and onRefresh and moved
     * on only after a non-empty page.
     */
    private int pageIndex = 1;
    private BaseNativeAd nativeAd;
    /**
     * Set only by refreshBookshelfState from the local BookShelfDao lookup.
     */
    private boolean isInBookshelf;
    /**
     * Once non-null, refreshAd returns early, so an ad position is chosen at most once per
     * activity instance; while it stays null, every onResume asks again.
     */
    private AdConfigModel.AdPosItem adPosItem;
    /**
     * Shared by the request callback, the adapter and the click listener; adapter position p shows
     * comments.get(p - 1) because row 0 is the header.
     */
    private List<BookCommentModel> comments = new ArrayList<>();
    /**
     * Set in initView and used by onCreateViewHolder to inflate both row kinds.
     */
    private LayoutInflater inflater;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_book_comment_list_layout;
    }

    @Override
    protected View getHeaderView() {
        return null;
    }

    @Override
    protected void initView() {
        inflater = getLayoutInflater();
        // The back arrow and the write-comment icon share clickListener, which tells them apart by
        // view id.
        findViewById(R.id.actionbar_back).setOnClickListener(clickListener);
        TextView titleView = findViewById(R.id.actionbar_title);
        titleView.setText(R.string.book_comment_activity_title);
        ImageView rightView = findViewById(R.id.actionbar_right_imageview);
        rightView.setVisibility(View.VISIBLE);
        rightView.setOnClickListener(clickListener);
        rightView.setImageResource(R.mipmap.ic_comment_dark);
        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshLoadMoreListener(refreshListener);
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CommentAdapter();
        recyclerView.setAdapter(adapter);

        // The adapter already has its header row, so when the book is on the shelf
        // notifyItemChanged(0) re-binds it right away.
        refreshBookshelfState();

    }

    //加载广告
    private void refreshAd() {
        // Skips the lookup when a position was already picked on an earlier resume.
        if (adPosItem != null) {
            return;
        }
        // Requests the ad position with id 9, the same value later passed to nativeAd.bindView; a
        // null result leaves adPosItem null so the next onResume retries.
        adPosItem = AdConfigManager.getAvailableAdPosItemAndSupplement(9);
        if (adPosItem == null) {
            return;
        }
        int type = adPosItem.adType;
        // Type 3 needs no loading here: re-binding makes the header call showBannerAd. Type 2 goes
        // through loadSplashAd, and any other type does nothing.
        if (3 == type) {
            adapter.notifyDataSetChanged();

        } else if (2 == type) {
            //加载原生广告
            AdManager.getInstance().loadSplashAd(this, adPosItem, new DismissCallback() {
                @Override
                public void onDismiss() {
                }
            });
        }

    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(BookCommentListActivity.class.getName());
        super.onResume();
        // Each return to the screen reloads from the first page, which clears comments when the
        // response arrives.
        pageIndex = 1;
        loadComments();
        refreshAd();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    private void refreshBookshelfState() {
        if (bookInfo == null) {
            return;
        }
        // A non-null row for the book id means the book is stored in the local shelf table.
        isInBookshelf = new BookShelfDao().queryBook(bookInfo.bookId) != null;
        // Only the in-shelf case triggers a re-bind; with no comments the count is still 1, so the
        // header row is always there to update.
        if (isInBookshelf && adapter.getItemCount() > 0) {
            adapter.notifyItemChanged(0);
        }
    }

    private void loadComments() {
        if (bookInfo == null) {
            return;
        }
        // The request is built with the current bookId and pageIndex; the callback below reads
        // pageIndex again when the response arrives.
        new BookCommentListRequest(BookCommentListActivity.this, bookInfo.bookId, pageIndex, new RequestCallback() {
            @Override
            public void success(Object entity) {
                BookCommentListModel data = (BookCommentListModel) entity;
                if (data == null) {
                    return;
                }
                // Page 1 replaces the list and adopts the server's bookInfo if present; later
                // pages append to what is already shown.
                if (pageIndex == 1) {
                    comments.clear();
                    if (data.bookInfo != null) {
                        bookInfo = data.bookInfo;
                    }
                }

                // data.commentList must be non-null here: addAll and the isEmpty check below both
                // dereference it.
                comments.addAll(data.commentList);
                adapter.notifyDataSetChanged();
                // Both indicators are stopped whichever gesture started the load, since one
                // callback serves refresh and load-more.
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
                // For example, page 1 with 10 comments moves pageIndex to 2; if page 2 comes back
                // empty, pageIndex stays 2 and the next load-more asks for page 2 again.
                if (!data.commentList.isEmpty()) {
                    pageIndex++;
                }
            }

            @Override
            public void fail(String error) {
                // On failure comments and pageIndex are left as they were; only the indicators
                // stop.
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
            }
        });
    }

    /**
     * The id checks are separate ifs rather than else-ifs; every exit path calls onClickEventExit
     * to close the onClickEventEnter at the top.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int id = v.getId();
            if (id == R.id.actionbar_back) {
                finish();
            }
            if (id == R.id.actionbar_right_imageview) {
                if (bookInfo != null) {
                    PageNavigator.openCommentWrite(BookCommentListActivity.this, bookInfo.bookId, false);
                }
            }
            if (id == R.id.comment_item_layout) {
                // The tag holds the comments index, already reduced by one for the header row in
                // onBindViewHolder.
                int tag = (int) v.getTag(R.id.tag_position);
                PageNavigator.openCommentReply(comments.get(tag));
            }
            if (id == R.id.tv_add_bookshelf) {
                // A book already on the shelf needs no request; the header button is also disabled
                // in that case.
                if (isInBookshelf) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }

                if (bookInfo == null) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }

                // addToBookshelf takes a list of ids; here it holds just this book.
                List<String> list = new ArrayList<>();
                list.add(bookInfo.bookId);
                PageNavigator.addToBookshelf(BookCommentListActivity.this, list, new BookshelfCallback() {
                    @Override
                    public void onFailure(String msg) {
                        AppUtils.showToast(msg, false);
                    }

                    @Override
                    public void onSuccess() {
                        ToastUtils.showToast(getString(R.string.book_detail_add_bookshelf_success, bookInfo.bookName), false);
                        // Re-reading the local shelf flips isInBookshelf and re-binds the header
                        // into its disabled, added state.
                        refreshBookshelfState();
                    }
                });
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * onRefresh restarts from page 1. onLoadMore continues with the current pageIndex, which moves
     * on only after a non-empty page.
     */
    private OnRefreshLoadMoreListener refreshListener = new OnRefreshLoadMoreListener() {
        @Override
        public void onRefresh(RefreshLayout refreshLayout) {
            pageIndex = 1;
            loadComments();
        }

        @Override
        public void onLoadMore(RefreshLayout refreshLayout) {
            loadComments();
        }
    };

    @Override
    protected void onCreate(Bundle bundle) {
        // Tracing brackets super.onCreate the same way as in the other lifecycle overrides.
        NBSTraceEngine.startTracing(BookCommentListActivity.class.getName());
        super.onCreate(bundle);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, BookCommentListActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(BookCommentListActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(BookCommentListActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(BookCommentListActivity.class.getName());
        super.onStop();
    }

    /**
     * Holds the header row's views: the book card, the empty-list text, the divider and the ad
     * container with its cover image.
     */
    private static class BookInfoViewHolder extends RecyclerView.ViewHolder {
        ImageView coverView;
        TextView bookNameView;
        TextView authorView;
        TextView addShelfButton;
        TextView commentCountView;
        TextView retentionView;
        TextView popularityView;
        View bottomDivider;
        View emptyView;
        ImageView adCoverView;
        RelativeLayout adContainer;

        public BookInfoViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.iv_cover);
            bookNameView = itemView.findViewById(R.id.tv_book_name);
            authorView = itemView.findViewById(R.id.tv_author);
            addShelfButton = itemView.findViewById(R.id.tv_add_bookshelf);
            commentCountView = itemView.findViewById(R.id.tv_comment_count);
            retentionView = itemView.findViewById(R.id.tv_retention);
            popularityView = itemView.findViewById(R.id.tv_popularity);
            bottomDivider = itemView.findViewById(R.id.bottom_divider);
            emptyView = itemView.findViewById(R.id.tv_comment_empty);
            adCoverView = itemView.findViewById(R.id.iv_ad_comment_list);
            adContainer = itemView.findViewById(R.id.rl_ad_comment_container);
        }


    }

    /**
     * Holds one comment row's views: avatar, name, date, rating, reply count and text.
     */
    private static class CommentViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        TextView nameView;
        TextView dateView;
        RatingBar ratingBar;
        TextView countView;
        TextView contentView;

        public CommentViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.iv_avater);
            nameView = itemView.findViewById(R.id.tv_name);
            dateView = itemView.findViewById(R.id.tv_comment_date);
            ratingBar = itemView.findViewById(R.id.rb);
            countView = itemView.findViewById(R.id.tv_comment_count);
            contentView = itemView.findViewById(R.id.tv_comment_content);
        }
    }

    /**
     * Reads the activity's comments, bookInfo, isInBookshelf, adPosItem and nativeAd directly, so
     * each change to them shows only after a notify call.
     */
    private class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            // One extra row for the header, so an empty comments list still yields 1 item.
            return comments.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // View type 0 is the header and 1 a comment row; onCreateViewHolder and
            // onBindViewHolder both rely on this split.
            if (position == 0) {
                return 0;
            }
            return 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                View itemView = inflater.inflate(R.layout.book_comment_bookinfo_item_layout, parent, false);
                return new BookInfoViewHolder(itemView);
            } else {
                View itemView = inflater.inflate(R.layout.book_detail_comment_item_layout, parent, false);
                // Comment rows get this padding on the left, top and right and none at the bottom.
                int pad = AppUtils.dp2px(20.0F);
                itemView.setPadding(pad, pad, pad, 0);
                return new CommentViewHolder(itemView);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof BookInfoViewHolder) {
                // Without bookInfo the header row is left unbound.
                if (bookInfo == null) {
                    return;
                }
                BookInfoViewHolder bookInfoViewHolder = (BookInfoViewHolder) holder;
                com.bumptech.glide.DrawableTypeRequest<String> builder = com.bumptech.glide.Glide.with(BookCommentListActivity.this)
                        .load(bookInfo.bookCoverUrl);
                //设置占位符
                builder.placeholder(R.mipmap.placeholder_book_cover_vertical);
                builder.centerCrop();
                builder.into(bookInfoViewHolder.coverView);

                bookInfoViewHolder.bookNameView.setText(bookInfo.bookName);
                bookInfoViewHolder.authorView.setText(bookInfo.author);
                bookInfoViewHolder.popularityView.setText(bookInfo.popularity);
                bookInfoViewHolder.commentCountView.setText(String.valueOf(bookInfo.commentNum));
                bookInfoViewHolder.retentionView.setText(bookInfo.retention);
                bookInfoViewHolder.addShelfButton.setOnClickListener(clickListener);

                // When in the shelf the button is disabled and relabelled; otherwise this code
                // leaves it untouched.
                if (isInBookshelf) {
                    bookInfoViewHolder.addShelfButton.setEnabled(false);
                    bookInfoViewHolder.addShelfButton.setText(R.string.book_detail_added_bookshelf);
                }

                // A count of 1 means no comments: the empty text shows and the divider hides; with
                // any comment it is the reverse.
                bookInfoViewHolder.emptyView.setVisibility(getItemCount() == 1 ? View.VISIBLE : View.GONE);

                bookInfoViewHolder.bottomDivider.setVisibility(getItemCount() > 1 ? View.VISIBLE : View.GONE);

                //有广告
                if (adPosItem != null) {
                    // Type 3 shows a banner in the container; type 2 also needs a loaded nativeAd,
                    // whose image and binding then fill it. Other types leave the container as
                    // laid out.
                    if (3 == adPosItem.adType) {
                        bookInfoViewHolder.adContainer.setVisibility(View.VISIBLE);
                        AdManager.getInstance().showBannerAd(BookCommentListActivity.this, adPosItem, bookInfoViewHolder.adContainer, new ShowCallback() {
                            @Override
                            public void onShow() {

                            }
                        });

                    } else if (2 == adPosItem.adType && nativeAd != null) {
                        bookInfoViewHolder.adContainer.setVisibility(View.VISIBLE);

                        com.bumptech.glide.Glide.with(BookCommentListActivity.this)
                                .load(nativeAd.mContentImg)
                                .into(bookInfoViewHolder.adCoverView);

                        // 9 matches the ad position id requested in refreshAd.
                        nativeAd.bindView(bookInfoViewHolder.adContainer, 9);
                    }
                }
            }

            if (holder instanceof CommentViewHolder) {
                CommentViewHolder viewHolder = (CommentViewHolder) holder;
                // Shifted by one for the header: position 3 shows comments.get(2).
                BookCommentModel model = comments.get(position - 1);
                // A null entry returns early, leaving the row's views as they were.
                if (model == null) {
                    return;
                }
                com.bumptech.glide.DrawableTypeRequest<String> builder = com.bumptech.glide.Glide.with(BookCommentListActivity.this)
                        .load(model.headUrl);
                builder.placeholder(R.mipmap.default_avater);
                builder.bitmapTransform(new AvatarTransform(BookCommentListActivity.this));
                builder.centerCrop();
                builder.into(viewHolder.avatarView);

                viewHolder.nameView.setText(model.name);
                // formatTime receives the comment's time together with the current clock time.
                viewHolder.dateView.setText(AppUtils.formatTime(model.time, System.currentTimeMillis()));
                // The grade is halved for the rating bar, so a grade of 7 sets a rating of 3.5.
                viewHolder.ratingBar.setRating(model.grade / 2f);
                viewHolder.contentView.setText(model.content);
                viewHolder.countView.setText(String.valueOf(model.replyNum));
                viewHolder.itemView.setOnClickListener(clickListener);
                // Stores the comments index (position minus one) for the row click handler to read
                // back.
                viewHolder.itemView.setTag(R.id.tag_position, position - 1);
            }
        }

    }
}
