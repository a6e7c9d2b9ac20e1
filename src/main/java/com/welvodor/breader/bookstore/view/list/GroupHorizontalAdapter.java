/*
 * Binds a LIST_ITEM_TYPE_GROUP_HORIZONTAL row of up to three book covers in a line, with a title,
 * a "more" entry and an optional refresh button. Each bind first resets all three cells with
 * clearBookCell, then fills as many as there are cells through bindBookCell. bindBookCell sizes
 * the cover from the screen width, loads it with Glide and tags it with the book's scheme. The
 * shared listener opens that scheme on a cover click. A refresh click reports the position to the
 * ChannelAdapter.Callback and spins the icon, which onHolderDetached stops again.
 */
package com.welvodor.breader.bookstore.view.list;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.melrevia.common.util.AppUtils;
import com.welvodor.breader.bookstore.R;
import com.welvodor.breader.bookstore.model.ListItemCellModel;
import com.welvodor.breader.bookstore.model.ListItemModel;
import com.welvodor.breader.bookstore.view.channel.ChannelAdapter;
import com.welvodor.breader.commonlib.model.ChannelEntity;
import com.welvodor.breader.commonlib.navigation.PageNavigator;
import com.welvodor.breader.commonlib.recycler.adapter.BaseItemDelegate;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 横排显示的适配器
 */
public class GroupHorizontalAdapter extends BaseItemDelegate<List<ListItemModel>> {

    /**
     * Weak so the Activity can be collected while this adapter is still referenced; binding is
     * skipped once it is gone.
     */
    private WeakReference<Activity> activityRef;
    private LayoutInflater inflater;
    private ChannelAdapter.Callback refreshListener;
    private String pageName;
    private String channelId;

    public GroupHorizontalAdapter(Activity activity, String channelTitle, ChannelEntity channelEntity, ChannelAdapter.Callback refreshListener) {
        super();
        activityRef = new WeakReference<>(activity);
        inflater = activity.getLayoutInflater();
        this.refreshListener = refreshListener;
        this.pageName = channelTitle;
        // A null channel entity gives an empty channelId for the "more" navigation.
        this.channelId = channelEntity == null ? "" : channelEntity.getId();
    }

    @Override
    protected void onHolderDetached(RecyclerView.ViewHolder holder) {
        super.onHolderDetached(holder);
        GroupHorizontalViewHolder groupHorizontalViewHolder = (GroupHorizontalViewHolder) holder;
        groupHorizontalViewHolder.refreshIcon.clearAnimation();
    }

    @Override
    protected boolean isForViewType(List<ListItemModel> items, int position) {
        return items.get(position).type == ListItemModel.LIST_ITEM_TYPE_GROUP_HORIZONTAL;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new GroupHorizontalViewHolder(inflater.inflate(R.layout.list_group_horizontal_layout, parent, false));
    }

    @Override
    protected void onBindViewHolder(final List<ListItemModel> items, final int position, RecyclerView.ViewHolder holder, List<Object> payloads) {
        final Activity activity = activityRef.get();
        final ListItemModel item = items.get(position);
        if(activity == null || item == null) {
            return;
        }

        final GroupHorizontalViewHolder viewHolder = (GroupHorizontalViewHolder) holder;
        viewHolder.title.setText(item.title);
        // All three cells are reset before binding, so a recycled holder shows blank cells rather
        // than books from its previous row. For example, with two cells the third stays empty and
        // cannot be clicked.
        clearBookCell(viewHolder.cover1, viewHolder.title1, viewHolder.subTitle1);
        clearBookCell(viewHolder.cover2, viewHolder.title2, viewHolder.subTitle2);
        clearBookCell(viewHolder.cover3, viewHolder.title3, viewHolder.subTitle3);
        // The counter is advanced at the bottom of the body, and the loop breaks once i reaches
        // the list size. At most three cells are bound.
        for(int i=0; i<3;) {
            if(i >= item.contentList.size()) {
                break;
            }
            ListItemCellModel cellModel = item.contentList.get(i);
            if(i == 0) {
                bindBookCell(activity, cellModel, viewHolder.cover1, viewHolder.title1, viewHolder.subTitle1);
            }
            if(i == 1) {
                bindBookCell(activity, cellModel, viewHolder.cover2, viewHolder.title2, viewHolder.subTitle2);
            }
            if(i == 2) {
                bindBookCell(activity, cellModel, viewHolder.cover3, viewHolder.title3, viewHolder.subTitle3);
            }
            i++;
        }
        viewHolder.moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.openBookListBySubType(item.subType, item.accordingToBookId, pageName, channelId);
            }
        });

		// The refresh button is shown only when the item's isChange flag is set.
		viewHolder.refreshLayout.setVisibility(item.isChange ? View.VISIBLE : View.GONE);
        viewHolder.refreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback gets the position captured at bind time. Without a callback the
                // click does nothing, not even the animation.
                if(refreshListener != null) {
                    refreshListener.onPositionChanged(position);
                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.refresh_rotate_anim);
                    viewHolder.refreshIcon.startAnimation(animation);
                }
            }
        });
    }

    /**
     * Glide.clear cancels any pending load on this view, so an earlier request cannot overwrite
     * the reset cover later. Clearing the listener and tag makes an empty cell inert.
     */
    private void clearBookCell(ImageView cover, TextView title, TextView subTitle) {
        Glide.clear(cover);
        cover.setImageDrawable(null);
        title.setText("");
        subTitle.setText("");
        cover.setOnClickListener(null);
        cover.setTag(R.id.tag_scheme, null);
    }

    private void bindBookCell(final Activity activity, final ListItemCellModel cellModel, ImageView cover, TextView title, TextView subTitle) {
        // A null cell is left in the cleared state set just before.
        if (cellModel == null){
            return;
        }
        // 三列排列，按固定宽高比计算封面高度
        int w = (AppUtils.getScreenWidth() - AppUtils.dp2px(80)) / 3;
        int h = (int)(w * 1.3265306f);
        ViewGroup.LayoutParams lp = cover.getLayoutParams();
        lp.width = w;
        lp.height = h;
        cover.setLayoutParams(lp);

        DrawableRequestBuilder<String> builder = Glide.with(activity).load(cellModel.bookCoverUrl);
        builder
                .placeholder(R.mipmap.placeholder_book_cover_vertical)
                .error(R.mipmap.placeholder_book_cover_vertical)
                .centerCrop()
                .into(cover);
        title.setText(cellModel.bookName);
        subTitle.setText(cellModel.author);
        // Only the cover image is clickable. The listener opens the scheme stored on it just
        // after.
        cover.setOnClickListener(clickListener);
        cover.setTag(R.id.tag_scheme, cellModel.scheme);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Reacts only to the three cover ids, so other views that share this listener do
            // nothing.
            if (id == R.id.iv_cover1 || id == R.id.iv_cover2 || id == R.id.iv_cover3) {
                String scheme = (String) v.getTag(R.id.tag_scheme);
                PageNavigator.openDeepLink(scheme, pageName);
            }
        }
    };

    /**
     * Looks up all fields once at creation. The numbered cover, title and subtitle views line up
     * by index with cells 0 to 2 of the content list.
     */
    static class GroupHorizontalViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView refreshIcon;
        public View refreshLayout;
        public ImageView cover1;
        public ImageView cover2;
        public ImageView cover3;
        public TextView title1;
        public TextView title2;
        public TextView title3;
        public TextView subTitle1;
        public TextView subTitle2;
        public TextView subTitle3;
        public View moreLayout;

        public GroupHorizontalViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_title);
            refreshIcon = view.findViewById(R.id.iv_refresh);
            refreshLayout = view.findViewById(R.id.refresh_layout);
            cover1 = view.findViewById(R.id.iv_cover1);
            cover2 = view.findViewById(R.id.iv_cover2);
            cover3 = view.findViewById(R.id.iv_cover3);
            title1 = view.findViewById(R.id.tv_title1);
            title2 = view.findViewById(R.id.tv_title2);
            title3 = view.findViewById(R.id.tv_title3);
            subTitle1 = view.findViewById(R.id.tv_sub_title1);
            subTitle2 = view.findViewById(R.id.tv_sub_title2);
            subTitle3 = view.findViewById(R.id.tv_sub_title3);
            moreLayout = view.findViewById(R.id.more_layout);

        }
    }
}
