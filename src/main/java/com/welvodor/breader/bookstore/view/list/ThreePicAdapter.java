/*
 * Binds a list row that shows up to three cover images from one model, with title, author and tags
 * taken from the first cell. isForViewType claims rows of type LIST_ITEM_TYPE_THREE_PIC.
 * onBindViewHolder walks at most the first three entries of contentList, loading each picture with
 * Glide into cover1 to cover3 and filling the text views only from the first. The first cell's
 * scheme is stored as a view tag on the whole row, and the one shared click listener reads it back
 * and opens it through PageNavigator with the sourceName given at construction.
 */
package com.welvodor.breader.bookstore.view.list;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrevia.common.CommonManager;
import com.melrevia.common.util.PrefUtils;
import com.welvodor.breader.bookstore.R;
import com.welvodor.breader.bookstore.model.ListItemCellModel;
import com.welvodor.breader.bookstore.model.ListItemModel;
import com.welvodor.breader.bookview.theme.BookViewThemeManager;
import com.welvodor.breader.commonlib.navigation.PageNavigator;
import com.welvodor.breader.commonlib.recycler.adapter.BaseItemDelegate;

import java.lang.ref.WeakReference;
import java.util.List;

public class ThreePicAdapter extends BaseItemDelegate<List<ListItemModel>> {

    /**
     * Held weakly; onBindViewHolder returns without binding once it has been cleared, and the
     * Glide requests are started with it.
     */
    private WeakReference<Activity> activityRef;
    private LayoutInflater inflater;
    /**
     * Passed along with every deep link opened from this row.
     */
    private String sourceName;
    /**
     * Set through setNightMode; while false, applyTheme changes nothing.
     */
    private boolean nightMode;

    public ThreePicAdapter(Activity activity, String sourceName) {
        activityRef = new WeakReference<>(activity);
        inflater = activity.getLayoutInflater();
        this.sourceName = sourceName;
    }

    @Override
    protected boolean isForViewType(List<ListItemModel> list, int pos) {
        return  list.get(pos).type == ListItemModel.LIST_ITEM_TYPE_THREE_PIC;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ThreePicViewHolder(inflater.inflate(R.layout.list_three_pic_layout,parent,false));
    }

    @Override
    protected void onBindViewHolder(List<ListItemModel> list, int pos, RecyclerView.ViewHolder holder,List<Object> payloads) {
        final Activity activity = activityRef.get();
        ListItemModel model = list.get(pos);
        // A cleared activity or a null model leaves the holder as it was, since Glide needs the
        // activity and every field comes from the model.
        if (activity == null || model == null) {
            return;
        }
        ThreePicViewHolder threePicViewHolder = (ThreePicViewHolder) holder;
        // Fixed to three slots. The size check below stops early for shorter lists, so a model
        // with one cell binds only cover1 and the texts and leaves cover2 and cover3 untouched.
        for (int i = 0; i < 3; i++) {
            if (i >= model.contentList.size()) {
                break;
            }
            ListItemCellModel data = model.contentList.get(i);
            // A null cell is skipped but later cells still bind; a null first cell leaves the
            // title, tags and click target untouched.
            if (data == null) {
                continue;
            }
            // Theme is applied inside the loop, so it runs once per non-null cell and not at all
            // when every cell is null.
            applyTheme(threePicViewHolder);
            if (i == 0) {

                //下面只在第一部分上面显示
                threePicViewHolder.title.setText(data.title);
                threePicViewHolder.author.setText(data.author);
                // Visibility is set from the same value as the text, so an empty or null
                // popularity hides the view.
                threePicViewHolder.popularity.setVisibility(TextUtils.isEmpty(data.popularity) ? View.GONE : View.VISIBLE);
                threePicViewHolder.popularity.setText(data.popularity);

                // The placeholder shows while loading and again on failure; centerCrop fills the
                // cover view.
                com.bumptech.glide.DrawableTypeRequest<String> picRequestBuilder = com.bumptech.glide.Glide.with(activity).load(data.picUrl);
                picRequestBuilder.placeholder(R.mipmap.placeholder_bg_landscape);
                picRequestBuilder.error(R.mipmap.placeholder_bg_landscape);
                picRequestBuilder.centerCrop();
                picRequestBuilder.into(threePicViewHolder.cover1);

                // Only the first cell's scheme is stored, so a tap anywhere on the row opens that
                // cell's link.
                threePicViewHolder.itemView.setTag(R.id.tag_scheme, data.scheme);
                threePicViewHolder.itemView.setOnClickListener(clickListener);

                // The primary classification comes from the row model, while the secondary tag
                // comes from the first cell.
                threePicViewHolder.classify.setVisibility(TextUtils.isEmpty(model.classify) ? View.GONE : View.VISIBLE);
                threePicViewHolder.classify.setText(model.classify);

                threePicViewHolder.thirdClassify.setVisibility(TextUtils.isEmpty(data.tagName) ? View.GONE : View.VISIBLE);
                threePicViewHolder.thirdClassify.setText(data.tagName);

                // The recommend key line shows only when the stored KEY_SHOW_RECOMMEND_KEY
                // preference is true (default false) and the cell has non-empty keys.
                boolean is_show = PrefUtils.getBoolean("KEY_SHOW_RECOMMEND_KEY", false);
                threePicViewHolder.recommendKey.setVisibility(is_show && !TextUtils.isEmpty(data.recommendKeys) ? View.VISIBLE : View.GONE);
                threePicViewHolder.recommendKey.setText(data.recommendKeys);

            }
            // The second and third cells contribute only their pictures.
            if (i == 1) {
                com.bumptech.glide.DrawableTypeRequest<String> picRequestBuilder = com.bumptech.glide.Glide.with(activity).load(data.picUrl);
                picRequestBuilder.placeholder(R.mipmap.placeholder_bg_landscape);
                picRequestBuilder.error(R.mipmap.placeholder_bg_landscape);
                picRequestBuilder.centerCrop();
                picRequestBuilder.into(threePicViewHolder.cover2);
            }
            if (i == 2) {
                com.bumptech.glide.DrawableTypeRequest<String> picRequestBuilder = com.bumptech.glide.Glide.with(activity).load(data.picUrl);
                picRequestBuilder.placeholder(R.mipmap.placeholder_bg_landscape);
                picRequestBuilder.error(R.mipmap.placeholder_bg_landscape);
                picRequestBuilder.centerCrop();
                picRequestBuilder.into(threePicViewHolder.cover3);
            }
        }
    }

    /**
     * Reads the scheme stored under R.id.tag_scheme at bind time, so one listener serves every
     * row.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PageNavigator.openDeepLink((String) view.getTag(R.id.tag_scheme), sourceName);
        }
    };

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }
    /**
     * Runs only after setNightMode(true); BookViewThemeManager.isNightMode then picks the palette.
     * Night mode dims all three covers to 30% opacity and day mode restores full opacity, so a
     * reused holder does not stay dimmed after a theme change.
     */
    private void applyTheme(ThreePicViewHolder vh) {
        if (nightMode && vh != null) {
            if (BookViewThemeManager.isNightMode()) {//夜间主题
                vh.title.setTextColor(CommonManager.application.getResources().getColor(R.color.bk_text_color_night));
                vh.author.setTextColor(CommonManager.application.getResources().getColor(R.color.bk_text_color_night));
                vh.classify.setTextColor(CommonManager.application.getResources().getColor(R.color.bk_text_color_night));
                vh.thirdClassify.setTextColor(CommonManager.application.getResources().getColor(R.color.bk_text_color_night));
                vh.popularity.setTextColor(CommonManager.application.getResources().getColor(R.color.bk_text_color_night));

                vh.classify.setBackgroundResource(R.drawable.common_tag_bg_night);
                vh.thirdClassify.setBackgroundResource(R.drawable.common_tag_bg_night);
                vh.popularity.setBackgroundResource(R.drawable.common_tag_bg_night);
                vh.authorIcon.setImageResource(R.mipmap.ic_author_night);
                vh.divider.setBackgroundColor(Color.parseColor("#333333"));
                vh.cover1.setAlpha(0.3f);
                vh.cover2.setAlpha(0.3f);
                vh.cover3.setAlpha(0.3f);
            } else {//日间主题
                vh.title.setTextColor(CommonManager.application.getResources().getColor(R.color.common_text_color));
                vh.author.setTextColor(CommonManager.application.getResources().getColor(R.color.home_discription_textcolor));
                vh.classify.setTextColor(CommonManager.application.getResources().getColor(R.color.home_discription_textcolor));
                vh.thirdClassify.setTextColor(CommonManager.application.getResources().getColor(R.color.home_discription_textcolor));
                vh.popularity.setTextColor(CommonManager.application.getResources().getColor(R.color.home_discription_textcolor));

                vh.classify.setBackgroundResource(R.drawable.common_tag_bg);
                vh.thirdClassify.setBackgroundResource(R.drawable.common_tag_bg);
                vh.popularity.setBackgroundResource(R.drawable.common_tag_bg);
                vh.authorIcon.setImageResource(R.mipmap.ic_author_night);
                vh.divider.setBackgroundColor(Color.parseColor("#b8b8b8"));
                vh.cover1.setAlpha(1.0f);
                vh.cover2.setAlpha(1.0f);
                vh.cover3.setAlpha(1.0f);
            }
        }
    }


    /**
     * Caches the eleven views the bind and theme code write to, found once per inflated row.
     */
    static class ThreePicViewHolder extends RecyclerView.ViewHolder {

        public View divider;
        public ImageView authorIcon;
        public ImageView cover1;
        public ImageView cover2;
        public ImageView cover3;
        public TextView title;
        public TextView author;
        public TextView popularity;
        public TextView classify;
        public TextView thirdClassify;
        public TextView recommendKey;

        public ThreePicViewHolder(View itemView) {
            super(itemView);

            divider = itemView.findViewById(R.id.three_pic_divide);
            authorIcon = itemView.findViewById(R.id.iv_author_icon);
            cover1 = itemView.findViewById(R.id.iv_cover1);
            cover2 = itemView.findViewById(R.id.iv_cover2);
            cover3 = itemView.findViewById(R.id.iv_cover3);
            title = itemView.findViewById(R.id.tv_title);
            author = itemView.findViewById(R.id.tv_author);
            popularity = itemView.findViewById(R.id.tv_popularity);
            classify = itemView.findViewById(R.id.tv_classify);
            thirdClassify = itemView.findViewById(R.id.tv_third_classify);
            recommendKey = itemView.findViewById(R.id.tv_recommend_key);

        }

    }

}
