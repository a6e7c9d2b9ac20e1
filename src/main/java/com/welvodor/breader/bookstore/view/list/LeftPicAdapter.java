/*
 * Renders list rows of the left-picture type. isForViewType claims rows by type,
 * onCreateViewHolder inflates the layout and caches its views in LeftPicViewHolder, and
 * onBindViewHolder fills them from the first cell of the row's contentList, putting the title into
 * introView with line breaks removed. As in LargePicAdapter, theme colours are applied on bind
 * only after setNightMode(true) and then follow BookViewThemeManager's current mode. One click
 * listener opens the deep-link scheme stored as a tag on the row view.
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
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 左图右文
 */
public class LeftPicAdapter extends BaseItemDelegate<List<ListItemModel>>{
    /**
     * Created from the activity in the constructor and reused for each row inflation.
     */
    private LayoutInflater inflater;
    /**
     * Weak so a destroyed activity can be collected; onBindViewHolder does nothing once it is
     * cleared.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Off by default; applyNightTheme changes nothing until setNightMode(true).
     */
    private boolean nightMode;

    public LeftPicAdapter(Activity activity, String channelName) {
        activityRef = new WeakReference<>(activity);
        inflater = activity.getLayoutInflater();
        this.channelName = channelName;
    }

    @Override
    protected boolean isForViewType(List<ListItemModel> model, int pos) {
        // Only the type field is compared; pos must lie inside the list or get throws.
        return model.get(pos).type == ListItemModel.LIST_ITEM_TYPE_LEFT_PIC;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.list_left_pic_layout, parent, false);
        return new LeftPicViewHolder(itemView);
    }

    @Override
    protected void onBindViewHolder(List<ListItemModel> sourceData, int position, RecyclerView.ViewHolder holder, List<Object> payloads) {
        Activity activity = activityRef.get();
        ListItemModel itemModel = sourceData.get(position);
        // Returning here leaves a recycled holder showing its previous row, including its old
        // scheme tag.
        if (activity == null || itemModel == null || itemModel.contentList.isEmpty()) {
            return;
        }

        // Only the first cell is shown; later cells in contentList are ignored by this row type.
        ListItemCellModel cell = itemModel.contentList.get(0);
        if (cell == null) return;

        LeftPicViewHolder viewHolder = (LeftPicViewHolder) holder;
        // Runs before content binding, so when enabled every bind resets colours a recycled holder
        // may carry.
        applyNightTheme(viewHolder);

        // Glide.with(activity) binds the request to the activity; the landscape placeholder covers
        // loading and failure. Unlike the large-picture row, the cover size is left to the layout.
        com.bumptech.glide.DrawableTypeRequest<String> requestBuilder = com.bumptech.glide.Glide.with(activity).load(cell.picUrl);
        requestBuilder.placeholder(R.mipmap.placeholder_bg_landscape);
        requestBuilder.error(R.mipmap.placeholder_bg_landscape);
        requestBuilder.centerCrop();
        requestBuilder.into(viewHolder.coverImage);
        // Every carriage return and line feed is removed so the text has no forced breaks, for
        // example "Part one\r\nPart two" becomes "Part onePart two".
        viewHolder.introView.setText(cell.title.replaceAll("\r|\n", ""));
        viewHolder.authorView.setText(cell.author);
        // Each label is hidden when its text is empty or null; popularity and the tag come from
        // the cell, classify from the row.
        viewHolder.popularityView.setVisibility(TextUtils.isEmpty(cell.popularity) ? View.GONE : View.VISIBLE);
        viewHolder.popularityView.setText(cell.popularity);
        viewHolder.classifyView.setVisibility(TextUtils.isEmpty(itemModel.classify) ? View.GONE : View.VISIBLE);
        viewHolder.classifyView.setText(itemModel.classify);
        // The shared listener reads this tag at click time, so it must hold the scheme before the
        // row can be tapped.
        viewHolder.itemView.setTag(R.id.tag_scheme, cell.scheme);
        viewHolder.itemView.setOnClickListener(clickListener);
        viewHolder.thirdClassifyView.setVisibility(TextUtils.isEmpty(cell.tagName) ? View.GONE : View.VISIBLE);
        viewHolder.thirdClassifyView.setText(cell.tagName);

        // Read on every bind; the label shows only when the preference is on and recommendKeys has
        // text.
        boolean showRecommendKey = PrefUtils.getBoolean("KEY_SHOW_RECOMMEND_KEY", false);
        viewHolder.recommendKeyView.setVisibility(showRecommendKey && !TextUtils.isEmpty(cell.recommendKeys)
                ? View.VISIBLE : View.GONE);
        viewHolder.recommendKeyView.setText(cell.recommendKeys);
    }

    /**
     * Affects rows bound after the call; rows already shown change only when rebound.
     */
    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    /**
     * Given at construction and sent with each deep link.
     */
    private String channelName;
    /**
     * One instance serves every row because it takes the target from the clicked view's tag.
     */
    private View.OnClickListener clickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            PageNavigator.openDeepLink((String) v.getTag(R.id.tag_scheme), channelName);
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    private void applyNightTheme(LeftPicViewHolder viewHolder) {
        // With the flag off, colours and backgrounds keep their layout or earlier values.
        if (!nightMode || viewHolder == null) return;

        if (BookViewThemeManager.isNightMode()) {
            viewHolder.introView.setTextColor(CommonManager.application.getResources().getColor(R.color.bk_text_color_night));
            viewHolder.authorView.setTextColor(CommonManager.application.getResources().getColor(R.color.bk_text_color_night));
            viewHolder.classifyView.setTextColor(CommonManager.application.getResources().getColor(R.color.bk_text_color_night));
            viewHolder.thirdClassifyView.setTextColor(CommonManager.application.getResources().getColor(R.color.bk_text_color_night));
            viewHolder.popularityView.setTextColor(CommonManager.application.getResources().getColor(R.color.bk_text_color_night));
            viewHolder.classifyView.setBackgroundResource(R.drawable.common_tag_bg_night);
            viewHolder.thirdClassifyView.setBackgroundResource(R.drawable.common_tag_bg_night);
            viewHolder.popularityView.setBackgroundResource(R.drawable.common_tag_bg_night);
            viewHolder.leftIcon.setImageResource(R.mipmap.ic_author_night);
            viewHolder.divider.setBackgroundColor(Color.parseColor("#333333"));
            // Night dims the cover to 0.3; the day branch puts back 1.0 because holders are reused
            // across modes.
            viewHolder.coverImage.setAlpha(0.3f);
        } else {
            viewHolder.introView.setTextColor(CommonManager.application.getResources().getColor(R.color.common_text_color));
            viewHolder.authorView.setTextColor(CommonManager.application.getResources().getColor(R.color.home_discription_textcolor));
            viewHolder.classifyView.setTextColor(CommonManager.application.getResources().getColor(R.color.home_discription_textcolor));
            viewHolder.thirdClassifyView.setTextColor(CommonManager.application.getResources().getColor(R.color.home_discription_textcolor));
            viewHolder.popularityView.setTextColor(CommonManager.application.getResources().getColor(R.color.home_discription_textcolor));
            viewHolder.classifyView.setBackgroundResource(R.drawable.common_tag_bg);
            viewHolder.thirdClassifyView.setBackgroundResource(R.drawable.common_tag_bg);
            viewHolder.popularityView.setBackgroundResource(R.drawable.common_tag_bg);
            viewHolder.leftIcon.setImageResource(R.mipmap.ic_author_night);
            viewHolder.divider.setBackgroundColor(Color.parseColor("#b8b8b8"));
            viewHolder.coverImage.setAlpha(1.0f);
        }
    }

    /**
     * Holds child views found once per inflation so binds do not search the view tree again.
     */
    static class LeftPicViewHolder extends RecyclerView.ViewHolder {
        public TextView introView;
        public TextView authorView;
        public TextView classifyView;
        public TextView thirdClassifyView;
        public TextView recommendKeyView;
        public ImageView coverImage;
        public TextView popularityView;
        public ImageView leftIcon;
        public View divider;

        public LeftPicViewHolder(View itemView) {
            super(itemView);
            leftIcon = itemView.findViewById(R.id.iv_left_icon);
            divider = itemView.findViewById(R.id.left_pic_divide);
            coverImage = itemView.findViewById(R.id.iv_cover);
            introView = itemView.findViewById(R.id.tv_intro);
            authorView = itemView.findViewById(R.id.tv_author);
            popularityView = itemView.findViewById(R.id.tv_popularity);
            classifyView = itemView.findViewById(R.id.tv_classify);
            thirdClassifyView = itemView.findViewById(R.id.tv_third_classify);
            recommendKeyView = itemView.findViewById(R.id.tv_recommend_key);
        }
    }
}
