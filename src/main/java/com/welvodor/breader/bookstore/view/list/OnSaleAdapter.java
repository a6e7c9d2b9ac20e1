/*
 * Renders the timed-sale card: a title, up to three books, a live countdown, a link to the full
 * list and an optional refresh button. onBindViewHolder stores the row's end time as a tag on the
 * countdown view and starts a chain of once-per-second messages on CountDownHandler, which rereads
 * that tag and reformats the remaining time through formatEndTime. Attaching a holder restarts the
 * chain, and detaching removes its ticks and stops the refresh spin. Every start first removes all
 * pending ticks, so one chain runs at a time and the card bound or attached last takes the
 * countdown over.
 */
package com.welvodor.breader.bookstore.view.list;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrevia.common.CommonManager;
import com.welvodor.breader.bookstore.R;
import com.welvodor.breader.bookstore.model.ListItemCellModel;
import com.welvodor.breader.bookstore.model.ListItemModel;
import com.welvodor.breader.bookstore.view.channel.ChannelAdapter.Callback;
import com.welvodor.breader.commonlib.model.ChannelEntity;
import com.welvodor.breader.commonlib.navigation.PageNavigator;
import com.welvodor.breader.commonlib.utils.WeakHandler;
import com.welvodor.breader.commonlib.recycler.adapter.BaseItemDelegate;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 限时抢卡片
 */
public class OnSaleAdapter extends BaseItemDelegate<List<ListItemModel>> {
    /**
     * Taken from the activity once and reused for each card inflation.
     */
    private LayoutInflater inflater;
    /**
     * Weak so the adapter does not hold a closed activity; binding stops once it is cleared.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Created in the constructor and shared by every card, so all countdown ticks go through one
     * queue.
     */
    private Handler countDownHandler;

    public OnSaleAdapter (Activity activity, String channelName, ChannelEntity channel, Callback refreshListener) {
        activityRef = new WeakReference<>(activity);
        inflater = activity.getLayoutInflater();
        countDownHandler = new CountDownHandler(this);
        this.refreshListener = refreshListener;
        this.channelName = channelName;
        // A null channel becomes an empty id, so openBookListBySubType never gets a null channelId.
        this.channelId = (channel == null) ? "" : channel.getId();
    }

    /**
     * Handles tick messages with what 1 and a holder in obj; other values of what are ignored, and
     * ticks end once reference.get() returns null.
     */
    private static class CountDownHandler extends WeakHandler<OnSaleAdapter> {

        public CountDownHandler(OnSaleAdapter adapter) {
            super(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            if (reference.get() == null) {
                return;
            }

            // The end time is re-read from the view's tag on every tick, so a rebind with a new
            // end time takes effect on the next tick. Ticks continue while that tag is positive
            // and the card is attached to a window.
            if (msg.what == 1) {
                // The holder travels in msg.obj, so each tick updates the views of the holder that
                // started the chain.
                OnSaleViewHolder viewHolder = (OnSaleViewHolder)msg.obj;
                long endTime = (long) viewHolder.countDownView.getTag(R.id.tag_endtime);
                if (endTime > 0 && viewHolder.itemView.isAttachedToWindow()) {
                    viewHolder.countDownView.setText(formatEndTime(endTime));
                    // refresh the countdown once per second
                    Message message = obtainMessage();
                    message.what = msg.what;
                    message.obj = msg.obj;
                    sendMessageDelayed(message, 1000);
                }
            }
        }
    }

    /**
     * removeMessages(1) without an object clears pending ticks for every holder before one tick is
     * sent at once, so at most one chain is ever queued.
     */
    private void sendCountDownMessage(RecyclerView.ViewHolder holder) {
        Message message = countDownHandler.obtainMessage();
        message.what = 1;
        message.obj = holder;
        countDownHandler.removeMessages(1);
        countDownHandler.sendMessage(message);
    }

    /**
     * Restarts the countdown when a card comes back into view, since detaching removed its ticks.
     */
    @Override
    protected void onHolderAttached(RecyclerView.ViewHolder holder) {
        super.onHolderAttached(holder);
        sendCountDownMessage(holder);
    }


    @Override
    protected void onHolderDetached(RecyclerView.ViewHolder holder) {
        super.onHolderDetached(holder);
        OnSaleViewHolder viewHolder = (OnSaleViewHolder)holder;
        // Stops the spin the refresh button started, so a reused holder does not keep rotating.
        viewHolder.refreshIcon.clearAnimation();
        // Stops this holder's countdown ticks; onHolderAttached starts them again.
        countDownHandler.removeMessages(1, holder);
    }

    /**
     * Splits the remaining milliseconds into days, hours, minutes and seconds by repeated division
     * and remainder; 90,061,000 ms gives 1 day, 1 hour, 1 minute and 1 second. Once the end time
     * has passed the parts come out zero or negative, and the Math.max calls turn them into 0, so
     * the card shows all zeros instead of negative numbers.
     */
    private static Spanned formatEndTime(long endTime) {
        long curTime = System.currentTimeMillis();
        long remainTime = endTime - curTime;
        long restDays = remainTime / 86400000;
        remainTime = remainTime % 86400000;
        long hours = remainTime / 3600000;
        remainTime = remainTime % 3600000;
        long minutes = remainTime / 60000;
        remainTime = remainTime % 60000;
        long seconds = remainTime / 1000;
        restDays = Math.max(restDays, 0);
        hours = Math.max(hours, 0);
        minutes = Math.max(minutes, 0);
        seconds = Math.max(seconds, 0);
        // The four values fill the end_time_format string resource, and the result is parsed as
        // HTML so markup in that resource is rendered.
        return Html.fromHtml(CommonManager.application.getResources().getString(
                R.string.end_time_format, String.valueOf(restDays),
                String.valueOf(hours), String.valueOf(minutes), String.valueOf(seconds)));
    }

    @Override
    protected boolean isForViewType(List<ListItemModel> model, int pos) {
        // Only the row's type is compared; pos must lie inside the list.
        return model.get(pos).type == ListItemModel.LIST_ITEM_TYPE_ON_SALE;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.list_on_sale_layout, parent, false);
        return new OnSaleViewHolder(itemView);
    }

    @Override
    protected void onBindViewHolder(List<ListItemModel> sourceData, final int position, RecyclerView.ViewHolder holder, List<Object> payloads) {
        final Activity activity = activityRef.get();
        final ListItemModel itemModel = sourceData.get(position);
        // Unlike the picture rows, an empty contentList is allowed: the card still shows its title
        // and countdown.
        if (activity == null || itemModel == null) {
            return;
        }

        final OnSaleViewHolder viewHolder = (OnSaleViewHolder) holder;
        viewHolder.titleView.setText(itemModel.title);

        // Fills at most three slots, one per cell; slots past the cell count are not touched, so a
        // recycled holder keeps its earlier books there.
        for (int i = 0; i < 3 && i < itemModel.contentList.size(); i++) {
            if (i == 0) {
                bindBookCell(itemModel.contentList.get(i), viewHolder.cover1,
                        viewHolder.title1, viewHolder.subTitle1);
            }
            if (i == 1) {
                bindBookCell(itemModel.contentList.get(i), viewHolder.cover2,
                        viewHolder.title2, viewHolder.subTitle2);
            }
            if (i == 2) {
                bindBookCell(itemModel.contentList.get(i), viewHolder.cover3,
                        viewHolder.title3, viewHolder.subTitle3);
            }
        }
        // The end time is kept on the view, not in the message, so the handler always reads the
        // value from the latest bind.
        viewHolder.countDownView.setTag(R.id.tag_endtime, itemModel.endTime);
        // Binding sends the first tick at once, which also takes the countdown over from any other
        // card.
        sendCountDownMessage(viewHolder);

        viewHolder.moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Uses the row captured at this bind; channelId is never null because the
                // constructor maps a null channel to an empty string.
                PageNavigator.openBookListBySubType(itemModel.subType, itemModel.accordingToBookId, channelName, channelId);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // The refresh button shows only when the row sets isChange.
        viewHolder.refreshLayout.setVisibility(itemModel.isChange ? View.VISIBLE : View.GONE);
        viewHolder.refreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (refreshListener != null) {
                    // Reports the position captured at this bind; the spin starts only when a
                    // listener is set, and onHolderDetached clears it.
                    refreshListener.onPositionChanged(position);
                    Animation anim = AnimationUtils.loadAnimation(activity, R.anim.refresh_rotate_anim);
                    viewHolder.refreshIcon.startAnimation(anim);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    private void bindBookCell(ListItemCellModel model, ImageView coverView, TextView titleView, TextView authorView) {
        // A null cell is skipped, leaving that slot as an earlier bind left it.
        if (model == null) return;

        // Loaded through the application context, so, unlike the picture rows, the request is not
        // tied to the activity's lifecycle.
        com.bumptech.glide.DrawableTypeRequest<String> requestBuilder = com.bumptech.glide.Glide.with(CommonManager.application).load(model.bookCoverUrl);
        requestBuilder.placeholder(R.mipmap.placeholder_book_cover_vertical);
        requestBuilder.error(R.mipmap.placeholder_book_cover_vertical);
        requestBuilder.centerCrop();
        requestBuilder.into(coverView);
        titleView.setText(model.bookName);
        authorView.setText(model.author);
        coverView.setOnClickListener(coverClickListener);
        // Each cover carries its own scheme tag, so the three covers open different books through
        // one shared listener.
        coverView.setTag(R.id.tag_scheme, model.scheme);
    }

    private View.OnClickListener coverClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int id = v.getId();
            // Only the three cover views act on a click; any other view given this listener does
            // nothing.
            if (id == R.id.iv_cover1 || id == R.id.iv_cover2 || id == R.id.iv_cover3) {
                PageNavigator.openDeepLink((String) v.getTag(R.id.tag_scheme), channelName);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Caches the card's child views, including three cover, title and subtitle slots, found once
     * per inflation.
     */
    static class OnSaleViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView countDownView;
        public ImageView cover1;
        public ImageView cover2;
        public ImageView cover3;

        public TextView title1;
        public TextView title2;
        public TextView title3;

        public TextView subTitle1;
        public TextView subTitle2;
        public TextView subTitle3;
        View moreLayout;
        View refreshLayout;
        public ImageView refreshIcon;

        public OnSaleViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_item_title);
            countDownView = itemView.findViewById(R.id.tv_count_down);
            refreshLayout = itemView.findViewById(R.id.refresh_layout);
            refreshIcon = itemView.findViewById(R.id.iv_refresh);
            cover1 = itemView.findViewById(R.id.iv_cover1);
            cover2 = itemView.findViewById(R.id.iv_cover2);
            cover3 = itemView.findViewById(R.id.iv_cover3);
            title1 = itemView.findViewById(R.id.tv_title1);
            title2 = itemView.findViewById(R.id.tv_title2);
            title3 = itemView.findViewById(R.id.tv_title3);
            subTitle1 = itemView.findViewById(R.id.tv_sub_title1);
            subTitle2 = itemView.findViewById(R.id.tv_sub_title2);
            subTitle3 = itemView.findViewById(R.id.tv_sub_title3);
            moreLayout = itemView.findViewById(R.id.more_layout);
        }
    }

    /**
     * May be null; the refresh click checks it before calling.
     */
    private Callback refreshListener;
    /**
     * Set once in the constructor and sent with the more-link navigation.
     */
    private String channelId;
    /**
     * Sent with each deep link and list navigation the card opens.
     */
    private String channelName;
}
