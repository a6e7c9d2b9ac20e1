/*
 * Lays out a LIST_ITEM_TYPE_GROUP_GRID row as a two-by-two grid of cells filled from the item's
 * content list. onBindViewHolder decides which rows are visible from the cell count, then hands
 * each of up to four cells to bindCell. bindCell resizes the cover from the screen width, loads
 * the picture as the cover's background and stores the cell's scheme as a tag. One listener opens
 * that scheme on click.
 */
package com.welvodor.breader.bookstore.view.list;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import com.melrevia.common.util.AppUtils;
import com.welvodor.breader.bookstore.R;
import com.welvodor.breader.bookstore.model.ListItemCellModel;
import com.welvodor.breader.bookstore.model.ListItemModel;
import com.welvodor.breader.commonlib.navigation.PageNavigator;
import com.welvodor.breader.commonlib.recycler.adapter.BaseItemDelegate;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 网格类型的适配器
 */
public class GroupGridAdapter extends BaseItemDelegate<List<ListItemModel>> {

    /**
     * Weak so the adapter does not retain the Activity; binding stops once it has been collected.
     */
    private WeakReference<Activity> activityRef;
    private LayoutInflater inflater;
    private String pageName;

    public GroupGridAdapter(Activity activity, String channelTitle) {
        super();
        activityRef = new WeakReference<>(activity);
        inflater = activity.getLayoutInflater();
        this.pageName = channelTitle;
    }

    @Override
    protected boolean isForViewType(List<ListItemModel> items, int position) {
        return items.get(position).type == ListItemModel.LIST_ITEM_TYPE_GROUP_GRID;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new GroupGridViewHolder(inflater.inflate(R.layout.list_group_grid_layout, parent, false));
    }

    @Override
    protected void onBindViewHolder(List<ListItemModel> items, int position, RecyclerView.ViewHolder holder, List<Object> payloads) {
        ListItemModel item = items.get(position);
        Activity activity = activityRef.get();
        if(activity == null || item == null) {
            return;
        }
        GroupGridViewHolder viewHolder = (GroupGridViewHolder) holder;

        // The bottom row is shown only with at least four cells. The top-right cell turns
        // INVISIBLE rather than GONE, so with a single cell the top-left keeps its half width.
        // With three cells both top cells show, and the bottom row stays hidden although the third
        // cell is bound into it.
        viewHolder.bottomLayout.setVisibility(item.contentList.size() >= 4 ? View.VISIBLE : View.GONE);
        viewHolder.topRight.setVisibility(item.contentList.size() >= 2 ? View.VISIBLE : View.INVISIBLE);
        // 显示内容
        for(int i=0; i<4;) {
            if(i >= item.contentList.size()) {
                break;
            }
            if(i == 0) {
                // 第一个
                bindCell(activity, item.contentList.get(i++), viewHolder.topLeft);
            } else if(i == 1){
                // 第二个
                bindCell(activity, item.contentList.get(i++), viewHolder.topRight);
            } else if(i == 2) {
                // 第三个
                bindCell(activity, item.contentList.get(i++), viewHolder.bottomLeft);
            } else if(i == 3) {
                // 第四个
                bindCell(activity, item.contentList.get(i++), viewHolder.bottomRight);
            }
        }
    }

    /**
     * 绑定单个格子
     */
    private void bindCell(final Activity activity, final ListItemCellModel cell, View view) {
        // A null cell leaves its grid slot as it was.
        if(cell == null) {
            return;
        }
        final ImageView cover = view.findViewById(R.id.iv_cover);

        // The cover size is recomputed on every bind from the current screen width.
        adjustCoverSize(cover);
        TextView title = view.findViewById(R.id.tv_title);
        TextView subTitle = view.findViewById(R.id.tv_sub_title);

        DrawableRequestBuilder<String> builder = Glide.with(activity).load(cell.picUrl);
        builder
            .placeholder(R.mipmap.placeholder_book_cover_vertical)
            .error(R.mipmap.placeholder_book_cover_vertical)
            .centerCrop()
            .into(new ViewTarget<ImageView, GlideDrawable>(cover) {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    cover.setBackground(resource);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    cover.setBackgroundResource(R.mipmap.placeholder_book_cover_vertical);
                }
            });
        title.setText(cell.title);
        subTitle.setText(cell.subtitle);

        // The whole cell is clickable, and the scheme stored next is what the shared listener
        // opens.
        view.setOnClickListener(clickListener);
        view.setTag(R.id.tag_scheme, cell.scheme);
    }

    private void adjustCoverSize(View cover) {
        // 两列排列，按 154:72 的宽高比计算封面高度
        int w = (AppUtils.getScreenWidth() - AppUtils.dp2px(65)) / 2;
        int h = (int) ((float)w / AppUtils.dp2px(154) * AppUtils.dp2px(72));
        ViewGroup.LayoutParams lp = cover.getLayoutParams();
        lp.width = w;
        lp.height = h;
        cover.setLayoutParams(lp);
    }

    /**
     * The listener does no id check, so any view carrying this listener opens its tagged scheme.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String scheme = (String) v.getTag(R.id.tag_scheme);
            PageNavigator.openDeepLink(scheme, pageName);
        }
    };

    /**
     * Holds the four cell containers and the bottom row container, whose visibility depends on the
     * cell count.
     */
    static class GroupGridViewHolder extends RecyclerView.ViewHolder {
        View topLeft;
        View topRight;
        View bottomLeft;
        View bottomRight;
        View bottomLayout;

        public GroupGridViewHolder(View view) {
            super(view);

            topLeft = view.findViewById(R.id.item_layout_top_left);
            topRight = view.findViewById(R.id.item_layout_top_right);
            bottomLeft = view.findViewById(R.id.item_layout_bottom_left);
            bottomRight = view.findViewById(R.id.item_layout_bottom_right);
            bottomLayout = view.findViewById(R.id.bottom_layout);
        }

    }
}
