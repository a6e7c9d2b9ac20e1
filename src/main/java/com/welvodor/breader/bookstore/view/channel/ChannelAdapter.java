/*
 * Builds the bookstore channel list as a RecyclerView adapter that holds one List<ListItemModel>
 * and hands each row to a registered item delegate. The constructor registers fifteen delegates
 * and passes each the activity, plus the source page, channel and shared callback as that delegate
 * needs. Delegates such as the ad, banner and button-group cells claim rows by matching
 * ListItemModel.type. After construction, callers replace the whole list with setData, or swap the
 * list and redraw a single row with refreshItem.
 */
package com.welvodor.breader.bookstore.view.channel;

import android.app.Activity;

import com.welvodor.breader.bookstore.model.ListItemModel;
import com.welvodor.breader.bookstore.view.list.AdCellAdapter;
import com.welvodor.breader.bookstore.view.list.BannerCellAdapter;
import com.welvodor.breader.bookstore.view.list.ButtonGroupCellAdapter;
import com.welvodor.breader.bookstore.view.list.BookGroupAdapter;
import com.welvodor.breader.bookstore.view.list.EditorRecommendAdapter;
import com.welvodor.breader.bookstore.view.list.GroupGridAdapter;
import com.welvodor.breader.bookstore.view.list.GroupHorizontalAdapter;
import com.welvodor.breader.bookstore.view.list.LargePicAdapter;
import com.welvodor.breader.bookstore.view.list.LeftPicAdapter;
import com.welvodor.breader.bookstore.view.list.OnSaleAdapter;
import com.welvodor.breader.bookstore.view.list.RecommendMarkAdapter;
import com.welvodor.breader.bookstore.view.list.ThreePicAdapter;
import com.welvodor.breader.bookstore.view.list.TodayRecommendAdapter;
import com.welvodor.breader.bookstore.view.list.TopListDelegate;
import com.welvodor.breader.bookstore.view.list.ViewFlipperDelegate;
import com.welvodor.breader.commonlib.model.ChannelEntity;
import com.welvodor.breader.commonlib.recycler.adapter.BaseRecyclerAdapter;

import java.util.List;

public class ChannelAdapter extends BaseRecyclerAdapter<List<ListItemModel>> {

    /**
     * Listener shared by several delegates; AdCellAdapter calls onItemClicked with its ad row when
     * no ad position can be found or when a retried load is dismissed.
     */
    public interface Callback {
        void onItemClicked(ListItemModel item);
        void onRefresh();
		void onPositionChanged(int position);
    }

    /**
     * Night mode is applied once, here, to four of the delegates; nothing in this class changes it
     * afterwards.
     */
    public ChannelAdapter(Activity activity, List<ListItemModel> content, String sourcePage, ChannelEntity channel, boolean isNightMode, Callback callback) {
        delegateManager.addDelegate(new AdCellAdapter(activity, callback));
        RecommendMarkAdapter recommendMarkAdapter = new RecommendMarkAdapter(activity, callback);
        recommendMarkAdapter.setNightMode(isNightMode);
        delegateManager.addDelegate(recommendMarkAdapter);
        delegateManager.addDelegate(new BannerCellAdapter(activity, sourcePage));
        delegateManager.addDelegate(new ButtonGroupCellAdapter(activity, sourcePage));
        delegateManager.addDelegate(new TodayRecommendAdapter(activity, sourcePage, callback));
        delegateManager.addDelegate(new OnSaleAdapter(activity, sourcePage, channel, callback));
        delegateManager.addDelegate(new EditorRecommendAdapter(activity, sourcePage));
        delegateManager.addDelegate(new GroupGridAdapter(activity, sourcePage));
        delegateManager.addDelegate(new GroupHorizontalAdapter(activity, sourcePage, channel, callback));
        delegateManager.addDelegate(new BookGroupAdapter(activity, sourcePage, channel, callback));

        LeftPicAdapter leftPicAdapter = new LeftPicAdapter(activity, sourcePage);
        leftPicAdapter.setNightMode(isNightMode);
        delegateManager.addDelegate(leftPicAdapter);

        LargePicAdapter largePicAdapter = new LargePicAdapter(activity, sourcePage);
        largePicAdapter.setNightMode(isNightMode);
        delegateManager.addDelegate(largePicAdapter);

        ThreePicAdapter threePicAdapter = new ThreePicAdapter(activity, sourcePage);
        threePicAdapter.setNightMode(isNightMode);
        delegateManager.addDelegate(threePicAdapter);
        delegateManager.addDelegate(new ViewFlipperDelegate(activity, sourcePage));
        delegateManager.addDelegate(new TopListDelegate(activity, sourcePage, channel));
        // Calls the superclass directly so no change notification is sent while the adapter is
        // still being constructed.
        super.setData(content);
    }

    @Override
    public void setData(List<ListItemModel> data) {
        // Replaces the list and then redraws every row, since any position or row type may have
        // changed.
        super.setData(data);
        notifyDataSetChanged();
    }

    /**
     * Swaps in the new list but redraws only the given position; other rows keep their bound
     * views, so the new list must differ from the old one only at that position.
     */
    public void refreshItem(List<ListItemModel> data, int position) {
        super.setData(data);
        notifyItemChanged(position);
    }
}
