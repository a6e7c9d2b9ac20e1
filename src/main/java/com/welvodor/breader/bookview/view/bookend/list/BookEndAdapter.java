/*
 * Feeds the book-end list by handing each position to one of three item delegates, a horizontal
 * strip, a book-info block and a banner, each of which decides from the item model whether it
 * renders that position.
 */
package com.welvodor.breader.bookview.view.bookend.list;

import android.app.Activity;

import com.welvodor.breader.bookview.model.BookEndItemModel;
import com.welvodor.breader.bookview.view.bookend2.BookEndBannerAdapter;
import com.welvodor.breader.bookview.view.bookend2.BookEndBookInfoAdapter;
import com.welvodor.breader.bookview.view.bookend2.BookEndHorizontalAdapter;
import com.welvodor.breader.commonlib.recycler.adapter.BaseRecyclerAdapter;

import java.util.List;

public class BookEndAdapter extends BaseRecyclerAdapter<List<BookEndItemModel>> {
    public interface OnPositionSelectedListener {
        public void onPositionSelected(int position);
    }

    public BookEndAdapter(Activity activity, List<BookEndItemModel> models,
                          String djSource, BookEndAdapter.OnPositionSelectedListener listener) {
        super();
        delegateManager.addDelegate(new BookEndHorizontalAdapter(activity, djSource, listener));
        delegateManager.addDelegate(new BookEndBookInfoAdapter(activity, djSource, listener));
        delegateManager.addDelegate(new BookEndBannerAdapter(activity, djSource));
        // No change notification is needed here, because no RecyclerView observes the adapter
        // while it is being constructed.
        super.setData(models);
    }

    public void setData(List<BookEndItemModel> models) {
        super.setData(models);
        notifyDataSetChanged();
    }

    /**
     * Replaces the whole list but redraws only one row, so the caller must change nothing else in
     * the new list.
     */
    public void updateItemAt(List<BookEndItemModel> items, int position) {
        super.setData(items);
        notifyItemChanged(position);
    }
}
