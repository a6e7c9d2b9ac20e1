/*
 * Shows one bookstore channel as a pull-to-refresh, load-more list of item groups, filled first
 * from a cached JSON copy and then from ChannelInfoRequest pages. onLazyInitView wires the views,
 * loadCachedData fills itemList, and autoRefresh fires refreshListener, which sets
 * isPullRefresh/isLoadMore and calls loadData; its callback merges each page into itemList, the
 * list always handed to the adapter. The channel with id "1" puts refreshed pages on top with a
 * time mark and interleaves ad rows, while other channels restart at page 1 on refresh and send
 * changeInfoJson, built from the first page's per-group change pages. Non-recommend lists are
 * saved to preferences on a worker thread when the tab is hidden or paused.
 */
package com.welvodor.breader.bookstore.view.storetabs;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrevia.common.CommonManager;
import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.AppUtils;
import com.melrevia.common.util.GsonUtils;
import com.melrevia.common.util.PrefUtils;
import com.welvodor.breader.bookstore.R;
import com.welvodor.breader.bookstore.request.ChannelItemsRequest;
import com.welvodor.breader.bookstore.request.ChannelInfoRequest;
import com.welvodor.breader.bookstore.model.BookstoreChannelInfoModel;
import com.welvodor.breader.bookstore.model.ChangeInfo;
import com.welvodor.breader.bookstore.model.ListItemCellModel;
import com.welvodor.breader.bookstore.model.ListItemModel;
import com.welvodor.breader.bookstore.view.channel.ChannelAdapter;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigManager;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigModel;
import com.welvodor.breader.commonlib.external.GuideManager;
import com.welvodor.breader.commonlib.model.ChannelEntity;
import com.welvodor.breader.commonlib.view.indicator.LazyFragment;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.simple.SimpleMultiListener;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.footer.ClassicsFooter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class BookstoreSubFragment extends LazyFragment {
    /**
     * Packs the channel under the "channelEntity" argument key, the key onLazyInitView and
     * isRecommendChannel read back, so instances should be made through this factory.
     */
    public static BookstoreSubFragment newInstance(ChannelEntity channelEntity) {
        BookstoreSubFragment fragment = new BookstoreSubFragment();
        Bundle args = new Bundle();
        args.putParcelable("channelEntity", channelEntity);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * JSON array of ChangeInfo sent with every ChannelInfoRequest; written through
     * encodeChangeInfo by saveChangeInfo before a refresh and by updateChangeInfo after page 1
     * arrives, and null until one of them runs.
     */
    private String changeInfoJson;
    /**
     * tab缓存json
     */
    private String tabDataJson;
    /**
     * 频道id
     */
    private String channelId = "";
    /**
     * 页码
     */
    private int pageIndex = 1;

    /**
     * Set by refreshListener before each load: isPullRefresh picks the prepend path for the
     * recommend channel and isLoadMore is passed to the request; isUserVisible mirrors the last
     * setUserVisibleHint value.
     */
    private boolean isPullRefresh;
    private boolean isLoadMore;
    private boolean isUserVisible;

    /**
     * Rebuilt from the page-1 items by updateChangeInfo and only used to produce changeInfoJson.
     */
    private List<ChangeInfo> changeInfoList = new ArrayList<>();
    /**
     * The single list passed to the adapter on every change; requests and clicks mutate it in
     * place, so positions shift when pages are prepended or items removed.
     */
    private List<ListItemModel> itemList = new ArrayList<>();

    /**
     * 正在加载中的列表项位置
     */
    private Set<Integer> loadingPositions = new HashSet<>();
    private RecyclerView recyclerView;
    private ChannelAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    /**
     * 空页面
     */
    private View emptyView;
    private ImageView headerAnimImage;
    private TextView headerTextView;
    private TextView recommendRefreshText;
    private ChannelEntity channelEntity;
    /**
     * Keeps one channel request in flight at a time; cleared by onLoadFinished on both success and
     * failure.
     */
    private boolean isLoading;
    /**
     * Size of the last page-1 response; saveChangeInfo records only this many leading entries of
     * itemList.
     */
    private int firstPageCount = 0;
    /**
     * Bound to the looper of the thread that constructs the fragment; item removal and the banner
     * fade-out are posted to it.
     */
    private Handler handler = new Handler();

    private ChannelAdapter.Callback itemListener = new ChannelAdapter.Callback() {
        @Override
        public void onPositionChanged(final int position) {
            // Adapter positions can be stale after a removal, so out-of-range ones are ignored.
            if (position >= itemList.size()) return;
            // Ad rows have no batch to fetch; they are only rebound.
            if (itemList.get(position).type == ListItemModel.LIST_ITEM_TYPE_AD) {
                adapter.notifyItemChanged(position);
                return;
            }
            // At most one batch request per position: further calls are dropped until success or
            // fail releases the position.
            if (loadingPositions.contains(position)) {
                return;
            } else {
                loadingPositions.add(position);
            }
            final ListItemModel item = itemList.get(position);
            // Requests the group's next batch, changePageNum + 1, for its subType and book in this
            // channel.
            ChannelItemsRequest request = new ChannelItemsRequest(getActivity(),
                    item.subType, item.accordingToBookId, item.changePageNum + 1, channelId,
                    new RequestCallback() {
                        @Override
                        public void success(Object data) {
                            List<ListItemCellModel> models = (List<ListItemCellModel>) data;
                            // A non-empty batch replaces the group's contents and advances its
                            // page; an empty one resets changePageNum to 1, so after an empty page
                            // 3 the next call asks for page 2.
                            if (models != null && !models.isEmpty()) {
                                item.changePageNum++;
                                item.contentList.clear();
                                item.contentList.addAll(models);
                            } else {
                                item.changePageNum = 1;
                            }
                            // The item is looked up again because the list may have changed while
                            // the request ran; if it is gone the new contents stay on the object
                            // but nothing is redrawn.
                            final int currentIndex = itemList.indexOf(item);
                            // Released before the bail-out below so the position is never left
                            // locked.
                            loadingPositions.remove(position);
                            if (currentIndex < 0) return;
                            adapter.refreshItem(itemList, currentIndex);
                            replaceItem(item, currentIndex);
                        }

                        @Override
                        public void fail(String errMsg) {
                            AppUtils.showToast(errMsg, false);
                            // Rebinds the whole list so the group shows its unchanged contents
                            // again.
                            adapter.setData(itemList);
                            loadingPositions.remove(position);
                        }
                    });
        }

        @Override
        public void onRefresh() {
            // Only the recommend channel refreshes from a list row: it scrolls to the top and
            // triggers pull-to-refresh, which ends in refreshListener.onRefresh.
            if (!isRecommendChannel()) return;
            recyclerView.smoothScrollToPosition(0);
            refreshLayout.autoRefresh();
        }

        /**
         * 从列表中移除该项
         */
        @Override
        public void onItemClicked(final ListItemModel item) {
            // Removal is posted to the handler instead of done inside the click; indexOf finds the
            // item's current index since positions may have moved.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (item == null) return;
                    final int looperIndex = itemList.indexOf(item);
                    if (looperIndex < 0) return;
                    itemList.remove(looperIndex);
                    adapter.notifyItemRemoved(looperIndex);
                }
            });
        }
    };

    /**
     * Writes the group back at position for non-recommend channels; the recommend list is left
     * untouched.
     */
    public void replaceItem(ListItemModel subChannel, int position) {
        if (!isRecommendChannel()){
            itemList.set(position, subChannel);
        }
    }

    /**
     * Connects SmartRefreshLayout to loadData and drives the custom header's text and frame
     * animation.
     */
    private SimpleMultiListener refreshListener = new SimpleMultiListener() {
        @Override
        public void onRefresh(RefreshLayout refreshlayout) {
            if (isLoading) {
                return;
            }
            // Other channels restart at page 1, which clears the list on success; the recommend
            // channel keeps counting, so each refresh asks for the next page and puts it on top.
            if (!isRecommendChannel()) pageIndex = 1;
            isPullRefresh = true;
            isLoadMore = false;
            // Must run before loadData so the request carries the change pages reached in the
            // current first page.
            saveChangeInfo();
            loadData();
        }

        @Override
        public void onLoadMore(RefreshLayout refreshlayout) {
            if (isLoading) {
                return;
            }
            isPullRefresh = false;
            isLoadMore = true;
            loadData();
        }

        @Override
        public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
            super.onStateChanged(refreshLayout, oldState, newState);
            switch (newState) {
                case PullDownToRefresh:
                    headerTextView.setText(R.string.refresh_header_on_pull_text);
                    break;
                case Refreshing:
                case RefreshReleased:
                    headerTextView.setText(R.string.refresh_header_refreshing_text);
                    ((AnimationDrawable) headerAnimImage.getBackground()).start();
                    break;
                case ReleaseToRefresh:
                    headerTextView.setText(R.string.refresh_header_release_to_refresh_text);
                    break;
                case None:
                    ((AnimationDrawable) headerAnimImage.getBackground()).stop();
                    break;
            }
        }
    };

    /**
     * Clears the busy flag and closes both the header and the footer indicator, whichever was
     * active.
     */
    private void onLoadFinished() {
        isLoading = false;
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
    }

    /**
     * Snapshots changePageNum, subType and book id of the first firstPageCount items into
     * changeInfoJson; load-more items are left out. Example: firstPageCount 5 with 12 listed items
     * gives 5 entries.
     */
    private void saveChangeInfo() {
        if (isRecommendChannel()) {
            return;
        }
        List<ChangeInfo> pageChangeList = new ArrayList<>();
        if (itemList != null) {
            for (int i = 0; i < itemList.size(); i++) {
                if (i < firstPageCount) {
                    ChangeInfo changeInfo = new ChangeInfo();
                    changeInfo.setChangePageNum(itemList.get(i).changePageNum);
                    changeInfo.setSubType(itemList.get(i).subType);
                    changeInfo.setAccordingToBook(itemList.get(i).accordingToBookId);
                    pageChangeList.add(changeInfo);
                }
            }
            encodeChangeInfo(pageChangeList);
        }
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // Re-entrant calls, for example an empty-view click during a load, are dropped.
        if (isLoading) {
            return;
        }
        isLoading = true;
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        // pageIndex advances only after a non-empty success, so a failed or empty page is asked
        // for again next time.
        ChannelInfoRequest request = new ChannelInfoRequest(getActivity(),
                channelId, pageIndex, isLoadMore, changeInfoJson, new RequestCallback() {
            @Override
            public void success(Object result) {
                // Runs first so the indicators stop even when the response is null or empty.
                onLoadFinished();
                final BookstoreChannelInfoModel dataModel = (BookstoreChannelInfoModel) result;
                if (dataModel == null) {
                    return;
                }
                final List<ListItemModel> items = filterInvalidItems(dataModel.channelInfo);
                // Empty page: keep what is shown and leave pageIndex unchanged.
                if (items.size() == 0) {
                    adapter.setData(itemList);
                    return;
                }
                if (isRecommendChannel()) {
                    // Ads are interleaved into the new page before it is merged.
                    insertAdItems(items);
                    if (isPullRefresh) {
                        // On refreshes after the first load the old time mark is dropped, a new
                        // one goes to the top, and the new items are inserted above it. Example:
                        // [A, B] plus new [C, D] becomes [C, D, mark, A, B]. On the first load the
                        // list, possibly cached items, is cleared instead.
                        if (pageIndex != 1) {
                            for (ListItemModel item : itemList) {
                                if (item.type == ListItemModel.LIST_ITEM_TYPE_RECOMMEND_MARK) {
                                    // The break right after the removal keeps the for-each
                                    // iterator from advancing over the changed list.
                                    itemList.remove(item);
                                    break;
                                }
                            }
                            ListItemModel refreshTime = new ListItemModel(ListItemModel.LIST_ITEM_TYPE_RECOMMEND_MARK);
                            refreshTime.recommendUpdateTimestamp = System.currentTimeMillis();
                            itemList.add(0, refreshTime);
                        } else {
                            itemList.clear();
                        }
                        showRefreshToast(items.size());
                        itemList.addAll(0, items);
                    } else {
                        itemList.addAll(items);
                    }
                } else {
                    // Page 1 replaces everything, cached items included; later pages append.
                    if (pageIndex == 1) {
                        itemList.clear();
                    }
                    itemList.addAll(items);
                }
                adapter.setData(itemList);
                // firstPageCount and the change info follow the latest page-1 result;
                // updateChangeInfo runs on a new thread and writes changeInfoList and
                // changeInfoJson from there.
                if (pageIndex == 1) {
                    firstPageCount = items.size();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            updateChangeInfo(items);
                        }
                    }).start();
                }
                pageIndex++;
            }

            @Override
            public void fail(String errMsg) {
                // The retry page appears only when itemList is empty; pageIndex is not advanced,
                // so a retry asks for the same page.
                showEmptyView();
                onLoadFinished();
                AppUtils.showToast(errMsg, false);
            }
        });
    }

    /**
     * 加载缓存数据
     */
    private void loadCachedData() {
        // Fills itemList before any network load: the recommend channel reads a fixed preference
        // key, others the tab key plus channelId that SaveTabDataTask writes. Parse errors are
        // printed and the list is left as it was.
        if (isRecommendChannel()) {
            String cacheData = PrefUtils.getString("PREFERENCE_BOOKSTORE_RECOMMEND_DATA");
            if (TextUtils.isEmpty(cacheData)) {
                return;
            }
            try {
                BookstoreChannelInfoModel resultModel = GsonUtils.fromJson(cacheData, BookstoreChannelInfoModel.class);
                if (resultModel == null) return;
                itemList.addAll(filterInvalidItems(resultModel.channelInfo));
                adapter.setData(itemList);
                if (isRecommendChannel()) isPullRefresh = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            String cacheData = PrefUtils.getString("PREFERENCE_BOOKSTORE_TAB_DATA" + channelId);
            if (TextUtils.isEmpty(cacheData)) {
                return;
            }
            try {
                BookstoreChannelInfoModel resultModel = GsonUtils.fromJson(cacheData, BookstoreChannelInfoModel.class);
                if (resultModel == null) return;
                itemList.addAll(filterInvalidItems(resultModel.channelInfo));
                adapter.setData(itemList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True when the channel id is "1"; with no stored entity it falls back to channelId, which is
     * "" until onLazyInitView runs.
     */
    private boolean isRecommendChannel() {
        // setUserVisibleHint comes before onLazyInitView sets channelId, so read the arguments.
        ChannelEntity entity = getArguments() == null ? null : (ChannelEntity) getArguments().getParcelable("channelEntity");
        return "1".equals(entity == null ? channelId : entity.getId());
    }

    /**
     * 无数据时显示空页面，点击重新加载
     */
    private void showEmptyView() {
        // The stub is inflated once and reused; its click retries loadData, and a non-empty list
        // only hides it.
        if (itemList == null || itemList.isEmpty()) {
            if (emptyView == null) {
                ViewStub emptyViewStub = (ViewStub) getContentView().findViewById(R.id.viewstub_empty_layout);
                emptyView = emptyViewStub.inflate();
            }
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData();
                }
            });
        } else {
            if (emptyView != null) emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Saves the list only if this tab was the visible one when paused; SaveTabDataTask itself
     * skips the recommend channel.
     */
    @Override
    protected void onLazyPause() {
        super.onLazyPause();
        if (isUserVisible) {
            SaveTabDataTask task = new SaveTabDataTask();
            new Thread(task).start();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isUserVisible = isVisibleToUser;
        // The guide is marked visible only while the recommend tab is shown; every other change
        // reports it hidden.
        if (isRecommendChannel() && isVisibleToUser) {
           GuideManager.getInstance().setPageVisible(isVisibleToUser);
        } else {
           GuideManager.getInstance().setPageVisible(false);
        }
        // Leaving a non-recommend tab saves its list on a worker thread.
        if (!isRecommendChannel() && !isVisibleToUser) {
            SaveTabDataTask task = new SaveTabDataTask();
            new Thread(task).start();
        }
    }

    /**
     * Runs on its own thread and writes itemList as JSON under the per-channel key that
     * loadCachedData reads back.
     */
    public class SaveTabDataTask implements Runnable {

        @Override
        public void run() {
            if (isRecommendChannel()) {
                return;
            }
            if (itemList != null) {
                BookstoreChannelInfoModel itemListModel = new BookstoreChannelInfoModel();
                itemListModel.channelInfo = itemList;
                tabDataJson = GsonUtils.toJson(itemListModel);
                PrefUtils.putString("PREFERENCE_BOOKSTORE_TAB_DATA" + channelId, tabDataJson);
            }
        }
    }

    /**
     * Builds one ChangeInfo per item of the page-1 response, in order, and stores them as
     * changeInfoJson; unlike saveChangeInfo it also runs for the recommend channel.
     */
    private void updateChangeInfo(List<ListItemModel> pageList) {
        changeInfoList.clear();
        for (int i = 0; i < pageList.size(); i++) {
            ListItemModel item = pageList.get(i);
            ChangeInfo changeInfo = new ChangeInfo();
            changeInfo.setSubType(item.subType);
            changeInfo.setAccordingToBook(item.accordingToBookId);
            changeInfo.setChangePageNum(item.changePageNum);
            changeInfoList.add(changeInfo);
        }

        if (changeInfoList != null) {
            encodeChangeInfo(changeInfoList);
        }
    }

    /**
     * Shows count in the refresh banner with a 600 ms fade-in; 3 s after the call a 600 ms
     * fade-out starts and hides it when done, about 3.6 s in total.
     */
    private void showRefreshToast(int count) {
        AlphaAnimation playAni = new AlphaAnimation(0f, 1.0f);
        playAni.setDuration(600);

        recommendRefreshText.setText(CommonManager.application.getString(R.string.book_recommend_refresh_toast_content, String.valueOf(count)));
        recommendRefreshText.setVisibility(View.VISIBLE);
        recommendRefreshText.startAnimation(playAni);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AlphaAnimation stopAni = new AlphaAnimation(1.0f, 0f);
                stopAni.setDuration(600);
                stopAni.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        recommendRefreshText.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                recommendRefreshText.startAnimation(stopAni);
            }
        }, 3 * 1000);
    }

    /**
     * The channel id, adapter and refresh layout must exist before loadCachedData and autoRefresh,
     * since both use them; the cached list shows first and the refresh then replaces or extends
     * it.
     */
    @Override
    protected void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        setContentView(R.layout.bk_bookstore_sub_fragment_layout);
        View view = getContentView();
        Bundle args = getArguments();
        if (args != null) {
            channelEntity = args.getParcelable("channelEntity");
            channelId = channelEntity == null ? "" : channelEntity.getId();
        }
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.bookstore_sub_fragment_refresh_layout);
        refreshLayout.setOnMultiListener(refreshListener);
        refreshLayout.setRefreshFooter(new ClassicsFooter(getContext()));
        refreshLayout.setReboundDuration(150);

        headerAnimImage = (ImageView) view.findViewById(R.id.iv_anim_refresh_header);
        headerTextView = (TextView) view.findViewById(R.id.tv_anim_refresh_header);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ChannelAdapter(getActivity(), null, "A2", channelEntity, false, itemListener);
        recyclerView.setAdapter(adapter);
        // Zero change duration so rebinding a group after a batch swap does not cross-fade.
        recyclerView.getItemAnimator().setChangeDuration(0);

        recommendRefreshText = (TextView) view.findViewById(R.id.tv_recommend_refresh);
        loadCachedData();
        // Starts the header animation and calls refreshListener.onRefresh, which does the first
        // network load.
        refreshLayout.autoRefresh();
    }

    /**
     * 插入广告数据
     */
    private void insertAdItems(List<ListItemModel> models) {
        // Nothing is inserted when ads are globally off or the ad position info for 4 is missing
        // or has no data.
        if (!AdConfigManager.isGlobalAdAvailable() || models == null || models.isEmpty()) {
            return;
        }

        AdConfigModel.AdPosInfo adPosInfo = AdConfigManager.getAdPosInfo(4);
        if (adPosInfo == null || adPosInfo.hasData == 0) {
            return;
        }
        // Adds one ad after every two items, n / 2 in all; index 3i - 1 counts ads already added,
        // and one past the end is appended. Example: [a, b, c, d] becomes [a, b, ad, c, d], then
        // index 5 equals the size, giving [a, b, ad, c, d, ad].
        for (int i = 1, size = models.size() / 2; i <= size; i++) {
            int targetIndex = i * 3 - 1;
            ListItemModel listItemModel = new ListItemModel(ListItemModel.LIST_ITEM_TYPE_AD);
            if (targetIndex < models.size()) {
                models.add(targetIndex, listItemModel);
            } else {
                models.add(listItemModel);
            }
        }
    }

    /**
     * Removes, in place, items of unsupported type or with no contents and returns the same list,
     * so the response model is changed too.
     */
    private List<ListItemModel> filterInvalidItems(List<ListItemModel> models) {
        Iterator<ListItemModel> iterator = models.iterator();
        while (iterator.hasNext()) {
            ListItemModel model = iterator.next();
            if (!model.isSupportItemType() || (model.contentList == null || model.contentList.size() == 0)) {
                iterator.remove();
            }
        }
        return models;
    }

    /**
     * Stores the list as the JSON sent with the next ChannelInfoRequest.
     */
    public void encodeChangeInfo(List<ChangeInfo> changeList) {
        changeInfoJson = GsonUtils.toJson(changeList);
    }
}
