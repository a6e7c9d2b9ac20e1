/*
 * Binds the editor-recommendation row, built from the first cell of a
 * LIST_ITEM_TYPE_EDITOR_RECOMMEND item. The avatar and the header background come from one picture
 * URL loaded twice with different transforms. The cover, text, tags and a quote-prefixed
 * recommendation are filled from the same cell. One shared click listener tells the "more" button
 * apart from the whole card by view id. The "more" button opens the editor-recommend page, and the
 * card opens the cell's deep-link scheme.
 */
package com.welvodor.breader.bookstore.view.list;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.melrevia.common.CommonManager;
import com.melrevia.common.util.AppUtils;
import com.welvodor.breader.bookstore.R;
import com.welvodor.breader.bookstore.model.ListItemCellModel;
import com.welvodor.breader.bookstore.model.ListItemModel;
import com.welvodor.breader.commonlib.navigation.PageNavigator;
import com.welvodor.breader.commonlib.recycler.adapter.BaseItemDelegate;
import com.welvodor.breader.commonlib.utils.AvatarTransform;
import com.welvodor.breader.commonlib.utils.BackgroundTransform;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 编辑推荐列表的适配器
 */

public class EditorRecommendAdapter extends BaseItemDelegate<List<ListItemModel>> {

    /**
     * Weak so a recycled adapter does not pin the Activity; binding is skipped once it is cleared.
     */
    private WeakReference<Activity> activityRef;
    private LayoutInflater inflater;
    private String pageName;

    public EditorRecommendAdapter(Activity activity, String channelTitle) {
        super();
        activityRef = new WeakReference<>(activity);
        inflater = activity.getLayoutInflater();
        this.pageName = channelTitle;
    }

    @Override
    protected boolean isForViewType(List<ListItemModel> items, int position) {
        return items.get(position).type == ListItemModel.LIST_ITEM_TYPE_EDITOR_RECOMMEND;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new EditorRecommendViewHolder(inflater.inflate(R.layout.list_editor_recommend_layout, parent, false));
    }

    @Override
    protected void onBindViewHolder(List<ListItemModel> items, int position, RecyclerView.ViewHolder holder, List<Object> payloads) {
        final Activity activity = activityRef.get();
        if(activity == null) {
            return;
        }
        // Only element 0 of contentList is shown. A null item, an empty list or a null first cell
        // leaves the holder unchanged.
        ListItemModel item = items.get(position);
        EditorRecommendViewHolder viewHolder = (EditorRecommendViewHolder) holder;
        if(item != null && item.contentList.size() > 0) {
            ListItemCellModel cell = item.contentList.get(0);
            if (cell == null){
                return;
            }
            // 1.显示头像
            DrawableRequestBuilder<String> builder = Glide.with(activity).load(cell.picUrl);
            // The same picUrl feeds both the avatar, cropped by AvatarTransform, and the header
            // background, by BackgroundTransform. The builder variable is reassigned for each load
            // so that each request has its own transform.
            builder.transform(new AvatarTransform(CommonManager.application));
            builder
                .placeholder(R.mipmap.default_avater)
                .centerCrop()
                .into(viewHolder.coverAvatar);
            // 2.显示头部信息背景
            builder = Glide.with(activity).load(cell.picUrl);
            builder.transform(new BackgroundTransform(CommonManager.application));
            builder
                .placeholder(R.color.gray)
                .centerCrop()
                .into(viewHolder.infoBg);
            // 3.显示头部标题和副标题
            viewHolder.infoTitle.setText(cell.title);
            viewHolder.infoSubtitle.setText(cell.subtitle);
            // 4.显示书名和简介
            viewHolder.title.setText(cell.bookName);
            viewHolder.intro.setText(cell.getSingleLineIntro());
            // 5.显示封面
            builder = Glide.with(activity).load(cell.bookCoverUrl);
            // The cover uses the vertical book placeholder both while loading and on error, so a
            // bad URL still shows a cover-shaped image.
            builder
                .placeholder(R.mipmap.placeholder_book_cover_vertical)
                .error(R.mipmap.placeholder_book_cover_vertical)
                .centerCrop()
                .into(viewHolder.cover);
            // 6.显示标签和作者
            viewHolder.tag1.setVisibility(TextUtils.isEmpty(cell.classify) ? View.GONE : View.VISIBLE);
            viewHolder.tag1.setText(cell.classify);
            viewHolder.tag2.setVisibility(TextUtils.isEmpty(cell.popularity) ? View.GONE : View.VISIBLE);
            viewHolder.tag2.setText(cell.popularity);
            // The third tag is always hidden in this row.
            viewHolder.tag3.setVisibility(View.GONE);

            viewHolder.author.setText(cell.author);
            // 7.显示编辑推荐和点击事件
            viewHolder.moreLayout.setOnClickListener(clickListener);
            // The leading space at index 0 is a slot for the quote icon. The span below covers
            // exactly that one character, and the tab separates the icon from the text. For
            // example, "good" becomes " \tgood" with the icon drawn in place of the space.
            SpannableString recommendStr = new SpannableString(" \t" + cell.recommend);
            Drawable drawable = activity.getResources().getDrawable(R.mipmap.ic_editor_recommend_quot);
            // ImageSpan draws the drawable at its bounds, so the icon is sized here to 14dp square
            // in pixels.
            drawable.setBounds(0, 0, AppUtils.dp2px(14), AppUtils.dp2px(14));
            ImageSpan span = new ImageSpan(drawable);
            recommendStr.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            viewHolder.recommend.setText(recommendStr);
            // The card's click only navigates if the root view's id is
            // editor_recommend_item_layout, which is what the listener checks. The scheme is read
            // back from the tag set next.
            viewHolder.itemView.setOnClickListener(clickListener);
            viewHolder.itemView.setTag(R.id.tag_scheme, cell.scheme);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.more_layout) {
                // Opens the editor-recommend page with an empty first argument and the page title.
                PageNavigator.openEditorRecommend("", pageName);
            }
            if (id == R.id.editor_recommend_item_layout) {
                String scheme = (String) v.getTag(R.id.tag_scheme);
                PageNavigator.openDeepLink(scheme, pageName);
            }
        }
    };

    /**
     * Looks up every child view once at creation, so binding only sets values.
     */
    static class EditorRecommendViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverAvatar;
        public ImageView infoBg;
        public TextView infoTitle;
        public TextView infoSubtitle;
        public TextView title;
        public TextView intro;
        public ImageView cover;
        public TextView tag1;
        public TextView tag2;
        public TextView tag3;
        public TextView author;
        public View moreLayout;
        public TextView recommend;

        public EditorRecommendViewHolder(View view) {
            super(view);
            coverAvatar = view.findViewById(R.id.iv_editor_avatar);
            infoBg = view.findViewById(R.id.editor_info_bg);
            infoTitle = view.findViewById(R.id.tv_editor_info_title);
            infoSubtitle = view.findViewById(R.id.tv_editor_info_subtitle);
            title = view.findViewById(R.id.tv_title);
            intro = view.findViewById(R.id.tv_intro);
            cover = view.findViewById(R.id.iv_cover);
            tag1 = view.findViewById(R.id.tv_tag1);
            tag2 = view.findViewById(R.id.tv_tag2);
            tag3 = view.findViewById(R.id.tv_tag3);
            author = view.findViewById(R.id.tv_author);
            moreLayout = view.findViewById(R.id.more_layout);

            recommend = view.findViewById(R.id.tv_editor_recommend);
        }
    }
}
