/*
 * Renders an ad row with a title and up to three cover images from the item's native ad, and loads
 * an ad into the item when none is ready. Binding first checks whether the item's ad is available
 * and has image URLs. If not, it shows placeholder covers and starts loadAdIntoItem, which picks
 * an ad position, stores it on the item and requests the ad, retrying once on dismissal before
 * handing the item to the channel callback. When the ad is usable, its title and images are shown
 * and the ad is bound to the row's view.
 */
package com.welvodor.breader.bookstore.view.list;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welvodor.breader.bookstore.R;
import com.welvodor.breader.bookstore.model.ListItemModel;
import com.welvodor.breader.bookstore.view.channel.ChannelAdapter;
import com.welvodor.breader.commonlib.adloader.AdManager;
import com.welvodor.breader.commonlib.listener.DismissCallback;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigManager;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigModel;
import com.welvodor.breader.commonlib.advertisement.model.BaseNativeAd;
import com.welvodor.breader.commonlib.recycler.adapter.BaseItemDelegate;

import java.lang.ref.WeakReference;
import java.util.List;

public class AdCellAdapter extends BaseItemDelegate<List<ListItemModel>> {
    /**
     * Held weakly; onBindViewHolder returns without drawing anything once the activity has been
     * collected.
     */
    private WeakReference<Activity> activityRef;
    private ChannelAdapter.Callback callback;

    private LayoutInflater inflater;

    public AdCellAdapter(Activity activity, ChannelAdapter.Callback callback) {
        activityRef = new WeakReference<>(activity);
        inflater = activity.getLayoutInflater();
        this.callback = callback;
    }

    @Override
    protected boolean isForViewType(List<ListItemModel> items, int position) {
        ListItemModel item = items.get(position);
        return item.type == ListItemModel.LIST_ITEM_TYPE_AD;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new AdViewHolder(inflater.inflate(R.layout.list_three_pic_ad_layout, parent, false));
    }

    @Override
    protected void onBindViewHolder(List<ListItemModel> items, int position, RecyclerView.ViewHolder viewHolder, List<Object> payloads) {
        Activity activity = activityRef.get();
        ListItemModel item = items.get(position);
        if (activity == null || item == null) {
            return;
        }
        AdViewHolder holder = (AdViewHolder) viewHolder;
        BaseNativeAd nativeAd = item.nativeAd;
        // Placeholder path: the title is cleared and all three covers get the landscape
        // placeholder, so a recycled row shows no leftover ad, and then a load is started for this
        // item.
        if (shouldShowPlaceholder(activity, item.nativeAd)) {
            Glide.with(activity).load(R.mipmap.placeholder_bg_landscape).into(holder.cover1);
            Glide.with(activity).load(R.mipmap.placeholder_bg_landscape).into(holder.cover2);
            Glide.with(activity).load(R.mipmap.placeholder_bg_landscape).into(holder.cover3);
            holder.title.setText("");
            loadAdIntoItem(activity, item, false);
        } else {
            holder.title.setText(nativeAd.mTitle);
            ImageView imageView = null;
            // Fills covers in order and stops at three images or at the URL count, whichever is
            // smaller; with two URLs, only cover1 and cover2 are loaded.
            for (int i = 0; i < 3 && i < nativeAd.mMultiImg.size(); i++) {
                if (i == 0) {
                    imageView = holder.cover1;
                }
                if (i == 1) {
                    imageView = holder.cover2;
                }
                if (i == 2) {
                    imageView = holder.cover3;
                }
                Glide.with(activity).load(nativeAd.mMultiImg.get(i)).into(imageView);
            }
            nativeAd.bindView((ViewGroup) holder.itemView, 4);
        }
    }

    /**
     * True when there is no ad, when the ad reports itself unavailable, or when it has no image
     * URLs, so the other branch of binding can always read at least one URL.
     */
    private boolean shouldShowPlaceholder(Context context, BaseNativeAd nativeAd) {
        if (nativeAd == null || !nativeAd.isAdAvailable(context)) {
            return true;
        }
        List<String> urls = nativeAd.mMultiImg;
        if (urls == null || urls.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * The ad position chosen on the first call is stored on the item, so later binds and the retry
     * reuse it instead of asking AdConfigManager again. If no position is available, the item goes
     * straight to callback.onItemClicked. When the DismissCallback fires, a first attempt (isRetry
     * false) loads once more, and the retry's dismissal calls onItemClicked, so each call makes at
     * most two load requests.
     */
    private void loadAdIntoItem(Context context, ListItemModel item, boolean isRetry) {
        if (item.adPosItem == null) {
            AdConfigModel.AdPosItem adPosItem = AdConfigManager.getAvailableAdPosItemAndSupplement(4);
            if (adPosItem == null) {
                if (callback != null) {
                    callback.onItemClicked(item);
                }
                return;
            }
            item.adPosItem = adPosItem;
        }
        AdManager.getInstance().loadSplashAd(context, item.adPosItem, new DismissCallback() {
            @Override
            public void onDismiss() {
                if (isRetry) {
                    if (callback != null) {
                        callback.onItemClicked(item);
                    }
                } else {
                    loadAdIntoItem(context, item, true);
                }
            }
        });
    }

    private static class AdViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView cover1;
        ImageView cover2;
        ImageView cover3;

        public AdViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            cover1 = (ImageView) itemView.findViewById(R.id.iv_cover1);
            cover2 = (ImageView) itemView.findViewById(R.id.iv_cover2);
            cover3 = (ImageView) itemView.findViewById(R.id.iv_cover3);
        }
    }
}
