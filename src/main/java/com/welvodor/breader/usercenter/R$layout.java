/*
 * Maps each layout name to a fixed int identifier that other classes read as a compile-time
 * constant; the class keeps no state, and its only other member is a private constructor. Values
 * rise strictly down the list, from 2131296256 to 2131296507, but the steps between neighbours
 * vary. Each identifier can therefore only be reached by naming its constant, never by counting
 * from another.
 */
package com.welvodor.breader.usercenter;

/**
 * Every field is a static final int with a literal initializer, so Java inlines the value into
 * each class that reads it; changing a number here reaches a caller only after that caller is also
 * recompiled.
 */
public final class R$layout {
    /**
     * The names from here through abc_tooltip share the abc_ prefix and take consecutive values,
     * 2131296256 to 2131296282, one apart each.
     */
    public static final int abc_action_bar_title_item = 2131296256;
    public static final int abc_action_bar_up_container = 2131296257;
    public static final int abc_action_menu_item_layout = 2131296258;
    public static final int abc_action_menu_layout = 2131296259;
    public static final int abc_action_mode_bar = 2131296260;
    public static final int abc_action_mode_close_item_material = 2131296261;
    public static final int abc_activity_chooser_view = 2131296262;
    public static final int abc_activity_chooser_view_list_item = 2131296263;
    public static final int abc_alert_dialog_button_bar_material = 2131296264;
    public static final int abc_alert_dialog_material = 2131296265;
    public static final int abc_alert_dialog_title_material = 2131296266;
    public static final int abc_dialog_title_material = 2131296267;
    public static final int abc_expanded_menu_layout = 2131296268;
    public static final int abc_list_menu_item_checkbox = 2131296269;
    public static final int abc_list_menu_item_icon = 2131296270;
    public static final int abc_list_menu_item_layout = 2131296271;
    public static final int abc_list_menu_item_radio = 2131296272;
    public static final int abc_popup_menu_header_item_layout = 2131296273;
    public static final int abc_popup_menu_item_layout = 2131296274;
    public static final int abc_screen_content_include = 2131296275;
    public static final int abc_screen_simple = 2131296276;
    public static final int abc_screen_simple_overlay_action_mode = 2131296277;
    public static final int abc_screen_toolbar = 2131296278;
    public static final int abc_search_dropdown_item_icons_2line = 2131296279;
    public static final int abc_search_view = 2131296280;
    public static final int abc_select_dialog_material = 2131296281;
    public static final int abc_tooltip = 2131296282;
    /**
     * The activity_ names start right after abc_tooltip at 2131296283 and run on by one until
     * activity_auth_layout at 2131296285; the next one, activity_change_password_layout, is
     * 2131296292, seven higher, so no identifier can be found by adding an offset to another.
     */
    public static final int activity_about_layout = 2131296283;
    public static final int activity_account_manage_layout = 2131296284;
    public static final int activity_auth_layout = 2131296285;
    public static final int activity_change_password_layout = 2131296292;
    public static final int activity_charge_history_layout = 2131296293;
    public static final int activity_charge_layout = 2131296294;
    public static final int activity_common_question_layout = 2131296295;
    public static final int activity_consume_info_list_layout = 2131296296;
    public static final int activity_feedback_layout = 2131296298;
    public static final int activity_interact_ad = 2131296300;
    public static final int activity_login_layout = 2131296302;
    public static final int activity_phone_rebind_layout = 2131296304;
    public static final int activity_preference_layout = 2131296305;
    public static final int activity_privact_set_layout = 2131296306;
    public static final int activity_setting_layout = 2131296309;
    public static final int activity_sign = 2131296310;
    public static final int activity_vip_activity_layout = 2131296311;
    /**
     * The bk_ values are sparse: bk_bind_phone_gift_dialog_layout is 2131296318, and the next,
     * bk_bookshelf_topic_guide_layout, jumps nine to 2131296327.
     */
    public static final int bk_ad_hint_layout = 2131296316;
    public static final int bk_bind_phone_gift_dialog_layout = 2131296318;
    public static final int bk_bookshelf_topic_guide_layout = 2131296327;
    public static final int bk_buy_chapter_layout = 2131296335;
    public static final int bk_changenick_layout = 2131296337;
    public static final int bk_debug_activity_layout = 2131296342;
    public static final int bk_dialog_bookstore_recommend_guide = 2131296343;
    public static final int bk_dialog_bookview_close_ad_layout = 2131296344;
    public static final int bk_dialog_comment_layout = 2131296345;
    public static final int bk_dialog_discount_layout = 2131296346;
    public static final int bk_dialog_operation_event_layout = 2131296349;
    public static final int bk_dialog_reward_layout = 2131296352;
    public static final int bk_dialog_share_layout = 2131296353;
    public static final int bk_dialog_update_layout = 2131296354;
    public static final int bk_pickerview_custom_options = 2131296359;
    public static final int bk_recommend_refresh_header = 2131296360;
    public static final int bk_sign_success_layout = 2131296366;
    public static final int bk_splash_ad_layout = 2131296367;
    public static final int bk_tab_top = 2131296368;
    public static final int bk_usercenter_layout = 2131296369;
    public static final int bk_usercenter_sign_layout = 2131296370;
    public static final int book_list_empty_view = 2131296387;
    public static final int c_buoycircle_download_progress = 2131296395;
    public static final int c_buoycircle_hide_guide_dialog = 2131296396;
    public static final int c_buoycircle_hide_notice = 2131296397;
    public static final int c_buoycircle_window_small = 2131296398;
    public static final int charge_activity_charge_item_layout = 2131296400;
    public static final int charge_activity_charge_title_layout = 2131296401;
    public static final int charge_activity_payment_layout = 2131296402;
    public static final int charge_help_dialog_layout = 2131296403;
    /**
     * The trailing 2 is part of the name only: the two charge_help_dialog layouts are separate
     * identifiers one apart, 2131296403 and 2131296404, and code picks one by naming its constant.
     */
    public static final int charge_help_dialog_layout2 = 2131296404;
    public static final int charge_history_item_layout = 2131296405;
    public static final int common_banner_like_ad_layout = 2131296407;
    public static final int common_empty_view_layout = 2131296408;
    public static final int common_question_content_layout = 2131296409;
    public static final int common_question_title_layout = 2131296410;
    public static final int common_retry_layout = 2131296411;
    public static final int common_search_history_actionbar_layout = 2131296412;
    public static final int common_title_action_bar = 2131296413;
    public static final int consume_history_item_layout = 2131296414;
    public static final int cube_ptr_classic_default_footer = 2131296415;
    public static final int cube_ptr_classic_default_header = 2131296416;
    public static final int cube_ptr_simple_loading = 2131296417;
    public static final int debug_confirm_dialog_fragment_layout = 2131296418;
    public static final int fragment_sub_charge_fragment_layout = 2131296430;
    public static final int fragment_sub_consume_fragment_layout = 2131296431;
    public static final int fragment_usercenter_layout = 2131296432;
    public static final int hms_download_progress = 2131296434;
    public static final int hms_game_top_async_login = 2131296435;
    public static final int hwpush_buttons_layout = 2131296436;
    public static final int hwpush_icons_layout = 2131296437;
    /**
     * The digits in these names are not offsets: hwpush_layout2 through hwpush_layout8 take
     * consecutive values 2131296438 to 2131296441, even though the suffixes jump from 2 to 4 to 7
     * to 8.
     */
    public static final int hwpush_layout2 = 2131296438;
    public static final int hwpush_layout4 = 2131296439;
    public static final int hwpush_layout7 = 2131296440;
    public static final int hwpush_layout8 = 2131296441;
    public static final int include_nva_layout = 2131296442;
    public static final int le_hd_dialog_progress_layout = 2131296443;
    public static final int le_hd_dialog_textview_layout = 2131296444;
    public static final int le_hd_view_pull_refresh_header_layout = 2131296445;
    public static final int list_common_bookinfo_large_info = 2131296450;
    public static final int list_common_divider_layout = 2131296452;
    public static final int list_common_more_layout = 2131296453;
    /**
     * The six notification_ layouts form an unbroken run from 2131296470 to 2131296475.
     */
    public static final int notification_action = 2131296470;
    public static final int notification_action_tombstone = 2131296471;
    public static final int notification_template_custom_big = 2131296472;
    public static final int notification_template_icon_group = 2131296473;
    public static final int notification_template_part_chronometer = 2131296474;
    public static final int notification_template_part_time = 2131296475;
    public static final int pick_include_pickerview_topbar = 2131296477;
    public static final int pick_layout_basepickerview = 2131296478;
    public static final int pickerview_custom_time = 2131296479;
    public static final int pickerview_options = 2131296480;
    public static final int pickerview_time = 2131296481;
    public static final int select_dialog_item_material = 2131296489;
    public static final int select_dialog_multichoice_material = 2131296490;
    public static final int select_dialog_singlechoice_material = 2131296491;
    public static final int support_simple_spinner_dropdown_item = 2131296495;
    public static final int toast_below_actionbar_layout = 2131296497;
    public static final int toast_center_layout = 2131296498;
    public static final int upsdk_app_dl_progress_dialog = 2131296500;
    public static final int upsdk_ota_update_view = 2131296501;
    public static final int upush_bar_image_notification = 2131296502;
    public static final int upush_notification = 2131296503;
    /**
     * vip_payment_item_layout holds the highest layout value, 2131296507, which is 251 above the
     * first. Every layout value stays below the first mipmap value, 2131361792, so a layout
     * identifier and an image identifier never share a number.
     */
    public static final int vip_payment_item_layout = 2131296507;

    /**
     * Private and empty, so no other class can create an instance; the class serves only as a
     * namespace for its constants.
     */
    private R$layout() {
    }
}
