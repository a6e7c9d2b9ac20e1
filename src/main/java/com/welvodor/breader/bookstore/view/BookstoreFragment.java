/*
 * Shows the bookstore as a row of channel tabs over a ViewPager, with one BookstoreSubFragment per
 * channel. The shared channels list drives everything: onLazyInitView builds the pager and
 * adapter, shows the cached list from preferences first, then calls reload, whose reply replaces
 * the list only when its JSON differs from the cache. The channel dialog, EventBus tab-change
 * events and the default-channel lookup all read or replace that same list and then refresh or
 * move the pager. Action-bar buttons, the gift image and the bind-phone image share one click
 * listener. Search hints are rebuilt from AppConfigLoader's cached words once the view is ready.
 */
package com.welvodor.breader.bookstore.view;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.AppUtils;
import com.melrevia.common.util.GsonUtils;
import com.melrevia.common.util.PrefUtils;
import com.welvodor.breader.bookstore.R;
import com.welvodor.breader.bookstore.model.BookstoreChannelModel;
import com.welvodor.breader.bookstore.request.BookstoreChannelRequest;
import com.welvodor.breader.bookstore.request.StoreGiftRequest;
import com.welvodor.breader.bookstore.view.storetabs.BookstoreSubFragment;
import com.welvodor.breader.bookstore.view.storetabs.ChannelSelectDialog;
import com.welvodor.breader.commonlib.business.AppConfigLoader;
import com.welvodor.breader.commonlib.event.BindPhoneBottomEntranceEvent;
import com.welvodor.breader.commonlib.event.RecommendWordsEvent;
import com.welvodor.breader.commonlib.bean.TextValue;
import com.welvodor.breader.commonlib.external.GlobalConfig;
import com.welvodor.breader.commonlib.model.ChannelEntity;
import com.welvodor.breader.commonlib.navigation.PageNavigator;
import com.welvodor.breader.commonlib.view.indicator.IndicatorPagerHelper;
import com.welvodor.breader.commonlib.view.indicator.LazyFragment;
import com.welvodor.breader.commonlib.view.indicator.ScrollIndicatorView;
import com.welvodor.breader.commonlib.view.indicator.slidebar.BaseScrollBar;
import com.welvodor.breader.commonlib.view.indicator.color.ColorTextTransformer;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 书城fragment，按频道分页展示二级fragment
 */
public class BookstoreFragment extends LazyFragment {
    /**
     * Holds one page per channel; it is wired to the tab indicator through indicatorHelper, so
     * pages should be selected through the helper.
     */
    private ViewPager viewPager;//书城二级fragment的ViewPager
    private ChannelPagerAdapter channelAdapter;
    private IndicatorPagerHelper indicatorHelper;

    /**
     * Shared by the adapter, the dialog callback and the event handlers; replacing it only shows
     * on screen after channelAdapter.notifyDataSetChanged().
     */
    private List<ChannelEntity> channels;
    private ScrollIndicatorView indicatorView;

    private View emptyView;
    private ImageView moreColumnsButton;
    private ChannelSelectDialog channelDialog;
    private ImageView giftImage;
    private ImageView bindPhoneImage;
    /**
     * Created with the fragment and used to post adapter refreshes from the channel dialog
     * callback.
     */
    private Handler handler = new Handler();

    /**
     * Becomes true only at the end of onLazyInitView, so hint refreshes coming from events or
     * resumes before the layout exists are ignored.
     */
    private boolean isReady;

    /**
     * The stored flag "1" hides the gift image and any other non-empty value shows it; an empty or
     * missing value leaves the current visibility unchanged.
     */
    private void updateGiftVisibility() {
        if (giftImage == null) {
            return;
        }
        String needGift = PrefUtils.getString("fy_gift_key");
        if (TextUtils.isEmpty(needGift)) {
            return;
        }
        if (needGift.equals("1")) {
            hideGift();
        } else {
            showGift();
        }
    }

    /**
     * Users who are not logged in are stopped here by GlobalConfig.requireLogin; either outcome of
     * the gift request re-checks the stored flag so the image matches the new state.
     */
    private void onGiftClick() {
        if (getActivity() == null) {
            return;
        } else {
            if (GlobalConfig.requireLogin(getActivity()) == false) {
                return;
            }
        }
        new StoreGiftRequest(getActivity(), new RequestCallback() {
            @Override
            public void fail(String msg) {
                AppUtils.showToast("" + msg, true);
                updateGiftVisibility();
            }

            @Override
            public void success(Object object) {
                // Only a String result carries a message to show; other results just refresh the
                // gift image.
                if (object instanceof String) {
                    AppUtils.showToast("" + object, true);
                }
                updateGiftVisibility();
            }
        });
    }

    private void hideGift() {
        giftImage.setVisibility(View.GONE);
    }

    private void showGift() {
        giftImage.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the empty view first, so a retry started from the empty view does not leave it
     * covering the tabs while the request is pending.
     */
    public void reload() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        BookstoreChannelRequest loader = new BookstoreChannelRequest(getActivity(),
                new RequestCallback() {
                    @Override
                    public void success(Object obj) {
                        BookstoreChannelModel channelModel = (BookstoreChannelModel) obj;
                        String lastData = PrefUtils
                                .getString("PREFERENCE_BOOKSTORE_CHANNEL_LIST_DATA");
                        String newData = GsonUtils.toJson(channelModel);
                        // 与缓存相同则不刷新
                        if (!TextUtils.isEmpty(lastData) && lastData.equals(newData)) {
                            return;
                        }
                        // Applies the server list as it arrived, so a newer reply replaces any
                        // order the user had chosen in the channel dialog.
                        applyChannels(channelModel);
                        PrefUtils
                                .putString("PREFERENCE_BOOKSTORE_CHANNEL_LIST_DATA", GsonUtils.toJson(channelModel));
                    }

                    @Override
                    public void fail(String msg) {
                        // Only shows the empty view when no channels are loaded; if the cache
                        // already filled the tabs, they stay.
                        showEmptyState();
                    }
                });
    }

    private void bindListeners() {
        moreColumnsButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unconsumed, so the click listener below still
                // fires.
                return false;
            }
        });
        moreColumnsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChannelDialog();
            }
        });
    }

    /**
     * Restores the last server reply, then swaps in the user's chosen channels if any were saved;
     * a parse failure is printed and leaves the tabs empty until reload answers.
     */
    private void loadCachedChannels() {
        String bookstoreChanelListData = PrefUtils
                .getString("PREFERENCE_BOOKSTORE_CHANNEL_LIST_DATA");
        if (TextUtils.isEmpty(bookstoreChanelListData)) {
            return;
        }
        try {
            BookstoreChannelModel channelModel = GsonUtils.fromJson(
                    bookstoreChanelListData, BookstoreChannelModel.class);
            // the channels and order chosen in the channel chooser are kept under home_channel_key
            String chosen = PrefUtils.getString("home_channel_key");
            if (!TextUtils.isEmpty(chosen)) {
                channelModel.channelList = GsonUtils.fromJsonList(chosen, ChannelEntity.class);
            }
            applyChannels(channelModel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the action-bar hint from at most the first three cached words, joined by a tab, bar
     * and tab; for the words a, b, c, d it shows "a\t|\tb\t|\tc".
     */
    private void refreshSearchHints() {
        if (!isReady) {
            return;
        }
        String[] hintWords = AppConfigLoader.getInstance().getCached();
        if (hintWords == null || hintWords.length <= 0)
            return;

        final TextView hintTextView = (TextView) getContentView().findViewById(R.id.actionbar_search_hint_tv);
        StringBuilder str = new StringBuilder();
        // 最多展示三个推荐词
        for (int i = 0, num = 0; i < 3 && hintWords.length > i; i++) {
            // num is zero only on the first pass, so the separator goes between words and never
            // before the first.
            if (num++ != 0) {
                str.append("\t|\t");
            }
            str.append(hintWords[i]);
        }
        hintTextView.setText(str.toString());
    }

    /**
     * The empty view comes from a ViewStub and is inflated only once; later calls just make the
     * same view visible again.
     */
    private void showEmptyState() {
        if (channels != null && !channels.isEmpty()) {
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
            return;
        }

        if (this.emptyView == null) {
            ViewStub emptyViewStub = (ViewStub) getContentView().findViewById(
                    R.id.viewstub_empty_layout);
            this.emptyView = emptyViewStub.inflate();
        }
        emptyView.setVisibility(View.VISIBLE);

        // Tapping the empty view retries the request. reload hides this view before sending
        // it.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });
    }

    /**
     * An existing dialog is shown only if it is not already on screen, so repeated taps do not
     * reopen it.
     */
    private void showChannelDialog() {
        if (channelDialog == null) {
            channelDialog = new ChannelSelectDialog(getActivity(), new ChannelSelectCallback() {
                @Override
                public void onChannelsSelected(List<ChannelEntity> list) {
                    // The list from the dialog becomes the new channel list; only a non-empty one
                    // is saved under home_channel_key, where loadCachedChannels reads it on the
                    // next start.
                    channels = (ArrayList<ChannelEntity>) list;
                    if (channels != null && channels.size() > 0) {
                        String channelList = GsonUtils.toJson(channels);
                        PrefUtils.putString("home_channel_key", channelList);
                    }
                    // Posting the refresh runs it on the next pass of the handler's looper instead
                    // of inside the dialog callback.
                    handler.post(new Runnable() {
                        public void run() {
                            channelAdapter.notifyDataSetChanged();
                        }
                    });


                }
            });
        } else {
            if (!channelDialog.isShowing()) {
                channelDialog.show();
            }
        }
    }

    /**
     * One listener serves the history button, search bar, gift image and bind-phone image, told
     * apart by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.actionbar_history_btn) {
                PageNavigator.openReadHistory("A2");
            }
            if (id == R.id.actionbar_search_layout) {
                PageNavigator.openSearch("A2");
            }
            if (id == R.id.fy_store_gift_iv) {
                onGiftClick();
            }
            if (id == R.id.bottom_bind_phone_iv) {
                PageNavigator.openBindPhoneLogin();
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered here and unregistered in onDetach, so the @Subscribe methods receive events
        // only while the fragment is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onLazyResume() {
        super.onLazyResume();
        refreshSearchHints();
        // storeReloadPending is a one-shot flag: it is cleared before reloading so the next resume
        // does not fetch again.
        if (GlobalConfig.storeReloadPending) {
            GlobalConfig.storeReloadPending = false;
            reload();
        }
    }

    /**
     * Selects the first channel marked isDefault, or the first tab when none is; for defaults at
     * positions 2 and 4 it picks 2.
     */
    public void selectDefaultChannel() {
        if (channels == null || channels.isEmpty()) {
            return;
        }
        if (indicatorHelper == null) {
            return;
        }
        int defaultChannel = 0;
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).isDefault) {
                defaultChannel = i;
                break;
            }
        }
        // Passing false switches pages without the scroll animation.
        indicatorHelper.setCurrentItem(defaultChannel, false);
    }

    @Override
    protected void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);

        setContentView(R.layout.bk_bookstore_tab_fragment);
        View contentView = getContentView();
        viewPager = (ViewPager) contentView.findViewById(R.id.moretab_viewPager);
        moreColumnsButton = (ImageView) contentView.findViewById(R.id.button_more_columns);
        indicatorView = (ScrollIndicatorView) contentView.findViewById(R.id.moretab_indicator);

        Resources res = getActivity().getResources();
        int selectColor = res.getColor(R.color.main_theme_color);
        int unselectColor = res.getColor(R.color.home_black_textcolor);

        ColorTextTransformer transformer = new ColorTextTransformer();
        transformer.setColors(selectColor, unselectColor);
        indicatorView.setOnTransitionListener(transformer);

        BaseScrollBar scrollBar = new BaseScrollBar(getActivity(),
                selectColor, AppUtils.dp2px(2));
        indicatorView.setScrollBar(scrollBar);

        bindPhoneImage = (ImageView) contentView.findViewById(R.id.bottom_bind_phone_iv);
        bindPhoneImage.setOnClickListener(clickListener);

        // Keeps up to four pages on each side of the current one alive, so nearby channels do not
        // rebuild on each swipe.
        viewPager.setOffscreenPageLimit(4);
        indicatorHelper = new IndicatorPagerHelper(indicatorView, viewPager);

        // Keeps any list loaded before the view was built, so the adapter never counts a null list
        // here.
        if (channels == null) {
            channels = new ArrayList<>();
        }
        channelAdapter = new ChannelPagerAdapter(getChildFragmentManager());
        indicatorHelper.setAdapter(channelAdapter);

        giftImage = (ImageView) contentView.findViewById(R.id.fy_store_gift_iv);
        giftImage.setOnClickListener(clickListener);

        contentView.findViewById(R.id.actionbar_history_btn).setOnClickListener(clickListener);
        contentView.findViewById(R.id.actionbar_search_layout).setOnClickListener(clickListener);


        // The cached list is applied before reload so the adapter and indicator already exist when
        // applyChannels uses them.
        bindListeners();
        // The cached list is shown first so tabs appear before the network reply. reload
        // then replaces it only if the reply differs.
        loadCachedChannels();
        reload();
        // Set last, after the content view and its children exist, because refreshSearchHints
        // looks up a view inside the content view.
        isReady = true;
    }

    /**
     * Replaces the channel list, adjusts indicator padding, refreshes the pages and selects the
     * default tab.
     */
    private void applyChannels(BookstoreChannelModel model) {
        if (model == null) {
            return;
        }

        channels = model.channelList;
        // With six or fewer tabs the 18dp side padding matches the 36dp that getViewForTab
        // subtracts when it splits the width evenly; more tabs scroll with no padding.
        if (channels.size() <= 6) {
            indicatorView.setPadding(AppUtils.dp2px(18), 0,
                    AppUtils.dp2px(18), 0);
        } else {
            indicatorView.setPadding(0, 0, 0, 0);
        }

        channelAdapter.notifyDataSetChanged();
        selectDefaultChannel();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecommendWordsEvent(RecommendWordsEvent event) {
        refreshSearchHints();
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed and dropped so it is not left showing after the fragment is
        // gone.
        if (channelDialog != null) {
            channelDialog.dismiss();
            channelDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Moves to the tab whose channelId matches the event text; the loop does not stop at a match,
     * so if ids repeat the last match is selected.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeTabEvent(TextValue event){
        String channelId = event.getText();
        if(TextUtils.isEmpty(channelId)){
            return ;
        }
        if(channels == null || channels.size() == 0
                ||indicatorHelper == null){
            return ;
        }

        for(int i=0 ; i<channels.size() ; i++){
            ChannelEntity channelEntity = channels.get(i);
            if(channelId.equals(channelEntity.channelId)){
                indicatorHelper.setCurrentItem(i,false);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
         // Each time the fragment becomes visible it re-reads the gift flag and asks
         // AppConfigLoader to load, which can later lead to a RecommendWordsEvent that refreshes
         // the hints.
         if (isVisibleToUser) {
            updateGiftVisibility();
            AppConfigLoader.getInstance().load(getActivity(), false);
         }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBindPhoneBottomEntranceShowEvent(BindPhoneBottomEntranceEvent event){
    }

    public interface ChannelSelectCallback {
        void onChannelsSelected(List<ChannelEntity> list);
    }

    /**
     * Builds tabs and pages from the outer fragment's channels list, so its count and contents
     * change whenever that list is replaced.
     */
    private class ChannelPagerAdapter extends IndicatorPagerHelper.FragmentAdapter {

        public ChannelPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            if (channels == null) {
                return 0;
            }
            return channels.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as no longer at its position makes notifyDataSetChanged drop
            // and re-add the pages, so a reordered list gets pages that match it.
            return FragmentPagerAdapter.POSITION_NONE;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // A recycled tab view is reused; only its text, gravity and size are reset below.
            if (convertView == null) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                convertView = inflater.inflate(R.layout.bk_tab_top, container, false);
            }
            TextView textView = (TextView) convertView;
            ChannelEntity channel = channels.get(position);
            textView.setText(channel.getTitle());
            textView.setGravity(Gravity.CENTER);
            // 频道不多于6个时均分屏幕宽度
            if (channels.size() <= 6) {
                int part = channels.size();
                int margin = AppUtils.dp2px(36);
                int width = AppUtils.getScreenWidth();
                int itemWidth = (width - margin) / part;
                ViewGroup.LayoutParams params = textView.getLayoutParams();
                params.width = itemWidth;
                textView.setLayoutParams(params);
            } else {
                // With more than six channels the tabs keep their natural width plus 12dp on each
                // side and the indicator scrolls.
                int padding = AppUtils.dp2px(12);
                textView.setPadding(padding, 0, padding, 0);
            }
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // Makes a new sub-fragment for the channel at this position.
            return BookstoreSubFragment.newInstance(channels.get(position));
        }
    }
}
