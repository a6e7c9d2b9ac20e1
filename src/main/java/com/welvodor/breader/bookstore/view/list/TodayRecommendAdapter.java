/*
 * Binds a fixed five-slot recommendation block: three small covers with portrait images and two
 * larger ones sized at run time with landscape images. isForViewType claims rows of type
 * LIST_ITEM_TYPE_TODAY_RECOMMEND. onBindViewHolder first sizes the two large covers, then maps
 * each of the first five cells of contentList to its slot through bindCell and stores the cell's
 * scheme on that slot's layout. One shared click listener opens the stored scheme via
 * PageNavigator with sourceName. The refresh area, shown only when the model's isChange is set,
 * reports the row position to the Callback and spins the refresh icon.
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

import com.melrevia.common.CommonManager;
import com.melrevia.common.util.AppUtils;
import com.welvodor.breader.bookstore.R;
import com.welvodor.breader.bookstore.model.ListItemCellModel;
import com.welvodor.breader.bookstore.model.ListItemModel;
import com.welvodor.breader.bookstore.view.channel.ChannelAdapter;
import com.welvodor.breader.commonlib.navigation.PageNavigator;
import com.welvodor.breader.commonlib.recycler.adapter.BaseItemDelegate;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 五栏固定样式的adapter
 */
public class TodayRecommendAdapter extends BaseItemDelegate<List<ListItemModel>> {

    /**
     * Held weakly; bind returns early once the activity is gone, and the refresh animation is
     * loaded through it.
     */
    private WeakReference<Activity> activityRef;
    private LayoutInflater inflater;
    private String sourceName;
    /**
     * Receives onPositionChanged from the refresh area; when it is null, tapping refresh does
     * nothing, not even the animation.
     */
    private ChannelAdapter.Callback listener;

    public TodayRecommendAdapter(Activity activity, String sourceName, ChannelAdapter.Callback listener) {
        activityRef = new WeakReference<>(activity);
        inflater = activity.getLayoutInflater();
        this.sourceName = sourceName;
        this.listener = listener;
    }

    @Override
    protected boolean isForViewType(List<ListItemModel> list, int pos) {
        return list.get(pos).type == ListItemModel.LIST_ITEM_TYPE_TODAY_RECOMMEND;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new TodayRecommendViewHolder(inflater.inflate(R.layout.list_today_recommend_layout, parent, false));
    }

    @Override
    protected void onBindViewHolder(List<ListItemModel> list, final int pos, RecyclerView.ViewHolder holder, List<Object> payloads) {
        ListItemModel model = list.get(pos);
        final Activity activity = activityRef.get();
        if (model == null || activity == null) {
            return;
        }
        final TodayRecommendViewHolder viewHolder = (TodayRecommendViewHolder) holder;
        // The two large covers split the screen width minus 40dp. For example a 1080px screen at
        // 3x density gives (1080 - 120) / 2 = 480px wide and (int)(480 * 0.41509435) = 199px tall.
        int maxWidth = (AppUtils.getScreenWidth() - AppUtils.dp2px(40)) / 2;
        int maxHeight = (int) (maxWidth * 0.41509435f);

        // Both large covers get the same size on every bind, before any cell data is read.
        ViewGroup.LayoutParams params = viewHolder.cover4.getLayoutParams();
        params.width = maxWidth;
        params.height = maxHeight;
        viewHolder.cover4.setLayoutParams(params);
        ViewGroup.LayoutParams params1 = viewHolder.cover5.getLayoutParams();
        params1.width = maxWidth;
        params1.height = maxHeight;
        viewHolder.cover5.setLayoutParams(params1);

        // Slots are filled by index. Lists shorter than five stop early and leave the later slots
        // with whatever they last showed, and a null cell leaves only its own slot untouched.
        for (int i =0; i < 5; i++) {
            if (i >= model.contentList.size()) {
                break;
            }
            ListItemCellModel data = model.contentList.get(i);
            if (data == null) {
                continue;
            }
            if (i == 0) {
                bindCell(viewHolder.cover1, viewHolder.title1, viewHolder.subTitle1, data, null, false);
                // The kind tag takes the first cell's popularity text.
                viewHolder.kindTag.setText(data.popularity);
                viewHolder.itemLayout1.setOnClickListener(clickListener);
                viewHolder.itemLayout1.setTag(R.id.tag_scheme, data.scheme);
            }

            if (i == 1) {
                bindCell(viewHolder.cover2, viewHolder.title2, viewHolder.subTitle2, data, null, false);
                viewHolder.itemLayout2.setOnClickListener(clickListener);
                viewHolder.itemLayout2.setTag(R.id.tag_scheme, data.scheme);
            }

            if (i == 2) {
                bindCell(viewHolder.cover3, viewHolder.title3, viewHolder.subTitle3, data, null, false);
                viewHolder.itemLayout3.setOnClickListener(clickListener);
                viewHolder.itemLayout3.setTag(R.id.tag_scheme, data.scheme);
            }

            if (i == 3) {
                // Slots 4 and 5 are the large ones: isBig selects the landscape picture and
                // placeholder, and each slot has its own popularity tag.
                bindCell(viewHolder.cover4, viewHolder.title4, viewHolder.subTitle4, data, viewHolder.popularTag1, true);
                viewHolder.itemLayout4.setOnClickListener(clickListener);
                viewHolder.itemLayout4.setTag(R.id.tag_scheme, data.scheme);
            }

            if (i == 4) {
                bindCell(viewHolder.cover5, viewHolder.title5, viewHolder.subTitle5, data, viewHolder.popularTag2, true);
                viewHolder.itemLayout5.setOnClickListener(clickListener);
                viewHolder.itemLayout5.setTag(R.id.tag_scheme, data.scheme);
            }
        }
        // Set on each bind in both directions, since holders are reused across rows.
        viewHolder.refreshLayout.setVisibility(model.isChange ? View.VISIBLE : View.GONE);
        // A new listener is created per bind so it captures this row's pos and holder; pos is the
        // position at bind time.
        viewHolder.refreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The callback gets the bound position, and the rotation starts whatever the
                    // callback does.
                    listener.onPositionChanged(pos);
                    Animation animation= AnimationUtils.loadAnimation(activity,R.anim.refresh_rotate_anim);
                    viewHolder.refreshIcon.startAnimation(animation);
                }
            }
        });
    }

    /**
     * Loads the cell picture into cover and fills title and subtitle. When isBig is true it uses
     * landscapePicURl and the landscape placeholder, otherwise picUrl and the vertical cover
     * placeholder. popular may be null for slots without a popularity tag.
     */
    private void bindCell(ImageView cover, TextView title, TextView subTitle, ListItemCellModel data, TextView popular, boolean isBig) {
        int placeHolder;
        if (isBig) {
            placeHolder = R.mipmap.placeholder_bg_landscape;
        } else {
            placeHolder = R.mipmap.placeholder_book_cover_vertical;
        }
        String url = isBig ? data.landscapePicURl : data.picUrl;
        // Glide is started with the application context, so this load is not tied to the
        // activity's lifecycle.
        com.bumptech.glide.DrawableTypeRequest<String> picRequestBuilder = com.bumptech.glide.Glide.with(CommonManager.application)
                .load(url);
        // The same placeholder shows while loading and on error.
        picRequestBuilder.placeholder(placeHolder);
        picRequestBuilder.error(placeHolder);
        picRequestBuilder.centerCrop();
        picRequestBuilder.into(cover);
        title.setText(data.title);
        subTitle.setText(data.subtitle);
        if (popular != null) {
            popular.setText(data.popularity);
        }
    }

    /**
     * Each slot's layout carries its own scheme tag, so one listener serves all five slots in
     * every row.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PageNavigator.openDeepLink((String) view.getTag(R.id.tag_scheme), sourceName);
        }
    };

    /**
     * Caches the twenty-five views of the five-slot layout, looked up once per inflated row.
     */
    static class TodayRecommendViewHolder extends RecyclerView.ViewHolder {
        public ImageView cover1;
        public ImageView cover2;
        public ImageView cover3;
        public ImageView cover4;
        public ImageView cover5;
        public TextView title1;
        public TextView title2;
        public TextView title3;
        public TextView title4;
        public TextView title5;
        public TextView subTitle1;
        public TextView subTitle2;
        public TextView subTitle3;
        public TextView subTitle4;
        public TextView subTitle5;
        public View itemLayout1;
        public View itemLayout2;
        public View itemLayout3;
        public View itemLayout4;
        public View itemLayout5;
        public TextView popularTag1;
        public TextView popularTag2;
        public TextView kindTag;
        public View refreshLayout; //刷新按钮区
        public ImageView refreshIcon;

        public TodayRecommendViewHolder(View itemView) {
            super(itemView);

            cover1 = itemView.findViewById(R.id.iv_cover1);
            cover2 = itemView.findViewById(R.id.iv_cover2);
            cover3 = itemView.findViewById(R.id.iv_cover3);
            cover4 = itemView.findViewById(R.id.iv_cover4);
            cover5 = itemView.findViewById(R.id.iv_cover5);
            title1 = itemView.findViewById(R.id.tv_title1);
            title2 = itemView.findViewById(R.id.tv_title2);
            title3 = itemView.findViewById(R.id.tv_title3);
            title4 = itemView.findViewById(R.id.tv_title4);
            title5 = itemView.findViewById(R.id.tv_title5);
            subTitle1 = itemView.findViewById(R.id.tv_sub_title1);
            subTitle2 = itemView.findViewById(R.id.tv_sub_title2);
            subTitle3 = itemView.findViewById(R.id.tv_sub_title3);
            subTitle4 = itemView.findViewById(R.id.tv_sub_title4);
            subTitle5 = itemView.findViewById(R.id.tv_sub_title5);
            itemLayout1 = itemView.findViewById(R.id.ll_item_layout1);
            itemLayout2 = itemView.findViewById(R.id.ll_item_layout2);
            itemLayout3 = itemView.findViewById(R.id.ll_item_layout3);
            itemLayout4 = itemView.findViewById(R.id.ll_item_layout4);
            itemLayout5 = itemView.findViewById(R.id.ll_item_layout5);
            popularTag1 = itemView.findViewById(R.id.tv_popular_tag1);
            popularTag2 = itemView.findViewById(R.id.tv_popular_tag2);
            kindTag = itemView.findViewById(R.id.tv_kind_tag);
            refreshLayout = itemView.findViewById(R.id.refresh_layout);
            refreshIcon = itemView.findViewById(R.id.iv_refresh);

        }

    }

}
