/*
 * Shows a looping recommendation banner that can grow from a horizontally paging strip into a
 * vertical book list for one recommendation and shrink back. setRecommendModel pads a filtered
 * copy of the model with a copy of the last entry in front and of the first at the end; the
 * RecyclerView, the adapter and the indicator all read from it. In the collapsed state a
 * main-thread runnable pages forward, and the scroll listener records the settled page in
 * currentPosition and jumps off the padding copies. expand() and collapse() switch the layout
 * orientation, attach or detach the snap helper and animate the view height. The animating flag
 * blocks a second animation while one is running.
 */
package com.welvodor.breader.bookshelf.view.bannerview;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PagerSnapHelper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melrevia.common.util.AppUtils;
import com.welvodor.breader.bookshelf.R;
import com.welvodor.breader.bookshelf.model.BannerRecommendModel;
import com.welvodor.breader.commonlib.model.read.BookInfo;
import com.welvodor.breader.commonlib.router.Router;
import com.welvodor.breader.commonlib.view.widget.SpeedyLinearLayoutManager;

import java.util.Iterator;

/**
 * 可收缩展开的推荐banner
 */
public class ExpandableBannerView extends RelativeLayout {
    private BannerAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Attached only while collapsed, so each swipe or auto-scroll settles on exactly one page;
     * expand() detaches it and the end of collapse() attaches it again.
     */
    private PagerSnapHelper snapHelper = new PagerSnapHelper();
    private RecyclerView recyclerView;
    private RecyclerViewIndicator indicator;
    private TextView recommendNameView;
    private RelativeLayout bottomLayout;
    private TextView collapseButton;

    private LayoutInflater inflater;
    /**
     * Height from a dimension resource; collapse animates back to it.
     */
    private int collapsedHeight;
    /**
     * Set in initView to collapsedHeight plus two item heights, so the expanded list shows about
     * two extra rows.
     */
    private int expandedHeight;
    private ExpandListener expandListener;
    private BannerRecommendModel recommendModel;
    /**
     * Bound to the main looper, so autoScrollRunnable touches the RecyclerView on the UI thread
     * wherever startAutoScroll is called from.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set when a height animation starts and cleared when it ends; while true, expand and collapse
     * return at once.
     */
    private boolean animating;
    // 0: 收缩（横向），1: 展开（纵向）
    private int expandState = 0;
    /**
     * Index into the padded recommendList of the page shown while collapsed; in the expanded state
     * it picks whose book list the adapter shows.
     */
    private int currentPosition = 0;

    public ExpandableBannerView(Context context) {
        super(context);
        initView(context);
    }

    public ExpandableBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ExpandableBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Generated ids let the RelativeLayout rules below refer to views built in code rather
        // than inflated.
        int bottomButtonId = View.generateViewId();
        int recyclerViewId = View.generateViewId();

        final int margin = AppUtils.dp2px(10);
        inflater = LayoutInflater.from(context);
        collapsedHeight = (int) getResources().getDimension(R.dimen.expandable_banner_height);
        expandedHeight = collapsedHeight + 2 * (int) getResources().getDimension(R.dimen.expandable_banner_item_height);

        // expandState doubles as the orientation argument: 0 is LinearLayoutManager.HORIZONTAL and
        // 1 is VERTICAL, which is why the state values are 0 and 1.
        layoutManager = new SpeedyLinearLayoutManager(getContext(), expandState, false);

        adapter = new BannerAdapter();
        recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setId(recyclerViewId);
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);

        RelativeLayout.LayoutParams recyclerViewLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Keeps the list above the bottom bar that holds the collapse button; that bar is GONE
        // until expand().
        recyclerViewLayoutParams.addRule(RelativeLayout.ABOVE, bottomButtonId);
        addView(recyclerView, recyclerViewLayoutParams);

        // Makes horizontal flings stop on one page at a time.
        snapHelper.attachToRecyclerView(recyclerView);

        collapseButton = new TextView(getContext());
        collapseButton.setText(getResources().getString(R.string.collapse));
        collapseButton.setTextColor(Color.WHITE);
        collapseButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        collapseButton.setGravity(Gravity.CENTER);
        collapseButton.setOnClickListener(itemClickListener);
        collapseButton.setBackgroundResource(R.mipmap.common_main_theme_btn_bg);
        RelativeLayout.LayoutParams bottomButtonLayoutParams = new RelativeLayout.LayoutParams(AppUtils.dp2px(108), AppUtils.dp2px(38));
        bottomButtonLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        bottomLayout = new RelativeLayout(getContext());
        bottomLayout.setPadding(0, margin, 0, margin);
        bottomLayout.setBackgroundResource(R.drawable.expandable_banner_bottom_layout_bg);
        bottomLayout.setVisibility(GONE);
        bottomLayout.setId(bottomButtonId);
        bottomLayout.addView(collapseButton, bottomButtonLayoutParams);
        RelativeLayout.LayoutParams bottomButtonRelativeLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomButtonRelativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Negative side margins widen the bar by 2dp past each edge of this view.
        bottomButtonRelativeLayoutParams.leftMargin = -AppUtils.dp2px(2);
        bottomButtonRelativeLayoutParams.rightMargin = -AppUtils.dp2px(2);
        addView(bottomLayout, bottomButtonRelativeLayoutParams);

        indicator = new RecyclerViewIndicator(getContext());
        indicator.setGravity(Gravity.LEFT);
        indicator.setPadding(AppUtils.dp2px(10), 0, 0, 0);
        indicator.setSelectedColor(getResources().getColor(R.color.banner_primary_orange_color));
        indicator.setUnSelectColor(getResources().getColor(R.color.banner_indicator_unselected_color));
        RelativeLayout.LayoutParams indicatorLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dp2px(6));
        indicatorLayoutParams.leftMargin = margin;
        indicatorLayoutParams.bottomMargin = margin * 2;
        // Pins the indicator to the bottom of the list, lifted by twice the margin so it sits over
        // the page.
        indicatorLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, recyclerViewId);
        addView(indicator, indicatorLayoutParams);

        indicator.setRecyclerView(recyclerView);

        // 主推荐语
        recommendNameView = new TextView(getContext());
        recommendNameView.setText("Test Recomment Name");
        RelativeLayout.LayoutParams recommendNameParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        recommendNameParams.topMargin = -AppUtils.dp2px(4);
        recommendNameParams.leftMargin = -AppUtils.dp2px(2);
        // The title has a negative top margin; without this it would be clipped where it reaches
        // into the 10dp padding added in expand().
        setClipToPadding(false);
        addView(recommendNameView, recommendNameParams);
        recommendNameView.setVisibility(GONE);
        recommendNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        recommendNameView.setTextColor(Color.WHITE);
        recommendNameView.setBackgroundResource(R.drawable.expandable_banner_title_bg);
        recommendNameView.setPadding(AppUtils.dp2px(5), 0, AppUtils.dp2px(5), 0);

        // 开启自动播放
        startAutoScroll();
    }

    /**
     * Auto-scroll runs only while collapsed; in the expanded state it is already stopped by
     * expand(), so visibility changes leave it alone.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        if (!isExpanded()) {
            if (visibility == VISIBLE) {
                startAutoScroll();
            } else {
                stopAutoScroll();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the pending autoScrollRunnable so the handler does not keep scrolling a view that
        // is off the window.
        super.onDetachedFromWindow();
        stopAutoScroll();
    }

    /**
     * Switches to the vertical book list for the page at currentPosition. It reads recommendModel,
     * so setRecommendModel must have supplied a model first.
     */
    private void expand() {
        if (animating) {
            return;
        }

        // Stopped first so a pending page change cannot move the list while its orientation
        // changes.
        stopAutoScroll();

        recommendNameView.setVisibility(VISIBLE);
        // currentPosition indexes the padded list; adjustPosition has already moved it off the
        // padding copies, and a copy holds the same item anyway.
        recommendNameView.setText(recommendModel.recommendList.get(currentPosition).recommendName);
        setBackgroundResource(R.mipmap.expandable_banner_bg_img);
        setPadding(AppUtils.dp2px(10), AppUtils.dp2px(10), AppUtils.dp2px(10), AppUtils.dp2px(10));
        expandState = 1;
        // Set before notifyDataSetChanged so getItemCount and getItemViewType already see the
        // expanded state when the rows are rebuilt.
        layoutManager.setOrientation(expandState);
        adapter.notifyDataSetChanged();

        // Detached so the vertical list scrolls freely instead of snapping row by row.
        snapHelper.attachToRecyclerView((RecyclerView) null);

        // Each frame writes the animated value into this view's own layout params, so the parent
        // relays it out 400 ms from collapsedHeight to expandedHeight.
        ValueAnimator expandAnim = ValueAnimator.ofInt(collapsedHeight, expandedHeight);
        expandAnim.setDuration(400);
        expandAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                layoutParams.height = (Integer) animation.getAnimatedValue();
                setLayoutParams(layoutParams);
            }
        });
        expandAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Starts the vertical list at its first book, the header row with type 1.
                layoutManager.scrollToPosition(0);
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        expandAnim.start();

        // The listener is told as soon as the animation starts, not when it ends.
        if (expandListener != null) {
            expandListener.onExpand();
        }

        bottomLayout.setVisibility(VISIBLE);
        indicator.setVisibility(View.GONE);
    }

    /**
     * Returns to the horizontal paging strip. The list is scrolled back to the top while the
     * height shrinks, and the layout switch happens only when the animation ends.
     */
    public void collapse() {
        if (animating) {
            return;
        }

        // In the expanded state position 0 is the first book of the current recommendation, so
        // this scrolls the vertical list to its header.
        layoutManager.smoothScrollToPosition(recyclerView, null, 0);

        ValueAnimator collapseAnim = ValueAnimator.ofInt(expandedHeight, collapsedHeight);
        collapseAnim.setDuration(400);
        collapseAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                layoutParams.height = (Integer) animation.getAnimatedValue();
                setLayoutParams(layoutParams);
            }
        });
        collapseAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Orientation, item types and item count all change here, after the height has
                // shrunk, so the rows are rebuilt at the collapsed size.
                expandState = 0;
                layoutManager.setOrientation(expandState);
                adapter.notifyDataSetChanged();
                // Brings back the page shown before expanding, e.g. index 2 of the padded list.
                layoutManager.scrollToPosition(currentPosition);
                // Attached again only after the scroll above, so the snap helper does not pull the
                // list to another page during the switch.
                snapHelper.attachToRecyclerView(recyclerView);
                recommendNameView.setVisibility(GONE);
                setBackgroundResource(0);
                setPadding(0, 0, 0, 0);
                indicator.setVisibility(View.VISIBLE);
                // Paging resumes only once the view is fully collapsed, and animating is cleared
                // last so no new expand can begin before this cleanup is done.
                startAutoScroll();
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        collapseAnim.start();

        if (expandListener != null) {
            expandListener.onCollapse();
        }

        // The bar hides when the shrink starts, while the rest of the expanded look is undone in
        // onAnimationEnd.
        bottomLayout.setVisibility(GONE);
    }

    /**
     * Posts one page change after 3000 ms; the runnable does not post itself again, so the next
     * one comes from the idle callback of scrollListener.
     */
    public void startAutoScroll() {
        handler.postDelayed(autoScrollRunnable, 3000);
    }

    /**
     * Removes every pending post of autoScrollRunnable from the handler.
     */
    public void stopAutoScroll() {
        handler.removeCallbacks(autoScrollRunnable);
    }

    public void hideIndicator() {
        indicator.setVisibility(GONE);
    }

    public void showIndicator() {
        indicator.setVisibility(VISIBLE);
    }

    /**
     * Drives the loop while collapsed. Any drag or settle stops the timer, and once the list is
     * idle it records the settled page, jumps off the padding copies and starts the timer again.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (!isExpanded()) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The snap helper leaves one full page on screen, so the first visible
                    // position is the page that was settled on.
                    currentPosition = layoutManager.findFirstVisibleItemPosition();
                    adjustPosition(false);
                    startAutoScroll();
                } else {
                    stopAutoScroll();
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Horizontal movement also cancels a pending post; vertical scrolling in the expanded
            // state does not reach here.
            if (dx != 0) {
                stopAutoScroll();
            }
        }
    };

    /**
     * One listener for every clickable view. In the expanded state the position tag on the view
     * picks the book; in the collapsed state the book is the first book of the page at
     * currentPosition.
     */
    private OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_btn) {
                if (isExpanded()) {
                    // 点击按钮
                    int position = (int) v.getTag(R.id.tag_position);
                    // position is the row index of the vertical list, set by onBindViewHolder as
                    // R.id.tag_position.
                    BookInfo bookInfo = recommendModel.recommendList.get(currentPosition).bookInfoList.get(position);
                    Router.openBook(bookInfo.bookId, "bookshelf_banner");
                } else {
                    // 收起状态点击按钮等同于点击展开
                    expand();
                }
            }
            // The collapse button is made in code, so it is matched by reference rather than by
            // id.
            if(collapseButton == v) {
                collapse();
            }
            if (id == R.id.expandable_banner_expand_header_item_layout
                    || id == R.id.expandable_banner_collpase_header_item_layout
                    || id == R.id.expandable_banner_item_layout) {
                // 点击整个条目，收起状态下取当前推荐的第一本书
                int position = (int) v.getTag(R.id.tag_position);
                BookInfo bookInfo;
                if (isExpanded()) {
                    bookInfo = recommendModel.recommendList.get(currentPosition).bookInfoList.get(position);
                } else {
                    // While collapsed the tag is a padded-list index, not a book index, so the
                    // first book of the shown page is used instead.
                    bookInfo = recommendModel.recommendList.get(currentPosition).bookInfoList.get(0);
                }
                Router.openBook(bookInfo.bookId, "bookshelf_banner");
            }
        }
    };

    /**
     * Moves one page to the right. Past the last padded index it goes back to 0, e.g. with 5
     * padded entries a first visible position of 4 gives 5, which becomes 0.
     */
    private Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isExpanded()) {
                int scrollTo = layoutManager.findFirstVisibleItemPosition() + 1;
                if (scrollTo > recyclerView.getAdapter().getItemCount() - 1) {
                    scrollTo = 0;
                }
                layoutManager.smoothScrollToPosition(recyclerView, null, scrollTo);
            }
        }
    };

    /**
     * With init true it places the list on index 1, the first real entry after the leading copy.
     * Otherwise it only acts when the list has settled on one of the two padding copies.
     */
    private void adjustPosition(boolean init) {
        if (init) {
            currentPosition = 1;
            layoutManager.scrollToPosition(currentPosition);
        } else if (currentPosition == 0
                || currentPosition == adapter.getItemCount() - 1) {
            // Jumps only when the copy's view is laid out, i.e. the list really rests on it.
            if (layoutManager.findViewByPosition(currentPosition) != null) {
                // 从循环用的首尾条目跳到对应的真实条目
                currentPosition = currentPosition == 0 ? adapter.getItemCount() - 2 : 1;
                layoutManager.scrollToPosition(currentPosition);
            }
        }
    }

    public void setExpandListener(ExpandListener expandListener) {
        this.expandListener = expandListener;
    }

    public boolean isExpanded() {
        return expandState == 1;
    }

    /**
     * A null model is ignored and so is one whose every entry has an empty book list; in both
     * cases the model already shown stays.
     */
    public void setRecommendModel(BannerRecommendModel bannerRecommendModel) {
        if (bannerRecommendModel != null) {
            // The copy is filtered and padded, leaving the caller's model as it was, assuming
            // clone copies the list.
            BannerRecommendModel newModel = bannerRecommendModel.clone();

            // remove recommend item list which has no book list
            Iterator<BannerRecommendModel.RecommendListItem> iterator = newModel.recommendList.iterator();
            while (iterator.hasNext()) {
                BannerRecommendModel.RecommendListItem recommendListItem = iterator.next();
                if (recommendListItem.bookInfoList.size() == 0) {
                    iterator.remove();
                }
            }

            // Bails out before recommendModel is replaced, so the padding below never runs on an
            // empty list.
            if (newModel.recommendList.size() == 0) {
                // no item: the model already shown stays
                return;
            }
            recommendModel = newModel;

            // add extra item for loop
            BannerRecommendModel.RecommendListItem firstItem = recommendModel.recommendList.get(0);
            BannerRecommendModel.RecommendListItem lastItem = recommendModel.recommendList.get(
                    recommendModel.recommendList.size() - 1);
            // The same item objects go in twice; with entries A, B, C the list becomes C, A, B, C,
            // A.
            recommendModel.recommendList.add(firstItem);
            recommendModel.recommendList.add(0, lastItem);

            adapter.notifyDataSetChanged();
            // indicator数量不包括循环的那2个头尾
            indicator.invalidate();

            // Puts the list on the first real entry at index 1 rather than on the leading copy.
            adjustPosition(true);
        }
    }

    public BannerRecommendModel getBannerRecommendModel() {
        return recommendModel;
    }

    /**
     * Holds the views shared by all three row layouts; each view is looked up once when the holder
     * is made.
     */
    private static class BannerItemViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView authorView;
        public ImageView coverView;
        public TextView introView;
        public TextView buttonView;
        public TextView tag1View;
        public TextView tag2View;
        public TextView tag3View;

        public BannerItemViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tv_title);
            authorView = itemView.findViewById(R.id.tv_author);
            coverView = itemView.findViewById(R.id.iv_cover);
            introView = itemView.findViewById(R.id.tv_intro);
            buttonView = itemView.findViewById(R.id.tv_btn);
            tag1View = itemView.findViewById(R.id.tv_tag1);
            tag2View = itemView.findViewById(R.id.tv_tag2);
            tag3View = itemView.findViewById(R.id.tv_tag3);
        }
    }

    /**
     * Used for the header row types 1 and 2, whose layouts also carry a recommendation name.
     */
    private static class ExpandHeaderViewHolder extends BannerItemViewHolder {
        TextView recommendNameView;

        public ExpandHeaderViewHolder(View itemView) {
            super(itemView);
            recommendNameView = itemView.findViewById(R.id.tv_recommend_name);
        }
    }

    private class BannerAdapter extends RecyclerView.Adapter<ExpandableBannerView.BannerItemViewHolder>
            implements RecyclerViewIndicator.IndicatorAdapter {
        @Override
        public BannerItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        @Override
        public int getItemViewType(int position) {
            // Types: 1 is the header row at the top of the expanded list, 3 any other expanded
            // row, and 2 every collapsed page, since each page shows its own recommendation name.
            return isExpanded() ? (position == 0 ? 1 : 3) : 2;          // 区分展开和收缩状态的第一项
        }

        public BannerItemViewHolder createItemView(ViewGroup parent, int viewType) {
            BannerItemViewHolder viewHolder;
            if (viewType == 1) {
                View view = inflater.inflate(R.layout.expandable_banner_expand_header_item_layout, parent, false);
                viewHolder = new ExpandHeaderViewHolder(view);
            } else if (viewType == 2) {
                View view = inflater.inflate(R.layout.expandable_banner_collpase_header_item_layout, parent, false);
                // The collapsed layout's divider is hidden for the single card on each page.
                view.findViewById(R.id.banner_item_divider).setVisibility(GONE);
                viewHolder = new ExpandHeaderViewHolder(view);
            } else {
                View view = inflater.inflate(R.layout.expandable_banner_item_layout, parent, false);
                viewHolder = new BannerItemViewHolder(view);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(BannerItemViewHolder holder, int position) {
            BookInfo bookInfo;
            String recommendName;
            // Expanded rows are the books of the recommendation at currentPosition, indexed by
            // position; a collapsed page at position shows only the first book of that entry.
            if (isExpanded()) {
                BannerRecommendModel.RecommendListItem recommendListItem = recommendModel.recommendList.get(currentPosition);
                bookInfo = recommendListItem.bookInfoList.get(position);
                recommendName = recommendListItem.recommendName;
            } else {
                BannerRecommendModel.RecommendListItem recommendListItem = recommendModel.recommendList.get(position);
                bookInfo = recommendListItem.bookInfoList.get(0);
                recommendName = recommendListItem.recommendName;
            }
            holder.titleView.setText(bookInfo.bookName);
            holder.authorView.setText(bookInfo.author);

            Glide.with(getContext())
                    .load(bookInfo.bookCoverUrl)
                    .placeholder(R.mipmap.placeholder_book_cover_vertical)
                    .error(R.mipmap.placeholder_book_cover_vertical)
                    .into(holder.coverView);

            holder.introView.setText(bookInfo.intro);

            holder.buttonView.setText(isExpanded() ? R.string.banner_item_btn_expanded_text
                    : R.string.banner_item_btn_normal_text);
            // Both listeners read this tag, so the tag must be set on every bind because recycled
            // holders keep old tags.
            holder.buttonView.setTag(R.id.tag_position, position);
            holder.buttonView.setOnClickListener(itemClickListener);

            // header
            if (getItemViewType(position) == 1
                    || getItemViewType(position) == 2) {
                ExpandHeaderViewHolder headerViewHolder = (ExpandHeaderViewHolder) holder;

                headerViewHolder.recommendNameView.setText(recommendName);
            }

            // 收缩展开状态的item的背景区分
            holder.itemView.setBackgroundResource(isExpanded() ? 0 : R.mipmap.expandable_banner_bg_img);
            // Expanded rows get 10dp side padding and no top padding; collapsed cards get the
            // reverse and the banner background, since the view itself has none then.
            int padding = isExpanded() ? AppUtils.dp2px(10) : 0;
            int paddingTop = isExpanded() ? 0 : AppUtils.dp2px(10);
            holder.itemView.setPadding(padding, paddingTop, padding, 0);
            holder.itemView.setTag(R.id.tag_position, position);
            holder.itemView.setOnClickListener(itemClickListener);

            setTagText(holder.tag1View, bookInfo.classify);
            setTagText(holder.tag2View, bookInfo.popularity);
            setTagText(holder.tag3View, bookInfo.retention);
        }

        /**
         * An empty or null value makes the tag INVISIBLE rather than GONE, so it still holds its
         * space and the other tags do not move.
         */
        private void setTagText(TextView tag, String content) {
            if (TextUtils.isEmpty(content)) {
                tag.setVisibility(INVISIBLE);
            } else {
                tag.setVisibility(VISIBLE);
                tag.setText(content);
            }
        }

        /**
         * Collapsed, the count includes the two padding copies; expanded, it is the number of
         * books of the recommendation at currentPosition. With no model it is 0.
         */
        @Override
        public int getItemCount() {
            return recommendModel == null ? 0 : (!isExpanded() ? recommendModel.recommendList.size() :
                    recommendModel.recommendList.get(currentPosition).bookInfoList.size());
        }

        @Override
        public int getIndicatorCount() {
            // The two padding copies are left out, e.g. 5 padded entries give 3 dots.
            return recommendModel == null ? 0 : recommendModel.recommendList.size() - 2;
        }

        /**
         * Read by RecyclerViewIndicator to decide whether to draw the dots.
         */
        @Override
        public boolean isIndicatorEnabled() {
            // 收缩态才显示Indicator
            return !isExpanded();
        }
    }

    /**
     * Callbacks from expand and collapse, made as soon as each height animation starts.
     */
    public interface ExpandListener {
        void onExpand();

        void onCollapse();
    }
}
