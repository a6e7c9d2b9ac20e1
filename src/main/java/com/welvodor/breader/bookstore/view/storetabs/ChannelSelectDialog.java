/*
 * Shows a bottom-anchored, full-height dialog for choosing and reordering bookstore channels in a
 * 4-column grid. The constructor reads the saved selection from the "home_channel_key" preference
 * and calls show(), which runs onCreate and initViews; initViews loads every channel from the
 * cached channel list, treats all as chosen when nothing was saved, and gives both lists to
 * ChannelSelectAdapter with drag support. The selection reaches the BookstoreFragment callback
 * when the adapter confirms or on a key press.
 */
package com.welvodor.breader.bookstore.view.storetabs;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.melrevia.common.util.GsonUtils;
import com.melrevia.common.util.PrefUtils;
import com.melrevia.common.view.dialog.CustomDialog;
import com.welvodor.breader.bookstore.R;
import com.welvodor.breader.bookstore.model.BookstoreChannelModel;
import com.welvodor.breader.bookstore.view.BookstoreFragment;
import com.welvodor.breader.bookstore.view.storetabs.adapter.ChannelSelectAdapter;
import com.welvodor.breader.bookstore.view.storetabs.helper.ChannelDragCallback;
import com.welvodor.breader.commonlib.model.ChannelEntity;

import java.util.ArrayList;

public class ChannelSelectDialog extends CustomDialog {

    private Activity activity;
    // 管理的rv
    private RecyclerView recyclerView;
    // 适配器
    private ChannelSelectAdapter adapter;
    // 可选频道数据
    private ArrayList<ChannelEntity> channels;
    // 保存频道数据
    private ArrayList<ChannelEntity> savedChannels;

    /**
     * 回传选中的频道并关闭弹窗
     */
    ChannelSelectListener confirmListener = new ChannelSelectListener() {
        // Passes the adapter's current selection to the callback, if one was given, and then
        // closes the dialog.
        @Override
        public void onConfirm() {
            if (callback!=null){
                callback.onChannelsSelected(adapter.getSelectedChannels());
            }
            dismiss();
        }
    };

    private BookstoreFragment.ChannelSelectCallback callback;
    private View errorLayout;

    /**
     * savedChannels and callback are set before show(), because show() runs onCreate, which builds
     * the adapter from savedChannels.
     */
    public ChannelSelectDialog(Activity context, BookstoreFragment.ChannelSelectCallback callback) {
        super(context);
        this.activity = context;
        loadSavedChannels();
        savedChannels = loadSavedChannels();
        this.callback=callback;
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.bk_bookstore_channel_layout);
        initViews();
        setCanceledOnTouchOutside(true);
        super.onCreate(savedInstanceState);
        // Full-width, full-height window anchored to the bottom, using the downward popup
        // animation.
        Window window = getWindow();
        window.setWindowAnimations(R.style.PopuAnimationDown);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.BOTTOM;
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(wl);
    }

    /**
     * Any key, not only back, reports the current selection before the default key handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (callback!=null){
            callback.onChannelsSelected(adapter.getSelectedChannels());
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns an empty list when the preference is missing or empty, otherwise the channels parsed
     * from its JSON.
     */
    private  ArrayList<ChannelEntity> loadSavedChannels() {
        ArrayList<ChannelEntity> temp = new ArrayList<>();
        if (TextUtils.isEmpty(PrefUtils.getString("home_channel_key"))) {
            temp = new ArrayList<>();
        }else {
            String channels = PrefUtils.getString("home_channel_key");
            if (!TextUtils.isEmpty(PrefUtils.getString("home_channel_key"))) {
                temp = (ArrayList<ChannelEntity>) GsonUtils.fromJsonList(channels, ChannelEntity.class);
            } else {
                temp = new ArrayList<>();
            }
        }
        return temp;
    }

    private void initViews() {
        errorLayout = findViewById(R.id.error_layout);
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateEmptyState();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recy_channel);
        if (channels == null) {
            // all channels: the store's list as last received; none chosen yet means all are
            BookstoreChannelModel all = GsonUtils.fromJson(PrefUtils.getString("PREFERENCE_BOOKSTORE_CHANNEL_LIST_DATA"),
                    BookstoreChannelModel.class);
            channels = all == null ? new ArrayList<ChannelEntity>() : new ArrayList<>(all.channelList);
            if (savedChannels.isEmpty()) {
                savedChannels.addAll(channels);
            }
        }
        GridLayoutManager manager = new GridLayoutManager(activity, 4);
        recyclerView.setLayoutManager(manager);

        // This local callback is the drag handler for ItemTouchHelper, not the selection callback
        // field it shadows.
        ChannelDragCallback callback = new ChannelDragCallback();
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(recyclerView);

        adapter = new ChannelSelectAdapter(activity, helper, savedChannels, channels, confirmListener);
        // Selected and other channel cells take one of the 4 columns; every other view type spans
        // the full row.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = adapter.getItemViewType(position);
                return (type == ChannelSelectAdapter.TYPE_SELECTED || type == ChannelSelectAdapter.TYPE_OTHER) ? 1 : 4;
            }
        });
        recyclerView.setAdapter(adapter);

        adapter.setItemClickListener(new ChannelSelectAdapter.ChannelItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
            }
        });
        updateEmptyState();
    }

    private void updateEmptyState() {
    }

    /**
     * 选择频道监听器
     */
    public interface ChannelSelectListener {
        void onConfirm();
    }

}
