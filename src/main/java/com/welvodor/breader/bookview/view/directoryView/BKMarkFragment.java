/*
 * Lists the bookmarks of one book and shows an empty-state view when there are none. initView
 * reads the arguments, themes the views and builds an adapter whose delete callback removes a
 * bookmark through BookmarkRepository. It then starts an asynchronous query whose result is
 * appended to the bookmarks list. Each change to that list is followed by refreshBookmarks, which
 * pushes the list to the adapter and toggles the empty view. Taps and deletes are reported to the
 * MarkSelectListener given in newInstance.
 */
package com.welvodor.breader.bookview.view.directoryView;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.melrevia.common.CommonManager;
import com.melrevia.common.util.AppUtils;
import com.melrevia.common.view.PullRefresh.PullToRefreshListView;
import com.melrevia.common.view.base.BaseFragment;
import com.welvodor.breader.bookview.R;
import com.welvodor.breader.bookview.theme.BookViewThemeManager;
import com.welvodor.breader.bookview.view.directoryView.adapter.BookMarkAdapter;
import com.welvodor.breader.commonlib.model.read.BookMarkInfo;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.LinkedList;
import java.util.List;

public class BKMarkFragment extends BaseFragment {

    private BookMarkAdapter adapter;
    /**
     * Backing list for the adapter; it grows only through addBookmarks and shrinks only through
     * the delete callback.
     */
    private LinkedList<BookMarkInfo> bookmarks = new LinkedList<>();

    private ListView listView;
    private MarkSelectListener markListener;
    /**
     * Created along with the fragment, so posted work runs on the looper of the thread that built
     * it.
     */
    private Handler handler = new Handler();

    private String bookId = "";
    /**
     * Read from the bundle; a bundle without themeNum gives 0.
     */
    private int themeNum = 0;
    /**
     * Passed to the adapter and never changed here.
     */
    private boolean editable = true;
    private boolean fromBookActivity;
    private RelativeLayout emptyLayout;
    private ImageView emptyImage;

    /**
     * Must run after initView has found emptyLayout. A null or empty list shows the empty view,
     * and any entry hides it.
     */
    private void refreshBookmarks() {
        if (adapter != null) {
            adapter.setBookmarks(bookmarks);
        }
        if (bookmarks == null || bookmarks.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing until all three views are found. Night colors apply only when opened from the
     * reader in night mode, and every branch uses a 0.5 dp divider.
     */
    private void applyTheme() {
        if (this.emptyLayout != null && emptyImage != null && listView != null) {
            if (fromBookActivity) {
                if (BookViewThemeManager.isNightMode()) {
                    this.emptyLayout.setBackgroundColor(CommonManager.application.getResources().getColor(R.color.custom_bookview_bg_night));
                    this.emptyImage.setImageResource(R.mipmap.bk_book_child_commnetlist_bookmark_null_night);
                    this.listView.setDivider(new ColorDrawable(0xff333333));
                    this.listView.setDividerHeight(AppUtils.dp2px(0.5f));
                } else {
                    this.emptyLayout.setBackgroundColor(CommonManager.application.getResources().getColor(R.color.custom_bookview_bg_day));
                    this.emptyImage.setImageResource(R.mipmap.bk_book_child_commnetlist_bookmark_null);
                    this.listView.setDivider(new ColorDrawable(0xffd1d1d1));
                    this.listView.setDividerHeight(AppUtils.dp2px(0.5f));
                }
            } else {
                this.emptyLayout.setBackgroundColor(CommonManager.application.getResources().getColor(R.color.custom_bookview_bg_day));
                this.emptyImage.setImageResource(R.mipmap.bk_book_child_commnetlist_bookmark_null);
                this.listView.setDivider(new ColorDrawable(0xffd1d1d1));
                this.listView.setDividerHeight(AppUtils.dp2px(0.5f));
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bk_recyclelist_contain_layout;
    }

    @Override
    protected void initView() {
        Bundle bundle = getArguments();
        // Arguments must already be set, since bookId and the theme flag are read here.
        readArguments(bundle);
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.fy_recycle_display_layout);
        emptyImage = (ImageView) rootView.findViewById(R.id.fy_empty_iv);

        PullToRefreshListView pullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.fy_recyclelist);
        // Pull to refresh is turned off, which is why loadBookmarks below gets no refresh layout.
        pullToRefreshListView.setPullToRefreshEnabled(false);
        listView = (ListView) pullToRefreshListView.getRefreshableView();
        applyTheme();

        adapter = new BookMarkAdapter(bookmarks, editable,
                new BookMarkAdapter.OnDeleteListener() {
                    @Override
                    public void onDelete(final int position) {
                        //删除bookmark
                        if (bookmarks != null && bookmarks.size() > 0 && position < bookmarks.size()) {
                            // Only a position inside the current list reaches this point.
                            final BookMarkInfo info = bookmarks.get(position);
                            BookmarkRepository.getInstance().deleteBookmark(info.getBookmarkId(), new BookmarkRepository.ResultCallback() {
                                @Override
                                public void onResult(Object obj) {
                                    // The listener hears of the deletion before the local list
                                    // changes.
                                    if (markListener != null) {
                                        markListener.onBookmarkDeleted(info);
                                    }
                                    // The list may have changed while the delete ran in the
                                    // background, so the index is checked again: with position 2,
                                    // a list that has shrunk to 2 entries by then skips the
                                    // removal.
                                    if (position < bookmarks.size()) {
                                        bookmarks.remove(position);
                                    }
                                    refreshBookmarks();
                                }
                            });
                        }
                    }
                }, themeNum);
        listView.setAdapter(adapter);

        // The null refresh layout means there is no refresh indicator to stop.
        loadBookmarks(bookId, null);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                // Taps past the end of the list are ignored, and with no listener a tap does
                // nothing.
                if (markListener != null && position < bookmarks.size()) {
                    markListener.onBookmarkSelected(bookmarks.get(position));
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
    }

    /**
     * Sets the arguments and the listener on the new instance; the listener is kept only in a
     * field.
     */
    public static BKMarkFragment newInstance(MarkSelectListener markListener, Bundle bundle) {
        BKMarkFragment fragment = new BKMarkFragment();
        fragment.setArguments(bundle);
        fragment.setMarkListener(markListener);
        return fragment;
    }

    private void readArguments(Bundle arg) {
        bookId = arg.getString("bookId");
        themeNum = arg.getInt("themeNum");
        fromBookActivity = arg.getBoolean("isFromBookActivity");
    }

    public void setMarkListener(MarkSelectListener markListener) {
        this.markListener = markListener;
    }

    /**
     * Runs the query through the repository, then posts the result to the handler so it is applied
     * on that thread's next turn.
     */
    private void loadBookmarks(String bookId, final PtrFrameLayout refreshLayout) {
        BookmarkRepository.getInstance().queryBookmarks(bookId, new BookmarkRepository.ResultCallback() {

            @Override
            public void onResult(final Object o) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Unchecked cast of whatever BookMarkDao.queryBookmarks returned. A null
                        // result is handled by addBookmarks.
                        List<BookMarkInfo> data = (List<BookMarkInfo>) o;
                        addBookmarks(data);
                        if (refreshLayout != null) {
                            refreshLayout.refreshComplete();
                        }
                    }
                });
            }
        });
    }

    /**
     * Appends entries in order without clearing the list first; null or empty input leaves the
     * list as it is and only refreshes the view.
     */
    public void addBookmarks(List<BookMarkInfo> markers) {

        if (markers != null && markers.size() > 0) {
            for (int i = 0; i < markers.size(); i++) {
                bookmarks.add(markers.get(i));
            }
        }
        refreshBookmarks();
    }
}
