/*
 * Binds book-end entries whose type is 7 into a vertical holder that shows a heading, up to three
 * book rows and an optional refresh control. isForViewType picks the positions, onCreateViewHolder
 * builds holders through BookEndVerticalViewHolder.inflate, and onBindViewHolder fills them in.
 * During binding, each book's scheme is stored as a view tag, and the shared itemClickListener
 * later reads that tag to open a deep link with the source given at construction. Pressing refresh
 * reports the bound position to the listener and starts a rotation on the refresh icon, which is
 * cleared when the holder detaches.
 */
package com.welvodor.breader.bookview.view.bookend2;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.welvodor.breader.bookview.R;
import com.welvodor.breader.bookview.model.BookEndItemCellModel;
import com.welvodor.breader.bookview.model.BookEndItemModel;
import com.welvodor.breader.bookview.view.bookend.BookEndVerticalViewHolder;
import com.welvodor.breader.bookview.view.bookend.list.BookEndAdapter.OnPositionSelectedListener;
import com.welvodor.breader.commonlib.recycler.adapter.BaseItemDelegate;
import com.welvodor.breader.commonlib.navigation.PageNavigator;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 阅读器结束页书籍信息列表
 *
 */
public class BookEndBookInfoAdapter extends BaseItemDelegate<List<BookEndItemModel>> {

    private LayoutInflater inflater;
    /**
     * Held weakly, so onBindViewHolder skips binding once the activity has been cleared.
     */
    private WeakReference<Activity> activityRef;
    private OnPositionSelectedListener refreshListener;
    /**
     * Passed along with every deep link opened from this delegate.
     */
    private String source;

    public BookEndBookInfoAdapter(Activity activity, String source, OnPositionSelectedListener refreshListener) {
        activityRef = new WeakReference<>(activity);
        inflater = activity.getLayoutInflater();
        this.refreshListener = refreshListener;
        this.source = source;
    }

    @Override
    protected void onHolderDetached(RecyclerView.ViewHolder holder) {
        // After the base handling, the rotation started by a refresh click is stopped, so a reused
        // holder does not keep spinning.
        super.onHolderDetached(holder);
        ((BookEndVerticalViewHolder) holder).refreshIcon.clearAnimation();
    }

    @Override
    protected boolean isForViewType(List<BookEndItemModel> models, int position) {
        // Claims only the positions whose model type is 7.
        return models.get(position).type == 7;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return BookEndVerticalViewHolder.inflate(inflater, parent);
    }

    @Override
    protected void onBindViewHolder(List<BookEndItemModel> models, final int position, RecyclerView.ViewHolder holder, List<Object> payloads) {
        // When the activity is gone or the model is null, the holder's views are left as they
        // were.
        final Activity activity = activityRef.get();
        BookEndItemModel item = models.get(position);
        if (activity == null || item == null) {
            return;
        }
        final BookEndVerticalViewHolder viewHolder = (BookEndVerticalViewHolder) holder;
        viewHolder.titleView.setText(item.title);
        // bindBooks receives the whole contentList, while the loop below wires clicks for the
        // first three entries only.
        viewHolder.bindBooks(activity, item.contentList);

        // Slots 0, 1 and 2 map to firstLayout, secondLayout and thirdLayout, and a slot with no
        // entry or a null entry gets no listener or tag here. For example, with two cells, slots 0
        // and 1 are wired and divider1 is shown, and slot 2 is skipped.
        for (int i = 0; i < 3; i++) {
            if (i < item.contentList.size()) {
                BookEndItemCellModel cellModel = item.contentList.get(i);
                if (cellModel == null) continue;
                if (i == 0) {
                    viewHolder.firstLayout.setOnClickListener(itemClickListener);
                    viewHolder.firstLayout.setTag(R.id.tag_scheme, cellModel.scheme);
                }
                if (i == 1) {
                    viewHolder.secondLayout.setOnClickListener(itemClickListener);
                    viewHolder.secondLayout.setTag(R.id.tag_scheme, cellModel.scheme);
                    viewHolder.divider1.setVisibility(View.VISIBLE);
                }
                if (i == 2) {
                    viewHolder.thirdLayout.setOnClickListener(itemClickListener);
                    viewHolder.thirdLayout.setTag(R.id.tag_scheme, cellModel.scheme);
                    viewHolder.divider2.setVisibility(View.VISIBLE);
                }
            }
        }
        // The refresh control is shown only when the model's isChange is set.
        viewHolder.refreshLayout.setVisibility(item.isChange ? View.VISIBLE : View.GONE);
        // A new listener is set on each bind, and it captures the position and holder of that
        // bind.
        viewHolder.refreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (refreshListener != null) {
                    // The listener is notified before the rotation starts; without a listener,
                    // neither happens.
                    refreshListener.onPositionSelected(position);
                    Animation anim = AnimationUtils.loadAnimation(activity, R.anim.refresh_rotate_anim);
                    viewHolder.refreshIcon.startAnimation(anim);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Shared by all three rows. It acts only on the three book layout ids, casts the scheme tag
     * set during binding to String and opens it together with source.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int id = v.getId();
            if (id == R.id.bookinfo_layout1 || id == R.id.bookinfo_layout2 || id == R.id.bookinfo_layout3) {
                Object tag = v.getTag(R.id.tag_scheme);
                String scheme = (String) tag;
                PageNavigator.openDeepLink(scheme, source);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };
}
