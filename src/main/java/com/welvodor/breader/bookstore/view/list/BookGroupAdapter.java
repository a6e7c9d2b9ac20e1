/*
 * Binds one list row of type LIST_ITEM_TYPE_GROUP_VERTICAL: the title, up to three book cells, an
 * optional refresh button and a "more" entry. onCreateViewHolder delegates view creation to
 * BookGroupViewHolder, and onBindViewHolder fills it from the row's ListItemModel. Book clicks go
 * through one shared listener that reads the deep-link scheme stored on each clicked layout. A
 * refresh click reports the row position to the ChannelAdapter.Callback and starts a rotation on
 * the icon. onHolderDetached stops that rotation.
 */
package com.welvodor.breader.bookstore.view.list;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.welvodor.breader.bookstore.R;
import com.welvodor.breader.bookstore.model.ListItemCellModel;
import com.welvodor.breader.bookstore.model.ListItemModel;
import com.welvodor.breader.bookstore.view.channel.ChannelAdapter;
import com.welvodor.breader.bookstore.view.bookgroup.BookGroupViewHolder;
import com.welvodor.breader.commonlib.model.ChannelEntity;
import com.welvodor.breader.commonlib.navigation.PageNavigator;
import com.welvodor.breader.commonlib.recycler.adapter.BaseItemDelegate;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 书籍分组的适配器
 */

public class BookGroupAdapter extends BaseItemDelegate<List<ListItemModel>> {

    /**
     * Held weakly so the adapter does not keep the Activity alive; binding does nothing once the
     * reference has been cleared.
     */
    private WeakReference<Activity> activityRef;
    private LayoutInflater inflater;
    private ChannelAdapter.Callback refreshListener;
    private String pageName;
    private String channelId;

    public BookGroupAdapter(Activity activity, String channelTitle, ChannelEntity channelEntity, ChannelAdapter.Callback refreshListener) {
        super();
        activityRef = new WeakReference<>(activity);
        inflater = activity.getLayoutInflater();
        this.refreshListener = refreshListener;
        this.pageName = channelTitle;
        // A null channel entity yields an empty id, so the "more" navigation always receives a
        // non-null channelId.
        this.channelId = channelEntity == null ? "" : channelEntity.getId();
    }

    @Override
    protected void onHolderDetached(RecyclerView.ViewHolder holder) {
        super.onHolderDetached(holder);
        BookGroupViewHolder viewHolder = (BookGroupViewHolder) holder;
        viewHolder.refreshIcon.clearAnimation();
    }

    @Override
    protected boolean isForViewType(List<ListItemModel> items, int position) {
        return items.get(position).type == ListItemModel.LIST_ITEM_TYPE_GROUP_VERTICAL;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return BookGroupViewHolder.create(inflater, parent);
    }

    @Override
    protected void onBindViewHolder(List<ListItemModel> items, final int position, RecyclerView.ViewHolder holder, List<Object> payloads) {
        final Activity activity = activityRef.get();
        final ListItemModel model = items.get(position);
        // Returns before touching the holder when the Activity is gone or the row is null; the
        // views then keep whatever they showed before.
        if(activity == null || model == null) {
            return;
        }
        final BookGroupViewHolder viewHolder = (BookGroupViewHolder) holder;
        viewHolder.refreshTitle.setText(model.title);
        viewHolder.bindBooks(activity, model.contentList);
        // Visits at most the first three cells and stops early when the list is shorter. For
        // example, two cells wire bookLayout1 and bookLayout2 only. A null cell is skipped, and
        // its layout gets no new listener or tag.
        for(int i=0; i<3; i++) {
            if(i >= model.contentList.size()) {
                break;
            }
            ListItemCellModel cell = model.contentList.get(i);
            if(cell == null) {
                continue;
            }
            if(i == 0) {
                viewHolder.bookLayout1.setOnClickListener(clickListener);
                viewHolder.bookLayout1.setTag(R.id.tag_scheme, cell.scheme);
            }
            if(i == 1) {
                viewHolder.bookLayout2.setOnClickListener(clickListener);
                viewHolder.bookLayout2.setTag(R.id.tag_scheme, cell.scheme);
            }
            if(i == 2) {
                viewHolder.bookLayout3.setOnClickListener(clickListener);
                viewHolder.bookLayout3.setTag(R.id.tag_scheme, cell.scheme);
            }
        }
        // The refresh button is shown only when the model's isChange flag is set.
        viewHolder.refreshLayout.setVisibility(model.isChange ? View.VISIBLE : View.GONE);
        viewHolder.refreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured when the row was bound. The icon spins only when a
                // callback exists, so without one the click has no visible effect.
                if(refreshListener != null) {
                    refreshListener.onPositionChanged(position);
                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.refresh_rotate_anim);
                    viewHolder.refreshIcon.startAnimation(animation);
                }
            }
        });

        viewHolder.moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the list for this row's subType and accordingToBookId, tagged with the
                // page title and channel id.
                PageNavigator.openBookListBySubType(model.subType, model.accordingToBookId, pageName, channelId);
            }
        });
    }

    /**
     * One instance is shared by all three book layouts. The target scheme comes from the tag set
     * during binding rather than from the position.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.bookinfo_layout1 || id == R.id.bookinfo_layout2 || id == R.id.bookinfo_layout3) {
                String scheme = (String) v.getTag(R.id.tag_scheme);
                PageNavigator.openDeepLink(scheme, pageName);
            }
        }
    };
}
