/*
 * Shows a book's chapter catalog as a pull-to-refresh list that grows in both directions around
 * the current chapter. initView reads bookId, chapterNum, themeNum and the book-activity flag from
 * the arguments, styles the list, and requests chapters starting three before the current one.
 * Each request runs through BookDirectoryLoader with a LoadCallback, and the results reach
 * onDirectoryLoaded, which prepends them for the previous direction (pull to refresh) or appends
 * them for the next direction (scrolling to the end). refreshDirectoryList then recomputes the
 * chapter bounds that the next requests start from. The loading flag, cleared by the callback,
 * blocks a new request while one is pending, and tapping a row reports the chapter to the
 * MarkSelectListener.
 */
package com.welvodor.breader.bookview.view.directoryView;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.melrevia.common.CommonManager;
import com.melrevia.common.util.AppUtils;
import com.melrevia.common.view.PullRefresh.PullToRefreshListView;
import com.melrevia.common.view.PullRefresh.PullToRefreshListener;
import com.melrevia.common.view.base.BaseFragment;
import com.welvodor.breader.bookview.R;
import com.welvodor.breader.bookview.request.BookDirectoryLoader;
import com.welvodor.breader.bookview.theme.BookViewThemeManager;
import com.welvodor.breader.bookview.view.directoryView.adapter.BookDirectoryAdapter;
import com.welvodor.breader.commonlib.model.read.BookDirectoryInfo;
import com.welvodor.breader.commonlib.model.read.BookDirectoryList;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.LinkedList;
import java.util.List;

/**
 * 阅读器目录列表
 */
@NBSInstrumented
public class BKCatalogFragment extends BaseFragment implements PullToRefreshListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    private RelativeLayout emptyView;
    /**
     * The chapters shown, in list order and handed to the adapter; onItemClick positions index
     * into this list.
     */
    private LinkedList<BookDirectoryInfo> directoryList = new LinkedList<>();
    private BookDirectoryAdapter adapter;
    PullToRefreshListView pullRefreshList;
    MarkSelectListener catalogListener;
    ProgressBar progressBar;
    /**
     * LoadCallback uses this handler to post successful results back to the fragment.
     */
    Handler handler = new Handler();
    /**
     * Set by loadDirectory and cleared by LoadCallback on both success and failure.
     */
    boolean loading;
    /**
     * The last state from onScrollStateChanged, where 0 means idle.
     */
    private int scrollState;
    /**
     * These direction codes are sent to the loader and compared in onDirectoryLoaded to decide
     * whether results go at the front or the back of the list.
     */
    private String prevDirection = "0";
    private String nextDirection = "1";
    private boolean fromBookActivity;


    /**
     * Replaced by readArguments before any load starts.
     */
    private String bookId = "3036908";
    private int chapterNum = 5;
    /**
     * firstChapterNum is the first chapter held and the start of the next backward load;
     * lastChapterNum is one past the last chapter held and the start of the next forward load.
     */
    private int firstChapterNum = 1;
    private int lastChapterNum = 1;
    private int themeNum = 0;
    private ListView listView;

    /**
     * Arguments are attached before the fragment is shown, and initView reads them.
     */
    public static BKCatalogFragment newInstance(MarkSelectListener catalogListener, Bundle bundle) {
        BKCatalogFragment f = new BKCatalogFragment();
        f.setArguments(bundle);
        f.setCatalogListener(catalogListener);
        return f;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bk_recyclelist_contain_layout;
    }

    @Override
    protected void initView() {
        Bundle arguments = getArguments();
        readArguments(arguments);

        emptyView = (RelativeLayout) rootView.findViewById(R.id.shelf_history_empty);
        ImageView emptyImage = (ImageView) rootView.findViewById(R.id.shelf_history_empty_iv);
        View catalogLayout = rootView.findViewById(R.id.bk_catalog_layout);
        progressBar = (ProgressBar) rootView.findViewById(R.id.book_view_catalog_progressbar);
        pullRefreshList = (PullToRefreshListView) rootView.findViewById(R.id.fy_recyclelist);
        pullRefreshList.setPullToRefreshListener(this);
        listView = pullRefreshList.getRefreshableView();
        listView.setFastScrollEnabled(true);
        // Night colors apply only when the fragment is opened from the book activity; otherwise
        // the day divider and background are always used and the empty image is left as laid out.
        if (fromBookActivity) {
            if (BookViewThemeManager.isNightMode()) {
                listView.setDivider(new ColorDrawable(0xff333333));
                listView.setDividerHeight(AppUtils.dp2px(0.5F));
                emptyImage.setImageResource(R.mipmap.list_empty_catalog_img_night);
                catalogLayout.setBackgroundColor(CommonManager.application.getResources().getColor(R.color.custom_bookview_bg_night));
            } else {
                listView.setDivider(new ColorDrawable(0xffd1d1d1));
                listView.setDividerHeight(AppUtils.dp2px(0.5F));
                emptyImage.setImageResource(R.mipmap.list_empty_img);
                catalogLayout.setBackgroundColor(CommonManager.application.getResources().getColor(R.color.custom_bookview_bg_day));
            }
        } else {
            listView.setDivider(new ColorDrawable(0xffd1d1d1));
            listView.setDividerHeight(AppUtils.dp2px(0.5F));
            catalogLayout.setBackgroundColor(CommonManager.application.getResources().getColor(R.color.custom_bookview_bg_day));
        }
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);

        adapter = new BookDirectoryAdapter(directoryList, bookId, chapterNum, themeNum);
        adapter.setFromBookActivity(fromBookActivity);
        // The first load starts three chapters before the current one, with a floor of 1. For
        // example, chapterNum 10 gives 7, and chapterNum 2 gives 1.
        if (this.chapterNum > 3) {
            this.firstChapterNum = this.chapterNum - 3;
        } else {
            this.firstChapterNum = 1;
        }
        // Only starts the request; rows appear later, when the callback delivers the data.
        loadDirectory(firstChapterNum, this.nextDirection);
        listView.setAdapter(adapter);
    }

    /**
     * Bundle.getInt returns 0 for a missing chapterNum, and that value is turned into chapter 1.
     */
    private void readArguments(Bundle bundle) {
        bookId = bundle.getString("bookId");
        chapterNum = bundle.getInt("chapterNum");
        if (chapterNum == 0) {
            chapterNum = 1;
        }
        themeNum = bundle.getInt("themeNum");
        fromBookActivity = bundle.getBoolean("isFromBookActivity");
    }

    public void setCatalogListener(MarkSelectListener catalogListener) {
        this.catalogListener = catalogListener;
    }

    /**
     * Returns at once while a request is pending, so repeated scroll or refresh events are dropped
     * rather than queued. Constructing the loader starts the request, and its result comes back
     * through a LoadCallback carrying the same direction.
     */
    private void loadDirectory(int chapterNum, String direction) {
        if (this.loading) {
            return;
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        this.loading = true;
        new BookDirectoryLoader(getActivity(), bookId, chapterNum, direction, new LoadCallback(this, direction));
    }


    /**
     * A null result, a null list, or a direction matching neither code leaves the catalog
     * unchanged.
     */
    public void onDirectoryLoaded(BookDirectoryList directoryList, String direction) {
        List<BookDirectoryInfo> list;
        if (directoryList == null || directoryList.getList() == null) {
            return;
        }
        list = directoryList.getList();
        if (direction.equals(this.prevDirection)) {
            if (this.directoryList == null) {
                this.directoryList = new LinkedList<>();
            }
            // Prepends by walking backwards so the order is kept: for [4,5,6], adding 6, then 5,
            // then 4 to the front leaves 4,5,6 at the start.
            for (int i = list.size() - 1; i >= 0; i--) {
                this.directoryList.addFirst(list.get(i));
            }
            refreshDirectoryList();
        } else if (direction.equals(this.nextDirection)) {
            if (this.directoryList == null) {
                this.directoryList = new LinkedList<>();
            }
            // Both branches append in order.
            if (this.directoryList.size() == 0) {
                for (int i = 0; i < list.size(); i++) {
                    this.directoryList.addLast(list.get(i));
                }
            } else {
                for (int i = 0; i < list.size(); i++) {
                    this.directoryList.addLast(list.get(i));
                }

            }
            refreshDirectoryList();

        }
    }

    /**
     * An empty list shows the empty view and leaves the bounds unchanged. Otherwise the bounds
     * come from the ends: chapters 7 to 12 give firstChapterNum 7 and lastChapterNum 13.
     * LoadCallback.fail also calls this method, so the empty state reflects a failed load.
     */
    final void refreshDirectoryList() {

        if (directoryList == null || directoryList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        emptyView.setVisibility(View.GONE);
        this.firstChapterNum = directoryList.get(0).getChapterNum();

        this.lastChapterNum = directoryList.get(directoryList.size() - 1).getChapterNum() + 1;
        if (this.adapter != null) {
            this.adapter.setChapters(this.directoryList);
        }
    }


    @Override
    public void onLoadFinished() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the progress bar if a load is still showing it when the view is torn down.
        if (progressBar != null && progressBar.isShown()) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        // The position indexes directoryList directly.
        BookDirectoryInfo info = directoryList.get(position);
        if (catalogListener != null) {
            catalogListener.onChapterSelected(this.bookId, info.getChapterNum());
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    @Override
    public void onRefresh() {
        // Pull to refresh fetches earlier chapters, starting from the first chapter held.
        loadDirectory(this.firstChapterNum, this.prevDirection);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Loads further chapters once the last row is visible, but only while scrollState is not 0
        // (not idle), so reaching the end without a scroll does not start a load.
        if (view.getLastVisiblePosition() == totalItemCount - 1 && totalItemCount > 0) {
            if (this.scrollState != 0) {
                loadDirectory(this.lastChapterNum, this.nextDirection);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }


}
