/*
 * Shows a row of short text lines that slide upward one at a time in an AdapterViewFlipper, beside
 * a speaker icon whose frame animation runs. Each bind gives the flipper a new adapter over the
 * item's contentList and sets in and out ObjectAnimators that move along translationY by one item
 * height over 400 ms. Flipping starts on bind and on attach and stops on detach. Tapping a line
 * opens that cell's deep link with the delegate's source.
 */
package com.welvodor.breader.bookstore.view.list;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterViewFlipper;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvodor.breader.bookstore.R;
import com.welvodor.breader.bookstore.model.ListItemCellModel;
import com.welvodor.breader.bookstore.model.ListItemModel;
import com.welvodor.breader.commonlib.recycler.adapter.BaseItemDelegate;
import com.welvodor.breader.commonlib.navigation.PageNavigator;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.lang.ref.WeakReference;
import java.util.List;

public class ViewFlipperDelegate extends BaseItemDelegate<List<ListItemModel>> {

    /**
     * Held weakly so a row does not keep the Activity alive; binding is skipped once it has been
     * collected.
     */
    private WeakReference<Activity> activityRef;
    private LayoutInflater inflater;
    private String source;

    public ViewFlipperDelegate(Activity activity, String source) {
        this.activityRef = new WeakReference<>(activity);
        this.inflater = activity.getLayoutInflater();
        this.source = source;
    }

    /**
     * Flipping runs only while the row is attached. It starts here and stops in onHolderDetached, so
     * off-screen rows do not keep animating.
     */
    @Override
    protected void onHolderAttached(RecyclerView.ViewHolder holder) {
        super.onHolderAttached(holder);
        ViewFlipperViewHolder viewHolder = (ViewFlipperViewHolder) holder;
        viewHolder.flipper.startFlipping();
    }

    @Override
    protected void onHolderDetached(RecyclerView.ViewHolder holder) {
        super.onHolderDetached(holder);
        ViewFlipperViewHolder viewHolder = (ViewFlipperViewHolder) holder;
        viewHolder.flipper.stopFlipping();
    }

    @Override
    protected boolean isForViewType(List<ListItemModel> items, int position) {
        ListItemModel itemModel = items.get(position);
        return itemModel.type == ListItemModel.LIST_ITEM_TYPE_VIEW_FLIPPER;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        ViewFlipperViewHolder viewHolder = new ViewFlipperViewHolder(inflater.inflate(R.layout.list_view_flipper_layout, parent, false));
        return viewHolder;
    }

    @Override
    protected void onBindViewHolder(List<ListItemModel> items, int position, RecyclerView.ViewHolder _holder, List<Object> payloads) {
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        ListItemModel itemModel = items.get(position);
        ViewFlipperViewHolder viewHolder = (ViewFlipperViewHolder) _holder;
        // A new adapter per bind, built from the item's contentList and sharing this delegate's
        // inflater and source.
        viewHolder.flipper.setAdapter(new ViewFlipperAdapter(itemModel.contentList, inflater, source));
        // getDimension returns pixels as a float; the casts below drop the fraction, so a height
        // of 40.5 px moves by 40.
        float itemHeight = activity.getResources().getDimension(R.dimen.list_item_view_flipper_item_height);

        // The incoming line slides from one item height below up to 0 and the outgoing one from 0
        // to one item height above, so text scrolls upward.
        ObjectAnimator inAnim = ObjectAnimator.ofFloat(viewHolder.flipper, "translationY", (int)itemHeight, 0);
        ObjectAnimator outAnim = ObjectAnimator.ofFloat(viewHolder.flipper, "translationY", 0, -(int)itemHeight);
        inAnim.setDuration(400);
        outAnim.setDuration(400);
        viewHolder.flipper.setInAnimation(inAnim);
        viewHolder.flipper.setOutAnimation(outAnim);
        // Flipping also starts on bind, and the speaker icon's background, which must be an
        // AnimationDrawable for the following cast to succeed, starts its frame animation.
        viewHolder.flipper.startFlipping();
        ((AnimationDrawable)viewHolder.speakerIcon.getBackground()).start();
    }

    private static final class ViewFlipperViewHolder extends RecyclerView.ViewHolder {

        AdapterViewFlipper flipper;
        ImageView speakerIcon;

        ViewFlipperViewHolder(View view) {
            super(view);
            flipper = view.findViewById(R.id.view_flipper);
            speakerIcon = view.findViewById(R.id.iv_view_flipper_speaker);
        }
    }

    /**
     * Supplies the flipper's views, one TextView per cell; with null items the count is 0.
     */
    private static class ViewFlipperAdapter extends BaseAdapter {

        List<ListItemCellModel> items;
        LayoutInflater inflater;
        String source;

        public ViewFlipperAdapter(List<ListItemCellModel> items, LayoutInflater inflater, String source) {
            this.items = items;
            this.inflater = inflater;
            this.source = source;
        }

        @Override
        public int getCount() {
            return this.items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null when there are no items, matching getCount of 0.
            return this.items == null ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so ids are not stable across data changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused as is; the inflated layout's root must be a TextView
            // because of the cast below.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_view_flipper_item_layout, parent, false);
            }

            final ListItemCellModel item = items.get(position);
            ((TextView)convertView).setText(item.title);

            // A new listener is set on every getView so a reused view opens the link of the item
            // now shown, not the one it held before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    PageNavigator.openDeepLink(item.scheme, source);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            return convertView;
        }
    }
}
