/*
 * Shows a horizontally paging, auto-advancing, looping banner carousel inside one list row. Each
 * bind builds a nested horizontal RecyclerView with a PagerSnapHelper and a page adapter. That
 * adapter pads the cells with a copy of the last cell in front and a copy of the first cell at the
 * end. A scroll listener jumps from those copies to the real cells and scales each page by its
 * distance from the centre. Auto-advance runs through BannerScrollHandler, where a delayed message
 * carrying the holder scrolls one page forward and re-posts itself every 3000 ms. Attaching,
 * binding and settling to idle schedule that message; detaching, horizontal movement and leaving
 * idle remove it.
 */
package com.welvodor.breader.bookstore.view.list;

import android.app.Activity;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.melrevia.common.CommonManager;
import com.melrevia.common.util.AppUtils;
import com.welvodor.breader.bookstore.R;
import com.welvodor.breader.bookstore.model.ListItemCellModel;
import com.welvodor.breader.bookstore.model.ListItemModel;
import com.welvodor.breader.commonlib.recycler.adapter.BaseItemDelegate;
import com.welvodor.breader.commonlib.navigation.PageNavigator;
import com.welvodor.breader.commonlib.utils.RoundedCornersTransformation;
import com.welvodor.breader.commonlib.utils.WeakHandler;
import com.welvodor.breader.commonlib.view.widget.BKInfiniteLoopIndicator;
import com.welvodor.breader.commonlib.view.widget.SpeedyLinearLayoutManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BannerCellAdapter extends BaseItemDelegate<List<ListItemModel>> {
    private LayoutInflater inflater;
    private WeakReference<Activity> activityRef;
    private PagerSnapHelper snapHelper;
    /**
     * One handler serves every banner row of this delegate, so stopAutoScroll removes all pending
     * page messages on it, not just those of one row.
     */
    private BannerScrollHandler scrollHandler;
    private String sourcePage;

    public BannerCellAdapter(Activity activity, String sourcePage) {
        inflater = activity.getLayoutInflater();
        activityRef = new WeakReference<>(activity);
        scrollHandler = new BannerScrollHandler(this);
        this.sourcePage = sourcePage;
    }

    /**
     * The holder travels in message.obj so the handler can reach the nested RecyclerView when the
     * 3000 ms delay ends.
     */
    private void scheduleNextScroll(RecyclerView.ViewHolder holder) {
        Message message = scrollHandler.obtainMessage();
        message.what = BannerScrollHandler.START_NEXT_PAGE;
        message.obj = holder;
        scrollHandler.sendMessageDelayed(message, 3000);
    }

    @Override
    protected void onHolderAttached(RecyclerView.ViewHolder viewHolder) {
        super.onHolderAttached(viewHolder);
        startAutoScroll(viewHolder);
    }

    @Override
    protected void onHolderDetached(RecyclerView.ViewHolder viewHolder) {
        super.onHolderDetached(viewHolder);
        // Detaching cancels the pending page advance; the handler would also drop it, because it
        // checks isAttachedToWindow.
        stopAutoScroll();
    }

    public void startAutoScroll(RecyclerView.ViewHolder viewHolder) {
        scheduleNextScroll(viewHolder);
    }

    @Override
    protected boolean isForViewType(List<ListItemModel> items, int position) {
        ListItemModel item = items.get(position);
        return item.type == ListItemModel.LIST_ITEM_TYPE_BANNER;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new BannerViewHolder(inflater.inflate(R.layout.list_banner_layout, parent, false));
    }

    @Override
    protected void onBindViewHolder(List<ListItemModel> items, int position, RecyclerView.ViewHolder viewHolder, List<Object> payloads) {
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        ListItemModel item = items.get(position);
        if (item == null || item.contentList.isEmpty()) {
            return;
        }
        BannerViewHolder bannerViewHolder = (BannerViewHolder) viewHolder;
        RecyclerView recyclerView = bannerViewHolder.recyclerView;
        // PagerSnapHelper installs itself as the fling listener, and attaching a snap helper to a
        // RecyclerView that already has one throws, so a rebound holder keeps its first helper.
        if (recyclerView.getOnFlingListener() == null) {
            snapHelper = new PagerSnapHelper();
            snapHelper.attachToRecyclerView(recyclerView);
        }
        // A fresh layout manager and page adapter are installed on every bind, so the carousel
        // restarts from the item's current cells.
        final LinearLayoutManager layoutManager = new SpeedyLinearLayoutManager(activity,
                LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new BannerPagerAdapter(item.contentList, sourcePage, inflater));
        bannerViewHolder.indicator.setRecyclerView(recyclerView);
        // Removes the listener left by a previous bind of this recycled holder; otherwise
        // listeners would pile up, and each would restart auto-scroll and re-align.
        if (bannerViewHolder.scrollListener != null) {
            recyclerView.removeOnScrollListener(bannerViewHolder.scrollListener);
        }
        bannerViewHolder.scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // On settling, the next advance is scheduled and a padding copy is swapped for its
                // real cell; dragging or flinging cancels the pending advance so it does not
                // compete with the user.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    startAutoScroll(bannerViewHolder);
                    alignToPosition(layoutManager, false);
                } else {
                    stopAutoScroll();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Horizontal movement, including the handler's own smooth scroll, removes the
                // pending message; the advance is scheduled again once the scroll reaches idle.
                if (dx != 0) {
                    stopAutoScroll();
                }
                applyScaleEffect(layoutManager);
            }
        };
        recyclerView.addOnScrollListener(bannerViewHolder.scrollListener);
        // Starts on position 1, the first real cell, because position 0 holds the copy of the last
        // cell.
        alignToPosition(layoutManager, true);
        bannerViewHolder.indicator.setSelectedIndex(0);
        startAutoScroll(bannerViewHolder);
    }

    /**
     * Worked example: a width of 1000 gives midpoint 500 and d0 450. A page centred at 725 is 225
     * away, so scale = 1 - 0.15 * 225 / 450 = 0.925. Distances are capped at d0, so pages never
     * shrink below 0.85.
     */
    private void applyScaleEffect(LinearLayoutManager layoutManager) {
        float midpoint = layoutManager.getWidth() / 2.f;
        float d0 = midpoint * 0.9f;
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View child = layoutManager.getChildAt(i);
            float childMidpoint = (layoutManager.getDecoratedRight(child) + layoutManager.getDecoratedLeft(child)) / 2.f;
            float d1 = Math.min(d0, Math.abs(midpoint - childMidpoint));
            // 居中时为1，距中心d0时缩小到0.85
            float scale = 1f + (0.85f - 1f) * d1 / d0;
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }

    /**
     * With cells [A, B, C], the pager holds [C, A, B, C, A]. If the first fully visible page is 0
     * (the copy of C), it jumps to 3, the real C. If it is 4 (the copy of A), it jumps to 1, the
     * real A. Each jump lands on an identical image, so the loop looks seamless.
     */
    private void alignToPosition(LinearLayoutManager layoutManager, boolean toStart) {
        if (toStart) {
            layoutManager.scrollToPosition(1);
        } else {
            int position = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (position == 0 || position == layoutManager.getItemCount() - 1) {
                layoutManager.scrollToPosition(position == 0 ? layoutManager.getItemCount() - 2 : 1);
            }
            applyScaleEffect(layoutManager);
        }
    }

    public void stopAutoScroll() {
        scrollHandler.removeMessages(BannerScrollHandler.START_NEXT_PAGE);
    }

    public static class BannerViewHolder extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;
        BKInfiniteLoopIndicator indicator;
        RecyclerView.OnScrollListener scrollListener;

        public BannerViewHolder(View itemView) {
            super(itemView);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view);
            indicator = (BKInfiniteLoopIndicator) itemView.findViewById(R.id.list_banner_indicator);
        }
    }

    /**
     * Implements the indicator's loop contract: getItemCount includes the two padding copies and
     * getRealItemCount excludes them, so three cells give 5 and 3.
     */
    static class BannerPagerAdapter extends RecyclerView.Adapter<BannerItemViewHolder> implements BKInfiniteLoopIndicator.InfiniteLoopAdapter {
        private LayoutInflater inflater;
        private List<ListItemCellModel> cells = new ArrayList<>();
        private String sourcePage;

        /**
         * Binding returns early on an empty contentList before building this adapter, so cells has
         * at least one entry; a single cell A becomes [A, A, A].
         */
        public BannerPagerAdapter(List<ListItemCellModel> cells, String sourcePage, LayoutInflater inflater) {
            // 前后各添加一项
            this.cells.add(cells.get(cells.size() - 1));
            this.cells.addAll(cells);
            this.cells.add(cells.get(0));
            this.inflater = inflater;
            this.sourcePage = sourcePage;
        }

        @Override
        public int getItemCount() {
            return cells == null ? 0 : cells.size();
        }

        @Override
        public void onBindViewHolder(BannerItemViewHolder holder, int position) {
            if (cells.isEmpty()) {
                return;
            }
            ListItemCellModel cell = cells.get(position);
            if (cell == null) {
                return;
            }
            // Loads through the application context from CommonManager, showing the banner
            // placeholder while loading and on error, centre-cropped and with corners rounded by 5
            // dp.
            DrawableTypeRequest<String> request = Glide.with(CommonManager.application).load(cell.picUrl);
            request.placeholder(R.mipmap.placeholder_banner);
            request.error(R.mipmap.placeholder_banner);
            request.centerCrop();
            request.bitmapTransform(new RoundedCornersTransformation(CommonManager.application, AppUtils.dp2px(5f), 0));
            request.into(holder.bannerImage);
            // The click handler reads the scheme from the view tag, so one shared listener serves
            // every page; the tag is reset on each bind of a recycled page view.
            holder.bannerImage.setOnClickListener(clickListener);
            holder.bannerImage.setTag(R.id.tag_scheme, cell.scheme);
        }

        @Override
        public BannerItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BannerItemViewHolder(inflater.inflate(R.layout.list_banner_item_layout, parent, false));
        }

        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String scheme = (String) v.getTag(R.id.tag_scheme);
                PageNavigator.openDeepLink(scheme,sourcePage);
            }
        };

        @Override
        public int getRealItemCount() {
            if (cells == null || cells.isEmpty()) {
                return 0;
            }
            return cells.size() - 2;
        }

        @Override
        public boolean isInfiniteLoop() {
            return true;
        }
    }

    static class BannerItemViewHolder extends RecyclerView.ViewHolder {
        ImageView bannerImage;

        public BannerItemViewHolder(View itemView) {
            super(itemView);
            bannerImage = (ImageView) itemView.findViewById(R.id.banner_item_image_view);
        }
    }

    /**
     * Holds the delegate weakly and ignores messages once it has been collected.
     */
    private static class BannerScrollHandler extends WeakHandler<BannerCellAdapter> {

        private static final int START_NEXT_PAGE = 432;

        public BannerScrollHandler(BannerCellAdapter ref) {
            super(ref);
        }

        @Override
        public void handleMessage(Message msg) {
            if (reference.get() == null) {
                return;
            }
            if (msg.what == START_NEXT_PAGE) {
                BannerViewHolder holder = (BannerViewHolder) msg.obj;
                RecyclerView recyclerView = holder.recyclerView;
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // A detached row or a missing layout manager ends the chain, because the message
                // is not re-posted; only a later attach, bind or idle event starts it again.
                if (layoutManager == null || !holder.itemView.isAttachedToWindow()) {
                    return;
                }
                // Advances from the first visible page, even one only partly visible; landing on a
                // padding copy is corrected by alignToPosition when the scroll settles.
                int position = layoutManager.findFirstVisibleItemPosition();
                recyclerView.smoothScrollToPosition(position + 1);
                // A new Message is built because the one being handled is recycled after this
                // method returns.
                Message message = this.obtainMessage();
                message.what = msg.what;
                message.obj = msg.obj;
                this.sendMessageDelayed(message, 3000);
            }
        }
    }
}
