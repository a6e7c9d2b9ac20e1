/*
 * Shows recommendation groups as a horizontally paged, auto-advancing banner that a tap can expand
 * into a vertical list of every book in the current group, animating its own height as it does so.
 * One RecyclerView and one adapter serve both states. expandState picks the orientation, item
 * count, view types and how a row is read from recommendModel, so every state switch sets the
 * orientation and then calls notifyDataSetChanged. While collapsed, the group list carries a copy
 * at each end, and currentPosition, kept in step by the scroll listener and adjustPosition,
 * indexes that padded list. A main-thread handler drives the five-second auto-scroll and the 400
 * ms click lock, and the animating flag keeps an expand and a collapse from running at once.
 */
package com.welvodor.breader.bookshelf.view.bannerview;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melrevia.common.CommonManager;
import com.melrevia.common.util.AppUtils;
import com.welvodor.breader.bookshelf.R;
import com.welvodor.breader.bookshelf.model.BannerRecommendModel;
import com.welvodor.breader.bookshelf.model.RecommendBannerInfo;
import com.welvodor.breader.commonlib.navigation.PageNavigator;
import com.welvodor.breader.commonlib.statistics.SearchStatistics;
import com.welvodor.breader.commonlib.view.widget.BKInfiniteLoopIndicator;
import com.welvodor.breader.commonlib.view.widget.SpeedyLinearLayoutManager;

import java.util.Iterator;

/**
 * Builds all of its children in code rather than from XML: the list, a bottom bar holding the
 * collapse button, a loop indicator and a group-name label.
 */
public class BKExpandableBannerView extends RelativeLayout {
    private LayoutInflater inflater;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private BannerAdapter adapter;
    private BannerRecommendModel recommendModel;
    private BKInfiniteLoopIndicator indicator;
    /**
     * Makes the horizontal list stop on whole pages. It is detached while expanded so the vertical
     * list scrolls freely, and reattached once collapsing ends.
     */
    private PagerSnapHelper snapHelper = new PagerSnapHelper();
    /**
     * Bound to the main looper, so the auto-scroll runnable and the click unlock run on the UI
     * thread that owns the views.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private TextView collapseText;

    /**
     * Reuses the LinearLayout orientation constants as the state flag: HORIZONTAL means collapsed
     * and VERTICAL means expanded, and the same value is passed straight to the layout manager.
     */
    private int expandState = LinearLayout.HORIZONTAL;
    private RelativeLayout bottomLayout;
    /**
     * Both heights are set once in initViews and are the end points of the expand and collapse
     * animations.
     */
    private int collapsedHeight;
    private int expandedHeight;
    private TextView recommendNameView;
    /**
     * Index into the padded recommendList of the group on screen, where 1 is the first real group.
     * While expanded it also selects whose books the vertical list shows.
     */
    private int currentPosition = 0;
    /**
     * Action button of the item bound most recently; collapseBanner puts its down-arrow icon back.
     */
    private TextView btnView;
    /**
     * Set for 400 ms after an accepted tap, so that a double tap cannot open a page twice or start
     * expand and collapse together.
     */
    private boolean clickLocked = false;
    /**
     * True from the start to the end of a height animation; expandBanner and collapseBanner return
     * at once while it is set.
     */
    private boolean animating;

    /**
     * Shared by the action buttons, the item views and the collapse button. It tells them apart by
     * view id, or by identity for collapseText, which has no id set.
     */
    private View.OnClickListener clickListener = (View v) -> {
        if (clickLocked) return;
        clickLocked = true;
        handler.postDelayed(() -> clickLocked = false, 400);
        int id = v.getId();

        if (id == R.id.tv_btn) {
            if (isExpanded()) { // 展开状态下
                // The tag is the adapter position, which while expanded is the index into the
                // current group's bookInfoList.
                int currentBtnPosition = (int) v.getTag(R.id.tag_position);
                RecommendBannerInfo recommendBannerInfo = recommendModel.recommendList.get(currentPosition).bookInfoList.get(currentBtnPosition);
                if (recommendBannerInfo.is_topic == 0) { // 跳转详情
                    // The label's number is currentPosition - 1, which turns the padded index into
                    // a zero-based real group index: position 1, the first real group, reports
                    // B9_0.
                    PageNavigator.openBookDetails(recommendBannerInfo.bookId, "bookshelf_banner",
                            "A1,B9_" + (currentPosition - 1));
                } else {
                    PageNavigator.openDeepLink(recommendBannerInfo.scheme,
                            "A1,B9_" + (currentPosition - 1));
                }
            } else {
                // While collapsed, the button does not open the book; it logs the tap and expands
                // the banner to show the whole group.
                SearchStatistics.report("bookshelf_banner", "A1,B9_" + (currentPosition - 1) + ",click_more");
                expandBanner();
            }
        }
        if (collapseText == v) {
            collapseBanner();
        }
        if (id == R.id.expandable_banner_expand_header_item_layout
                || id == R.id.expandable_banner_collpase_header_item_layout
                || id == R.id.expandable_banner_item_layout) {
            // The tag is read in both states, but only the expanded branch uses it.
            int currentBtnPosition = (int) v.getTag(R.id.tag_position);
            RecommendBannerInfo recommendBannerInfo;
            if (isExpanded()) {
                recommendBannerInfo = recommendModel.recommendList.get(currentPosition).bookInfoList.get(currentBtnPosition);
            } else {
                // While collapsed, each page shows only the first book of its group, so that book
                // is opened. currentPosition is the page recorded when scrolling last went idle.
                recommendBannerInfo = recommendModel.recommendList.get(currentPosition).bookInfoList.get(0);
            }
            // An is_topic value other than 0 or 1 opens nothing here, whereas the button branch
            // above sends any non-zero value to the deep link.
            if (recommendBannerInfo.is_topic == 0) {
                PageNavigator.openBookDetails(recommendBannerInfo.bookId, "bookshelf_banner",
                        "A1,B9_" + (currentPosition - 1));
            } else if (recommendBannerInfo.is_topic == 1) {
                PageNavigator.openDeepLink(recommendBannerInfo.scheme,
                        "A1,B9_" + (currentPosition - 1));
            }
        }
    };

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // The listener does nothing while expanded, so scrolling the vertical list never
            // touches currentPosition or the auto-scroll.
            if (isExpanded()) return;
            // Once a swipe or smooth scroll settles, the first visible item is the page that was
            // snapped in. adjustPosition moves off a padding copy, and the auto-scroll is armed
            // again; this is the only thing that keeps the loop going after each step.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                currentPosition = layoutManager.findFirstVisibleItemPosition();
                adjustPosition(false);
                startAutoScroll();
            } else {
                // Dragging or settling cancels any pending step, so the banner never jumps while
                // the user is moving it.
                stopAutoScroll();
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Horizontal movement also cancels a pending step, covering scrolls that do not pass
            // through a state change first.
            if (0 != dx) stopAutoScroll();
        }
    };

    /**
     * Advances one page and does not repost itself; the next step is queued when this smooth
     * scroll reaches idle. With [C,A,B,C,A] showing index 3, the target is 4, the copy of A, which
     * the idle handler then swaps for index 1.
     */
    private Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (isExpanded()) return;
            int targetPosition = layoutManager.findFirstVisibleItemPosition() + 1;
            // A target past the last padded index wraps to 0, so an empty list or a missed swap
            // still yields a valid position.
            if (targetPosition > recyclerView.getAdapter().getItemCount() - 1) {
                targetPosition = 0;
            }
            layoutManager.smoothScrollToPosition(recyclerView, null, targetPosition);
        }
    };

    private ExpandListener expandListener;


    /**
     * Every constructor ends in initViews, so the view is built the same way whether it is created
     * in code or inflated.
     */
    public BKExpandableBannerView(Context context) {
        super(context);
        initViews(context);
    }

    public BKExpandableBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public BKExpandableBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public void setExpandListener(ExpandListener expandListener) {
        this.expandListener = expandListener;
    }

    /**
     * Filters and pads a clone rather than the model passed in. A null model, or one whose groups
     * all have empty book lists, is ignored and the current content stays on screen.
     */
    public void setRecommendModel(BannerRecommendModel model) {
        if (model == null) return;
        BannerRecommendModel newModel = model.clone();
        // 移除无数据的内容
        Iterator<BannerRecommendModel.RecommendListItem> iterator = newModel.recommendList.iterator();
        while (iterator.hasNext()) {
            // Groups without books are dropped because the collapsed binding reads each group's
            // first book, and an expanded empty group would show nothing.
            if (iterator.next().bookInfoList.size() == 0) {
                iterator.remove();
            }
        }

        if (newModel.recommendList.size() == 0) return;
        recommendModel = newModel;
        // A collapsed banner always restarts at the first group. An expanded one keeps
        // currentPosition unless that index exceeds the new group count.
        if (recommendModel.recommendList.size() < currentPosition || !isExpanded()) {
            this.currentPosition = 0;
        }

        // Pads the list for looping. With real groups A,B,C the list
        // becomes [C,A,B,C,A], with a count of 5.
        BannerRecommendModel.RecommendListItem first = recommendModel.recommendList.get(0);
        BannerRecommendModel.RecommendListItem last = recommendModel.recommendList.get(recommendModel.recommendList.size() - 1);
        recommendModel.recommendList.add(first);
        recommendModel.recommendList.add(0, last);

        // The adapter is notified only after padding, so the list never sees the unpadded count.
        adapter.notifyDataSetChanged();
        indicator.setSelectedIndex(0);
        // adjustPosition(true) sets currentPosition to 1 and scrolls there, skipping the leading
        // copy of the last group.
        if (currentPosition == 0) {
            adjustPosition(true);
        }
    }

    public BannerRecommendModel getBannerRecommendModel() {
        return recommendModel;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes any queued auto-scroll so it does not run after the view leaves the window.
        stopAutoScroll();
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // While expanded, auto-scroll stays off whatever the visibility; collapseBanner restarts
        // it.
        if (isExpanded()) return;
        if (View.VISIBLE == visibility) {
            startAutoScroll();
        } else {
            stopAutoScroll();
        }
    }

    private void expandBanner() {
        if (animating) return;
        stopAutoScroll();
        recommendNameView.setVisibility(VISIBLE);
        // The name is read before the orientation switch, while currentPosition still points at
        // the collapsed page.
        recommendNameView.setText(recommendModel.recommendList.get(currentPosition).recommendName);
        setBackgroundResource(R.mipmap.expandable_banner_bg_img);
        int margin = AppUtils.dp2px(10);
        setPadding(margin, margin, margin, margin);
        // The orientation must change before the notify call, because item count, view types and
        // binding all branch on isExpanded.
        expandState = LinearLayout.VERTICAL;
        layoutManager.setOrientation(expandState);
        adapter.notifyDataSetChanged();
        // Detaching the snap helper lets the vertical list scroll freely instead of paging.
        snapHelper.attachToRecyclerView(null);
        // Grows from collapsedHeight to expandedHeight, which is two item heights taller, over 400
        // ms.
        ValueAnimator animator = ValueAnimator.ofInt(collapsedHeight, expandedHeight);
        animator.setDuration(400);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Each frame writes the animated height into the layout params, so the view must
                // already have params from its parent.
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                layoutParams.height = (int) valueAnimator.getAnimatedValue();
                setLayoutParams(layoutParams);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Starts the vertical list at its first row, the header carrying the group name.
                layoutManager.scrollToPosition(0);
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        animator.start();
        // The listener is called right after the animation starts, not when it ends.
        if (expandListener != null) expandListener.onExpand();
        // The bottom bar holds the collapse button; the loop indicator is hidden because the
        // vertical list does not loop.
        bottomLayout.setVisibility(VISIBLE);
        indicator.setVisibility(GONE);
    }

    public void startAutoScroll() {
        // Each call queues another run after five seconds without clearing one that is already
        // queued; stopAutoScroll removes every queued run.
        handler.postDelayed(autoScrollRunnable, 5000);
    }

    /**
     * Reverses expandBanner in two phases. The height shrinks while the list is still vertical,
     * and only when the animation ends does the list turn horizontal, regain snapping and resume
     * auto-scroll.
     */
    public void collapseBanner() {
        if (animating) return;
        // adjustPosition(true) resets currentPosition to 1, so collapsing returns to the first
        // real group whichever group was expanded. The notify then rebinds the still-vertical list
        // with that group's books.
        adjustPosition(true);
        adapter.notifyDataSetChanged();
        layoutManager.smoothScrollToPosition(recyclerView, null, 0);
        ValueAnimator animator = ValueAnimator.ofInt(expandedHeight, collapsedHeight);
        animator.setDuration(400);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                layoutParams.height = (int) valueAnimator.getAnimatedValue();
                setLayoutParams(layoutParams);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The state flips only here, so isExpanded stays true during the animation and
                // keeps the scroll listener and visibility callback from starting auto-scroll
                // early.
                expandState = LinearLayout.HORIZONTAL;
                layoutManager.setOrientation(expandState);
                adapter.notifyDataSetChanged();
                // After the rebind the horizontal list is placed on index 1, the first real group,
                // without animation.
                layoutManager.scrollToPosition(currentPosition);
                snapHelper.attachToRecyclerView(recyclerView);
                recommendNameView.setVisibility(GONE);
                setBackgroundResource(0);
                setPadding(0, 0, 0, 0);
                indicator.setVisibility(VISIBLE);
                startAutoScroll();
                animating = false;
            }
            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        animator.start();
        // As in expandBanner, the listener is called as the animation starts.
        if (expandListener != null) expandListener.onCollapse();
        bottomLayout.setVisibility(GONE);
        // Restores the down-arrow icon that expanded binding cleared on the last bound button.
        if (btnView != null) {
            Drawable drawableRight = CommonManager.appContext.getResources().getDrawable(R.mipmap.booksehlf_recommend_down_icon);
            btnView.setCompoundDrawables(null, null, drawableRight, null);
            btnView.setCompoundDrawablePadding(2);
        }
    }

    public void stopAutoScroll() {
        handler.removeCallbacks(autoScrollRunnable);
    }

    public void showIndicator() {
        indicator.setVisibility(View.VISIBLE);
    }

    public void hideIndicator() {
        indicator.setVisibility(View.GONE);
    }

    public boolean isExpanded() {
        return expandState == LinearLayout.VERTICAL;
    }

    private void initViews(Context context) {
        // Generated ids let the RelativeLayout rules below refer to the list and the bottom bar.
        int bottomLayoutId = View.generateViewId();
        int recyclerViewId = View.generateViewId();

        int smallMargin = AppUtils.dp2px(10);
        inflater = LayoutInflater.from(context);

        collapsedHeight = (int) getResources().getDimension(R.dimen.expandable_banner_height);
        // With a collapsed height of 150 px and an item height of 100 px, the expanded height is
        // 350 px.
        expandedHeight = collapsedHeight + (int) getResources().getDimension(R.dimen.expandable_banner_item_height) * 2;

        // Takes its starting orientation from expandState, which is horizontal at creation.
        layoutManager = new SpeedyLinearLayoutManager(getContext(), expandState, false);
        adapter = new BannerAdapter();
        recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setId(recyclerViewId);
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER); // 禁止回弹
        RelativeLayout.LayoutParams recyclerViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Keeps the list above the bottom bar, so the collapse button does not cover rows once the
        // bar is shown.
        recyclerViewParams.addRule(RelativeLayout.ABOVE, bottomLayoutId);
        addView(recyclerView, recyclerViewParams);
        snapHelper.attachToRecyclerView(recyclerView);

        collapseText = new TextView(getContext());
        collapseText.setText(getResources().getString(R.string.collapse));
        collapseText.setTextColor(0xFFFFFFFF);
        collapseText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        collapseText.setGravity(Gravity.CENTER);
        collapseText.setOnClickListener(clickListener);
        collapseText.setBackgroundResource(R.mipmap.common_main_theme_btn_bg);
        RelativeLayout.LayoutParams collapseTextParams = new RelativeLayout.LayoutParams(AppUtils.dp2px(108), AppUtils.dp2px(38));
        collapseTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        bottomLayout = new RelativeLayout(getContext());
        bottomLayout.setPadding(0, smallMargin, 0, smallMargin);
        bottomLayout.setBackgroundResource(R.drawable.bk_expandable_banner_bottom_layout_bg);
        // The bar stays hidden until expandBanner shows it.
        bottomLayout.setVisibility(GONE);
        bottomLayout.setId(bottomLayoutId);
        bottomLayout.addView(collapseText, collapseTextParams);
        RelativeLayout.LayoutParams bottomLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The negative side margins make the bar reach 2 dp past each edge of the view.
        bottomLayoutParams.leftMargin = -AppUtils.dp2px(2);
        bottomLayoutParams.rightMargin = -AppUtils.dp2px(2);
        addView(bottomLayout, bottomLayoutParams);

        indicator = new BKInfiniteLoopIndicator(getContext());
        indicator.setGravity(Gravity.LEFT);
        indicator.setPadding(AppUtils.dp2px(10), 0, 0, 0);
        RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.dp2px(6));
        indicatorParams.leftMargin = smallMargin;
        indicatorParams.bottomMargin = smallMargin * 2;
        // The indicator sits on the list's bottom edge, raised by twice the small margin.
        indicatorParams.addRule(RelativeLayout.ALIGN_BOTTOM, recyclerViewId);
        addView(indicator, indicatorParams);
        // The indicator reads getRealItemCount and isInfiniteLoop from the adapter.
        indicator.setRecyclerView(recyclerView);

        recommendNameView = new TextView(getContext());
        recommendNameView.setText("Test Recomment Name");
        RelativeLayout.LayoutParams recommendNameViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        recommendNameViewParams.topMargin = -AppUtils.dp2px(4);
        recommendNameViewParams.leftMargin = -AppUtils.dp2px(2);
        // Lets the label, offset by negative margins, draw into the 10 dp padding that
        // expandBanner adds.
        setClipToPadding(false);
        addView(recommendNameView, recommendNameViewParams);
        // The label is shown only while expanded, where expandBanner fills in the group name.
        recommendNameView.setVisibility(GONE);
        recommendNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        recommendNameView.setTextColor(0xFFFFFFFF);
        recommendNameView.setBackgroundResource(R.drawable.bk_expandable_banner_title_bg);
        recommendNameView.setPadding(AppUtils.dp2px(5), 0, AppUtils.dp2px(5), 0);

        // Auto-scroll is armed at creation, before any model is set.
        startAutoScroll();
    }

    /**
     * Serves both states from recommendModel. While collapsed there is one page per padded group,
     * showing its first book; while expanded there is one row per book of the group at
     * currentPosition. It also reports the looping counts the indicator needs.
     */
    private class BannerAdapter extends RecyclerView.Adapter<BannerItemViewHolder> implements BKInfiniteLoopIndicator.InfiniteLoopAdapter {

        @Override
        public BannerItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Type 1 is the expanded header and type 2 is every collapsed page; both carry the
            // group-name view and so use RecommendViewHolder.
            if (viewType == 1) { // 展开条目的第一项
                View view = inflater.inflate(R.layout.expandable_banner_expand_header_item_layout, parent, false);
                return new RecommendViewHolder(view);
            } else if (viewType == 2) { // 收起条目的第一项
                View view = inflater.inflate(R.layout.expandable_banner_collpase_header_item_layout, parent, false);
                // A collapsed page stands alone, so its divider is hidden.
                view.findViewById(R.id.banner_item_divider).setVisibility(GONE);
                return new RecommendViewHolder(view);
            } else {
                View view = inflater.inflate(R.layout.expandable_banner_item_layout, parent, false);
                return new BannerItemViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull BannerItemViewHolder holder, int position) {
            RecommendBannerInfo recommendBannerInfo;
            String recommendName;
            // The rule for the row source must match getItemCount; otherwise the position would
            // index past the list being read.
            if (isExpanded()) {
                BannerRecommendModel.RecommendListItem listItem = recommendModel.recommendList.get(currentPosition);
                recommendBannerInfo = listItem.bookInfoList.get(position);
                recommendName = listItem.recommendName;
            } else {
                BannerRecommendModel.RecommendListItem listItem = recommendModel.recommendList.get(position);
                recommendBannerInfo = listItem.bookInfoList.get(0);
                recommendName = listItem.recommendName;
            }
            // Book rows show the cover, author, intro and tags and hide the topic block. Views are
            // toggled in both branches because holders are reused across book and topic rows.
            if (recommendBannerInfo.is_topic == 0) { // 书籍
                holder.topicLayout.setVisibility(GONE);
                holder.tag1View.setVisibility(VISIBLE);
                holder.tag2View.setVisibility(VISIBLE);
                holder.tag3View.setVisibility(VISIBLE);
                holder.introView.setVisibility(VISIBLE);
                holder.coverView.setVisibility(VISIBLE);
                holder.authorView.setVisibility(VISIBLE);

                holder.titleView.setText(recommendBannerInfo.bookName);
                holder.authorView.setText(recommendBannerInfo.author);

                com.bumptech.glide.DrawableTypeRequest<String> requestBuilder = Glide.with(BKExpandableBannerView.this.getContext()).load(recommendBannerInfo.bookCoverUrl);
                requestBuilder.placeholder(R.mipmap.placeholder_book_cover_vertical);
                requestBuilder.error(R.mipmap.placeholder_book_cover_vertical);
                requestBuilder.centerCrop();
                requestBuilder.into(holder.coverView);
                holder.introView.setText(recommendBannerInfo.getSingleLineIntro());
                // Button text differs by state, because a collapsed tap expands while an expanded
                // tap opens the book.
                holder.actionButton.setText(isExpanded() ? R.string.banner_item_btn_expanded_text : R.string.banner_item_btn_normal_text);
                holder.actionButton.setTag(R.id.tag_position, position);
                holder.actionButton.setOnClickListener(clickListener);
                btnView = holder.actionButton;
                // Expanded rows drop the button's right-hand icon; collapseBanner restores it on
                // btnView.
                if (isExpanded()) {
                    holder.actionButton.setCompoundDrawablePadding(0);
                    holder.actionButton.setCompoundDrawables(null, null, null, null);
                }
                // Only types 1 and 2 are created as RecommendViewHolder, which is why the cast
                // holds.
                if (getItemViewType(position) == 1
                        || getItemViewType(position) == 2) {
                    ((RecommendViewHolder) holder).recommendNameView.setText(recommendName);
                }

                // Collapsed pages each carry the banner background and a 10 dp top inset. Expanded
                // rows are left bare, because the whole view then carries that background, and
                // they get 10 dp side insets instead.
                holder.itemView.setBackgroundResource(isExpanded() ? 0 : R.mipmap.expandable_banner_bg_img);
                int horizontalPadding = isExpanded() ? AppUtils.dp2px(10) : 0;
                int topPadding = isExpanded() ? 0 : AppUtils.dp2px(10);
                holder.itemView.setPadding(horizontalPadding, topPadding, horizontalPadding, 0);
                holder.itemView.setTag(R.id.tag_position, position);
                holder.itemView.setOnClickListener(clickListener);
                // An empty tag is made INVISIBLE rather than GONE, so the tags that remain keep
                // their places.
                setTextOrHide(holder.tag1View, recommendBannerInfo.classify);
                setTextOrHide(holder.tag2View, recommendBannerInfo.popularity);
                setTextOrHide(holder.tag3View, recommendBannerInfo.retention);
            } else if (recommendBannerInfo.is_topic == 1) { // 话题
                holder.topicLayout.setVisibility(VISIBLE);
                holder.authorView.setVisibility(INVISIBLE);
                holder.coverView.setVisibility(GONE);
                holder.introView.setVisibility(GONE);
                holder.tag1View.setVisibility(GONE);
                holder.tag2View.setVisibility(GONE);
                holder.tag3View.setVisibility(GONE);
                holder.topicIntroView.setText(recommendBannerInfo.intro);

                holder.titleView.setText(recommendBannerInfo.bookName);
                holder.actionButton.setText(isExpanded() ? R.string.banner_item_btn_topic_expanded_text : R.string.banner_item_btn_topic_normal_text);
                holder.actionButton.setTag(R.id.tag_position, position);
                holder.actionButton.setOnClickListener(clickListener);
                btnView = holder.actionButton;
                if (isExpanded()) {
                    holder.actionButton.setCompoundDrawablePadding(0);
                    holder.actionButton.setCompoundDrawables(null, null, null, null);
                }

                com.bumptech.glide.DrawableTypeRequest<String> requestBuilder = Glide.with(BKExpandableBannerView.this.getContext()).load(recommendBannerInfo.bookCoverUrl);
                requestBuilder.placeholder(R.mipmap.placeholder_book_cover_vertical);
                requestBuilder.error(R.mipmap.placeholder_book_cover_vertical);
                requestBuilder.centerCrop();
                requestBuilder.into(holder.topicCoverView);
                holder.topicTagView.setText(recommendBannerInfo.popularity);
                if (getItemViewType(position) == 1
                        || getItemViewType(position) == 2) {
                    ((RecommendViewHolder) holder).recommendNameView.setText(recommendName);
                }

                holder.itemView.setBackgroundResource(isExpanded() ? 0 : R.mipmap.expandable_banner_bg_img);
                int horizontalPadding = isExpanded() ? AppUtils.dp2px(10) : 0;
                int topPadding = isExpanded() ? 0 : AppUtils.dp2px(10);
                holder.itemView.setPadding(horizontalPadding, topPadding, horizontalPadding, 0);
                holder.itemView.setTag(R.id.tag_position, position);
                holder.itemView.setOnClickListener(clickListener);
            }
        }

        @Override
        public int getItemCount() {
            if (recommendModel != null) {
                // While expanded, the count is the current group's books; while collapsed, it is
                // the padded group count, so three real groups give 5.
                return isExpanded() ? recommendModel.recommendList.get(currentPosition).bookInfoList.size()
                        : recommendModel.recommendList.size();
            } else {
                return 0;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // While expanded, row 0 is the header (1) and every other row is 3; while collapsed,
            // every page is 2.
            if (isExpanded() && position != 0) {
                return 3;
            } else {
                return isExpanded() ? 1 : 2;
            }
        }

        @Override
        public int getRealItemCount() {
            if (recommendModel != null) {
                // Subtracts the two padding copies: [C,A,B,C,A] gives 3 real pages for the
                // indicator.
                return recommendModel.recommendList.size() - 2;
            } else {
                return 0;
            }
        }

        @Override
        public boolean isInfiniteLoop() {
            // The indicator treats the list as looping only while collapsed.
            return !isExpanded();
        }

        /**
         * Empty or null text leaves the view INVISIBLE, keeping its layout space.
         */
        private void setTextOrHide(TextView textView, String text) {
            if (TextUtils.isEmpty(text)) {
                textView.setVisibility(View.INVISIBLE);
            } else {
                textView.setVisibility(View.VISIBLE);
                textView.setText(text);
            }
        }
    }

    /**
     * With first set, it jumps to index 1. Otherwise, when currentPosition is a padding copy, it
     * jumps to the real group that copy duplicates: with [C,A,B,C,A], a count of 5, index 0
     * becomes 3 and index 4 becomes 1. scrollToPosition moves without animation, so the swap
     * matches what is already on screen.
     */
    private void adjustPosition(boolean first) {
        if (first) {
            currentPosition = 1;
            layoutManager.scrollToPosition(currentPosition);
        } else if (currentPosition == 0
                || currentPosition == adapter.getItemCount() - 1) {
            // The swap happens only when the copy is actually laid out, so a position that is not
            // yet on screen is left alone.
            if (layoutManager.findViewByPosition(currentPosition) != null) {
                currentPosition = 0 == currentPosition ? adapter.getItemCount() - 2 : 1;
                layoutManager.scrollToPosition(currentPosition);
            }
        }
    }

    /**
     * Holds every view either binding branch may touch. One holder class serves both book and
     * topic rows, which toggle visibility instead of using separate view types.
     */
    private static class BannerItemViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView authorView;
        public ImageView coverView;
        public TextView introView;
        public TextView actionButton;
        public TextView tag1View;
        public TextView tag2View;
        public TextView tag3View;
        public View topicLayout;
        public ImageView topicCoverView;
        public TextView topicTagView;
        public TextView topicIntroView;

        public BannerItemViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            authorView = itemView.findViewById(R.id.tv_author);
            coverView = itemView.findViewById(R.id.iv_cover);
            introView = itemView.findViewById(R.id.tv_intro);
            actionButton = itemView.findViewById(R.id.tv_btn);
            tag1View = itemView.findViewById(R.id.tv_tag1);
            tag2View = itemView.findViewById(R.id.tv_tag2);
            tag3View = itemView.findViewById(R.id.tv_tag3);
            topicLayout = itemView.findViewById(R.id.bookshelf_recommend_banner_topic_rv);
            topicCoverView = itemView.findViewById(R.id.iv_cover_topic);
            topicTagView = itemView.findViewById(R.id.tv_popular_topic_tag);
            topicIntroView = itemView.findViewById(R.id.tv_topic_intro);
        }
    }

    /**
     * Used for view types 1 and 2 and adds the group-name view that their layouts carry.
     */
    private static class RecommendViewHolder extends BannerItemViewHolder {
        TextView recommendNameView;

        public RecommendViewHolder(@NonNull View itemView) {
            super(itemView);
            recommendNameView = itemView.findViewById(R.id.tv_recommend_name);
        }
    }

    /**
     * Notified by expandBanner and collapseBanner just after the height animation starts, not when
     * it finishes.
     */
    public interface ExpandListener {
        void onExpand();

        void onCollapse();
    }
}
