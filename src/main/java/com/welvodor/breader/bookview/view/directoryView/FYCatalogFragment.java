/*
 * Shows a book's chapter catalog in a pull-to-refresh list and loads it in batches around the
 * reader's current chapter. initView reads the arguments, builds the adapter and requests a first
 * batch starting a few chapters back. Scrolling to the bottom appends the batch after lastChapter,
 * and pulling down prepends the batch before firstChapter. A loading flag keeps requests from
 * overlapping, and refreshList recomputes both bounds from the ends of the list after each change.
 * Tapping a row passes the book id and that row's chapter number to the listener.
 */
package com.welvodor.breader.bookview.view.directoryView;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.AppUtils;
import com.melrevia.common.view.PullRefresh.PullToRefreshListView;
import com.melrevia.common.view.PullRefresh.PullToRefreshListener;
import com.melrevia.common.view.base.BaseFragment;
import com.welvodor.breader.bookview.R;
import com.welvodor.breader.bookview.request.BookDirectoryRequest;
import com.welvodor.breader.bookview.view.directoryView.adapter.CatalogAdapter;
import com.welvodor.breader.commonlib.model.read.BookDirectoryInfo;
import com.welvodor.breader.commonlib.model.read.BookDirectoryList;

import java.util.LinkedList;
import java.util.List;

public class FYCatalogFragment extends BaseFragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, PullToRefreshListener {

    /**
     * The same list is given to the adapter at construction and again through setData, so list
     * indices match row positions.
     */
    private LinkedList<BookDirectoryInfo> chapterList = new LinkedList<BookDirectoryInfo>();
    private CatalogAdapter adapter;
    private PullToRefreshListView pullListView;
    private ListView listView;
    private BookmarkActionListener listener;
    private Handler handler = new Handler();
    /**
     * Set before each request and cleared in both callbacks, so scroll and pull events that arrive
     * mid-request are dropped.
     */
    private boolean loading;

    public static FYCatalogFragment newInstance(BookmarkActionListener listener,Bundle bundle) {
        FYCatalogFragment fragment = new FYCatalogFragment();
        fragment.setArguments(bundle);
        fragment.setListener(listener);
        return fragment;
    }

    public void setListener(BookmarkActionListener listener) {
        this.listener = listener;
    }

    private RelativeLayout emptyView;
    @Override
    protected int getLayoutId() { return R.layout.fy_recyclelist_contain_layout; }

    /**
     * Direction codes sent with the request and used by onChaptersLoaded to choose between
     * prepending and appending.
     */
    private String FORWARD = "0";
    private String BACKWARD = "1";

    private String bookId = "3036908";
    private int chapterNum = 5;
    private int firstChapter = 1;
    /**
     * One past the last chapter shown, so the next append starts right after it.
     */
    private int lastChapter = 1;
    private int themeNum = 0;

    @Override
    protected void initView() {
        readArguments(getArguments());


        emptyView = (RelativeLayout)rootView.findViewById(R.id.shelf_history_empty);


        pullListView = (PullToRefreshListView) (rootView.findViewById(R.id.fy_recyclelist));
        pullListView.setPullToRefreshListener(this);
        listView = (ListView) pullListView.getRefreshableView();
        listView.setFastScrollEnabled(true);
        listView.setDivider(new ColorDrawable(0xffD1D1D1));
        listView.setDividerHeight(AppUtils.dp2px(0.5f));
        listView.setOnItemClickListener(this);


        listView.setOnScrollListener(this);

        adapter = new CatalogAdapter(chapterList,bookId,chapterNum,themeNum);
        // Starts the catalog three chapters before the current one: chapter 10 loads from 7, while
        // chapter 2 clamps to 1.
        if (chapterNum>3) {
            firstChapter = chapterNum - 3;
        } else {
            firstChapter = 1;
        }
        loadChapters(firstChapter, BACKWARD);
        listView.setAdapter(adapter);
    }

    private void readArguments(Bundle arguments) {
        bookId = arguments.getString("bookId");
        chapterNum = arguments.getInt("chapterNum");
        // getInt gives 0 for a missing key, which is treated as chapter 1.
        if (chapterNum == 0) {
            chapterNum = 1;
        }
        themeNum = arguments.getInt("themeNum");
    }

    /**
     * The first parameter is the anchor chapter for this request, not the field of the same name.
     */
    private void loadChapters(final int lastChapter, final String direction) {
        if (loading) {
            return;
        }
        loading = true;
        new BookDirectoryRequest(getActivity(), bookId, lastChapter, direction, new RequestCallback() {

            @Override
            public void success(Object object) {
                loading = false;
                // The result is handled through the handler so list and view updates run on the
                // thread that created the fragment.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onChaptersLoaded((BookDirectoryList) object, direction);
                        pullListView.onRefreshComplete();
                    }
                });
            }

            @Override
            public void fail(String errorMsg) {
                loading = false;
                AppUtils.showToast(errorMsg, false);
                refreshList();
                pullListView.onRefreshComplete();
            }
        });
    }

    public void onChaptersLoaded(BookDirectoryList directoryInfo, String loadType) {
        // A null result or null list changes nothing, not even the empty view.
        if (!(directoryInfo == null || directoryInfo.getList() == null)) {
            List<BookDirectoryInfo> cacheList = directoryInfo.getList();

            if (loadType.equals(FORWARD)) {
                if (chapterList == null) {
                    chapterList = new LinkedList<BookDirectoryInfo>();
                }

                // Walks the batch backwards with addFirst so it keeps its order ahead of the
                // existing rows: batch 3,4,5 before 6 gives 3,4,5,6.
                for (int i=cacheList.size()-1;i>=0;i=i-1) {
                    chapterList.addFirst(cacheList.get(i));
                }

                refreshList();
            } else if (loadType.equals(BACKWARD)) {
                if (chapterList == null) {
                    chapterList = new LinkedList<BookDirectoryInfo>();
                }
                if (chapterList.size() == 0) {
                    // Batches are appended in the order received.
                    for (int i=0;i<cacheList.size();i=i+1) {
                        chapterList.addLast(cacheList.get(i));
                    }
                } else {
                    for (int i=0;i<cacheList.size();i=i+1) {
                        chapterList.addLast(cacheList.get(i));
                    }
                }

                refreshList();
            }
        }
    }

    private void refreshList(){
        if (chapterList != null && chapterList.size() != 0) {
            emptyView.setVisibility(View.GONE);
            // For a list holding chapters 7 to 16 this gives firstChapter 7 and lastChapter 17.
            firstChapter = chapterList.get(0).getChapterNum();
            lastChapter = chapterList.get(chapterList.size() - 1).getChapterNum() + 1;

            if (adapter != null) {
                adapter.setData(chapterList);
            }
        }  else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private int scrollState;
    // 监听列表滚动
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The bottom is reached when the last visible position is the last row index, for example
        // row 19 of 20.
        int lastItem = absListView.getLastVisiblePosition();// 获取当前可见的最大行数
        if (lastItem == totalItemCount - 1) { // 如果当前位置等于adapter中的列数
            // Needing a non-idle scroll state keeps the layout pass from triggering a load, and
            // the loading flag absorbs the many onScroll calls made while the user stays at the
            // bottom.
            if (totalItemCount > 0 && scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                loadChapters(lastChapter, BACKWARD);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click position indexes chapterList directly, which relies on row positions matching
        // list indices.
        BookDirectoryInfo bookDirectoryInfo = chapterList.get(position);
        if (listener != null) {
            listener.onChapterClick(bookId,bookDirectoryInfo.getChapterNum());
        }
    }

    @Override
    public void onPullDownToRefresh() {
        // Requests the chapters before the earliest one shown; the result is prepended.
        loadChapters(firstChapter, FORWARD);
    }

    @Override
    public void onPullUpToRefresh() {

    }
}
