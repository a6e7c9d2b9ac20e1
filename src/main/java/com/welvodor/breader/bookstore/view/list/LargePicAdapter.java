/*
 * Renders list rows of the large-picture type in a RecyclerView built from item delegates.
 * isForViewType claims a row by its type, onCreateViewHolder inflates the layout and caches its
 * views in LargePicViewHolder, and onBindViewHolder fills them from the first cell of the row's
 * contentList. The cover keeps a fixed 345:195 shape scaled to the screen width. Theme colours are
 * applied on bind only after setNightMode(true), and then follow BookViewThemeManager's current
 * mode. One click listener serves every row by reading the deep-link scheme stored as a tag on the
 * row view, so each bind must set that tag.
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
import com.melrevia.common.util.AppUtils;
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
 * 大图
 */
public class LargePicAdapter extends BaseItemDelegate<List<ListItemModel>> {
    /**
     * Taken from the activity once, in the constructor, and reused for every row inflation.
     */
    private LayoutInflater inflater;
    /**
     * Held weakly so the adapter does not keep a finished activity alive; binding does nothing
     * once it has been cleared.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Gate for applyNightTheme: false by default, so no theme colours are set until
     * setNightMode(true) is called.
     */
    private boolean nightMode;

    public LargePicAdapter(Activity activity, String channelName) {
        activityRef = new WeakReference<>(activity);
        inflater = activity.getLayoutInflater();
        this.channelName = channelName;
    }

    @Override
    protected boolean isForViewType(List<ListItemModel> model, int pos) {
        // Only the row's type is compared; pos must lie inside the list because get throws
        // otherwise.
        return model.get(pos).type == ListItemModel.LIST_ITEM_TYPE_LARGE_PIC;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Passing false with the parent lets the layout params come from the parent without adding
        // the view to it; the RecyclerView attaches it later.
        View itemView = inflater.inflate(R.layout.list_large_pic_layout, parent, false);
        return new LargePicViewHolder(itemView);
    }

    @Override
    protected void onBindViewHolder(List<ListItemModel> sourceData, int position, RecyclerView.ViewHolder holder, List<Object> payloads) {
        Activity activity = activityRef.get();
        ListItemModel itemModel = sourceData.get(position);
        // On an early return a recycled holder keeps whatever an earlier bind showed. Only the
        // first cell of contentList is ever drawn, so an empty list leaves nothing to show.
        if (activity == null || itemModel == null || itemModel.contentList.isEmpty()) {
            return;
        }

        LargePicViewHolder viewHolder = (LargePicViewHolder) holder;
        ListItemCellModel cell = itemModel.contentList.get(0);
        if (cell == null) return;

        // When enabled, colours are set on every bind so a recycled holder does not keep the other
        // theme's colours.
        applyNightTheme(viewHolder);

        // Glide.with(activity) ties the request to the activity's lifecycle; the landscape
        // placeholder shows while loading and on failure, and centerCrop fills the resized bounds.
        com.bumptech.glide.DrawableTypeRequest<String> requestBuilder = com.bumptech.glide.Glide.with(activity).load(cell.picUrl);
        requestBuilder.placeholder(R.mipmap.placeholder_bg_landscape);
        requestBuilder.error(R.mipmap.placeholder_bg_landscape);
        requestBuilder.centerCrop();
        requestBuilder.into(viewHolder.coverImage);
        // Height is recomputed on every bind; the width is left to the layout.
        adjustCoverHeight(viewHolder.coverImage);
        viewHolder.titleView.setText(cell.title);
        viewHolder.authorView.setText(cell.author);
        // classify is a row-level field, while the tag and popularity below come from the cell;
        // each label is hidden when its text is empty or null.
        viewHolder.classifyView.setVisibility(TextUtils.isEmpty(itemModel.classify) ? View.GONE : View.VISIBLE);
        viewHolder.classifyView.setText(itemModel.classify);
        viewHolder.thirdClassifyView.setVisibility(TextUtils.isEmpty(cell.tagName) ? View.GONE : View.VISIBLE);
        viewHolder.thirdClassifyView.setText(cell.tagName);
        viewHolder.popularityView.setVisibility(TextUtils.isEmpty(cell.popularity) ? View.GONE : View.VISIBLE);
        viewHolder.popularityView.setText(cell.popularity);
        // Read on every bind, so a preference change shows as rows are rebound; the label needs
        // both the preference and non-empty recommendKeys.
        boolean showRecommendKey = PrefUtils.getBoolean("KEY_SHOW_RECOMMEND_KEY", false);
        viewHolder.recommendKeyView.setVisibility(showRecommendKey && !TextUtils.isEmpty(cell.recommendKeys)
                ? View.VISIBLE : View.GONE);
        viewHolder.recommendKeyView.setText(cell.recommendKeys);
        // One shared listener for all rows; it finds its target through the tag set on the next
        // line, which is read only at click time.
        viewHolder.itemView.setOnClickListener(clickListener);
        viewHolder.itemView.setTag(R.id.tag_scheme, cell.scheme);
    }

    /**
     * 调整封面高度
     */
    private void adjustCoverHeight(View coverView) {
        // Width is the screen width less 30 dp, and height keeps the 345:195 proportion of that
        // width. For example, on a 1080 px screen where dp2px(30), dp2px(345) and dp2px(195) give
        // 90, 1035 and 585, the width is 990, the ratio about 0.957 and the height 559 after
        // truncation.
        ViewGroup.LayoutParams params = coverView.getLayoutParams();
        int coverWidth = AppUtils.getScreenWidth() - AppUtils.dp2px(30.0F);
        float coverRatio = (float) coverWidth / AppUtils.dp2px(345.0F);
        float coverHeight = coverRatio * AppUtils.dp2px(195.0F);
        params.height = (int) coverHeight;
        coverView.setLayoutParams(params);
    }

    /**
     * Affects only rows bound after the call; rows already on screen change when they are rebound.
     */
    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    /**
     * Holds no state besides channelName, so one instance serves every row; the cast expects the
     * scheme tag to be a String.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            PageNavigator.openDeepLink((String) v.getTag(R.id.tag_scheme), channelName);
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Given at construction and passed with every deep link the rows open.
     */
    private String channelName;

    private void applyNightTheme(LargePicViewHolder viewHolder) {
        // With the flag off nothing is touched, so colours stay as the layout or an earlier themed
        // bind left them.
        if (!nightMode || viewHolder == null) return;

        // The app-wide mode picks the palette; the flag above only decides whether any theming
        // happens.
        if (BookViewThemeManager.isNightMode()) {
            viewHolder.titleView.setTextColor(CommonManager.application.getResources().getColor(R.color.bk_text_color_night));
            viewHolder.authorView.setTextColor(CommonManager.application.getResources().getColor(R.color.bk_text_color_night));
            viewHolder.classifyView.setTextColor(CommonManager.application.getResources().getColor(R.color.bk_text_color_night));
            viewHolder.thirdClassifyView.setTextColor(CommonManager.application.getResources().getColor(R.color.bk_text_color_night));
            viewHolder.popularityView.setTextColor(CommonManager.application.getResources().getColor(R.color.bk_text_color_night));
            viewHolder.classifyView.setBackgroundResource(R.drawable.common_tag_bg_night);
            viewHolder.thirdClassifyView.setBackgroundResource(R.drawable.common_tag_bg_night);
            viewHolder.popularityView.setBackgroundResource(R.drawable.common_tag_bg_night);
            viewHolder.authorIcon.setImageResource(R.mipmap.ic_author_night);
            viewHolder.divider.setBackgroundColor(Color.parseColor("#333333"));
            // Night dims the cover to 0.3; the day branch puts back 1.0 because holders are reused
            // across modes.
            viewHolder.coverImage.setAlpha(0.3f);
        } else {
            viewHolder.titleView.setTextColor(CommonManager.application.getResources().getColor(R.color.common_text_color));
            viewHolder.authorView.setTextColor(CommonManager.application.getResources().getColor(R.color.home_discription_textcolor));
            viewHolder.classifyView.setTextColor(CommonManager.application.getResources().getColor(R.color.home_discription_textcolor));
            viewHolder.thirdClassifyView.setTextColor(CommonManager.application.getResources().getColor(R.color.home_discription_textcolor));
            viewHolder.popularityView.setTextColor(CommonManager.application.getResources().getColor(R.color.home_discription_textcolor));
            viewHolder.classifyView.setBackgroundResource(R.drawable.common_tag_bg);
            viewHolder.thirdClassifyView.setBackgroundResource(R.drawable.common_tag_bg);
            viewHolder.popularityView.setBackgroundResource(R.drawable.common_tag_bg);
            viewHolder.authorIcon.setImageResource(R.mipmap.ic_author_night);
            viewHolder.divider.setBackgroundColor(Color.parseColor("#b8b8b8"));
            viewHolder.coverImage.setAlpha(1.0f);
        }
    }


    /**
     * Looks up each child view once per inflated row so binds avoid repeated findViewById calls.
     */
    static class LargePicViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView authorView;
        public TextView classifyView;
        public TextView thirdClassifyView;
        public TextView recommendKeyView;
        public ImageView coverImage;
        public TextView popularityView;
        public ImageView authorIcon;
        public View divider;

        public LargePicViewHolder(View itemView) {
            super(itemView);
            this.divider = itemView.findViewById(R.id.large_pic_divide);
            authorIcon = itemView.findViewById(R.id.iv_large_author_icon);
            coverImage = itemView.findViewById(R.id.iv_cover);
            titleView = itemView.findViewById(R.id.tv_title);
            authorView = itemView.findViewById(R.id.tv_author);
            classifyView = itemView.findViewById(R.id.tv_classify);
            thirdClassifyView = itemView.findViewById(R.id.tv_third_classify);
            recommendKeyView = itemView.findViewById(R.id.tv_recommend_key);
            popularityView = itemView.findViewById(R.id.tv_popularity);
        }
    }

}
