/*
 * Binds book-end entries whose type is 6 into a horizontal row of up to three covers, each with a
 * title and an author line, plus an optional refresh control. onCreateViewHolder inflates the
 * layout into a HorizontalViewHolder that looks up each child view once. onBindViewHolder sets the
 * heading and hands each of the three slots to bindCell, which either clears the slot or sizes the
 * cover, loads it with Glide and tags it with the book's scheme. The shared itemClickListener
 * reads that tag to open a deep link with the source given at construction. The refresh control
 * reports the bound position and rotates an icon whose animation is cleared on detach.
 */
package com.welvodor.breader.bookview.view.bookend2;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melrevia.common.util.AppUtils;
import com.welvodor.breader.bookview.R;
import com.welvodor.breader.bookview.model.BookEndItemCellModel;
import com.welvodor.breader.bookview.model.BookEndItemModel;
import com.welvodor.breader.bookview.view.bookend.list.BookEndAdapter.OnPositionSelectedListener;
import com.welvodor.breader.commonlib.recycler.adapter.BaseItemDelegate;
import com.welvodor.breader.commonlib.navigation.PageNavigator;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 阅读器结束页横向列表
 *
 */
public class BookEndHorizontalAdapter extends BaseItemDelegate<List<BookEndItemModel>> {

    private LayoutInflater inflater;
    /**
     * Held weakly, so onBindViewHolder returns without binding once the activity has been cleared.
     */
    private WeakReference<Activity> activityRef;
    private OnPositionSelectedListener refreshListener;
    /**
     * Passed with every deep link opened from a cover click.
     */
    private String source;

    public BookEndHorizontalAdapter(Activity activity, String source, OnPositionSelectedListener refreshListener) {
        activityRef = new WeakReference<>(activity);
        inflater = activity.getLayoutInflater();
        this.refreshListener = refreshListener;
        this.source = source;
    }

    @Override
    protected void onHolderDetached(RecyclerView.ViewHolder holder) {
        // After the base handling, the refresh rotation is stopped, so a reused holder does not
        // keep animating.
        super.onHolderDetached(holder);
        ((HorizontalViewHolder) holder).refreshIcon.clearAnimation();
    }

    @Override
    protected boolean isForViewType(List<BookEndItemModel> models, int position) {
        // Claims only the positions whose model type is 6.
        return models.get(position).type == 6;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The view is inflated without attaching it to the parent, because RecyclerView adds item
        // views itself.
        return new HorizontalViewHolder(inflater.inflate(R.layout.book_end_horizontal_layout, parent, false));
    }

    @Override
    protected void onBindViewHolder(List<BookEndItemModel> models, final int position, RecyclerView.ViewHolder holder, List<Object> payloads) {
        // When the activity is gone or the model is null, binding stops and the holder's views
        // keep their earlier content.
        final Activity activity = activityRef.get();
        BookEndItemModel item = models.get(position);
        if (activity == null || item == null) {
            return;
        }
        final HorizontalViewHolder viewHolder = (HorizontalViewHolder) holder;
        viewHolder.titleView.setText(item.title);

        // At most three cells are shown. Extra entries in contentList are ignored, and with fewer
        // than three the later slots are cleared.
        for (int i = 0; i < 3; i++) {
            // A slot past the end of contentList receives null, so bindCell resets it instead of
            // leaving books from a previously bound row.
            BookEndItemCellModel cellModel = i < item.contentList.size() ? item.contentList.get(i) : null;
            if (i == 0) {
                bindCell(activity, cellModel, viewHolder.cover1, viewHolder.title1, viewHolder.subTitle1);
            }
            if (i == 1) {
                bindCell(activity, cellModel, viewHolder.cover2, viewHolder.title2, viewHolder.subTitle2);
            }
            if (i == 2) {
                bindCell(activity, cellModel, viewHolder.cover3, viewHolder.title3, viewHolder.subTitle3);
            }
        }
        // The refresh control is shown only when isChange is set.
        viewHolder.refreshLayout.setVisibility(item.isChange ? View.VISIBLE : View.GONE);
        // A new listener is set on each bind and captures that bind's position and holder.
        viewHolder.refreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (refreshListener != null) {
                    // The listener is told first; without a listener, no animation is started
                    // either.
                    refreshListener.onPositionSelected(position);
                    Animation anim = AnimationUtils.loadAnimation(activity, R.anim.refresh_rotate_anim);
                    viewHolder.refreshIcon.startAnimation(anim);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * With a null cell, bindCell clears the Glide request, the image, the click listener, the
     * scheme tag and both texts, so a recycled slot shows nothing. Otherwise it sizes the cover,
     * loads the image, sets the texts and wires the click.
     */
    private void bindCell(Activity activity, BookEndItemCellModel item, ImageView cover, TextView title, TextView subscribe) {
        if (item == null) {
            Glide.clear(cover);
            cover.setImageDrawable(null);
            cover.setOnClickListener(null);
            cover.setTag(R.id.tag_scheme, null);
            title.setText("");
            subscribe.setText("");
            return;
        }
        // Each cover gets a third of the screen width after 80dp is taken off. For example, on a
        // 1080px screen where 80dp is 240px, the width is 280 and the height is (int)(280 ×
        // 1.3265306) = 371.
        int width = (AppUtils.getScreenWidth() - AppUtils.dp2px(80.0F)) / 3;
        ViewGroup.LayoutParams layoutParams = cover.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = (int) (width * 1.3265306F);
        cover.setLayoutParams(layoutParams);

        // The placeholder appears while loading and on error, and centerCrop fills the resized
        // bounds.
        com.bumptech.glide.DrawableTypeRequest<String> request = Glide.with(activity).load(item.bookCoverUrl);
        request.placeholder(R.mipmap.placeholder_book_cover_vertical);
        request.error(R.mipmap.placeholder_book_cover_vertical);
        request.centerCrop();
        request.into(cover);
        title.setText(item.bookName);
        // The author goes into the subtitle view.
        subscribe.setText(item.author);
        cover.setOnClickListener(itemClickListener);
        // The scheme tag is read back by itemClickListener when the cover is clicked.
        cover.setTag(R.id.tag_scheme, item.scheme);
    }

    /**
     * Shared by all three covers. It reacts only to the three cover ids, casts the scheme tag to
     * String and opens it with source.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int id = v.getId();
            if (id == R.id.iv_cover1 || id == R.id.iv_cover2 || id == R.id.iv_cover3) {
                Object tag = v.getTag(R.id.tag_scheme);
                String scheme = (String) tag;
                PageNavigator.openDeepLink(scheme, source);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Looks up each child of the horizontal layout once, so binding does not repeat findViewById.
     */
    static class HorizontalViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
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

        public HorizontalViewHolder(View root) {
            super(root);
            titleView = root.findViewById(R.id.tv_title);
            refreshIcon = root.findViewById(R.id.iv_refresh);
            refreshLayout = root.findViewById(R.id.refresh_layout);
            cover1 = root.findViewById(R.id.iv_cover1);
            cover2 = root.findViewById(R.id.iv_cover2);
            cover3 = root.findViewById(R.id.iv_cover3);
            title1 = root.findViewById(R.id.tv_title1);
            title2 = root.findViewById(R.id.tv_title2);
            title3 = root.findViewById(R.id.tv_title3);
            subTitle1 = root.findViewById(R.id.tv_sub_title1);
            subTitle2 = root.findViewById(R.id.tv_sub_title2);
            subTitle3 = root.findViewById(R.id.tv_sub_title3);
        }
    }

}
