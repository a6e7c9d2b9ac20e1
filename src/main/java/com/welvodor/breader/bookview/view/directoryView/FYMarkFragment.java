/*
 * Shows the bookmarks of one book in a list, with an empty-state image when there are none.
 * newInstance stores the argument bundle and the listener. initView reads bookId and themeNum from
 * that bundle, builds the adapter and asks BookmarkManager for the bookmarks. Query and delete
 * results come back through callbacks that are posted to the handler, so the shared bookmarks list
 * is changed only from the handler's thread. Each change ends in refreshView, which pushes the
 * list to the adapter and shows or hides the empty layout, while clicks and deletions are reported
 * to the BookmarkActionListener.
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

import com.melrevia.common.util.AppUtils;
import com.melrevia.common.view.PullRefresh.PullToRefreshListView;
import com.melrevia.common.view.base.BaseFragment;
import com.welvodor.breader.bookview.R;
import com.welvodor.breader.bookview.view.directoryView.adapter.BookmarkAdapter;
import com.welvodor.breader.commonlib.model.read.BookMarkInfo;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.LinkedList;
import java.util.List;

public class FYMarkFragment extends BaseFragment {
    private ListView listView;
    private BookmarkAdapter bookmarkAdapter;
    private RelativeLayout emptyLayout;
    /**
     * One list is shared by the adapter and the callbacks: loading appends to it and deleting
     * removes by index, and the field is never reassigned.
     */
    private LinkedList<BookMarkInfo> bookmarks = new LinkedList<>();
    /**
     * Created along with the fragment, so posted runnables run on the looper of the thread that
     * constructed it.
     */
    private Handler handler = new Handler();
    private BookmarkActionListener bookmarkListener;
    /**
     * This default holds only until readArguments runs, which writes null here if the bundle has
     * no bookId key.
     */
    private String bookId = "";
    private int themeNum = 0;
    /**
     * Nothing in this class changes this, so the adapter is always built in deletable mode.
     */
    private boolean deletable = true;

    //构造
    public static FYMarkFragment newInstance(BookmarkActionListener listener, Bundle bundle){
        FYMarkFragment fragment = new FYMarkFragment();
        fragment.setArguments(bundle);
        fragment.setListener(listener);
        return fragment;
    }
    public void setListener(BookmarkActionListener listener) {
        bookmarkListener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fy_recyclelist_contain_layout;
    }

    @Override
    protected void initView() {
        Bundle arguments = getArguments();
        // Must run before the adapter is created, because themeNum is passed to its constructor.
        readArguments(arguments);

        emptyLayout = (RelativeLayout)rootView.findViewById(R.id.fy_recycle_display_layout);
        ImageView emptyIvView = (ImageView)rootView.findViewById(R.id.fy_empty_iv);
        emptyIvView.setImageResource(R.mipmap.fy_book_child_commnetlist_bookmark_null);

        PullToRefreshListView listViewContainer = (PullToRefreshListView)rootView.findViewById(R.id.fy_recyclelist);
        // Pull-to-refresh is off, so loadBookmarks is only called with a null frame and never
        // calls refreshComplete.
        listViewContainer.setPullToRefreshEnabled(false);
        listView = (ListView)listViewContainer.getRefreshableView();
        listView.setDivider(new ColorDrawable(0xffd1d1d1));
        listView.setDividerHeight(AppUtils.dp2px(0.5f));

        bookmarkAdapter = new BookmarkAdapter(bookmarks, deletable, new BookmarkAdapter.OnBookmarkDeleteListener() {
            @Override
            public void onDelete(int index) {
                // A stale position is ignored: an index at or past the list size sends no delete
                // request.
                if(bookmarks!=null && bookmarks.size()>0 && index<bookmarks.size()) {
                    final BookMarkInfo info = bookmarks.get(index);
                    BookmarkManager.getInstance().deleteBookmark(info.getBookmarkId(), new BookmarkManager.BookmarkCallback() {
                        @Override
                        public void onResult(Object o) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (bookmarkListener != null) {
                                        bookmarkListener.onBookMarkChanged(info);
                                    }
                                    // The list may have shrunk between the request and the
                                    // callback, so the index is checked again before removing. The
                                    // listener is told about the deleted bookmark even when no row
                                    // is removed.
                                    if (index < bookmarks.size()) {
                                        bookmarks.remove(index);
                                    }
                                    refreshView();
                                }
                            });
                        }
                    });
                }
            }
        }, themeNum);
        listView.setAdapter(bookmarkAdapter);

        // The query result is appended to bookmarks, so a second call to loadBookmarks would add
        // another copy of the results rather than replace them.
        loadBookmarks(bookId, null);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions beyond the end of the list are ignored.
                if(bookmarkListener!=null && position<bookmarks.size()) {
                    bookmarkListener.onBookMarkClick(bookmarks.get(position));
                }
            }
        });
    }

    private void readArguments(Bundle arguments){
        // getArguments is used without a null check, so the fragment has to be created through
        // newInstance or given arguments in some other way.
        bookId = arguments.getString("bookId");
        themeNum = arguments.getInt("themeNum");
    }
    private void loadBookmarks(String bookId,final PtrFrameLayout frame) {
        BookmarkManager.getInstance().queryBookmarks(bookId, new BookmarkManager.BookmarkCallback() {
            @Override
            public void onResult(final Object o) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The result is cast to a list of BookMarkInfo without a check; a null
                        // result leaves the list unchanged but still refreshes the view.
                        addBookmarks((List<BookMarkInfo>)o);
                        if(frame != null){
                            frame.refreshComplete();
                        }
                    }
                });
            }
        });
    }
    /**
     * Appends rather than replaces: with three bookmarks shown and a list of two passed in, five
     * rows result. Null or empty input adds nothing but still runs refreshView.
     */
    public void addBookmarks(List<BookMarkInfo> bookMarkInfoList) {
        if(bookMarkInfoList!=null && bookMarkInfoList.size()>0) {
            for(int i=0;i<bookMarkInfoList.size();i++) {
                bookmarks.add(bookMarkInfoList.get(i));
            }
        }
        refreshView();
    }

    private void refreshView() {
        if(bookmarkAdapter!=null) {
            bookmarkAdapter.updateData(bookmarks);
        }
        // emptyLayout is used without a null check, so this must run after initView has set it.
        if(bookmarks == null||bookmarks.size() == 0){
            emptyLayout.setVisibility(View.VISIBLE);
        }else{
            emptyLayout.setVisibility(View.GONE);
        }
    }
}
