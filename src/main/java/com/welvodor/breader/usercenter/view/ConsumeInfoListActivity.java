/*
 * Shows a paged, pull-to-refresh list of consume records of one kind. listType, filled from the
 * "type" intent extra, picks both the title and the request parameter. initViews wires up the
 * refresh layout and adapter, then loadData requests page pageNum. Each success adds the results
 * to dataList, which the adapter reads directly, and advances pageNum. A pull-down refresh resets
 * pageNum to 1, so the next success replaces the list. When no records are held, an empty view
 * replaces the list.
 */
package com.welvodor.breader.usercenter.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrevia.common.b.h.ResultCallback;
import com.melrevia.common.util.AppUtils;
import com.welvodor.breader.commonlib.external.FYBaseFragmentActivity;
import com.welvodor.breader.usercenter.R;
import com.welvodor.breader.usercenter.model.ChargeConsumeHistoryModel;
import com.welvodor.breader.usercenter.request.ConsumeHistoryRequest;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class ConsumeInfoListActivity extends FYBaseFragmentActivity {

    /**
     * Public so the ARouter injector can assign it. It is null when the extra is missing, and the
     * title then becomes an empty string.
     */
    public String listType;

    private LayoutInflater inflater;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private View emptyView;
    private ConsumeAdapter adapter;
    /**
     * The next page to request, starting at 1. It advances only on success, so a page that failed
     * is asked for again by the next load-more.
     */
    private int pageNum = 1;
    private List<ChargeConsumeHistoryModel> dataList = new ArrayList<>();

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.actionbar_back) {
                finish();
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_consume_info_list_layout;
    }

    @Override
    protected View getCustomTitleView() {
        return null;
    }

    @Override
    protected void initViews() {
        inflater = getLayoutInflater();
        ((TextView) findViewById(R.id.actionbar_title)).setText(getTitleText());
        findViewById(R.id.actionbar_back).setOnClickListener(backClickListener);
        emptyView = findViewById(R.id.consume_empty_layout);

        refreshLayout = (SmartRefreshLayout)findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshLoadMoreListener(refreshListener);
        adapter = new ConsumeAdapter();
        recyclerView = (RecyclerView)findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new com.welvodor.breader.commonlib.view.widget.DividerItemDecoration(getResources().getDrawable(R.drawable.common_divider)));

        loadData();
    }

    private void loadData() {
        new ConsumeHistoryRequest(this, listType, pageNum, new ResultCallback() {

            @Override
            public void onSuccess(Object result) {
                List<ChargeConsumeHistoryModel> consumeInfoModelList = (List<ChargeConsumeHistoryModel>) result;
                // Page 1 means a first load or a refresh, so old rows are dropped first. Example:
                // after pages 1 and 2 have loaded, pageNum is 3; a pull-down sets it to 1, and the
                // success clears the list, adds page 1, and leaves pageNum at 2.
                if (pageNum == 1) {
                    dataList.clear();
                }
                dataList.addAll(consumeInfoModelList);
                // If the merged list is empty, the whole refresh layout is hidden, not just the
                // rows.
                if ((dataList.size() == 0)) {
                    emptyView.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                }
                adapter.notifyDataSetChanged();
                // The same callback serves both refresh and load-more, so both finish calls are
                // made to stop whichever indicator is running.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                pageNum += 1;
            }

            @Override
            public void onFail(String msg) {
                AppUtils.showToast(msg, false);
                // A failure keeps any rows already loaded, and only an activity with no data
                // switches to the empty view.
                if ((dataList.size() == 0)) {
                    emptyView.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                }
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    /**
     * Every row uses the same layout, so the view type passed in is ignored.
     */
    private class ConsumeAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createItemHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            bindItemHolder((ConsumeViewHolder)viewHolder, i);
        }

        public ConsumeViewHolder createItemHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.consume_history_item_layout, parent, false);
            return new ConsumeViewHolder(view);
        }

        public void bindItemHolder(ConsumeViewHolder holder, int position) {
            // Adapter positions map one-to-one onto dataList indices.
            ChargeConsumeHistoryModel info = dataList.get(position);
            holder.titleText.setText(info.title);
            holder.subtitleText.setText(info.subtitle);
            holder.timeText.setText(info.time);
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }
    }

    private static class ConsumeViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView subtitleText;
        TextView timeText;

        public ConsumeViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView)itemView.findViewById(R.id.tv_title);
            subtitleText = (TextView)itemView.findViewById(R.id.tv_sub_title);
            timeText = (TextView)itemView.findViewById(R.id.tv_time);
        }
    }

    /**
     * onLoadMore continues from the current pageNum. onRefresh resets pageNum to 1, so the next
     * success replaces the data.
     */
    private OnRefreshLoadMoreListener refreshListener = new OnRefreshLoadMoreListener() {
        //加载更多
        @Override
        public void onLoadMore(RefreshLayout refreshLayout) {
            loadData();
        }

        //下拉刷新，从第一页开始
        @Override
        public void onRefresh(RefreshLayout refreshLayout) {
            pageNum = 1;
            loadData();
        }
    };

    private String getTitleText() {
        // Compares from the literal side, so a null listType falls through to the empty title. Any
        // value other than these three also gets the empty title.
        if ("chapter".equals(listType)) {
            return getString(R.string.consume_chapter_buy_title);
        } else if ("book".equals(listType)) {
            return getString(R.string.consume_book_buy_title);
        } else if ("reward".equals(listType)) {
            return getString(R.string.consume_sign_title);
        }
        return "";
    }

}
