/*
 * Shows a paged list of operation events for one channel. initView sets up a load-more-only
 * SmartRefreshLayout and a linear RecyclerView, then requests the first page. Each load asks for
 * page pageNum, appends the results to eventList and advances pageNum only when a result arrives,
 * so a failed page is requested again on the next load-more. A shared click listener opens the
 * deep-link scheme stored on each item. If the list is still empty after a load, an empty-state
 * view replaces the refresh layout.
 */
package com.welvodor.breader.bookstore.view;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.AppUtils;
import com.welvodor.breader.bookstore.R;
import com.welvodor.breader.bookstore.request.OperationEventListRequest;
import com.welvodor.breader.bookstore.model.OperationEventListModel;
import com.welvodor.breader.commonlib.external.BKBaseFragmentActivity;
import com.welvodor.breader.commonlib.navigation.PageNavigator;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.footer.ClassicsFooter;

import java.util.ArrayList;
import java.util.List;

/**
 * 运营活动列表
 */

@Route(path = "/bookstore/operationList")
public class OperationsEventActivity extends BKBaseFragmentActivity {
    /**
     * Holds every page loaded so far, in order; the adapter reads it directly.
     */
    private List<OperationEventListModel> eventList = new ArrayList<>();
    private EventAdapter adapter;

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    /**
     * The next page to request, starting at 1.
     */
    private int pageNum = 1;

    /**
     * Filled from the "channelId" intent extra by the ARouter injector. It may be null or empty
     * until loadEvents defaults it.
     */
    public String channelId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_operations_event_layout;
    }

    @Override
    protected void initView() {
        //返回
        findViewById(R.id.actionbar_back).setOnClickListener(itemClickListener);

        TextView titleView = findViewById(R.id.actionbar_title);
        titleView.setText(R.string.discover_item_event);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
        // Pull-down refresh is off, so only the footer's load-more triggers later requests.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnLoadMoreListener(loadMoreListener);

        ClassicsFooter footer = new ClassicsFooter(this);
        refreshLayout.setRefreshFooter(footer);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new EventAdapter(getLayoutInflater());
        recyclerView.setAdapter(adapter);
        loadEvents();
    }

    private void loadEvents() {
        if (TextUtils.isEmpty(channelId)) {
            // Missing or empty extras become channel "0". The assignment persists, so later pages
            // use the same channel.
            channelId = "0";
        }
        new OperationEventListRequest(this, channelId, pageNum, new RequestCallback() {
            @Override
            public void fail(String msg) {
                AppUtils.showToast(msg, false);
                // finishLoadMore is called in both callbacks to end the footer's loading state so
                // the next load-more can fire.
                refreshLayout.finishLoadMore();
                updateEmptyView();
            }

            @SuppressWarnings("unchecked")
            @Override
            public void success(Object object) {
                if (object != null) {
                    // The request hands back its result as Object; it is treated as a list of
                    // event models.
                    List<OperationEventListModel> tempList = (List<OperationEventListModel>) object;
                    eventList.addAll(tempList);
                    adapter.notifyDataSetChanged();
                    // Advances only after a page is appended. After page 1 succeeds, pageNum is 2
                    // and the next load-more asks for page 2.
                    pageNum++;
                }
                // Also runs after success, so an empty or null first page still shows the empty
                // state.
                updateEmptyView();
                refreshLayout.finishLoadMore();
            }
        });
    }

    @Override
    protected View getHeaderView() {
        return null;
    }

    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {

        @Override
        public void onLoadMore(RefreshLayout refreshLayout) {
            loadEvents();
        }
    };

    //点击监听
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.actionbar_back) {
                onBackPressed();
            }
            if (id == R.id.operation_item_layout) {
                // The scheme was stored on the item view in onBindViewHolder and is opened with
                // the "A3" argument.
                String scheme = (String) v.getTag(R.id.tag_scheme);
                PageNavigator.openDeepLink(scheme, "A3");
            }
        }
    };

    //列表数据显示的ADAPTER
    private class EventAdapter extends RecyclerView.Adapter<EventItemHolder> {
        private LayoutInflater inflater;

        public EventAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public EventItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            EventItemHolder holder = new EventItemHolder(inflater.inflate(R.layout.operation_event_item_layout, parent, false));
            // Sized once per holder, because the size depends only on the screen width.
            adjustCoverSize(holder.coverImage);
            return holder;
        }

        @Override
        public void onBindViewHolder(EventItemHolder holder, int position) {
            OperationEventListModel model = eventList.get(position);
            holder.titleView.setText(model.title);
            holder.subtitleView.setText(model.subTitle);
            holder.tagView.setText(model.tag);

            DrawableTypeRequest<String> builder = Glide.with(OperationsEventActivity.this).load(model.picUrl);
            builder.placeholder(R.mipmap.placeholder_banner);
            builder.crossFade();
            builder.centerCrop();
            builder.into(holder.coverImage);

            // Rebinding overwrites the tag, so a recycled view always opens the scheme of its
            // current item.
            holder.itemView.setTag(R.id.tag_scheme, model.scheme);
            holder.itemView.setOnClickListener(itemClickListener);
        }

        @Override
        public int getItemCount() {
            return eventList.size();
        }

        //宽度为屏幕宽度减去50dp，高度为宽度的0.36
        private void adjustCoverSize(ImageView imageView) {
            // On a 1080 px screen at density 3, 50 dp is 150 px, giving a width of 930 and a
            // height of (int) 334.8 = 334.
            int width = AppUtils.getScreenWidth() - AppUtils.dp2px(50f);
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = (int) (width * 0.36f);
            imageView.setLayoutParams(layoutParams);
        }

    }

    private static class EventItemHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView subtitleView;
        public TextView tagView;
        public ImageView coverImage;

        public EventItemHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_operation_item_title);
            subtitleView = (TextView) itemView.findViewById(R.id.tv_operation_item_subtitle);
            tagView = (TextView) itemView.findViewById(R.id.tv_operation_item_tag);
            coverImage = (ImageView) itemView.findViewById(R.id.iv_operation_event_img);
        }
    }

    private void updateEmptyView() {
        // Acts only when nothing has loaded: it makes the empty stub visible and hides the refresh
        // layout. When eventList has items, nothing changes.
        if (eventList.size() == 0) {
            findViewById(R.id.viewstub_operation_empty).setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        }
    }
}
