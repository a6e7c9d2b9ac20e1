package com.welvodor.breader.bookstore.view;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.AppUtils;
import com.welvodor.breader.bookstore.R;
import com.welvodor.breader.bookstore.model.BookCommentListModel;
import com.welvodor.breader.bookstore.model.BookDetailModel;
import com.welvodor.breader.bookstore.request.BookCommentListRequest;
import com.welvodor.breader.bookstore.request.BookDetailRequest;
import com.welvodor.breader.bookstore.request.RecommendListRequest;
import com.welvodor.breader.bookstore.view.bookgroup.BookGroupViewHolder;
import com.welvodor.breader.bookview.view.directoryView.BKCatalogMarkFragment;
import com.welvodor.breader.bookview.view.directoryView.MarkSelectListener;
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
import com.welvodor.breader.commonlib.model.read.BookMarkInfo;
import com.welvodor.breader.commonlib.navigation.PageNavigator;
import com.welvodor.breader.commonlib.router.service.BookshelfCallback;
import com.welvodor.breader.commonlib.utils.AvatarTransform;
import com.welvodor.breader.commonlib.utils.ToastUtils;
import com.welvodor.breader.commonlib.utils.WeakHandler;
import com.welvodor.breader.commonlib.view.widget.ExpandableTextView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@Route(path = "/bookstore/bookDetails")
@NBSInstrumented
public class BookDetailActivity extends BKBaseFragmentActivity {
    /**
     * These three are assigned from the intent extras "bookId", "source" and "refresh_id" by
     * BookDetailActivity$$ARouter$$Autowired.inject; a missing extra leaves a field null. bookId
     * keys every request, the bookshelf lookup and all navigation from this screen.
     */
    public String bookId;
    public String source;
    public String refreshId;

    private LayoutInflater inflater;
    private RecyclerView recyclerView;
    private DetailAdapter adapter;
    /**
     * The single model every row binds from. It is null until loadDetail runs, then holds either
     * an empty placeholder (a BookInfo with no bookId) or the server response; loadComments and
     * loadRecommend change it in place.
     */
    private BookDetailModel detailModel;
    /**
     * Inflated from the ViewStub on the first failed detail load and reused afterwards; null until
     * a load has failed.
     */
    private View retryView;
    private TextView addBookshelfView;
    /**
     * Created in initView for this activity; it ticks the limited-free countdown shown in the
     * header row.
     */
    private CountdownHandler countdownHandler;

    /**
     * 推荐书籍的分页数
     */
    private int recommendPage = 2;
    /**
     * 是否正在加载推荐书籍（用于防止重复加载推荐书籍）
     */
    private boolean loadingRecommend = false;
    /**
     * 书籍是否已加入书架
     */
    private boolean inBookshelf = false;
    /**
     * Last toast shown through showToast, kept so onPause can cancel it.
     */
    private Toast toast;
    private BaseNativeAd nativeAd;
    /**
     * Ad slot picked by loadAd. Once it is non-null, loadAd returns early, so at most one slot is
     * picked per activity instance; header binding reads its adType.
     */
    private AdConfigModel.AdPosItem adPosItem;

    @Override
    protected int getLayoutId() {
        // Applies the day theme from the bookview module as a side effect, just before the layout
        // id is returned.
        setTheme(com.welvodor.breader.bookview.R.style.BKBookViewTHeme_Day);
        return R.layout.activity_book_detail_layout;
    }

    @Override
    protected void initView() {
        // Both must exist before loadDetail, at the end of this method, notifies the adapter:
        // creating rows uses the inflater and binding a limited-free header uses the handler.
        countdownHandler = new CountdownHandler(this);
        inflater = getLayoutInflater();
        // 绑定返回事件
        findViewById(R.id.actionbar_back).setOnClickListener(clickListener);
        // 设置抬头
        TextView title = (TextView) findViewById(R.id.actionbar_title);
        title.setText(R.string.book_detail_title);
        // 分享按钮
        ImageView shareButton = (ImageView) findViewById(R.id.actionbar_right_imageview);
        shareButton.setOnClickListener(clickListener);
        shareButton.setImageResource(R.mipmap.ic_share);

        // 绑定按钮事件
        addBookshelfView = (TextView) findViewById(R.id.tv_add_bookshelf);
        // The same clickListener serves the action bar, both bottom buttons and the header views,
        // telling them apart by view id.
        addBookshelfView.setOnClickListener(clickListener);
        findViewById(R.id.tv_read_now).setOnClickListener(clickListener);

        // 设置适配器
        adapter = new DetailAdapter();
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // Called last, so the adapter and RecyclerView are in place before loadDetail notifies the
        // adapter.
        loadDetail();
    }

    /**
     * Handler for the limited-free countdown. It reaches the activity through WeakHandler's
     * reference and the header holder through its own WeakReference, so pending messages keep
     * neither alive; message code 98 is the only one it acts on.
     */
    private static class CountdownHandler extends WeakHandler<BookDetailActivity> {
        private WeakReference<HeaderViewHolder> holderRef;

        public CountdownHandler(BookDetailActivity activity) {
            super(activity);
        }

        /**
         * Replaces the target holder and posts an immediate tick. Each tick reschedules itself, so
         * one call keeps the countdown running until the end time passes or the holder is
         * collected.
         */
        public void startCountdown(HeaderViewHolder holder) {
            holderRef = new WeakReference<>(holder);
            sendEmptyMessage(98);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Stops silently once the activity has been collected, and no further tick is posted.
            BookDetailActivity activity = reference.get();
            if (activity == null) {
                return;
            }
            if (msg.what == 98) {
                if (holderRef == null || holderRef.get() == null) {
                    return;
                }
                // The end time is read again from detailModel on every tick, so a bookInfo
                // replaced by loadComments takes effect within a second.
                long endTime = activity.detailModel.bookInfo.limitFreeEndTime;
                HeaderViewHolder holder = holderRef.get();
                String[] time = activity.formatCountdown(endTime);
                // 显示数字
                holder.limitFreeHourView.setText(time[0]);
                holder.limitFreeMinuteView.setText(time[1]);
                holder.limitFreeSecondView.setText(time[2]);
                // 当没有结束时，定时器继续
                long currentTime = System.currentTimeMillis();
                // Ticks are rescheduled only while the end is in the future. The last tick
                // therefore shows 00:00:00 (formatCountdown returns zeros for a non-positive
                // remainder) and then stops.
                if (endTime > currentTime) {
                    sendEmptyMessageDelayed(98, 1000);
                }
            }
        }
    }

    /**
     * 加载书籍详情
     */
    private void loadDetail() {
        // bookId, source and refreshId come from the intent, so they must be injected before
        // initView calls this.
        new BookDetailRequest(this, bookId, source, getPageInfo(), refreshId, true,
                new RequestCallback() {
                    @Override
                    public void success(Object object) {
                        // A retry view left visible by an earlier failure is hidden once a load
                        // succeeds.
                        if (retryView != null) {
                            retryView.setVisibility(View.GONE);
                            recyclerView = null;
                        }
                        // Replaces the placeholder or the previous model as a whole.
                        detailModel = (BookDetailModel) object;
                        // 移除为空的点评
                        Iterator<BookCommentModel> iterator = detailModel.commentList.iterator();
                        // Null entries are removed in place, so getItemCount's empty check and the
                        // index loop in the comment row see only real entries; for example, [a,
                        // null, b] becomes [a, b] and fills two comment slots.
                        while (iterator.hasNext()) {
                            if (iterator.next() == null) {
                                iterator.remove();
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void fail(String errorMsg) {
                        // An empty or null message produces no toast; the retry view is shown
                        // either way.
                        if (!TextUtils.isEmpty(errorMsg)) {
                            AppUtils.showToast(errorMsg, false);
                        }
                        if (retryView == null) {
                            // 若没有加载过就加载布局
                            ViewStub viewStub = (ViewStub) findViewById(R.id.viewstub_retry_layout);
                            // A ViewStub can be inflated only once, so the inflated view is kept
                            // in retryView and later failures only toggle its visibility.
                            retryView = viewStub.inflate();
                            retryView.findViewById(R.id.tv_retry_btn).setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            NBSActionInstrumentation.onClickEventEnter(v, this);
                                            // Hiding the view before calling loadDetail means it
                                            // reappears only if the new attempt also fails.
                                            retryView.setVisibility(View.GONE);
                                            // 重新加载
                                            loadDetail();
                                            NBSActionInstrumentation.onClickEventExit();
                                        }
                                    });
                        }
                        retryView.setVisibility(View.VISIBLE);
                    }
                });
        // If the callback has not already filled detailModel, an empty placeholder is installed so
        // the adapter produces its rows at once. The header stays unbound because the placeholder
        // BookInfo has an empty bookId.
        if (detailModel == null) {
            detailModel = new BookDetailModel();
            detailModel.bookInfo = new BookInfo();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 加载点评
     */
    private void loadComments() {
        // Requests the first page of comments (page argument 1) for bookId. A failed request
        // leaves the screen as it is.
        new BookCommentListRequest(this, this.bookId, 1, new RequestCallback() {
            @Override
            public void success(Object object) {
                // Results of any other type are ignored.
                if (object instanceof BookCommentListModel) {
                    BookCommentListModel bookCommentListModel = (BookCommentListModel) object;
                    // 移除为空的点评
                    Iterator<BookCommentModel> iterator = bookCommentListModel.commentList.iterator();
                    while (iterator.hasNext()) {
                        if (iterator.next() == null) {
                            iterator.remove();
                        }
                    }
                    // An empty result keeps the comments already shown instead of clearing them; a
                    // non-empty one replaces them entirely.
                    if (!bookCommentListModel.commentList.isEmpty()) {
                        detailModel.commentList.clear();
                        detailModel.commentList.addAll(bookCommentListModel.commentList);
                    }
                    if (bookCommentListModel.bookInfo != null) {
                        // A bookInfo in the comment response replaces the detail one. This
                        // refreshes values such as commentNum, which the header tag and the "more
                        // comments" title display.
                        detailModel.bookInfo = bookCommentListModel.bookInfo;
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void fail(String errorMsg) {
            }
        });
    }

    /**
     * 加载广告
     */
    private void loadAd() {
        // Returns early once a slot has been chosen, so repeated onResume calls keep the first
        // slot.
        if (adPosItem != null) {
            // 已经加载广告
            return;
        }
        // Asks the ad configuration for a usable slot, passing 2. On null, adPosItem stays null,
        // so the next onResume asks again.
        AdConfigModel.AdPosItem posItem = AdConfigManager.getAvailableAdPosItemAndSupplement(2);
        if (posItem == null) {
            // 没有可用广告
            return;
        }
        adPosItem = posItem;
        // For adType 3 the header binding shows a banner in its ad container, so only a rebind is
        // needed here. adType 2 goes through loadSplashAd instead. Any other type is stored with
        // no further action.
        if (3 == posItem.adType) {
            adapter.notifyDataSetChanged();
        } else if (2 == posItem.adType) {
            AdManager.getInstance().loadSplashAd(this, posItem, new DismissCallback() {
                @Override
                public void onDismiss() {
                }
            });
        }
    }

    @Override
    protected View getHeaderView() {
        // Returns null; the book header is built as the first adapter row instead.
        return null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels only the last toast shown through showToast, so that toast does not stay on
        // screen after this activity is paused.
        if (toast != null) {
            toast.cancel();
        }
    }

    @Override
    protected void onResume() {
        // The instrumentation begin and end calls bracket the whole body, super included, so the
        // measured span covers the base class and the reloads below.
        NBSAppInstrumentation.activityResumeBeginIns(BookDetailActivity.class.getName());
        super.onResume();
        // Runs on every resume, so returning from the bookshelf, the comment editor or the reader
        // picks up a changed shelf state and new comments.
        refreshBookshelfState();
        // 重新加载点评
        loadComments();
        // 加载广告
        loadAd();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(BookDetailActivity.class.getName());
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, BookDetailActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(BookDetailActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(BookDetailActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(BookDetailActivity.class.getName());
        super.onStop();
    }

    /**
     * 初始化是否已加入书架
     */
    private void refreshBookshelfState() {
        // inBookshelf is recomputed from the local bookshelf database on each call; a non-null row
        // means the book is shelved. Only the positive case updates the button text and grey
        // colour; the negative case leaves the button as it is.
        inBookshelf = (new BookShelfDao().queryBook(bookId) != null);
        if (inBookshelf) {
            addBookshelfView.setText(R.string.book_detail_added_bookshelf);
            addBookshelfView.setTextColor(Color.parseColor("#999999"));
        }
    }

    @Override
    public String getExtraInfo() {
        return "C1";
    }

    /**
     * 格式化更新时间
     *
     * @param time 更新的时间戳，毫秒为单位
     * @return 更新时间
     */
    private String formatUpdateTime(long time) {
        // Time elapsed since the update; a timestamp at or after now (elapsed <= 0) is shown as
        // "just now".
        long elapsed = System.currentTimeMillis() - time;
        if (elapsed <= 0) {
            return getString(R.string.book_detail_update_time_now);
        }
        // 计算天、时、分
        int day = (int) (elapsed / 86400000);
        // Splits elapsed into whole days, then hours and minutes of the remaining day. Example:
        // 90,000,000 ms gives day 1, timeDay 3,600,000 and hour 1, so the day string is used with
        // "1"; 200,000 ms gives day 0, hour 0 and min 3, so the minutes string is used with "3".
        long timeDay = elapsed % 86400000;
        int hour = (int) (timeDay / 3600000);
        int min = (int) (timeDay % 3600000 / 60000);
        // 显示日时分
        if (day > 0) {
            return getString(R.string.book_detail_update_time_day, String.valueOf(day));
        } else if (hour > 0) {
            // Only the largest non-zero unit is shown, and minutes count only from 3 up, so
            // 150,000 ms (min 2) still reads as "just now".
            return getString(R.string.book_detail_update_time_hour, String.valueOf(hour));
        } else if (min > 2) {
            return getString(R.string.book_detail_update_time_mins, String.valueOf(min));
        } else {
            // 不足3分钟
            return getString(R.string.book_detail_update_time_now);
        }
    }

    private void showToast(String msg) {
        // Keeps the returned Toast so onPause can cancel it.
        toast = ToastUtils.showToast(msg, false);
    }

    /**
     * One listener for every clickable id on this screen. The branches are independent ifs tested
     * in order, and each early return calls onClickEventExit first, keeping the instrumentation
     * enter and exit calls paired.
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
                AppUtils.showToast("暂未开放", false);
            }
            //点击目录
            if (id == R.id.newest_chapter_layout) {
                // Opens the catalog and bookmark dialog for bookId. Choosing a chapter opens the
                // reader at that chapter; choosing a bookmark opens it at the bookmark's chapter
                // and element offset.
                BKCatalogMarkFragment catalogMarkFragment = BKCatalogMarkFragment.newInstance(bookId, 1,
                        "bookdetails", getPageInfo(), false, new MarkSelectListener() {
                            @Override
                            public void onChapterSelected(String bookId, int chapterNum) {
                                PageNavigator.openReader(bookId, chapterNum, "bookdetails", getPageInfo());
                            }

                            @Override
                            public void onBookmarkSelected(BookMarkInfo info) {
                                PageNavigator.openReaderAt(info.getBookId(),
                                        info.getChapterNum(),
                                        info.getElementOffset(),
                                        "bookdetails",
                                        getPageInfo());
                            }

                            @Override
                            public void onBookmarkDeleted(BookMarkInfo info) {
                            }

                            @Override
                            public void onAdRefresh() {
                            }
                        });
                catalogMarkFragment.show(getSupportFragmentManager(), "detail_catalog_mark_fragment");
            }
            //点评
            if (id == R.id.tv_comment_btn || id == R.id.grade_layout) {
                // Both the comment button and the grade area open the comment editor for this
                // book.
                PageNavigator.openCommentWrite(BookDetailActivity.this, bookId, false);
            }
            if (id == R.id.tv_more_comment || id == R.id.ll_comment_count_layout) {
                // detailModel is null only before loadDetail has run; in that case there is no
                // bookInfo to pass.
                if (detailModel == null) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                PageNavigator.openBookComments(detailModel.bookInfo);
            }
            // 加入书架
            if (id == R.id.tv_add_bookshelf) {
                // No request is made when the book is already shelved or no detail exists;
                // otherwise a one-element id list is sent.
                if (inBookshelf || detailModel == null) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                List<String> ids = new ArrayList<>();
                ids.add(bookId);
                PageNavigator.addToBookshelf(BookDetailActivity.this, ids, new BookshelfCallback() {
                    @Override
                    public void onSuccess() {
                        // Re-queries the local database rather than relying on the callback alone;
                        // the success toast with the book name appears only if the book is now
                        // found there.
                        refreshBookshelfState();
                        // 添加成功后弹出提示
                        if (inBookshelf) {
                            showToast(getString(R.string.book_detail_add_bookshelf_success, detailModel.bookInfo.bookName));
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        // The failure message is shown as received, through showToast, so onPause
                        // can cancel it.
                        showToast(errorMsg);
                    }
                });
            }
            if (id == R.id.tv_read_now) {
                // "Read now" opens the reader at chapter 0 with source "bookdetails".
                PageNavigator.openReader(bookId, 0, "bookdetails", getPageInfo());
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    private class DetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * 样式的类型
         */
        private List<Integer> itemTypes = new ArrayList<>();

        @Override
        public int getItemCount() {
            // Zero rows until loadDetail has installed a model.
            if (detailModel == null) {
                return 0;
            }
            // 计算总数
            itemTypes.clear();
            // 基本信息
            itemTypes.add(0);
            // 点评
            if (detailModel.commentList.size() > 0) {
                itemTypes.add(1);
            } else {
                itemTypes.add(4);
            }
            // 推荐书籍
            if (detailModel.recommend != null && detailModel.recommend.recommendList.size() >= 1) {
                // The recommendation row appears only when the recommend block exists and has at
                // least one book. Example: two comments and three recommendations give [0, 1, 2,
                // 3]; no comments and no recommend block give [0, 4, 3].
                itemTypes.add(2);
            }
            // 版权信息
            itemTypes.add(3);
            return itemTypes.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Reads the list built by the latest getItemCount; a position past its end falls back
            // to the default type 0, which onCreateViewHolder maps to a header.
            if (position < itemTypes.size()) {
                return itemTypes.get(position);
            }
            return super.getItemViewType(position);
        }

        /**
         * Dispatches on the holder's class rather than the position, so each row's binding does
         * not depend on where the row sits; every branch reads detailModel directly.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // 基本信息
            if (holder instanceof HeaderViewHolder) {
                // Skipped while bookInfo is the placeholder (empty bookId), so the header keeps
                // its layout defaults until server data arrives.
                BookInfo info = detailModel.bookInfo;
                // 未加载完成，跳过
                if (info == null || TextUtils.isEmpty(info.bookId)) {
                    return;
                }
                HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
                /* 设置广告位 */
                if (adPosItem != null) {
                    if (3 == adPosItem.adType) {
                        // 显示广告位
                        viewHolder.adContainer.setVisibility(View.VISIBLE);
                        AdManager.getInstance().showBannerAd(BookDetailActivity.this, adPosItem, viewHolder.adContainer, new ShowCallback() {
                            @Override
                            public void onShow() {
                            }
                        });
                    } else if (2 == adPosItem.adType && nativeAd != null) {
                        viewHolder.adContainer.setVisibility(View.VISIBLE);
                        com.bumptech.glide.Glide.with(BookDetailActivity.this)
                                .load(nativeAd.mContentImg)
                                .into(viewHolder.adImageView);
                        nativeAd.bindView(viewHolder.adContainer, 2);
                    }
                }
                /* 封面图 */
                com.bumptech.glide.DrawableTypeRequest<String> request = com.bumptech.glide.Glide.with(BookDetailActivity.this).load(info.bookCoverUrl);
                // The same placeholder image is used while the cover loads and when loading fails.
                request.placeholder(R.mipmap.placeholder_book_cover_vertical);
                request.error(R.mipmap.placeholder_book_cover_vertical);
                request.centerCrop();
                request.into(viewHolder.coverView);
                // 标题
                viewHolder.titleView.setText(info.bookName);
                // 标签
                viewHolder.tag1View.setText(info.popularity);
                viewHolder.tag2View.setText(info.retention);
                viewHolder.tag3View.setText(String.valueOf(info.commentNum));
                viewHolder.tag4View.setText(info.update);
                // 评分
                viewHolder.rateView.setText(String.format("%.1f", Double.valueOf(info.grade)));
                // grade is shown with one decimal and halved for the rating bar: a grade of 8.6
                // shows "8.6" and sets the rating to 4.3.
                viewHolder.ratingBar.setRating((float) (info.grade / 2.0));
                viewHolder.rateCountView.setText(String.valueOf(info.gradeNum));
                // 编辑推荐
                if (TextUtils.isEmpty(info.recommend)) {
                    // 无编辑推荐时，编辑推荐布局不显示
                    viewHolder.editorRecommendLayout.setVisibility(View.GONE);
                } else {
                    viewHolder.editorRecommendLayout.setVisibility(View.VISIBLE);
                    // Three leading tabs indent the first line of the editor's recommendation.
                    String recommend = "\t\t\t" + info.recommend;
                    viewHolder.editorRecommendView.setText(recommend);
                }
                // 最新章节
                viewHolder.newestChapterLayout.setOnClickListener(clickListener);
                viewHolder.newestChapterView.setText(info.newestChapter);
                // 点评
                viewHolder.commentBtn.setOnClickListener(clickListener);
                // 简介
                viewHolder.introView.setText(info.intro);
                viewHolder.gradeLayout.setOnClickListener(clickListener);
                // isLimitFree picks which of the two info layouts is shown; the other is hidden so
                // that a recycled holder never shows both.
                if (info.isLimitFree) {
                    // 限免信息
                    viewHolder.normalInfoLayout.setVisibility(View.GONE);
                    viewHolder.limitFreeInfoLayout.setVisibility(View.VISIBLE);
                    // 限免分类
                    viewHolder.classifyLimitFreeView.setText(info.classify);
                    // 作者
                    if (TextUtils.isEmpty(info.author)) {
                        // INVISIBLE rather than GONE keeps the author's space in the layout when
                        // there is no author.
                        viewHolder.authorLimitFreeView.setVisibility(View.INVISIBLE);
                    } else {
                        viewHolder.authorLimitFreeView.setVisibility(View.VISIBLE);
                        viewHolder.authorLimitFreeView.setText(info.author);
                    }
                    // 字数
                    viewHolder.totalWordsLimitFreeView.setText(String.valueOf(info.totalWords));
                    // 更新时间
                    viewHolder.updateTimeLimitFreeView.setText(formatUpdateTime(info.updateTime));
                    // 价格，添加删除线
                    SpannableString spanString = new SpannableString(info.price);
                    // Strikes through the whole price, from index 0 to its length.
                    spanString.setSpan(new StrikethroughSpan(), 0, spanString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    viewHolder.priceLimitFreeView.setText(spanString);
                    // 限免角标
                    viewHolder.limitFreeMarkView.setVisibility(View.VISIBLE);
                    // 限免倒计时
                    countdownHandler.startCountdown(viewHolder);
                } else {
                    // 非限免信息
                    viewHolder.normalInfoLayout.setVisibility(View.VISIBLE);
                    viewHolder.limitFreeInfoLayout.setVisibility(View.GONE);
                    // 作者
                    viewHolder.authorView.setText(info.author);
                    // 分类
                    viewHolder.classifyView.setText(info.classify);
                    //字数
                    viewHolder.totalWordsView.setText(String.valueOf(info.totalWords));
                    // 更新时间
                    String updateTime = null;
                    // Completed books show a fixed "complete" string; serialized ones wrap the
                    // relative time from formatUpdateTime.
                    if (!info.isSerial) {
                        // 完结
                        updateTime = getString(R.string.book_detail_update_time_complete);
                    } else {
                        // 连载
                        updateTime = getString(R.string.book_detail_update_time_series, formatUpdateTime(info.updateTime));
                    }
                    viewHolder.updateTimeView.setText(updateTime);
                    // 免费
                    if (info.isFree) {
                        // 前面增加免费标记，原价加删除线
                        SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.book_detail_free_text) + "\t\t" + info.price);
                        // The spans use fixed offsets and assume a free label two characters long.
                        // The colour covers indices 0 and 1, and the strikethrough runs from index
                        // 3 (the second tab) to the end, so it covers the price.
                        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_theme_color)), 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        builder.setSpan(new StrikethroughSpan(), 3, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        viewHolder.priceView.setText(builder);
                    } else {
                        // 非免费
                        viewHolder.priceView.setText(info.price);
                    }
                }
                // 点评-点评数
                viewHolder.commentCountLayout.setOnClickListener(clickListener);
                return;
            }
            // 点评列表
            if (holder instanceof CommentListViewHolder) {
                // 设置点评
                CommentListViewHolder viewHolder = (CommentListViewHolder) holder;
                // Used by both loops below to point at the slot being filled or hidden.
                View commentLayout = null;
                // 始终设置最多3条
                for (int i = 0; i < 3; i++) {
                    // 不足3条时，以列表长度为准
                    if (i >= detailModel.commentList.size()) {
                        // Up to three slots are filled from the first three comments; with fewer
                        // comments the loop stops at the list size.
                        break;
                    }
                    final BookCommentModel comment = detailModel.commentList.get(i);
                    // A null entry leaves its slot as it was.
                    if (comment == null) {
                        continue;
                    }
                    if (i == 0) {
                        commentLayout = viewHolder.commentLayout1;
                    }
                    if (i == 1) {
                        commentLayout = viewHolder.commentLayout2;
                    }
                    if (i == 2) {
                        commentLayout = viewHolder.commentLayout3;
                    }
                    // 显示布局
                    commentLayout.setVisibility(View.VISIBLE);
                    // 各控件
                    ImageView headView = (ImageView) commentLayout.findViewById(R.id.iv_avater);
                    TextView nameView = (TextView) commentLayout.findViewById(R.id.tv_name);
                    TextView timeView = (TextView) commentLayout.findViewById(R.id.tv_comment_date);
                    RatingBar ratingBar = (RatingBar) commentLayout.findViewById(R.id.rb);
                    TextView replyCountView = (TextView) commentLayout.findViewById(R.id.tv_comment_count);
                    TextView contentView = (TextView) commentLayout.findViewById(R.id.tv_comment_content);

                    // 头像
                    com.bumptech.glide.DrawableTypeRequest<String> request = com.bumptech.glide.Glide.with(BookDetailActivity.this).load(comment.headUrl);
                    request.placeholder(R.mipmap.default_avater);
                    request.bitmapTransform(new AvatarTransform(BookDetailActivity.this));
                    request.centerCrop();
                    request.into(headView);
                    nameView.setText(comment.name);
                    timeView.setText(AppUtils.formatTime(comment.time, System.currentTimeMillis()));
                    // Comment grades are halved for the rating bar as in the header; a grade of 7
                    // becomes 3.5.
                    ratingBar.setRating(comment.grade / 2F);
                    replyCountView.setText(String.valueOf(comment.replyNum));
                    contentView.setText(comment.content);
                    // 回复点评
                    commentLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            PageNavigator.openCommentReply(comment);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                }
                // 隐藏多余的点评
                for (int i = detailModel.commentList.size(); i < 3; i++) {
                    if (i == 0) {
                        commentLayout = viewHolder.commentLayout1;
                    }
                    if (i == 1) {
                        commentLayout = viewHolder.commentLayout2;
                    }
                    if (i == 2) {
                        commentLayout = viewHolder.commentLayout3;
                    }
                    if (commentLayout != null) {
                        commentLayout.setVisibility(View.GONE);
                    }
                }
                // 查看更多评论
                viewHolder.moreCommentView.setOnClickListener(clickListener);
                // The count in the title comes from bookInfo.commentNum, not from the size of
                // commentList.
                String text = getString(R.string.book_detail_more_comment_title,
                        String.valueOf(detailModel.bookInfo.commentNum));
                viewHolder.moreCommentView.setText(text);
                return;
            }
            // 推荐列表
            if (holder instanceof BookGroupViewHolder) {
                // Without a recommend block nothing is bound; getItemCount omits this row in that
                // case.
                if (detailModel.recommend == null) {
                    return;
                }
                final BookGroupViewHolder viewHolder = (BookGroupViewHolder) holder;
                // 标题
                viewHolder.refreshTitle.setText(R.string.book_detail_recommend_title);
                viewHolder.refreshTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                // 绑定书籍
                viewHolder.bindBooks(BookDetailActivity.this, detailModel.recommend.recommendList);
                // 书籍点击事件
                viewHolder.bookLayout1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        if (detailModel.recommend.recommendList.size() > 0) {
                            PageNavigator.openBookDetails(detailModel.recommend.recommendList.get(0).bookId, "book_detail", getPageInfo());
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                viewHolder.bookLayout2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        if (detailModel.recommend.recommendList.size() > 1) {
                            PageNavigator.openBookDetails(detailModel.recommend.recommendList.get(1).bookId, "book_detail", getPageInfo());
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                viewHolder.bookLayout3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        if (detailModel.recommend.recommendList.size() > 2) {
                            PageNavigator.openBookDetails(detailModel.recommend.recommendList.get(2).bookId, "book_detail", getPageInfo());
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                // 刷新按钮
                viewHolder.refreshIcon.clearAnimation();
                viewHolder.refreshLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        // 播放动画
                        Animation animation = AnimationUtils.loadAnimation(BookDetailActivity.this, R.anim.refresh_rotate_anim);
                        viewHolder.refreshIcon.startAnimation(animation);
                        // loadRecommend ignores calls while a request is running, so repeated taps
                        // restart the animation but send no second request.
                        loadRecommend();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                // 更多
                viewHolder.moreLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        PageNavigator.openBookListBySubType(detailModel.recommend.subType, detailModel.recommend.accordingToBookId, getPageInfo(), "");
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                return;
            }
            // 版权信息
            if (holder instanceof CopyrightViewHolder) {
                CopyrightViewHolder viewHolder = (CopyrightViewHolder) holder;
                if (detailModel.bookInfo != null && !TextUtils.isEmpty(detailModel.bookInfo.copyright)) {
                    viewHolder.copyrightView.setText(getString(R.string.book_detail_copyright_title, detailModel.bookInfo.copyright));
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Maps the type codes from getItemCount to holders; types 2 and 3 use factory methods
            // that inflate their own layouts. getItemCount and getItemViewType only produce 0 to
            // 4, so this adapter never reaches the final null.
            if (viewType == 0) {
                // 基本信息
                return new HeaderViewHolder(inflater.inflate(R.layout.book_detail_header_layout, parent, false));
            } else if (viewType == 1) {
                // 点评列表
                return new CommentListViewHolder(inflater.inflate(R.layout.book_detail_comment_list_layout, parent, false));
            } else if (viewType == 2) {
                // 推荐
                return BookGroupViewHolder.create(inflater, parent);
            } else if (viewType == 3) {
                //版权信息
                return CopyrightViewHolder.create(inflater, parent);
            } else if (viewType == 4) {
                //分割线
                return new DividerViewHolder(inflater.inflate(R.layout.list_common_divider_layout, parent, false));
            }
            return null;
        }
    }

    /**
     * 基本信息ViewHolder
     */
    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        ImageView coverView;
        TextView titleView;
        TextView tag1View;
        TextView tag2View;
        TextView tag3View;
        TextView tag4View;
        TextView rateView;
        TextView rateCountView;
        RatingBar ratingBar;
        TextView editorRecommendView;
        TextView newestChapterView;
        View newestChapterLayout;
        View commentBtn;
        ExpandableTextView introView;
        View gradeLayout;
        View editorRecommendLayout;

        // 非限免
        View normalInfoLayout;
        TextView classifyView;
        TextView authorView;
        TextView totalWordsView;
        TextView updateTimeView;
        TextView priceView;
        // 限免
        View limitFreeInfoLayout;
        TextView classifyLimitFreeView;
        TextView authorLimitFreeView;
        TextView totalWordsLimitFreeView;
        TextView updateTimeLimitFreeView;
        TextView priceLimitFreeView;
        // 限免倒计时
        TextView limitFreeHourView;
        TextView limitFreeMinuteView;
        TextView limitFreeSecondView;
        // 点评
        View commentCountLayout;
        // 限免角标
        View limitFreeMarkView;

        // 广告位
        ImageView adImageView;
        /**
         * adContainer and adImageView are the only ad views; binding sets the container to VISIBLE
         * only when a slot applies.
         */
        RelativeLayout adContainer;

        /**
         * Looks up every header view once. The normal and limited-free info layouts both live in
         * the same inflated item, and onBindViewHolder switches between them.
         */
        public HeaderViewHolder(View itemView) {
            super(itemView);
            /* 基本信息 */
            coverView = (ImageView) itemView.findViewById(R.id.iv_cover);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            tag1View = (TextView) itemView.findViewById(R.id.book_detail_tag1);
            tag2View = (TextView) itemView.findViewById(R.id.book_detail_tag2);
            tag3View = (TextView) itemView.findViewById(R.id.book_detail_tag3);
            tag4View = (TextView) itemView.findViewById(R.id.book_detail_tag4);
            rateView = (TextView) itemView.findViewById(R.id.tv_rate);
            rateCountView = (TextView) itemView.findViewById(R.id.tv_rate_count);
            ratingBar = (RatingBar) itemView.findViewById(R.id.rb);
            editorRecommendView = (TextView) itemView.findViewById(R.id.tv_editor_recommend);
            newestChapterView = (TextView) itemView.findViewById(R.id.tv_newest_chapter);
            newestChapterLayout = itemView.findViewById(R.id.newest_chapter_layout);
            commentBtn = itemView.findViewById(R.id.tv_comment_btn);
            introView = (ExpandableTextView) itemView.findViewById(R.id.tv_expandable_textview);
            gradeLayout = itemView.findViewById(R.id.grade_layout);
            editorRecommendLayout = itemView.findViewById(R.id.rl_detail_editor_recommend);
            /* 非限免 */
            normalInfoLayout = itemView.findViewById(R.id.ll_book_info_normal);
            classifyView = (TextView) itemView.findViewById(R.id.tv_classify);
            authorView = (TextView) itemView.findViewById(R.id.tv_author);
            totalWordsView = (TextView) itemView.findViewById(R.id.tv_total_words);
            updateTimeView = (TextView) itemView.findViewById(R.id.tv_update_time);
            priceView = (TextView) itemView.findViewById(R.id.tv_price);
            /* 限免 */
            limitFreeInfoLayout = itemView.findViewById(R.id.ll_book_info_limit_free);
            classifyLimitFreeView = (TextView) itemView.findViewById(R.id.tv_classify_limit_free);
            authorLimitFreeView = (TextView) itemView.findViewById(R.id.tv_author_limit_free);
            totalWordsLimitFreeView = (TextView) itemView.findViewById(R.id.tv_total_words_limit_free);
            updateTimeLimitFreeView = (TextView) itemView.findViewById(R.id.tv_update_time_limit_free);
            priceLimitFreeView = (TextView) itemView.findViewById(R.id.tv_price_limit_free);
            // 倒计时
            limitFreeHourView = (TextView) itemView.findViewById(R.id.tv_limit_free_end_hour);
            limitFreeMinuteView = (TextView) itemView.findViewById(R.id.tv_limit_free_end_minute);
            limitFreeSecondView = (TextView) itemView.findViewById(R.id.tv_limit_free_end_second);
            /* 点评 */
            commentCountLayout = itemView.findViewById(R.id.ll_comment_count_layout);
            // 限免角标
            limitFreeMarkView = itemView.findViewById(R.id.iv_limit_free_mark);

            // 广告位
            adImageView = (ImageView) itemView.findViewById(R.id.bk_ad_detail);
            adContainer = (RelativeLayout) itemView.findViewById(R.id.rl_ad_detail_container);
        }
    }

    /**
     * 点评列表的ViewHolder
     */
    private static class CommentListViewHolder extends RecyclerView.ViewHolder {
        /**
         * 点评的布局
         */
        View commentLayout1;
        View commentLayout2;
        View commentLayout3;
        /**
         * 查看更多评论
         */
        TextView moreCommentView;

        /**
         * Three fixed comment slots in one layout; the adapter fills or hides each slot instead of
         * creating a view per comment.
         */
        public CommentListViewHolder(View itemView) {
            super(itemView);

            commentLayout1 = itemView.findViewById(R.id.layout_comment1);
            commentLayout2 = itemView.findViewById(R.id.layout_comment2);
            commentLayout3 = itemView.findViewById(R.id.layout_comment3);
            moreCommentView = (TextView) itemView.findViewById(R.id.tv_more_comment);
        }
    }

    /**
     * 版权信息的ViewHolder
     */
    private static class CopyrightViewHolder extends RecyclerView.ViewHolder {
        /**
         * 版权信息的显示文本
         */
        TextView copyrightView;

        public CopyrightViewHolder(View itemView) {
            super(itemView);

            copyrightView = (TextView) itemView.findViewById(R.id.tv_copyright);
        }

        /**
         * Factory used by onCreateViewHolder for type 3. It inflates without attaching to parent,
         * because RecyclerView attaches item views itself.
         */
        public static CopyrightViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            View view = inflater.inflate(R.layout.book_detail_copyright_layout, parent, false);
            return new CopyrightViewHolder(view);
        }
    }

    /**
     * 分割线的ViewHolder
     */
    private static class DividerViewHolder extends RecyclerView.ViewHolder {

        /**
         * Has no views; no branch of onBindViewHolder matches this holder, so the divider layout
         * is shown as inflated.
         */
        public DividerViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * 加载下一页推荐书籍
     */
    private void loadRecommend() {
        // 判断是否需要加载
        if (loadingRecommend) {
            // 上次加载未完成
            return;
        }
        // 开始加载
        loadingRecommend = true;
        // Requests page recommendPage for the current book. Example: the first refresh asks for
        // page 2, and a non-empty reply replaces the shown list and moves to page 3. An empty or
        // null reply keeps the shown books and resets to page 1, so the next tap starts over.
        new RecommendListRequest(this, bookId, recommendPage, new RequestCallback() {
            @Override
            public void success(Object object) {
                // 替换
                List list = (List) object;
                // The list is replaced only when a recommend block exists to hold it and the reply
                // is non-empty; a missing recommend block also resets the page to 1.
                if (detailModel != null && detailModel.recommend != null && list != null && !list.isEmpty()) {
                    detailModel.recommend.recommendList.clear();
                    detailModel.recommend.recommendList.addAll(list);
                    // 推荐书籍的加载页
                    recommendPage++;
                } else {
                    // 若没有更多了，就从第一页重新开始
                    recommendPage = 1;
                }
                adapter.notifyDataSetChanged();
                // Clearing the flag after the notify, here and in fail, lets the next refresh tap
                // send a request.
                loadingRecommend = false;
            }

            @Override
            public void fail(String errorMsg) {
                // The error text is shown as received; the page number is left unchanged, so the
                // next tap retries the same page.
                AppUtils.showToast(errorMsg, false);
                adapter.notifyDataSetChanged();
                loadingRecommend = false;
            }
        });
    }

    /**
     * 计算限免剩余的时、分、秒
     *
     * @param endTime 限免结束时间
     * @return 数组中从前至后为小时、分钟、秒
     */
    private String[] formatCountdown(long endTime) {
        String[] contents = new String[3];
        long currentTime = System.currentTimeMillis();
        long time = endTime - currentTime;
        // A remaining time at or below zero gives all-zero fields, which the handler shows on its
        // final tick.
        if (time <= 0) {
            contents[0] = "00";
            contents[1] = "00";
            contents[2] = "00";
            return contents;
        }
        // 小时
        int hour = (int) (time / (60 * 60 * 1000));
        // 分钟
        long hourMin = time % (60 * 60 * 1000);
        // Example: 3,725,000 ms remaining gives hour 1, hourMin 125,000, min 2 and sec 5,
        // displayed as "01", "02" and "05".
        int min = (int) (hourMin / (60 * 1000));
        // 秒
        int sec = (int) (hourMin % (60 * 1000) / 1000);

        // Hours are capped at 99 so the field stays two digits; 360,000,000 ms (100 hours) shows
        // "99". Values under 10 get a leading zero, and so do minutes and seconds below 10.
        if (hour > 99) {
            contents[0] = "99";
        } else if (hour < 10) {
            contents[0] = "0" + String.valueOf(hour);
        } else {
            contents[0] = String.valueOf(hour);
        }
        if (min < 10) {
            contents[1] = "0" + String.valueOf(min);
        } else {
            contents[1] = String.valueOf(min);
        }
        if (sec < 10) {
            contents[2] = "0" + String.valueOf(sec);
        } else {
            contents[2] = String.valueOf(sec);
        }
        return contents;
    }
}
