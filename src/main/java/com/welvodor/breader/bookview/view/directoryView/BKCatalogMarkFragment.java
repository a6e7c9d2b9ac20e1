/*
 * Shows a left-anchored dialog with two tabs, a chapter catalog and a bookmark list, and builds
 * each tab as a child fragment from the same argument bundle. newInstance packs the bundle and an
 * optional listener. onCreate reads the bundle, and onCreateView sizes the window and calls
 * setupTabs, which wires the indicator, pager and adapter. Both tabs report back through
 * internalListener, which forwards to the outside listener or opens the reader itself, then
 * dismisses the dialog on a selection. A static flag shared by every instance stops show from
 * opening a second copy until the first is dismissed, and loadAd places an ad at most once per
 * instance.
 */
package com.welvodor.breader.bookview.view.directoryView;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrevia.common.CommonManager;
import com.welvodor.breader.bookview.R;
import com.welvodor.breader.bookview.theme.BookViewThemeManager;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigManager;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigModel;
import com.welvodor.breader.commonlib.adloader.AdManager;
import com.welvodor.breader.commonlib.listener.DismissCallback;
import com.welvodor.breader.commonlib.listener.ShowCallback;
import com.welvodor.breader.commonlib.external.UserInfoManager;
import com.welvodor.breader.commonlib.model.ChannelEntity;
import com.welvodor.breader.commonlib.model.UserInfo;
import com.welvodor.breader.commonlib.model.read.BookMarkInfo;
import com.welvodor.breader.commonlib.navigation.PageNavigator;
import com.welvodor.breader.commonlib.view.indicator.IndicatorPagerHelper;
import com.welvodor.breader.commonlib.view.indicator.ScrollIndicatorView;
import com.welvodor.breader.commonlib.view.indicator.color.ColorTextTransformer;
import com.welvodor.breader.commonlib.view.indicator.slidebar.BaseScrollBar;
import com.welvodor.breader.commonlib.view.indicator.util.ScreenUtils;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * 目录和书签的侧边弹窗
 */
@NBSInstrumented
public class BKCatalogMarkFragment extends DialogFragment {

    ScrollIndicatorView indicatorView;
    private IndicatorPagerHelper tabHelper;
    private TabPagerAdapter pagerAdapter;

    /**
     * Optional outside receiver of selections; when it is null, internalListener opens the reader
     * itself.
     */
    private MarkSelectListener markListener;

    /**
     * source and userPath are only read from the arguments and passed to PageNavigator.openReader
     * when no outside listener is set.
     */
    private String source;
    private String userPath;
    /**
     * Overlay on the ad area in night mode, hidden again once a banner reports onShow.
     */
    private View adMask;

    /**
     当前章节
     */
    private int chapterNum=1;

    /**
     * Theme color for the selected tab text and the scroll bar, chosen in setupTabs.
     */
    int selectedColor;

    private View rootView;
    /**
     * True when opened from the reader; night colors and the VIP ad check apply only then.
     */
    private boolean fromBookActivity = false;
    /**
     * Static, so it is shared by all instances: while any instance is shown, show on another
     * returns without effect.
     */
    private static boolean isDialogShowing;
    /**
     * Ad chosen by loadAd; once set, later loadAd calls return early, which also keeps the
     * ViewStub from being inflated twice.
     */
    private AdConfigModel.AdPosItem adPosItem;

    /**
     * Handed unchanged to both tab fragments.
     */
    private Bundle mArguments;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(BKCatalogMarkFragment.class.getName());
        super.onCreate(savedInstanceState);
        // The same animation style is applied again to the window in onCreateDialog.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CatalogMarkAnim);
        // getArguments must be non-null here, so the fragment has to be built through newInstance
        // or be given arguments before it is added.
        readArguments(getArguments());
        NBSFragmentSession.fragmentOnCreateEnd(BKCatalogMarkFragment.class.getName());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.CatalogMarkAnim);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        NBSFragmentSession.fragmentOnCreateViewBegin(BKCatalogMarkFragment.class.getName(), "com.welvodor.breader.bookview.view.directoryView.BKCatalogMarkFragment", container);

        // Tapping outside the panel cancels the dialog.
        getDialog().setCanceledOnTouchOutside(true);
        // On API 19 and later the status and navigation bars are made translucent.
        if (Build.VERSION.SDK_INT >= 19) {
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = inflater.inflate(R.layout.bk_catalogmark_layout, container, false);

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.LEFT;
        // Example: a 1080 px wide screen gives (int)(1080 * 0.824) = 889 px, so the strip to the
        // right stays uncovered and a tap there cancels the dialog.
        lp.width = (int) (ScreenUtils.getScreenWidth(getActivity()) * 0.824);//这里是设置dialog的宽度.
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        // The attributes are changed in place but only take effect once they are set back on the
        // window.
        window.setAttributes(lp);
        // Tabs are built after inflation because setupTabs looks up its views in rootView.
        setupTabs(rootView);

        NBSFragmentSession.fragmentOnCreateViewEnd(BKCatalogMarkFragment.class.getName(), "com.welvodor.breader.bookview.view.directoryView.BKCatalogMarkFragment");
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clears the shared flag so the next show call on any instance goes through.
        isDialogShowing = false;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // A second call while a dialog is up is ignored, even from a different instance or with a
        // different tag.
        if(isDialogShowing) {
            return;
        } else {
            super.show(manager, tag);
            // The flag is set after super.show, so if that call throws, the flag stays false.
            isDialogShowing = true;
        }

    }


    /**
     * Finds the tab views, colors them by theme, attaches a text color transformer and a scroll
     * bar, then sets an adapter of two channels whose order must match getFragmentForPage: index 0
     * is the catalog and index 1 the bookmarks.
     */
    private void setupTabs(View view) {
        LinearLayout tabLayout = (LinearLayout) view.findViewById(R.id.home_tab_fragment);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.moretab_viewPager);
        adMask = view.findViewById(R.id.view_ad_mask);
        indicatorView = (ScrollIndicatorView) view.findViewById(R.id.moretab_indicator);
        indicatorView.setSplitAuto(true);
        List<ChannelEntity> channelEntities = new ArrayList<>();

        // set background color
        Resources res = getActivity().getResources();
        // Night colors are used only when the dialog is opened from the reader in night mode;
        // every other case falls back to the day colors.
        if (fromBookActivity) {
            if (BookViewThemeManager.isNightMode()) {
                selectedColor = res.getColor(R.color.main_theme_color_night);
                indicatorView.setBackgroundColor(CommonManager.application.getResources().getColor(R.color.custom_bookview_bg_night));
                tabLayout.setBackgroundColor(CommonManager.application.getResources().getColor(R.color.custom_bookview_bg_night));
            } else {
                selectedColor = res.getColor(R.color.main_theme_color);
                indicatorView.setBackgroundColor(CommonManager.application.getResources().getColor(R.color.custom_bookview_bg_day));
                tabLayout.setBackgroundColor(CommonManager.application.getResources().getColor(R.color.custom_bookview_bg_day));
            }
        } else {
            selectedColor = res.getColor(R.color.main_theme_color);
            indicatorView.setBackgroundColor(CommonManager.application.getResources().getColor(R.color.custom_bookview_bg_day));
            tabLayout.setBackgroundColor(CommonManager.application.getResources().getColor(R.color.custom_bookview_bg_day));
        }

        int unselectedColor = res.getColor(R.color.home_black_textcolor);
        ColorTextTransformer transformer = new ColorTextTransformer();
        transformer.setColors(selectedColor, unselectedColor);
        // Tab text takes selectedColor when selected and the black text color otherwise.
        indicatorView.setOnTransitionListener(transformer);

        // 60 dp converted to pixels and used as the scroll bar's end offset.
        int offset = ScreenUtils.dipToPx(getActivity(), 60);
        BaseScrollBar scrollBar = new BaseScrollBar(getActivity(), selectedColor, 4);
        scrollBar.setEndOffset(offset);
        indicatorView.setScrollBar(scrollBar);

        // With two pages and a limit of one, the page not on screen is kept alive, so switching
        // tabs does not recreate either fragment.
        viewPager.setOffscreenPageLimit(1);
        tabHelper = new IndicatorPagerHelper(indicatorView, viewPager);

        ChannelEntity channelEntity1 = new ChannelEntity();
        channelEntity1.setTitle("目录");
        ChannelEntity channelEntity2 = new ChannelEntity();
        channelEntity2.setTitle("书签");
        channelEntities.add(channelEntity1);
        channelEntities.add(channelEntity2);
        // The child fragment manager ties the tab fragments to this dialog's lifecycle.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(),channelEntities);
        tabHelper.setAdapter(pagerAdapter);
    }

    /**
     * Called only from internalListener.onAdRefresh. Readers whose isVip is 1 get no ad, but that
     * check runs only when the dialog is opened from the reader.
     */
    private void loadAd(View rootView){
        UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
        if (fromBookActivity) {
            if(userInfo.vipInfo != null && userInfo.vipInfo.isVip == 1){
                //如果是会员不显示广告
                return;
            }
        }

        // Returns early when detached, when an ad is already placed, or before the view exists.
        if(getActivity() == null || adPosItem != null || rootView == null){
            return;
        }
        //获取广告
        final AdConfigModel.AdPosItem adPosItem = AdConfigManager.getAvailableAdPosItemAndSupplement(3);
        if (adPosItem == null) {
            return;
        }
        // Inside the reader in night mode the mask covers the ad slot until a banner shows; in day
        // mode or outside the reader no mask is used.
        if (fromBookActivity) {
            if (BookViewThemeManager.isNightMode()) {
                adMask.setVisibility(View.VISIBLE);
                adMask.setBackgroundColor(CommonManager.application.getResources().getColor(R.color.custom_attr_mask_color_night));
            } else {
                adMask.setVisibility(View.GONE);
            }
        } else {
            adMask.setVisibility(View.GONE);
        }
        // Stored before inflating so that any later call stops at the check above, since a
        // ViewStub can be inflated only once.
        this.adPosItem = adPosItem;
        RelativeLayout adLayout = (RelativeLayout) ((ViewStub)rootView.findViewById(R.id.viewstub_catalog_ad)).inflate();

        // adType 3 loads a banner into the inflated layout and hides the mask when it shows;
        // adType 2 shows an interaction ad that does not use the layout; any other type leaves the
        // empty layout in place.
        if (3 == adPosItem.adType) {
            AdManager.getInstance().showBannerAd(getActivity(), adPosItem,
                    adLayout, new ShowCallback() {
                        @Override
                        public void onShow() {
                            adMask.setVisibility(View.GONE);
                        }
                    });
        } else if (2 == adPosItem.adType) {
            AdManager.getInstance().showInteractionAd(getActivity(), adPosItem, new DismissCallback() {
                @Override
                public void onDismiss() {

                }
            });
        }
    }

    /**
     * Packs the arguments read back by readArguments and by the tab fragments. The listener is set
     * on the instance, not in the bundle, so a fragment recreated by the system has none, and
     * selections then open the reader through PageNavigator.
     */
    public static BKCatalogMarkFragment newInstance(String bookId, int chapterNum,String source,String userPath,boolean isFromBookActivity, MarkSelectListener markListener) {
        BKCatalogMarkFragment fragment = new BKCatalogMarkFragment();
        Bundle bundle = new Bundle();
        bundle.putString("bookId", bookId);
        bundle.putInt("chapterNum",chapterNum);
        bundle.putString("source", source);
        bundle.putString("userPath", userPath);
        bundle.putBoolean("isFromBookActivity", isFromBookActivity);
        fragment.setArguments(bundle);
        fragment.setMarkListener(markListener);
        return fragment;
    }


    /**
     * Supplies one fragment per channel: position 0 gets the catalog and every other position gets
     * the bookmark list.
     */
    private class TabPagerAdapter extends IndicatorPagerHelper.FragmentAdapter {
            private List<ChannelEntity> channels ;
        public TabPagerAdapter(FragmentManager fragmentManager, List<ChannelEntity> tabs) {
            super(fragmentManager);
            this.channels = tabs;
        }

            @Override
            public Fragment getFragmentForPage(int pos) {
                //配置传递参数
                if(pos == 0){
                    // Both tabs are given the dialog's own arguments and report through
                    // internalListener.
                    return BKCatalogFragment.newInstance(internalListener, mArguments);
                }
                return BKMarkFragment.newInstance(internalListener, mArguments);
            }

            @Override
            public int getItemPosition(Object object) {
                return -1;
            }

            @Override
            public int getCount() {
                // The number of tabs equals the channel list size, two as built in setupTabs.
                return channels.size();
            }

            @Override
            public View getViewForTab(int pos, View cv, ViewGroup parent) {
                if (cv == null) {
                    cv = getActivity().getLayoutInflater().inflate(R.layout.bk_tab_top, parent, false);
                }
                // The cast relies on bk_tab_top having a TextView as its root.
                TextView textView = (TextView) cv;
                ChannelEntity channelEntity = channels.get(pos);
                textView.setText(channelEntity.getTitle());
                // 12 dp of padding on each side of the title.
                int padding = ScreenUtils.dipToPx(getActivity(), 12);
                textView.setPadding(padding, 0, padding, 0);

                return cv;
            }
    }

    /**
     * Receives events from both tabs. A selection goes to the outside listener if one was set, or
     * else opens the reader with this dialog's source and userPath, and in either case it closes
     * the dialog. A deletion is only forwarded, and an ad refresh request loads the ad into
     * rootView.
     */
    MarkSelectListener internalListener = new MarkSelectListener() {
        @Override
        public void onChapterSelected(String bookId, int chapterNum) {
            if(markListener != null){
                markListener.onChapterSelected(bookId, chapterNum);
            }else{
                PageNavigator.openReader( bookId,chapterNum,source,userPath);
            }
            dismiss();
        }

        @Override
        public void onBookmarkSelected(BookMarkInfo markerInfo) {
            if(markListener != null){
                markListener.onBookmarkSelected(markerInfo);
            }else{
                // The bookmark's book and chapter decide where the reader opens.
                PageNavigator.openReader( markerInfo.getBookId(),markerInfo.getChapterNum(),source,userPath);

            }
            dismiss();
        }

        @Override
        public void onBookmarkDeleted(BookMarkInfo markerInfo) {
            if(markListener != null){
                markListener.onBookmarkDeleted(markerInfo);
            }
        }

        @Override
        public void onAdRefresh() {
            BKCatalogMarkFragment.this.loadAd(rootView);
        }
    };


    /**
     * Missing ints read as 0 and missing strings as null.
     */
    private void readArguments(Bundle bundle) {
        // Kept so it can be handed to the tab fragments.
        mArguments = bundle;
        chapterNum = bundle.getInt("chapterNum");
        // A missing or zero chapter becomes 1: a bundle without chapterNum yields 0, which ends as
        // 1.
        if(chapterNum == 0){
            chapterNum = 1;
        }
        fromBookActivity = bundle.getBoolean("isFromBookActivity");
        source = bundle.getString("source");
        userPath = bundle.getString("userPath");
    }

    public void setMarkListener(MarkSelectListener markListener) {
        this.markListener = markListener;
    }
    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(BKCatalogMarkFragment.class.getName(), this.isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(BKCatalogMarkFragment.class.getName(), "com.welvodor.breader.bookview.view.directoryView.BKCatalogMarkFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(BKCatalogMarkFragment.class.getName(),"com.welvodor.breader.bookview.view.directoryView.BKCatalogMarkFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(BKCatalogMarkFragment.class.getName(), "com.welvodor.breader.bookview.view.directoryView.BKCatalogMarkFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(BKCatalogMarkFragment.class.getName(), "com.welvodor.breader.bookview.view.directoryView.BKCatalogMarkFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, BKCatalogMarkFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }


}
