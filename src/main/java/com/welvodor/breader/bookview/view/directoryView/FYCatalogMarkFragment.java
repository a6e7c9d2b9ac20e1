/*
 * Shows a dialog anchored to the left with two tabs: a chapter catalog (FYCatalogFragment) and
 * bookmarks (FYMarkFragment). Both pages are built from the same arguments Bundle and the same
 * chapterListener. onCreate must read the arguments before onCreateView builds the tabs.
 * chapterListener forwards chapter and bookmark taps to the caller's callback when one is set,
 * otherwise opens the reader through Router, and then closes the dialog.
 */
package com.welvodor.breader.bookview.view.directoryView;

import android.app.Dialog;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welvodor.breader.bookview.R;
import com.welvodor.breader.commonlib.model.ChannelEntity;
import com.welvodor.breader.commonlib.model.read.BookMarkInfo;
import com.welvodor.breader.commonlib.router.Router;
import com.welvodor.breader.commonlib.view.indicator.IndicatorViewPager;
import com.welvodor.breader.commonlib.view.indicator.ScrollIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class FYCatalogMarkFragment extends DialogFragment {
    ScrollIndicatorView indicatorView;
    private TabPagerAdapter pagerAdapter;
    /**
     * The original Bundle is kept so each tab page receives exactly the arguments this dialog got.
     */
    private Bundle arguments;
    private IndicatorViewPager indicatorHelper;
    private String bookId = "";
    private String bookName = "";
    private String chapterName = "";
    private int chapterNum = 1;
    private BookmarkActionListener callback;
    private boolean isFromBookActivity = false;
    private int themeNum = 0;
    private int listType = -1;

    /**
     * The callback may be null. Chapter and bookmark taps then open the reader through Router, and
     * bookmark changes are dropped.
     */
    public static FYCatalogMarkFragment newInstance(Bundle bundle, BookmarkActionListener callback) {
        FYCatalogMarkFragment tabFragment = new FYCatalogMarkFragment();
        tabFragment.setArguments(bundle);
        tabFragment.setCallback(callback);
        return tabFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 20) {
            //设置无标题的DialogFragment
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.PopuAnimationTransition);
        } else {
            //设置无标题的DialogFragment
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.PopuAnimationTransition);
        }

        // Runs in onCreate so the fields and the arguments Bundle are ready before onCreateView
        // calls setupTabs. getArguments must return non-null, because readArguments dereferences
        // it.
        readArguments(getArguments());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        return dialog;
    }

    public void setCallback(BookmarkActionListener callback) {
        this.callback = callback;
    }
    /**
     * Wraps the external callback so the dialog can choose a fallback and dismiss itself after a
     * navigation tap.
     */
    BookmarkActionListener chapterListener = new BookmarkActionListener() {
        @Override
        public void onChapterClick(String bookId, int chapterNum) {
            if (callback != null) {
                callback.onChapterClick(bookId,chapterNum);
            } else {
                Router.openBookView(bookId,chapterNum);
            }

            // Dismisses after either path, so the dialog closes whether the caller or Router
            // handled the tap.
            dismiss();
        }

        @Override
        public void onBookMarkClick(BookMarkInfo info) {
           if (callback != null) {
               callback.onBookMarkClick(info);
           } else {
               Router.openBookView(info.getBookId(),info.getChapterNum());
           }
            dismiss();
        }

        @Override
        public void onBookMarkChanged(BookMarkInfo info) {
            // A bookmark change only notifies the callback; it neither navigates nor dismisses.
            if (callback != null) {
                callback.onBookMarkChanged(info);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 外部点击可以消失
        getDialog().setCanceledOnTouchOutside(true);
        // On API 19 and above the window gets translucent status and navigation bars and no title
        // feature.
        if (Build.VERSION.SDK_INT >= 19) {
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View moreView = inflater.inflate(R.layout.fy_catalogmark_layout, container, false);

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // The dialog is pinned to the left edge at full height. Its width is 0.824 of the screen,
        // truncated to int, so a 1080 px wide screen gives 889 px.
        wl.gravity = Gravity.LEFT;
        wl.width = (int)(com.welvodor.breader.commonlib.view.indicator.utils.DisplayUtil.getScreenWidth(getActivity()) * 0.824);
        wl.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wl);
        setupTabs(moreView);
        return moreView;
    }

    private void readArguments(Bundle readArguments) {
        arguments = readArguments;
        listType = readArguments.getInt("listTypeId");
        bookName = readArguments.getString("bookName");
        bookId = readArguments.getString("bookId");
        chapterNum = readArguments.getInt("chapterNum");
        // A missing "chapterNum" reads as 0 and becomes chapter 1, matching FYCatalogFragment's
        // rule.
        if (chapterNum == 0) {
            chapterNum = 1;
        }
        chapterName = readArguments.getString("chapterName");
        themeNum = readArguments.getInt("themeNum");
        isFromBookActivity = readArguments.getBoolean("isFromBookActivity");
    }

    private void setupTabs(View view) {
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.moretab_viewPager);
        indicatorView = (ScrollIndicatorView) view.findViewById(R.id.moretab_indicator);
        indicatorView.setSplitAuto(true);

        float unSelectSize12 = 1.0f * com.welvodor.breader.commonlib.view.indicator.utils.DisplayUtil.dipToPix(getActivity(), 12);
        Resources res = getActivity().getResources();
        // Tab text fades between the theme color for the selected tab and the black text color for
        // the other.
        int selectColor = res.getColor(R.color.main_theme_color);
        int unSelectColor = res.getColor(R.color.home_black_textcolor);
        indicatorView.setOnTransitionListener(new com.welvodor.breader.commonlib.view.indicator.transition.OnTransitionTextListener().setColor(selectColor, unSelectColor));
        // The slide bar under the selected tab is drawn in the theme color and is 60 dp wide,
        // converted to pixels.
        int unSelectSize1 = com.welvodor.breader.commonlib.view.indicator.utils.DisplayUtil.dipToPix(getActivity(), 60);

        com.welvodor.breader.commonlib.view.indicator.slidebar.ColorBar scrollBar = new com.welvodor.breader.commonlib.view.indicator.slidebar.ColorBar(getActivity(), selectColor, 4);
        scrollBar.setWidth(unSelectSize1);

        indicatorView.setScrollBar(scrollBar);
        // A limit of 1 keeps one neighbouring page alive, so with only two tabs both pages stay
        // loaded while the user switches.
        viewPager.setOffscreenPageLimit(1);
        indicatorHelper = new IndicatorViewPager(indicatorView, viewPager);
        // The tab order here fixes the page mapping: index 0 is the catalog and index 1 is the
        // bookmarks.
        ArrayList<ChannelEntity> list = new ArrayList<ChannelEntity>();
        ChannelEntity channelEntity = new ChannelEntity();
        channelEntity.setTitle("目录");
        ChannelEntity channelEntity1 = new ChannelEntity();
        channelEntity1.setTitle("书签");
        list.add(channelEntity);
        list.add(channelEntity1);
        // The child fragment manager makes the tab pages belong to this dialog rather than to the
        // host activity.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), list);
        indicatorHelper.setAdapter(pagerAdapter);

    }

    private class TabPagerAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
        private List<ChannelEntity> channels;


        public TabPagerAdapter(FragmentManager fragmentManager, List<ChannelEntity> channels) {
            super(fragmentManager);
            this.channels = channels;
        }

        @Override
        public int getCount() {
            return channels.size();
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                // A recycled tab view is reused when given. The fy_tab_top layout must have a
                // TextView root, because it is cast directly below.
                convertView = getActivity().getLayoutInflater().inflate(R.layout.fy_tab_top, container, false);
            }
            TextView textView = (TextView) convertView;
            textView.setText(channels.get(position).getTitle());
            int padding = com.welvodor.breader.commonlib.view.indicator.utils.DisplayUtil.dipToPix(getActivity(), 12);
            textView.setPadding(padding, 0, padding, 0);
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // Any position other than 0 yields the bookmark page. Both pages share
            // chapterListener, so their taps pass through the same forwarding and dismiss logic.
            if (position == 0) {
                return FYCatalogFragment.newInstance(chapterListener,arguments);
            } else {
                return FYMarkFragment.newInstance(chapterListener,arguments);
            }
        }

        @Override
        public int getItemPosition(Object object) {
            return -1;
        }
    }
}
