/*
 * Applies day or night styling to the reader's menus, its batch-purchase panel and its voice
 * buttons, choosing the mode from the boolean preference read by isNightMode each time a method
 * runs. initMenuThemeBinding builds two ThemeController objects and keeps them in static fields:
 * applyDayTheme and applyNightTheme switch the main one, and applyBottomMenuTheme switches the
 * menu one. setActivity has to run before initMenuThemeBinding, which reads the stored Activity.
 * initBuyBatchLayout caches the six batch option rows in static fields and resets them to the
 * unselected look, and setBatchItemHighlight then marks one of them. resetButtonStyles clears the
 * three voice buttons, and setSelectedVoiceButton then marks the selected one.
 */
package com.welvodor.breader.bookview.theme;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrevia.common.CommonManager;
import com.melrevia.common.util.PrefUtils;
import com.welvodor.breader.bookview.R;
import com.welvodor.breader.commonlib.theme.ButtonBackgroundSetter;
import com.welvodor.breader.commonlib.theme.ThemeController;
import com.welvodor.breader.commonlib.theme.ViewBackgroundSetter;

import java.lang.ref.WeakReference;

/**
 * 阅读器页面主题管理器
 */
public class BookViewThemeManager {

    /**
     * Written only by setActivity and read only by initMenuThemeBinding. Because the reference is
     * weak, the static field does not keep the Activity from being collected, and get() returns
     * null once it has been.
     */
    private static WeakReference<Activity> activityRef; // 持有 Activity 的弱引用

    /**
     * The batch option rows ll0 to ll5 and their title and subtitle views are cached by
     * initBuyBatchLayout. Position n in setBatchItemHighlight selects batchLln, batchTvnTitle and
     * batchTvnSubtitle, so all six groups must stay in step with the layout ids.
     */
    private static LinearLayout batchLl0;

    private static TextView batchTv4Title;
    private static TextView batchTv4Subtitle;
    private static LinearLayout batchLl5;
    private static TextView batchTv5Title;
    private static TextView batchTv5Subtitle;

    /**
     * Built by initMenuThemeBinding and null until that runs, so applyDayTheme and applyNightTheme
     * change nothing before the menu has been initialised.
     */
    private static ThemeController mainThemeSetter;
    /**
     * Covers only the light mask and the three size buttons. Only applyBottomMenuTheme switches
     * it, and applyDayTheme and applyNightTheme leave it alone.
     */
    private static ThemeController menuThemeSetter;

    private static LinearLayout batchLl1;
    private static LinearLayout batchLl2;
    private static LinearLayout batchLl3;

    private static TextView batchTv0Title;
    private static TextView batchTv0Subtitle;
    private static TextView batchTv1Title;
    private static TextView batchTv1Subtitle;

    private static LinearLayout batchLl4;

    private static TextView batchTv2Title;
    private static TextView batchTv2Subtitle;
    private static TextView batchTv3Title;
    private static TextView batchTv3Subtitle;

    /**
     * 设置 Activity
     */
    public static void setActivity(Activity activity) {
        // Each call replaces the previous reference. Only the Activity stored when
        // initMenuThemeBinding runs is handed to the builders.
        activityRef = new WeakReference<>(activity);
    }

    /**
     * 应用白天主题
     */
    public static void applyDayTheme() {
        // Switches the main controller only. The bottom-menu controller and the directly coloured
        // views change only through applyBottomMenuTheme and applyFlipPageTheme, so a full switch
        // needs those calls as well.
        if (mainThemeSetter != null) mainThemeSetter.setTheme(R.style.BKBookViewTHeme_Day);
    }

    /**
     * 应用夜间主题
     */
    public static void applyNightTheme() {
        if (mainThemeSetter != null) {
            // Same null guard as applyDayTheme: before initMenuThemeBinding has run, the call
            // changes nothing.
            mainThemeSetter.setTheme(R.style.BKBookViewTHeme_Night);
        }
    }


    /**
     * 切换底部菜单的主题
     */
    public static void applyBottomMenuTheme(View view) {
        // The mode is read from the preference at call time, so the preference has to be updated
        // before this is called for the new look to be chosen.
        if (isNightMode()) {
            // The direct view changes sit inside the null check too, so before
            // initMenuThemeBinding builds menuThemeSetter neither the checkbox nor the font
            // buttons are restyled.
            if (menuThemeSetter != null) {
                ((CheckBox) view.findViewById(R.id.fy_menu_bottom_view_cb_system_light)).setButtonDrawable(R.drawable.bk_checkbox_selector_night);
                view.findViewById(R.id.fy_menu_bottom_view_btn_font_dec).setBackgroundResource(R.drawable.setting_btn_bg_selector_night);
                view.findViewById(R.id.fy_menu_bottom_view_btn_font_inc).setBackgroundResource(R.drawable.setting_btn_bg_selector_night);
                menuThemeSetter.setTheme(R.style.BKBookViewTHeme_Night);
            }
        } else {
            if (menuThemeSetter != null) {
                ((CheckBox) view.findViewById(R.id.fy_menu_bottom_view_cb_system_light)).setButtonDrawable(R.drawable.bk_checkbox_selector);
                view.findViewById(R.id.fy_menu_bottom_view_btn_font_dec).setBackgroundResource(R.drawable.setting_btn_bg_selector);
                view.findViewById(R.id.fy_menu_bottom_view_btn_font_inc).setBackgroundResource(R.drawable.setting_btn_bg_selector);
                menuThemeSetter.setTheme(R.style.BKBookViewTHeme_Day);
            }
        }
    }

    /**
     * 传入主菜单试图，执行初始化主题绑定
     */
    public static void initMenuThemeBinding(View view) {

        // activityRef is only assigned by setActivity, so that call must come first. The local
        // variable holds the Activity strongly while both builders are created.
        Activity activity = activityRef.get(); // 临时转换为强引用

        // 将ly_menu_top_view进行主题绑定
        LinearLayout rootView = view.findViewById(R.id.ly_menu_top_view);
        // Each setter pairs a panel found inside the given view with a theme attribute and is
        // later handed to the main builder through addSetter, so these panels follow
        // mainThemeSetter.
        ViewBackgroundSetter topViewThemeBinding = new ViewBackgroundSetter(rootView, R.attr.custom_attr_bookview_bg);

        // 将fy_menu_bottom_setting_view进行主题绑定
        LinearLayout fy_menu_bottom_setting_view = view.findViewById(R.id.fy_menu_bottom_setting_view);
        ViewBackgroundSetter bottomSettingThemeBinding = new ViewBackgroundSetter(fy_menu_bottom_setting_view, R.attr.custom_attr_bookview_bg);

        // 将fy_menu_bottom_percent_view进行主题绑定
        LinearLayout fy_menu_bottom_percent_view = view.findViewById(R.id.fy_menu_bottom_percent_view);
        ViewBackgroundSetter bottomPercentThemeBinding = new ViewBackgroundSetter(fy_menu_bottom_percent_view, R.attr.custom_attr_bookview_bg);

        // 将fy_menu_setting_view进行主题绑定
        LinearLayout fy_menu_setting_view = view.findViewById(R.id.fy_menu_setting_view);
        ViewBackgroundSetter bottomSettingViewThemeBinding = new ViewBackgroundSetter(fy_menu_setting_view, R.attr.custom_attr_bookview_bg);

        // 听书主菜单listen_view背景
        LinearLayout fy_menu_listen_view = view.findViewById(R.id.fy_menu_listen_view);
        ViewBackgroundSetter bottomListenViewThemeBinding = new ViewBackgroundSetter(fy_menu_listen_view, R.attr.custom_attr_bookview_bg);

        // 听书底部控制栏
        LinearLayout fy_menu_bottom_listen_control_view = view.findViewById(R.id.fy_menu_bottom_listen_control_view);
        ViewBackgroundSetter bottomListenControlViewThemeBinding = new ViewBackgroundSetter(fy_menu_bottom_listen_control_view, R.attr.custom_attr_bookview_bg);


        ImageButton fy_menu_bottom_view_ib_large = view.findViewById(R.id.fy_menu_bottom_view_ib_large);
        ButtonBackgroundSetter buttonThemeBinding = new ButtonBackgroundSetter(fy_menu_bottom_view_ib_large, R.attr.custom_attr_btn_bg);

        // The buy icon is not bound to any controller. Its image is picked from the current mode
        // at the end of this method and again in applyFlipPageTheme.
        ImageView fy_menu_top_view_btn_buy = view.findViewById(R.id.fy_menu_top_view_btn_buy);

        // 声明使用的主题样式导向
        ThemeController.Builder themeBindingBuilder = new ThemeController.Builder(activity);
        // The main builder mixes id-based bindings with the explicit setters. Together they cover
        // the top, bottom-setting, percent, setting and listen panels, the two mask backgrounds,
        // the feedback icon and the listen divider.
        themeBindingBuilder.bindBackground(R.id.ly_menu_top_view, R.attr.custom_attr_bookview_bg);
        themeBindingBuilder.addSetter(topViewThemeBinding);
        themeBindingBuilder.addSetter(bottomSettingThemeBinding);
        themeBindingBuilder.addSetter(bottomPercentThemeBinding);
        themeBindingBuilder.addSetter(bottomSettingViewThemeBinding);
        themeBindingBuilder.addSetter(bottomListenViewThemeBinding);
        themeBindingBuilder.addSetter(bottomListenControlViewThemeBinding);
        themeBindingBuilder.bindBackground(R.id.fy_menu_bottom_view_sb_jump_mask, R.attr.custom_attr_bk_checkbox_bg);
        themeBindingBuilder.bindDrawable(R.id.iv_book_view_feedback, R.attr.custom_attr_bk_feed_img);
        themeBindingBuilder.bindBackground(R.id.fy_menu_bottom_view_sb_listener_mask, R.attr.custom_attr_bk_checkbox_bg);
        themeBindingBuilder.bindBackground(R.id.fy_menu_bottom_listen_divide_view, R.attr.custom_attr_text_divide_bg);
        // Overwrites any controller built by an earlier call, so after a menu view is recreated
        // only the newest view is switched by applyDayTheme and applyNightTheme.
        mainThemeSetter = themeBindingBuilder.build();

        // A separate controller lets the bottom menu be switched together with the direct checkbox
        // and font-button changes in applyBottomMenuTheme.
        ThemeController.Builder bottomMenuThemeBuilder = new ThemeController.Builder(activity);
        bottomMenuThemeBuilder.bindBackground(R.id.fy_menu_bottom_view_sb_light_mask, R.attr.custom_attr_bk_checkbox_bg);

        bottomMenuThemeBuilder.bindDrawable(R.id.fy_menu_bottom_view_ib_large, R.attr.custom_attr_btn_bg);
        bottomMenuThemeBuilder.bindDrawable(R.id.fy_menu_bottom_view_ib_mid, R.attr.custom_attr_btn_bg);
        bottomMenuThemeBuilder.bindDrawable(R.id.fy_menu_bottom_view_ib_small, R.attr.custom_attr_btn_bg);

        menuThemeSetter = bottomMenuThemeBuilder.build();

        // 底部菜单下部的分割线
        View divide = view.findViewById(R.id.fy_menu_bottom_divide2);
        View listenDivide = view.findViewById(R.id.fy_menu_bottom_listen_divide_view);
        // Night uses the _night colour resources and the bookview_buy_night image; day uses the
        // plain names.
        if (isNightMode()) {
            divide.setBackgroundResource(R.color.custom_attr_bottom_menu_divide_color_night);
            listenDivide.setBackgroundResource(R.color.custom_attr_bottom_menu_divide_color_night);
            fy_menu_top_view_btn_buy.setImageResource(R.mipmap.bookview_buy_night);
        } else {
            divide.setBackgroundResource(R.color.custom_attr_bottom_menu_divide_color);
            listenDivide.setBackgroundResource(R.color.custom_attr_bottom_menu_divide_color);
            fy_menu_top_view_btn_buy.setImageResource(R.mipmap.bookview_buy);
        }

    }

    /**
     * Styles the batch-purchase layout for the current mode and caches its option rows for
     * setBatchItemHighlight. It leaves every option in the unselected look, so a highlight has to
     * be applied afterwards.
     */
    public static void initBuyBatchLayout(View batchBuyLayout) {
        // A null layout returns without changes, and the static fields keep whatever an earlier
        // call cached.
        if (batchBuyLayout != null) {
            View fy_buy_chapter_layout_tv_price = batchBuyLayout.findViewById(R.id.fy_buy_chapter_layout_tv_price);
            View fy_buy_chapter_layout_bottom_title_view = batchBuyLayout.findViewById(R.id.fy_buy_chapter_layout_bottom_title_view);
            View fy_buy_chapter_layout_bottom_view = batchBuyLayout.findViewById(R.id.fy_buy_chapter_layout_bottom_view);
            View fy_buy_batch_layout_btn_buy = batchBuyLayout.findViewById(R.id.fy_buy_batch_layout_btn_buy);
            View fy_buy_batch_layout_tv_title = batchBuyLayout.findViewById(R.id.fy_buy_batch_layout_tv_title);
            View fy_buy_batch_layout_btn_charge = batchBuyLayout.findViewById(R.id.fy_buy_batch_layout_btn_charge);

            // These views are cached in static fields because setBatchItemHighlight has no view
            // argument and relies on them. This method must therefore have run with a real layout
            // before any highlight is set.
            batchLl0 = batchBuyLayout.findViewById(R.id.fy_buy_batch_layout_ll0);
            batchLl1 = batchBuyLayout.findViewById(R.id.fy_buy_batch_layout_ll1);
            batchLl2 = batchBuyLayout.findViewById(R.id.fy_buy_batch_layout_ll2);
            batchLl3 = batchBuyLayout.findViewById(R.id.fy_buy_batch_layout_ll3);
            batchLl4 = batchBuyLayout.findViewById(R.id.fy_buy_batch_layout_ll4);
            batchLl5 = batchBuyLayout.findViewById(R.id.fy_buy_batch_layout_ll5);

            batchTv0Title = batchBuyLayout.findViewById(R.id.fy_buy_batch_layout_tv0_title);
            batchTv0Subtitle = batchBuyLayout.findViewById(R.id.fy_buy_batch_layout_tv0_subtitle);
            batchTv1Title = batchBuyLayout.findViewById(R.id.fy_buy_batch_layout_tv1_title);
            batchTv1Subtitle = batchBuyLayout.findViewById(R.id.fy_buy_batch_layout_tv1_subtitle);

            batchTv2Title = batchBuyLayout.findViewById(R.id.fy_buy_batch_layout_tv2_title);
            batchTv2Subtitle = batchBuyLayout.findViewById(R.id.fy_buy_batch_layout_tv2_subtitle);
            batchTv3Title = batchBuyLayout.findViewById(R.id.fy_buy_batch_layout_tv3_title);
            batchTv3Subtitle = batchBuyLayout.findViewById(R.id.fy_buy_batch_layout_tv3_subtitle);

            batchTv4Title = batchBuyLayout.findViewById(R.id.fy_buy_batch_layout_tv4_title);
            batchTv4Subtitle = batchBuyLayout.findViewById(R.id.fy_buy_batch_layout_tv4_subtitle);
            batchTv5Title = batchBuyLayout.findViewById(R.id.fy_buy_batch_layout_tv5_title);
            batchTv5Subtitle = batchBuyLayout.findViewById(R.id.fy_buy_batch_layout_tv5_subtitle);

            // 批量购买页面底部充值按钮
            Button fy_buy_batch_layout_btn_charge_button = batchBuyLayout.findViewById(R.id.fy_buy_batch_layout_btn_charge);
            // The charge button looked up just above uses the same id as
            // fy_buy_batch_layout_btn_charge, so both names refer to one view. Of the text colours
            // set on it, the last call wins.
            TextView fy_buy_chapter_layout_tv_balance = batchBuyLayout.findViewById(R.id.fy_buy_chapter_layout_tv_balance);


            // Each of the six rows gets the unselected background and text colour in both
            // branches. This is the reset that setBatchItemHighlight depends on, since that method
            // styles only one row.
            if (isNightMode()) {
                fy_buy_chapter_layout_bottom_title_view.setBackgroundResource(R.color.custom_bookview_bg_night);
                fy_buy_chapter_layout_bottom_view.setBackgroundResource(R.color.custom_attr_bookview_dialog_bg_night);
                ((TextView)fy_buy_batch_layout_btn_buy).setTextColor(CommonManager.application
                        .getResources().getColor(R.color.common_text_color_night));
                fy_buy_batch_layout_btn_buy.setBackgroundResource(R.mipmap.common_gradient_btn_bg_night);

                ((TextView)fy_buy_batch_layout_tv_title).setTextColor(CommonManager.application
                        .getResources().getColor(R.color.main_theme_color_night)); // 购买 多少呢

                // 价格
                ((TextView)fy_buy_chapter_layout_tv_price).setTextColor(CommonManager.application
                        .getResources().getColor(R.color.main_theme_color_night));
                // 批量购买texview
                ((TextView)fy_buy_batch_layout_tv_title).setTextColor(CommonManager.application
                        .getResources().getColor(R.color.main_theme_color_night));
                ((Button)fy_buy_batch_layout_btn_charge).setTextColor(CommonManager.application
                        .getResources().getColor(R.color.main_theme_color_night));
                fy_buy_chapter_layout_tv_balance.setTextColor(CommonManager.application
                        .getResources().getColor(R.color.main_theme_color_night));
                fy_buy_batch_layout_btn_charge_button.setTextColor(CommonManager.application
                        .getResources().getColor(R.color.main_theme_color_night));
                fy_buy_batch_layout_btn_charge_button.setBackgroundResource(R.drawable.batch_buy_charge_btn_bg_night);

                // 批量购买背景 按钮背景
                batchLl0.setBackgroundResource(R.mipmap.bk_shape_btn_buy_batch_night);
                // Rows ll1 to ll5 receive the same night background as ll0. Only the _l image set
                // by setBatchItemHighlight in night mode tells a row apart as selected.
                batchLl1.setBackgroundResource(R.mipmap.bk_shape_btn_buy_batch_night);
                batchLl2.setBackgroundResource(R.mipmap.bk_shape_btn_buy_batch_night);
                batchLl3.setBackgroundResource(R.mipmap.bk_shape_btn_buy_batch_night);
                batchLl4.setBackgroundResource(R.mipmap.bk_shape_btn_buy_batch_night);
                batchLl5.setBackgroundResource(R.mipmap.bk_shape_btn_buy_batch_night);

                // 批量购买选项文字颜色
                batchTv0Title.setTextColor(CommonManager.application.getResources().getColor(R.color.bk_text_color_night));
                batchTv1Title.setTextColor(CommonManager.application.getResources().getColor(R.color.bk_text_color_night));
                batchTv2Title.setTextColor(CommonManager.application.getResources().getColor(R.color.bk_text_color_night));
                batchTv3Title.setTextColor(CommonManager.application.getResources().getColor(R.color.bk_text_color_night));
                batchTv4Title.setTextColor(CommonManager.application.getResources().getColor(R.color.bk_text_color_night));
                batchTv5Title.setTextColor(CommonManager.application.getResources().getColor(R.color.bk_text_color_night));

                batchTv0Subtitle.setTextColor(CommonManager.application.getResources().getColor(R.color.bk_text_color_night));
                batchTv1Subtitle.setTextColor(CommonManager.application.getResources().getColor(R.color.bk_text_color_night));
                batchTv2Subtitle.setTextColor(CommonManager.application.getResources().getColor(R.color.bk_text_color_night));
                batchTv3Subtitle.setTextColor(CommonManager.application.getResources().getColor(R.color.bk_text_color_night));

                batchTv4Subtitle.setTextColor(CommonManager.application.getResources().getColor(R.color.bk_text_color_night));
                batchTv5Subtitle.setTextColor(CommonManager.application.getResources().getColor(R.color.bk_text_color_night));
            } else {
                // The day branch mirrors the night one with the plain colour and image resources.
                // The subtitles use a fixed colour literal rather than a resource.
                fy_buy_chapter_layout_bottom_title_view.setBackgroundResource(R.color.custom_bookview_bg_day);
                fy_buy_chapter_layout_bottom_view.setBackgroundResource(R.color.custom_attr_bookview_dialog_bg_normal);
                ((TextView)fy_buy_batch_layout_btn_buy).setTextColor(CommonManager.application
                        .getResources().getColor(R.color.white));
                fy_buy_batch_layout_btn_buy.setBackgroundResource(R.mipmap.common_gradient_btn_bg);

                ((TextView)fy_buy_batch_layout_tv_title).setTextColor(CommonManager.application
                        .getResources().getColor(R.color.home_discription_textcolor));

                ((TextView)fy_buy_batch_layout_tv_title).setTextColor(CommonManager.application
                        .getResources().getColor(R.color.main_theme_color));
                ((TextView)fy_buy_chapter_layout_tv_price).setTextColor(CommonManager.application
                        .getResources().getColor(R.color.main_theme_color));
                ((Button)fy_buy_batch_layout_btn_charge).setTextColor(CommonManager.application
                        .getResources().getColor(R.color.main_theme_color));
                fy_buy_chapter_layout_tv_balance.setTextColor(CommonManager.application
                        .getResources().getColor(R.color.main_theme_color));

                fy_buy_batch_layout_btn_charge_button.setTextColor(CommonManager.application
                        .getResources().getColor(R.color.main_theme_color));
                fy_buy_batch_layout_btn_charge_button.setBackgroundResource(R.drawable.batch_buy_charge_btn_bg);

                // 批量购买背景 按钮背景
                batchLl0.setBackgroundResource(R.mipmap.bk_shape_btn_buy_batch);
                batchLl1.setBackgroundResource(R.mipmap.bk_shape_btn_buy_batch);
                batchLl2.setBackgroundResource(R.mipmap.bk_shape_btn_buy_batch);
                batchLl3.setBackgroundResource(R.mipmap.bk_shape_btn_buy_batch);
                batchLl4.setBackgroundResource(R.mipmap.bk_shape_btn_buy_batch);
                batchLl5.setBackgroundResource(R.mipmap.bk_shape_btn_buy_batch);


                // 批量购买选项文字颜色
                batchTv0Title.setTextColor(CommonManager.application.getResources().getColor(R.color.common_text_color));
                batchTv1Title.setTextColor(CommonManager.application.getResources().getColor(R.color.common_text_color));
                batchTv2Title.setTextColor(CommonManager.application.getResources().getColor(R.color.common_text_color));
                batchTv3Title.setTextColor(CommonManager.application.getResources().getColor(R.color.common_text_color));
                batchTv4Title.setTextColor(CommonManager.application.getResources().getColor(R.color.common_text_color));
                batchTv5Title.setTextColor(CommonManager.application.getResources().getColor(R.color.common_text_color));

                // "#666666" parses to the opaque colour 0xFF666666, the same literal
                // applyFlipPageTheme uses for the unselected flip button text in day mode.
                batchTv0Subtitle.setTextColor(Color.parseColor("#666666"));
                batchTv1Subtitle.setTextColor(Color.parseColor("#666666"));
                batchTv2Subtitle.setTextColor(Color.parseColor("#666666"));
                batchTv3Subtitle.setTextColor(Color.parseColor("#666666"));
                batchTv4Subtitle.setTextColor(Color.parseColor("#666666"));
                batchTv5Subtitle.setTextColor(Color.parseColor("#666666"));
            }
        }
    }


    /**
     * 翻页设置面板，根据主题，改变显示的颜色
     */
    public static void applyFlipPageTheme(View settingView) {
        // A null view returns without changes. Otherwise the view must contain all seven ids
        // below, because none of the lookups is checked.
        if (settingView != null) {
            TextView dayNightTv = settingView.findViewById(R.id.fy_menu_day_night_mode_tv);
            Button flipBtn1 = settingView.findViewById(R.id.fy_menu_bottom_view_btn_flip1);
            Button flipBtn2 = settingView.findViewById(R.id.fy_menu_bottom_view_btn_flip2);
            View divide = settingView.findViewById(R.id.fy_menu_bottom_divide2);
            View listenDivide = settingView.findViewById(R.id.fy_menu_bottom_listen_divide_view);
            View jumpDivide = settingView.findViewById(R.id.bk_menu_view_jump_divide);
            ImageView fy_menu_top_view_btn_buy = settingView.findViewById(R.id.fy_menu_top_view_btn_buy);
            if (isNightMode()) {
                // The label names the mode other than the current one: 白天 is shown while night
                // mode is on and 夜间 while day mode is on.
                dayNightTv.setText("白天");
                divide.setBackgroundResource(R.color.custom_attr_bottom_menu_divide_color_night);
                listenDivide.setBackgroundResource(R.color.custom_attr_bottom_menu_divide_color_night);
                // The jump divider is coloured only here; initMenuThemeBinding does not set it.
                jumpDivide.setBackgroundResource(R.color.custom_attr_bk_book_view_percent_divide_color_night);
                fy_menu_top_view_btn_buy.setImageResource(R.mipmap.bookview_buy_night);
            } else {
                dayNightTv.setText("夜间");
                divide.setBackgroundResource(R.color.custom_attr_bottom_menu_divide_color);
                listenDivide.setBackgroundResource(R.color.custom_attr_bottom_menu_divide_color);
                jumpDivide.setBackgroundResource(R.color.custom_attr_bk_book_view_percent_divide_color_day);
                fy_menu_top_view_btn_buy.setImageResource(R.mipmap.bookview_buy);
            }
            // The flip mode is read on each call and defaults to 0 when unset. Value 0 marks
            // flipBtn1 as selected, and any other value, for example 1 or 2, marks flipBtn2.
            if (PrefUtils.getInt("KeyFlipPageMode", 0) == 0) {
                if (isNightMode()) {
                    flipBtn1.setTextColor(CommonManager.application.getResources().getColor(R.color.main_theme_color_night));
                    flipBtn2.setTextColor(CommonManager.application.getResources().getColor(R.color.bk_text_color_night));
                    flipBtn1.setBackgroundResource(R.drawable.bk_shape_flippage_btn_bg_select_night);
                    flipBtn2.setBackgroundResource(R.drawable.setting_btn_bg_selector_night);
                } else {
                    // Day mode uses ARGB literals for the selected and unselected text, while
                    // night mode uses colour resources.
                    flipBtn1.setTextColor(0xFFF34934);
                    flipBtn1.setBackgroundResource(R.drawable.bk_shape_flippage_btn_bg_select);
                    flipBtn2.setTextColor(0xFF666666);
                    flipBtn2.setBackgroundResource(R.drawable.setting_btn_bg_selector);
                }

            } else {
                // Example: with flip mode 1 in night mode, flipBtn2 gets main_theme_color_night
                // text and the select_night background, and flipBtn1 gets bk_text_color_night text
                // and the night selector.
                if (isNightMode()) {
                    flipBtn2.setTextColor(CommonManager.application.getResources().getColor(R.color.main_theme_color_night));
                    flipBtn1.setTextColor(CommonManager.application.getResources().getColor(R.color.bk_text_color_night));
                    flipBtn2.setBackgroundResource(R.drawable.bk_shape_flippage_btn_bg_select_night);
                    flipBtn1.setBackgroundResource(R.drawable.setting_btn_bg_selector_night);
                } else {
                    flipBtn1.setTextColor(0xFF666666);
                    flipBtn1.setBackgroundResource(R.drawable.setting_btn_bg_selector);
                    flipBtn2.setTextColor(0xFFF34934);
                    flipBtn2.setBackgroundResource(R.drawable.bk_shape_flippage_btn_bg_select);
                }
            }

        }
    }


    /**
     * 修改顶部更多布局的主题
     */
    public static void updateTopMoreLayout(View topMenuView) {
        // The view must contain top_more_layout; no null check guards the lookup or topMenuView
        // itself.
        if (isNightMode()) {
            topMenuView.findViewById(R.id.top_more_layout).setBackgroundResource(R.color.custom_bookview_bg_night);
        } else {
            topMenuView.findViewById(R.id.top_more_layout).setBackgroundResource(R.color.custom_bookview_bg_day);
        }
    }

    /**
     * Marks one batch option as selected using the views cached by initBuyBatchLayout, which must
     * have run first with a non-null layout. Only the chosen row is restyled, so an earlier
     * highlight stays until initBuyBatchLayout resets the rows.
     */
    public static void setBatchItemHighlight(int defaultSelectPos) {
        // Positions outside 0 to 5 match no case and change nothing.
        if (isNightMode()) {
            switch (defaultSelectPos) {
                case 0:
                    // Example: position 0 in night mode gives both texts of row 0 the
                    // custom_attr_buy_batch_title_color_night colour and gives batchLl0 the _l
                    // background.
                    batchTv0Title.setTextColor(CommonManager.application.getResources().getColor(R.color.custom_attr_buy_batch_title_color_night));
                    batchTv0Subtitle.setTextColor(CommonManager.application.getResources().getColor(R.color.custom_attr_buy_batch_title_color_night));
                    batchLl0.setBackgroundResource(R.mipmap.bk_shape_btn_buy_batch_l);
                    break;
                case 1:
                    batchTv1Title.setTextColor(CommonManager.application.getResources().getColor(R.color.custom_attr_buy_batch_title_color_night));
                    batchTv1Subtitle.setTextColor(CommonManager.application.getResources().getColor(R.color.custom_attr_buy_batch_title_color_night));
                    batchLl1.setBackgroundResource(R.mipmap.bk_shape_btn_buy_batch_l);
                    break;
                case 2:
                    batchTv2Title.setTextColor(CommonManager.application.getResources().getColor(R.color.custom_attr_buy_batch_title_color_night));
                    batchTv2Subtitle.setTextColor(CommonManager.application.getResources().getColor(R.color.custom_attr_buy_batch_title_color_night));
                    batchLl2.setBackgroundResource(R.mipmap.bk_shape_btn_buy_batch_l);
                    break;
                case 3:
                    batchTv3Title.setTextColor(CommonManager.application.getResources().getColor(R.color.custom_attr_buy_batch_title_color_night));
                    batchTv3Subtitle.setTextColor(CommonManager.application.getResources().getColor(R.color.custom_attr_buy_batch_title_color_night));
                    batchLl3.setBackgroundResource(R.mipmap.bk_shape_btn_buy_batch_l);
                    break;
                case 4:
                    batchTv4Title.setTextColor(CommonManager.application.getResources().getColor(R.color.custom_attr_buy_batch_title_color_night));
                    batchTv4Subtitle.setTextColor(CommonManager.application.getResources().getColor(R.color.custom_attr_buy_batch_title_color_night));
                    batchLl4.setBackgroundResource(R.mipmap.bk_shape_btn_buy_batch_l);
                    break;

                case 5:
                    batchTv5Title.setTextColor(CommonManager.application.getResources().getColor(R.color.custom_attr_buy_batch_title_color_night));
                    batchTv5Subtitle.setTextColor(CommonManager.application.getResources().getColor(R.color.custom_attr_buy_batch_title_color_night));
                    batchLl5.setBackgroundResource(R.mipmap.bk_shape_btn_buy_batch_l);
                    break;
            }
        } else {
            switch (defaultSelectPos) {
                // Example: position 2 in day mode turns batchTv2Title and batchTv2Subtitle white
                // and gives batchLl2 the _h background.
                case 0:
                    batchTv0Title.setTextColor(Color.WHITE);
                    batchTv0Subtitle.setTextColor(Color.WHITE);
                    batchLl0.setBackgroundResource(R.mipmap.bk_shape_btn_buy_batch_h);
                    break;
                case 1:
                    batchTv1Title.setTextColor(Color.WHITE);
                    batchTv1Subtitle.setTextColor(Color.WHITE);
                    batchLl1.setBackgroundResource(R.mipmap.bk_shape_btn_buy_batch_h);
                    break;
                case 2:
                    batchTv2Title.setTextColor(Color.WHITE);
                    batchTv2Subtitle.setTextColor(Color.WHITE);
                    batchLl2.setBackgroundResource(R.mipmap.bk_shape_btn_buy_batch_h);
                    break;
                case 3:
                    batchTv3Title.setTextColor(Color.WHITE);
                    batchTv3Subtitle.setTextColor(Color.WHITE);
                    batchLl3.setBackgroundResource(R.mipmap.bk_shape_btn_buy_batch_h);
                    break;
                case 4:
                    batchTv4Title.setTextColor(Color.WHITE);
                    batchTv4Subtitle.setTextColor(Color.WHITE);
                    batchLl4.setBackgroundResource(R.mipmap.bk_shape_btn_buy_batch_h);
                    break;

                case 5:
                    batchTv5Title.setTextColor(Color.WHITE);
                    batchTv5Subtitle.setTextColor(Color.WHITE);
                    batchLl5.setBackgroundResource(R.mipmap.bk_shape_btn_buy_batch_h);
                    break;
            }
        }
    }


    /**
     * 重置所有按钮的样式
     */
    public static void resetButtonStyles(Button voice0Button, Button voice1Button, Button voice3Button) {
        // All three buttons must be non-null; if any one is null, none of them is changed.
        if (voice0Button != null && voice1Button != null && voice3Button != null) {
            // Removing the background leaves only the text colour as the unselected style until
            // setSelectedVoiceButton runs.
            voice0Button.setBackground(null);
            voice1Button.setBackground(null);
            voice3Button.setBackground(null);

            // The night text colour here equals the one setSelectedVoiceButton applies in night
            // mode, so in night mode the two methods differ only in background.
            if (isNightMode()) {
                voice0Button.setTextColor(CommonManager.application.getResources().getColor(R.color.bk_text_color_night));
                voice1Button.setTextColor(CommonManager.application.getResources().getColor(R.color.bk_text_color_night));
                voice3Button.setTextColor(CommonManager.application.getResources().getColor(R.color.bk_text_color_night));
            } else {
                // 获取 common_text_color
                voice0Button.setTextColor(CommonManager.application.getResources().getColor(R.color.common_text_color));
                voice1Button.setTextColor(CommonManager.application.getResources().getColor(R.color.common_text_color));
                voice3Button.setTextColor(CommonManager.application.getResources().getColor(R.color.common_text_color));
            }
        }
    }

    /**
     * 设置选中的按钮及其样式
     */
    public static void setSelectedVoiceButton(int voice, Button voice0Button, Button voice1Button, Button voice3Button) {
        // Only sets the selected button, so resetButtonStyles should run first to clear the
        // others. A voice with no case leaves all three as reset left them. In night mode the
        // selected text colour equals the reset colour, so only the background marks the
        // selection.
        if (voice0Button != null && voice1Button != null && voice3Button != null) {
            // Only voices 0, 1 and 3 have cases; voice 2 and any other value leave all three
            // buttons as they are.
            if (isNightMode()) {
                switch (voice) {
                    case 0:
                        voice0Button.setBackgroundResource(R.mipmap.main_theme_color_btn_bg_night);
                        voice0Button.setTextColor(CommonManager.application.getResources().getColor(R.color.bk_text_color_night));
                        break;
                    case 1:
                        voice1Button.setBackgroundResource(R.mipmap.main_theme_color_btn_bg_night);
                        voice1Button.setTextColor(CommonManager.application.getResources().getColor(R.color.bk_text_color_night));
                        break;
                    case 3:
                        voice3Button.setBackgroundResource(R.mipmap.main_theme_color_btn_bg_night);
                        voice3Button.setTextColor(CommonManager.application.getResources().getColor(R.color.bk_text_color_night));
                        break;
                }
            } else {
                // Day mode marks the selected button with the main_theme_color_btn_bg image and
                // white text, while the reset buttons keep common_text_color.
                switch (voice) {
                    case 0:
                        voice0Button.setBackgroundResource(R.mipmap.main_theme_color_btn_bg);
                        voice0Button.setTextColor(Color.parseColor("#FFFFFF"));
                        break;
                    case 1:
                        voice1Button.setBackgroundResource(R.mipmap.main_theme_color_btn_bg);
                        voice1Button.setTextColor(Color.parseColor("#FFFFFF"));
                        break;
                    case 3:
                        voice3Button.setBackgroundResource(R.mipmap.main_theme_color_btn_bg);
                        voice3Button.setTextColor(Color.parseColor("#FFFFFF"));
                        break;
                }
            }
        }
    }

    /**
     * 判断是否为夜间模式
     */
    public static boolean isNightMode() {
        // Returns false when the key has never been stored, so day styling is the default. Every
        // method reads the mode here at call time, and none of them caches it.
        return PrefUtils.getBoolean("SettingThemeNight", false);
    }

}
