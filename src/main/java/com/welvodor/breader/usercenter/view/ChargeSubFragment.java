/*
 * Lists the user's charge history in pages inside a SmartRefreshLayout. initView sets up the
 * header, footer and adapter, then loads page 1. Pull-to-refresh resets pageIndex to 1 and
 * reloads, and load-more requests the current pageIndex. A successful response replaces the list
 * for page 1 or appends to it otherwise, updates the empty view, ends both refresh animations and
 * advances pageIndex. A failure shows a toast and ends the animations.
 */
package com.welvodor.breader.usercenter.view;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.AppUtils;
import com.melrevia.common.view.base.BaseFragment;
import com.welvodor.breader.usercenter.R;
import com.welvodor.breader.usercenter.model.ChargeConsumeHistoryModel;
import com.welvodor.breader.usercenter.request.ChargeConsumeHistoryRequest;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值记录
 */
public class ChargeSubFragment extends BaseFragment {

    /**
     * Caches the title, subtitle and time views of one history row.
     */
    private static class HistoryViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        TextView subtitleView;

        TextView timeView;

        /**
         * Constructor
         *
         * @param itemView item view
         */
        public HistoryViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tv_title);
            subtitleView = itemView.findViewById(R.id.tv_sub_title);
            timeView = itemView.findViewById(R.id.tv_time);
        }
    }

    private class HistoryAdapter extends RecyclerView.Adapter<HistoryViewHolder> {

        @NonNull
        @Override
        public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new HistoryViewHolder(inflater.inflate(R.layout.charge_history_item_layout, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull HistoryViewHolder historyViewHolder, int i) {
            ChargeConsumeHistoryModel history = historyList.get(i);
            historyViewHolder.titleView.setText(history.title);
            historyViewHolder.subtitleView.setText(history.subtitle);
            historyViewHolder.timeView.setText(history.time);
        }

        @Override
        public int getItemCount() {
            return historyList.size();
        }
    }

    /**
     * Backs the adapter: it grows by one page per successful load and is cleared when page 1 comes
     * back.
     */
    private List<ChargeConsumeHistoryModel> historyList = new ArrayList<>();

    private View emptyView;

    private SmartRefreshLayout refreshLayout;

    private HistoryAdapter adapter;

    /**
     * Holds the next page to request, starting at 1. For example, after pages 1 and 2 load it is
     * 3, and a refresh sets it back to 1.
     */
    private int pageIndex = 1;

    private RecyclerView recyclerView;

    private LayoutInflater inflater;

    private OnRefreshLoadMoreListener refreshListener = new OnRefreshLoadMoreListener() {
        @Override
        public void onRefresh(RefreshLayout layout) {
            // Resetting the page first makes the success callback clear the old rows before adding
            // page 1.
            pageIndex = 1;
            loadHistory();
        }

        @Override
        public void onLoadMore(RefreshLayout layout) {
            loadHistory();
        }
    };

    private void loadHistory() {
        new ChargeConsumeHistoryRequest(getActivity(), pageIndex, new RequestCallback() {
            @Override
            public void success(Object model) {
                List<ChargeConsumeHistoryModel> chargeConsumeHistoryModels = (List<ChargeConsumeHistoryModel>) model;
                // Page 1 replaces the list and later pages append to it. For example, 10 rows plus
                // a further page of 10 give 20.
                if (pageIndex == 1) {
                    historyList.clear();
                }
                historyList.addAll(chargeConsumeHistoryModels);
                // With no rows at all the empty view replaces the refresh layout. Once rows exist,
                // the layout is shown again and the list redrawn.
                if (historyList.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                }
                // Both finish calls run because the callback does not know whether a refresh or a
                // load-more started the request.
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();

                // The page number advances after every success, including an empty page.
                pageIndex += 1;
            }

            @Override
            public void fail(String reason) {
                AppUtils.showToast(reason, false);
                // On failure pageIndex stays the same, so the next load-more asks for the same
                // page again. The empty view appears only if nothing has loaded yet.
                if (historyList.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                }
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
            }
        });
    }

    @Override
    protected void initView() {
        emptyView = rootView.findViewById(R.id.charge_empty_layout);
        inflater = getLayoutInflater();
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getContext()));
        refreshLayout.setOnRefreshLoadMoreListener(refreshListener);
        adapter = new HistoryAdapter();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        // Loads page 1 directly, without putting the layout into its refreshing state.
        loadHistory();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sub_charge_fragment_layout;
    }
}
