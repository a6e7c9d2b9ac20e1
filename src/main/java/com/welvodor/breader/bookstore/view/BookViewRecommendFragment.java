/*
 * Shows a list of recommended books in a dialog near the top of the screen, filled page by page
 * from ChannelInfoRequest. The refresh layout drives every load: a pull-down, or the automatic
 * refresh started in onCreateView, sets isLoadMore and puts new items at the front with a marker
 * and a fading count tip, while load more appends them. Both paths share pageIndex and itemList.
 * Every successful non-null response hands the whole list to ChannelAdapter and advances
 * pageIndex. The header image and text follow the refresh state, and the theme manager chooses day
 * or night colors when the views are built.
 */
package com.welvodor.breader.bookstore.view;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrevia.common.CommonManager;
import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.AppUtils;
import com.welvodor.breader.bookstore.R;
import com.welvodor.breader.bookstore.request.ChannelInfoRequest;
import com.welvodor.breader.bookstore.model.BookstoreChannelInfoModel;
import com.welvodor.breader.bookstore.model.ListItemModel;
import com.welvodor.breader.bookstore.view.channel.ChannelAdapter;
import com.welvodor.breader.bookview.theme.BookViewThemeManager;
import com.welvodor.breader.commonlib.view.indicator.util.ScreenUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.simple.SimpleMultiListener;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.footer.ClassicsFooter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Registered with ARouter under this path, so it can be looked up by path rather than by class.
 */
@Route(path = "/bookstore/bookViewRecommendFragment")
public class BookViewRecommendFragment extends DialogFragment {

    private RecyclerView recyclerView;
    private ChannelAdapter adapter;
    /**
     * The one list handed to the adapter on every success; it is cleared only when a response
     * arrives while pageIndex is 1.
     */
    private List<ListItemModel> itemList = new ArrayList<>();
    /**
     * Next page to request, starting at 1; it goes up after each successful non-null response from
     * either refresh or load more, and stays the same on failure or a null model.
     */
    private int pageIndex = 1;
    /**
     * Set true by pull-down refresh and false by load more; the success callback reads it to
     * choose between putting items at the front and appending them.
     */
    private boolean isLoadMore;
    private SmartRefreshLayout refreshLayout;
    private TextView headerText;
    private ImageView headerImage;
    private TextView recommendTipText;

    private View headerView;

    /**
     * Bound to the looper of the thread that creates the fragment; it delays the tip's fade-out by
     * 3000 ms.
     */
    private Handler handler = new Handler();

    private ChannelAdapter.Callback adapterListener = new ChannelAdapter.Callback() {
        @Override
        public void onPositionChanged(int position) {
        }

        @Override
        public void onRefresh() {
            // Scrolls to the top and starts the pull-down path, so the new items that go to the
            // front are in view.
            recyclerView.smoothScrollToPosition(0);
            refreshLayout.autoRefresh();
        }

        @Override
        public void onItemClicked(ListItemModel model) {
        }

    };

    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_close) {
                // dismissAllowingStateLoss avoids the IllegalStateException that plain dismiss
                // throws once the host's state has been saved.
                dismissAllowingStateLoss();
            }
        }
    };


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().setCanceledOnTouchOutside(false);

        // The translucent status and navigation flags were added in API 19, hence the version
        // check.
        if (Build.VERSION.SDK_INT >= 19) {
            getDialog().getWindow()
                    .addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getDialog().getWindow()
                    .addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        // A window feature must be requested before the dialog's content is set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_book_view_recommend, container, false);
        initViews(view);
        // Starts a refresh after 100 ms, which calls onRefresh and loads page 1 without any user
        // action.
        refreshLayout.autoRefresh(100);

        return view;
    }

    private void initViews(View view) {
        // Falls back to an empty string only when there are no arguments; arguments without the
        // key give null from getString instead.
        String userPath = "";
        Bundle bundle = getArguments();
        if(bundle != null){
            userPath = bundle.getString("userPath");
        }

        view.findViewById(R.id.iv_close).setOnClickListener(closeClickListener);
        headerImage = (ImageView) view.findViewById(R.id.iv_anim_refresh_header);
        headerText = (TextView) view.findViewById(R.id.tv_anim_refresh_header);
        recommendTipText = (TextView) view.findViewById(R.id.tv_recommend_refresh);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refresh_layout);
        headerView = view.findViewById(R.id.recommend_head_refresh);

        // Night mode hides the divider and uses night colors; day mode shows the divider again.
        if (BookViewThemeManager.isNightMode()) {
            recommendTipText.setTextColor(CommonManager.application.getResources().getColor(R.color.common_text_color_night));
            recommendTipText.setBackgroundColor(CommonManager.application.getResources().getColor(R.color.custom_attr_bk_book_view_recommend_refresh_tip_bg_color_night));
            view.findViewById(R.id.book_recommend_divider).setVisibility(View.GONE);
            headerView.setBackgroundColor(CommonManager.application.getResources().getColor(R.color.custom_bookview_bg_night));
        } else {
            recommendTipText.setTextColor(CommonManager.application.getResources().getColor(R.color.custom_attr_bk_book_view_recommend_refresh_tip_text_color_day));
            recommendTipText.setBackgroundColor(CommonManager.application.getResources().getColor(R.color.custom_attr_bk_book_view_recommend_refresh_tip_bg_color_day));
            headerView.setBackgroundColor(CommonManager.application.getResources().getColor(R.color.custom_bookview_bg_day));
            view.findViewById(R.id.book_recommend_divider).setVisibility(View.VISIBLE);
        }

        ((SmartRefreshLayout) refreshLayout).setRefreshFooter(new ClassicsFooter(getContext()));
        ((SmartRefreshLayout) refreshLayout).setOnMultiListener(new SimpleMultiListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A pull-down marks the coming response to be put at the front, together with the
                // count tip.
                isLoadMore = true;
                requestRecommendData();
            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                isLoadMore = false;
                requestRecommendData();
            }

            @Override
            public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
                super.onStateChanged(refreshLayout, oldState, newState);

                // These casts need the header image background to be an AnimationDrawable; the
                // animation runs while refreshing or released and stops when the state returns to
                // None.
                switch (newState) {
                    case None:
                        AnimationDrawable animationDrawable = (AnimationDrawable) headerImage.getBackground();
                        animationDrawable.stop();
                        break;
                    case PullDownToRefresh:
                        headerText.setText(R.string.refresh_header_on_pull_text);
                        break;
                    case Refreshing:
                        headerText.setText(R.string.refresh_header_refreshing_text);
                        AnimationDrawable anim = (AnimationDrawable) headerImage.getBackground();
                        anim.start();
                        break;
                    case RefreshReleased:
                        AnimationDrawable anim2 = (AnimationDrawable) headerImage.getBackground();
                        anim2.start();
                        headerText.setText(R.string.refresh_header_refreshing_text);
                        break;
                    case ReleaseToRefresh:
                        headerText.setText(R.string.refresh_header_release_to_refresh_text);
                        break;
                }
            }
        });

        // The userPath read from the arguments goes to the adapter, and adapterListener sends the
        // adapter's refresh requests back to the pull-down path.
        adapter = new ChannelAdapter(getActivity(), null, userPath, null, true, adapterListener);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Item changes from setData are applied without a change animation.
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Requests page pageIndex. Both callbacks finish the loading and refreshing states first, so
     * the layout stops spinning whichever gesture started the request.
     */
    private void requestRecommendData() {
        new ChannelInfoRequest(getActivity(), "1", pageIndex, false, null, new RequestCallback() {

            @Override
            public void fail(String errMsg) {
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
                AppUtils.showToast(errMsg, false);
            }

            @Override
            public void success(Object object) {
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();

                BookstoreChannelInfoModel bookstoreChannelInfoModel = (BookstoreChannelInfoModel) object;
                // Returning here leaves the loading states finished but does not advance
                // pageIndex.
                if (bookstoreChannelInfoModel == null) {
                    return;
                }

                // Page 1 is a fresh start, so old items are dropped before the new ones are
                // merged.
                if (pageIndex == 1) {
                    itemList.clear();
                }
                // Filters the response list in place; the return value is ignored, and the count
                // in the tip below is the size after filtering.
                removeInvalidItems(bookstoreChannelInfoModel.channelInfo);
                if (isLoadMore) {
                    // The first page gets no marker. Example: after page 1 loads, pageIndex is 2.
                    // A pull-down then moves the marker to index 0, and the addAll(0, ...) below
                    // pushes it under the new items, giving new items, marker, older items.
                    if (pageIndex != 1) {
                        // Replace the previous update-time marker item with a fresh one at the top
                        for (ListItemModel model : itemList) {
                            if (model.type == ListItemModel.LIST_ITEM_TYPE_RECOMMEND_MARK) {
                                // Breaking straight after the removal stops the for-each before it
                                // touches the changed list, which would throw
                                // ConcurrentModificationException.
                                itemList.remove(model);
                                break;
                            }
                        }

                        ListItemModel model = new ListItemModel(ListItemModel.LIST_ITEM_TYPE_RECOMMEND_MARK);
                        model.recommendUpdateTimestamp = System.currentTimeMillis();
                        itemList.add(0, model);
                    }

                    // The tip fades in over 600 ms and shows how many items were kept. After 3000
                    // ms the runnable fades it out over 600 ms.
                    final AlphaAnimation alphaIn = new AlphaAnimation(0.0f, 1.0f);
                    alphaIn.setDuration(600);
                    recommendTipText.setText(CommonManager.application.getString(R.string.book_recommend_refresh_toast_content, String.valueOf(bookstoreChannelInfoModel.channelInfo.size())));
                    recommendTipText.setVisibility(View.VISIBLE);
                    recommendTipText.startAnimation(alphaIn);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AlphaAnimation alphaIn = new AlphaAnimation(1.0f, 0.0f);
                            alphaIn.setDuration(600);
                            alphaIn.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // Set to GONE only when the fade-out ends, so the tip does not
                                    // vanish in the middle of the animation.
                                    recommendTipText.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            recommendTipText.startAnimation(alphaIn);
                        }
                    }, 3000);

                    // Refreshed items go ahead of everything already shown, including the marker.
                    itemList.addAll(0, bookstoreChannelInfoModel.channelInfo);
                } else {
                    // Load more appends at the end and shows no tip or marker.
                    itemList.addAll(bookstoreChannelInfoModel.channelInfo);
                }

                // The adapter gets the whole merged list each time, not just the new page.
                adapter.setData(itemList);
                pageIndex++;
            }
        });
    }

    /**
     * Keeps only items of a supported type whose contentList is non-null and non-empty. The rest
     * are removed through the iterator, which changes the caller's list in place, so that list
     * must be mutable.
     */
    private List<ListItemModel> removeInvalidItems(List<ListItemModel> list) {
        Iterator<ListItemModel> iterator = list.iterator();
        while (iterator.hasNext()) {
            ListItemModel model = iterator.next();

            if (model.isSupportItemType() && (model.contentList != null
                    && model.contentList.size() != 0)) {
                continue;
            } else {
                iterator.remove();
            }
        }
        return list;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after super.onStart, which shows the dialog, so the window's attributes can be
        // updated. The window is anchored top-center with a transparent background, at screen
        // width minus 20 dp and screen height minus 40 dp. Example: a 1080 px wide screen where
        // dp2px(20) is 60 gives a width of 1020 px.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        params.width = (ScreenUtils.getScreenWidth(getActivity())) - AppUtils.dp2px(20);
        params.height = ScreenUtils.getScreenHeight(getActivity()) - AppUtils.dp2px(40);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setAttributes(params);
    }

}
