/*
 * Lists the user's history records of one kind, chosen by the type extra, page by page inside a
 * pull-to-refresh layout. initView sets the title from type, wires the refresh and load-more
 * listener and the adapter, and requests the first page. Each successful load appends to the
 * shared items list, clearing it first for page 1, switches between the empty view and the list,
 * and advances page. A failure shows a toast and leaves page unchanged, so the next attempt asks
 * for the same page again. ConsumeInfoAdapter renders items directly.
 */
package com.welvodor.breader.usercenter.view;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.AppUtils;
import com.welvodor.breader.commonlib.external.BKBaseFragmentActivity;
import com.welvodor.breader.commonlib.view.widget.DividerItemDecoration;
import com.welvodor.breader.usercenter.R;
import com.welvodor.breader.usercenter.model.ChargeConsumeHistoryModel;
import com.welvodor.breader.usercenter.request.ConsumeHistoryLoader;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/usercenter/consumelist")
@NBSInstrumented
public class BKConsumeInfoListActivity extends BKBaseFragmentActivity {

    @Override
    protected View getHeaderView() {
        return null;
    }

    /**
     * Filled from the "type" intent extra by the generated ARouter injector. It is read by
     * getTypeTitle and sent with every request.
     */
    public String type;

    private LayoutInflater inflater;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private ConsumeInfoAdapter adapter;

    /**
     * Next page to request, starting at 1; it grows only on success and is reset to 1 by
     * pull-to-refresh.
     */
    private int page = 1;
    private View emptyLayout;
    /**
     * Holds every page loaded since the last refresh; the adapter reads this list directly.
     */
    private List<ChargeConsumeHistoryModel> items = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_consume_info_list_layout;
    }

    @Override
    protected void initView() {
        inflater = getLayoutInflater();
        TextView titleTv = findViewById(R.id.actionbar_title);
        // getTypeTitle returns an empty string for an unknown or null type, which leaves the title
        // blank.
        titleTv.setText(getTypeTitle());
        findViewById(R.id.actionbar_back).setOnClickListener(clickListener);
        emptyLayout = findViewById(R.id.consume_empty_layout);

        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setOnRefreshLoadMoreListener(refreshListener);
        adapter = new ConsumeInfoAdapter();
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getResources().getDrawable(R.drawable.common_divider)));
        loadHistory();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(BKConsumeInfoListActivity.class.getName());
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, BKConsumeInfoListActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(BKConsumeInfoListActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(BKConsumeInfoListActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(BKConsumeInfoListActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(BKConsumeInfoListActivity.class.getName());
        super.onStop();
    }

    private String getTypeTitle() {
        // Calling equals on the literal means a null type falls through to the empty title instead
        // of throwing.
        if ("chapter".equals(type)){
            return getString(R.string.consume_chapter_buy_title);
        }else if ("book".equals(type)){
            return getString(R.string.consume_book_buy_title);
        }else if ("reward".equals(type)){
            return getString(R.string.consume_sign_title);
        }
        return "";
    }

    private void loadHistory() {
        // Each call issues one request for the current page with type. The callback both ends any
        // running refresh or load-more animation and decides which view is visible.
        new ConsumeHistoryLoader(this, type, page, new RequestCallback() {
            @Override
            public void success(Object object) {
                List<ChargeConsumeHistoryModel> list = (List<ChargeConsumeHistoryModel>) object;
                // A first-page result replaces the list, for example after pull-to-refresh, while
                // later pages are appended.
                if (page == 1) {
                    items.clear();
                }
                items.addAll(list);
                // An empty first page shows the empty view; an empty later page leaves the earlier
                // rows showing, because items is not empty then.
                if (items.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                }
                adapter.notifyDataSetChanged();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                // page advances only here, so successive loads fetch 1, 2, 3 and so on.
                page++;
            }

            @Override
            public void fail(String errResult) {
                AppUtils.showToast(errResult, false);
                // On failure the empty view replaces the list only when nothing has loaded yet;
                // rows already shown stay visible.
                if (items.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                }
                // Both finish calls are made because the callback does not know whether a refresh
                // or a load-more started the request.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    private OnRefreshLoadMoreListener refreshListener = new OnRefreshLoadMoreListener() {

        // pull to refresh: start again from the first page
        @Override
        public void onRefresh(RefreshLayout refreshLayout) {
            // Resetting page before loading makes the success branch clear items before adding the
            // new first page.
            page = 1;
            loadHistory();
        }

        // load more: fetch the next page
        @Override
        public void onLoadMore(RefreshLayout refreshLayout) {
            // page already points past the last loaded page, because each success incremented it.
            loadHistory();
        }
    };

    private class ConsumeInfoAdapter extends RecyclerView.Adapter<ConsumeInfoViewHolder> {

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public ConsumeInfoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = inflater.inflate(R.layout.consume_history_item_layout, viewGroup, false);
            return new ConsumeInfoViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ConsumeInfoViewHolder viewHolder, int i) {
            // Positions map one-to-one onto items, since the adapter adds no extra rows.
            ChargeConsumeHistoryModel item = items.get(i);
            viewHolder.titleTv.setText(item.title);
            viewHolder.subTitleTv.setText(item.subtitle);
            viewHolder.timeTv.setText(item.time);
        }
    }

    private static class ConsumeInfoViewHolder extends RecyclerView.ViewHolder {
        TextView titleTv;
        TextView subTitleTv;
        TextView timeTv;

        public ConsumeInfoViewHolder(View itemView) {
            super(itemView);
            titleTv = itemView.findViewById(R.id.tv_title);
            subTitleTv = itemView.findViewById(R.id.tv_sub_title);
            timeTv = itemView.findViewById(R.id.tv_time);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int id = v.getId();
            if (id == R.id.actionbar_back) {
                finish();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };
}
