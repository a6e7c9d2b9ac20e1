/*
 * Renders list items of type 0 as an auto-scrolling horizontal banner carousel. Each bind puts a
 * paged inner RecyclerView over a BannerItemAdapter whose list is padded with a copy of the last
 * cell in front and a copy of the first cell at the end; when scrolling settles, snapToPage jumps
 * from either copy to the real cell it mirrors, which makes the carousel loop. While scrolling,
 * applyScaleEffect shrinks pages by their distance from the centre. AutoScrollHandler advances the
 * pager one page every 3000 ms; dragging stops it, going idle or attaching the holder restarts it,
 * and detaching stops it.
 */
package com.welvodor.breader.bookview.view.bookend2;

import android.app.Activity;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.melrevia.common.CommonManager;
import com.melrevia.common.util.AppUtils;
import com.welvodor.breader.bookview.R;
import com.welvodor.breader.bookview.model.BookEndItemCellModel;
import com.welvodor.breader.bookview.model.BookEndItemModel;
import com.welvodor.breader.commonlib.recycler.adapter.BaseItemDelegate;
import com.welvodor.breader.commonlib.navigation.PageNavigator;
import com.welvodor.breader.commonlib.utils.RoundedCornersTransformation;
import com.welvodor.breader.commonlib.utils.WeakHandler;
import com.welvodor.breader.commonlib.view.widget.BKInfiniteLoopIndicator;
import com.welvodor.breader.commonlib.view.widget.SpeedyLinearLayoutManager;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description banner广告Adapter
 */
public class BookEndBannerAdapter extends BaseItemDelegate<List<BookEndItemModel>> {
    /**
     * Held weakly; once the activity is gone, binding does nothing.
     */
    private WeakReference<Activity> activityRef;
    private LayoutInflater inflater;
    private String sourceTag;
    /**
     * There is one handler per delegate: stopAutoScroll removes every pending message with what
     * 432, so it stops the auto scroll of every banner holder this delegate has bound, not just
     * one.
     */
    private AutoScrollHandler scrollHandler;

    public BookEndBannerAdapter(Activity activity, String djSource) {
        this.inflater = activity.getLayoutInflater();
        this.activityRef = new WeakReference<>(activity);
        this.scrollHandler = new AutoScrollHandler(this);
        this.sourceTag = djSource;
    }

    @Override
    protected boolean isForViewType(List<BookEndItemModel> items, int position) {
        return items.get(position).type == 0;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.book_end_banner_layout, parent, false);
        BannerPagerViewHolder holder = new BannerPagerViewHolder(itemView);
        return holder;
    }

    @Override
    protected void onBindViewHolder(List<BookEndItemModel> items, int position, RecyclerView.ViewHolder holder, List<Object> payloads) {
        Activity activity = this.activityRef.get();
        if (activity == null) {
            return;
        }
        BookEndItemModel itemModel = items.get(position);
        // Returning on an empty list also keeps BannerItemAdapter's constructor from indexing into
        // an empty list.
        if (itemModel == null || itemModel.contentList.isEmpty()) {
            return;
        }
        final BannerPagerViewHolder pagerHolder = (BannerPagerViewHolder) holder;
        RecyclerView pager = pagerHolder.pager;
        // Attached to each pager that has none yet.
        if (pager.getOnFlingListener() == null) {
            this.snapHelper = new PagerSnapHelper();
            snapHelper.attachToRecyclerView(pager);
        }
        // A new layout manager and adapter are created on every bind, so the pager always starts
        // over from the scroll position set below.
        final LinearLayoutManager layoutManager = new SpeedyLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        pager.setLayoutManager(layoutManager);
        BannerItemAdapter itemAdapter = new BannerItemAdapter(itemModel.contentList, sourceTag, inflater);
        pager.setAdapter(itemAdapter);
        pagerHolder.indicator.setRecyclerView(pager);
        // The listener from an earlier bind is removed first so listeners do not pile up on a
        // reused holder.
        if (pagerHolder.scrollListener != null) {
            pager.removeOnScrollListener(pagerHolder.scrollListener);
        }
        pagerHolder.scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When a scroll settles, the next auto step is scheduled and, if the pager rests
                // on a padding copy, it jumps to the real cell.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 开启自动滑动
                    BookEndBannerAdapter.this.startAutoScroll(pagerHolder);

                    snapToPage(layoutManager, false);
                }
                else {
                    // 停止自动滑动
                    BookEndBannerAdapter.this.stopAutoScroll();

                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Auto scroll's own smooth scrolls land here too and remove the pending message;
                // the idle callback then schedules the next step.
                if (dx != 0) {
                    // 停止自动滑动
                    BookEndBannerAdapter.this.stopAutoScroll();
                }

                applyScaleEffect(layoutManager);
            }
        };
        pager.addOnScrollListener(pagerHolder.scrollListener);
        // Position 1 is the first real cell, since position 0 is the copy of the last one.
        this.snapToPage(layoutManager, true);
        pagerHolder.indicator.setSelectedIndex(0);
        // 开启自动滑动
        BookEndBannerAdapter.this.startAutoScroll(pagerHolder);
    }

    private PagerSnapHelper snapHelper;

    /**
     * scale = 1 - 0.15 * d / maxOffset, where d is the distance from the child's centre to the
     * pager's centre, capped at maxOffset = 0.45 * width. Example with a 1000 px pager: maxOffset
     * is 450; a centred child keeps scale 1.0, a child centred at 725 px gets 1 - 0.15 * 225 / 450
     * = 0.925, and one 450 px or more away gets 0.85.
     */
    private void applyScaleEffect(LinearLayoutManager layoutManager) {
        float initialScale = 1.0f;
        float targetScaleWeight = 0.85f - initialScale;
        float mWidth = layoutManager.getWidth();
        float center = mWidth / 2.0f;//ItemView中心到RecycleView中心的距离的基准
        float maxOffset = center * 0.9f;
        float dValue;
        float scale;

        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View itemView = layoutManager.getChildAt(i);
            int left = layoutManager.getDecoratedLeft(itemView);
            int right = layoutManager.getDecoratedRight(itemView);
            //当前ItemView中心到RecycleView中心的距离，用于计算ItemView的缩放比例
            dValue = Math.min(maxOffset, Math.abs(center - (right + left) / 2.0f));
            scale = initialScale + targetScaleWeight * (dValue - 0) / (maxOffset - 0);
            itemView.setScaleX(scale);
            itemView.setScaleY(scale);
        }
    }

    private void snapToPage(LinearLayoutManager layoutManager, boolean toFirst) {
        if (toFirst) {
            layoutManager.scrollToPosition(1);
        }
        else {
            int pos = layoutManager.findFirstCompletelyVisibleItemPosition();
            // Example with three real cells, so five items: resting on 0, the copy of cell 3,
            // jumps to 3; resting on 4, the copy of cell 1, jumps to 1. When no item is completely
            // visible, pos is -1 and nothing jumps.
            if (pos == 0 || pos == layoutManager.getItemCount() - 1) {
                int jumpPosition = pos == 0 ? layoutManager.getItemCount() - 2 : 1;
                layoutManager.scrollToPosition(jumpPosition);
            }

            // Scales are reapplied so they match the children's positions after any jump.
            applyScaleEffect(layoutManager);
        }
    }

    /***********************************自动滑动************************************************/
    private void scheduleAutoScroll(RecyclerView.ViewHolder holder) {
        // The holder travels in msg.obj so the handler knows which pager to move; 432 is the code
        // that stopAutoScroll removes.
        Message msg = scrollHandler.obtainMessage();
        msg.what = 432;
        msg.obj = holder;
        scrollHandler.sendMessageDelayed(msg, 3000);
    }

    @Override
    protected void onHolderAttached(RecyclerView.ViewHolder holder) {
        super.onHolderAttached(holder);
        // 开启自动滑动
        startAutoScroll(holder);
    }

    @Override
    protected void onHolderDetached(RecyclerView.ViewHolder holder) {
        super.onHolderDetached(holder);
        // 停止自动滑动
        stopAutoScroll();
    }

    public void startAutoScroll(RecyclerView.ViewHolder holder) {
        scheduleAutoScroll(holder);
    }

    public void stopAutoScroll() {
        scrollHandler.removeMessages(432);
    }

    private static class AutoScrollHandler extends WeakHandler<BookEndBannerAdapter> {
        public AutoScrollHandler(BookEndBannerAdapter adapter) {
            super(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            // Nothing runs once the adapter has been garbage collected.
            if (this.reference.get() == null) {
                return;
            }

            switch (msg.what) {
                case 432: {
                    BannerPagerViewHolder pagerHolder = (BannerPagerViewHolder) msg.obj;
                    // A detached holder ends the loop, because no further message is sent for it.
                    if (!pagerHolder.itemView.isAttachedToWindow()) {
                        break;
                    }
                    LinearLayoutManager layoutManager = (LinearLayoutManager) pagerHolder.pager.getLayoutManager();
                    int pos = layoutManager.findFirstVisibleItemPosition();
                    // Moves to the page after the first visible one; at the trailing copy, the
                    // idle snap then jumps back to position 1.
                    pagerHolder.pager.smoothScrollToPosition(pos + 1);
                    // The next step is queued 3000 ms later, which continues the cycle while the
                    // holder stays attached.
                    Message nextMsg = obtainMessage();
                    nextMsg.what = msg.what;
                    nextMsg.obj = msg.obj;
                    sendMessageDelayed(nextMsg, 3000);
                }
                break;
            }
        }
    }

    public static class BannerPagerViewHolder extends RecyclerView.ViewHolder {
        RecyclerView pager;
        BKInfiniteLoopIndicator indicator;
        /**
         * Kept so the next bind can remove it from the pager.
         */
        RecyclerView.OnScrollListener scrollListener;
        public BannerPagerViewHolder(View itemView) {
            super(itemView);
            this.pager = (RecyclerView) itemView.findViewById(R.id.recycler_view);
            this.indicator = (BKInfiniteLoopIndicator) itemView.findViewById(R.id.list_banner_indicator);
        }
    }

    /***********************************Pager广告位适配器************************************************/
    static class BannerItemAdapter extends RecyclerView.Adapter<BannerImageViewHolder> implements BKInfiniteLoopIndicator.InfiniteLoopAdapter {
        private List<BookEndItemCellModel> items = new ArrayList<>();
        private LayoutInflater inflater;
        private String source;

        public BannerItemAdapter(List<BookEndItemCellModel> items, String djSource, LayoutInflater inflater) {
            // Example: cells [a, b, c] become [c, a, b, c, a], and a single cell [a] becomes [a,
            // a, a]; the given list must not be empty.
            this.items.add(items.get(items.size() - 1));
            this.items.addAll(items);
            this.items.add(items.get(0));
            this.inflater = inflater;
            this.source = djSource;
        }

        @Override
        public int getItemCount() {
            return this.items == null ? 0 : this.items.size();
        }

        @Override
        public void onBindViewHolder(BannerImageViewHolder holder, int position) {
            if (this.items.isEmpty()) {
                return;
            }
            BookEndItemCellModel cellModel = this.items.get(position);

            if (cellModel == null) {
                return;
            }

            // Loaded with the application context, so the request is not tied to an activity's
            // lifecycle; corners are rounded by 5 dp.
            Glide.with(CommonManager.application)
                    .load(cellModel.picUrl)
                    .placeholder(R.mipmap.placeholder_banner)
                    .error(R.mipmap.placeholder_banner)
                    .centerCrop()
                    .bitmapTransform(new RoundedCornersTransformation(CommonManager.application, AppUtils.dp2px(5), 0))
                    .into(holder.image);
            // One listener is shared by all images; the scheme it opens comes from the tag set
            // here, which is reset on every bind because views are reused.
            holder.image.setOnClickListener(this.clickListener);
            holder.image.setTag(R.id.tag_scheme, cellModel.scheme);
        }

        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Passes the tapped cell's scheme and this adapter's source tag to the deep-link
                // navigator.
                String tagVal = (String) v.getTag(R.id.tag_scheme);
                PageNavigator.openDeepLink(tagVal, source);
                NBSActionInstrumentation.onClickEventExit();
            }
        };

        @Override
        public BannerImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = this.inflater.inflate(R.layout.book_end_banner_item_layout, parent, false);
            BannerImageViewHolder holder = new BannerImageViewHolder(itemView);
            return holder;
        }

        /***********************************BKInfiniteLoopIndicator回调************************************************/
        @Override
        public int getRealItemCount() {
            if (this.items != null && !this.items.isEmpty()) {
                // Counts the cells without the two padding copies, so [c, a, b, c, a] reports 3.
                return this.items.size() - 2;
            }
            return 0;
        }

        @Override
        public boolean isInfiniteLoop() {
            return true;
        }
    }

    static class BannerImageViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public BannerImageViewHolder(View itemView) {
            super(itemView);
            this.image = (ImageView) itemView.findViewById(R.id.banner_item_image_view);
        }
    }
}
