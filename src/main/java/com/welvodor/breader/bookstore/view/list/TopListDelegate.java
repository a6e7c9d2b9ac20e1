/*
 * Renders a ranking row: a header with title, subtitle, update text and a "more" link, above a
 * two-column grid of ranked books. The delegate claims positions whose model type is the top-list
 * type, builds the grid's layout manager and spacing once per holder, and on each bind fills the
 * header and installs a new TopListAdapter over the item's contentList. The header's "more" view
 * and every grid cell share one click listener that tells them apart by view id. The activity is
 * held weakly, and binding stops early once it is gone.
 */
package com.welvodor.breader.bookstore.view.list;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.melrevia.common.util.AppUtils;
import com.welvodor.breader.bookstore.R;
import com.welvodor.breader.bookstore.model.ListItemCellModel;
import com.welvodor.breader.bookstore.model.ListItemModel;
import com.welvodor.breader.commonlib.recycler.adapter.BaseItemDelegate;
import com.welvodor.breader.commonlib.model.ChannelEntity;
import com.welvodor.breader.commonlib.navigation.PageNavigator;
import com.welvodor.breader.commonlib.view.widget.GridSpacingItemDecoration;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.lang.ref.WeakReference;
import java.util.List;

public class TopListDelegate extends BaseItemDelegate<List<ListItemModel>> {

    /**
     * Held weakly so the delegate does not keep the Activity alive; the inflater is taken once in
     * the constructor and reused by the inner adapter.
     */
    private WeakReference<Activity> activityRef;
    private LayoutInflater inflater;
    private String source;
    /**
     * May be null; the click handler then falls back to an empty classify id.
     */
    private ChannelEntity channel;

    public TopListDelegate(Activity activity, String source, ChannelEntity channel) {
        this.inflater = activity.getLayoutInflater();
        this.activityRef = new WeakReference<>(activity);
        this.source = source;
        this.channel = channel;
    }

    @Override
    protected boolean isForViewType(List<ListItemModel> items, int position) {
        ListItemModel itemModel =  items.get(position);
        return itemModel.type == ListItemModel.LIST_ITEM_TYPE_TOP_LIST;
    }


    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        TopListViewHolder viewHolder = new TopListViewHolder(inflater.inflate(R.layout.list_top_list_layout, parent, false));
        // The layout manager and spacing decoration are attached once per holder here rather than
        // on bind, because addItemDecoration accumulates and each rebind would add more spacing.
        viewHolder.recyclerView.setLayoutManager(new GridLayoutManager(parent.getContext(), 2));
        viewHolder.recyclerView.addItemDecoration(new GridSpacingItemDecoration(AppUtils.dp2px(12.0F), AppUtils.dp2px(12.0F), 2));
        return viewHolder;
    }

    @Override
    protected void onBindViewHolder(List<ListItemModel> items, int position, RecyclerView.ViewHolder _holder, List<Object> payloads) {
        // Without a live activity the row is not bound and keeps whatever it showed before.
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        ListItemModel itemModel = items.get(position);
        // A row with no content is left unbound rather than showing an empty grid.
        if (itemModel == null || itemModel.contentList.isEmpty()) {
            return;
        }
        TopListViewHolder holder = (TopListViewHolder) _holder;

        holder.moreLayout.setOnClickListener(clickListener);
        holder.titleView.setText(itemModel.title);
        holder.subtitleView.setText(itemModel.subtitle);
        holder.updateDescView.setText(itemModel.updateDesc);

        // A new adapter is created on every bind, so the inner grid always reflects this item's
        // contentList.
        TopListAdapter adapter = new TopListAdapter(itemModel);
        holder.recyclerView.setAdapter(adapter);
    }

    /**
     * Shared by the header's "more" view and every grid cell; the instrumentation enter and exit
     * calls bracket the handling.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            NBSActionInstrumentation.onClickEventEnter(view, this);
            int id = view.getId();
            if (id == R.id.more_layout) {
                // Opens the ranking page for this delegate's source, using the channel's classify
                // id or "" when no channel was given.
                String classifyId = channel == null ? "" : channel.classifyId;
                PageNavigator.openRanking(source, classifyId);
            }else if (id == R.id.top_list_item_layout) {
                // The scheme was stored on the cell in TopListAdapter.onBindViewHolder under
                // tag_scheme.
                String schemeUrl = (String) view.getTag(R.id.tag_scheme);
                PageNavigator.openDeepLink(schemeUrl, source);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Outer row holder; the "more" label text is fixed once here instead of on every bind.
     */
    private static class TopListViewHolder extends RecyclerView.ViewHolder {

        RecyclerView recyclerView;
        View moreLayout;
        TextView titleView, subtitleView, updateDescView;

        TopListViewHolder(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.top_list_recycler_view);
            moreLayout = itemView.findViewById(R.id.more_layout);
            titleView = itemView.findViewById(R.id.tv_title);
            subtitleView = itemView.findViewById(R.id.tv_subtitle);
            updateDescView = itemView.findViewById(R.id.tv_update_desc);
            ((TextView)itemView.findViewById(R.id.tv_more)).setText(R.string.explore_more_list_text);
        }
    }

    /**
     * One grid cell: cover, rank number, floating rank badge, title and popularity text.
     */
    private static class TopListItemViewHolder extends RecyclerView.ViewHolder {

        ImageView coverView;
        TextView numView;
        TextView floatNumView;
        TextView titleView;
        TextView popularityView;

        public TopListItemViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.iv_cover);
            numView = itemView.findViewById(R.id.tv_num);
            floatNumView = itemView.findViewById(R.id.iv_num_float);
            titleView = itemView.findViewById(R.id.tv_title);
            popularityView = itemView.findViewById(R.id.tv_popularity);
        }
    }

    /**
     * Inner, non-static class so it can use the delegate's inflater, activityRef and
     * clickListener.
     */
    private class TopListAdapter extends RecyclerView.Adapter<TopListItemViewHolder> {

        ListItemModel model;

        public TopListAdapter(ListItemModel model) {
            this.model = model;
        }

        @Override
        public TopListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TopListItemViewHolder(inflater.inflate(R.layout.top_list_item_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(TopListItemViewHolder holder, int position) {
            Activity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // The adapter position is the index into contentList, and the rank shown is position +
            // 1, so position 0 displays "1".
            ListItemCellModel itemCellModel = model.contentList.get(position);
            if (itemCellModel == null) {
                return;
            }
            DrawableTypeRequest<String> builder = Glide.with(activity).load(itemCellModel.bookCoverUrl);
            builder.placeholder(R.mipmap.placeholder_book_cover_vertical);
            builder.error(R.mipmap.placeholder_book_cover_vertical);
            builder.into(holder.coverView);
            holder.numView.setText(String.valueOf((position + 1)));
            holder.titleView.setText(itemCellModel.bookName);
            // The hot value is rendered as HTML markup; when it is empty the popularity text is
            // not set.
            if (!TextUtils.isEmpty(itemCellModel.hot)) {
                holder.popularityView.setText(Html.fromHtml(itemCellModel.hot));
            }
            // Stores the cell's scheme for clickListener, which reads it back with the same tag
            // key.
            holder.itemView.setTag(R.id.tag_scheme, itemCellModel.scheme);
            holder.itemView.setOnClickListener(clickListener);
            // only the first three ranks show the floating rank badge
            if (position < 3) {
                holder.floatNumView.setVisibility(View.VISIBLE);
                holder.floatNumView.setText(String.valueOf((position + 1)));
            } else {
                // Hidden explicitly because a recycled cell that last showed ranks 1 to 3 would
                // otherwise keep its badge.
                holder.floatNumView.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            // A null model yields an empty grid.
            return this.model == null ? 0 : this.model.contentList.size();
        }
    }
}
