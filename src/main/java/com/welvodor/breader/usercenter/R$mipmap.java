/*
 * Maps each image resource name to a fixed int identifier that other classes read as a
 * compile-time constant, with a private constructor as the only other member. Values rise strictly
 * down the list from 2131361792 to 2131362118. That start is 65536 above the first layout value,
 * so the two sets never overlap. Many images come as a day name plus a _night partner, and several
 * form numbered or state-suffixed series. In all of these cases a partner or the next image must
 * be reached by naming its constant, because the spacing between related values is not fixed.
 */
package com.welvodor.breader.usercenter;

/**
 * Holds only static final int fields with literal initializers; javac copies such values into each
 * class that reads them, so a changed number here is seen by a caller only once that caller is
 * rebuilt.
 */
public final class R$mipmap {
    /**
     * The three ad_logo images are consecutive, 2131361792 to 2131361794, and the list then skips
     * to 2131361800.
     */
    public static final int ad_logo_baidu = 2131361792;
    public static final int ad_logo_csj = 2131361793;
    public static final int ad_logo_sogou = 2131361794;
    public static final int bk_bind_phone_gift_dialog_bg = 2131361800;
    /**
     * Here each day image sits directly before its _night partner (2131361801 and 2131361802).
     * That one-apart spacing is not a rule of the file, as the bookview_reward_video entries show.
     */
    public static final int bk_book_chapter_bg_shape = 2131361801;
    public static final int bk_book_chapter_bg_shape_night = 2131361802;
    public static final int bk_book_chapter_red_bg_shape = 2131361803;
    public static final int bk_book_chapter_red_bg_shape_night = 2131361804;
    public static final int bk_book_mark_free = 2131361809;
    public static final int bk_bookmark_delete_bg = 2131361813;
    public static final int bk_bookmark_delete_bg_night = 2131361814;
    public static final int bk_bookshelf_topic_guide_img = 2131361815;
    public static final int bk_charge_btn_bg = 2131361821;
    public static final int bk_charge_help_btn_bg = 2131361822;
    public static final int bk_checkbox_buy_book_false = 2131361823;
    public static final int bk_checkbox_buy_book_true = 2131361824;
    public static final int bk_checkbox_buy_book_true_night = 2131361825;
    public static final int bk_checkbox_normal = 2131361826;
    public static final int bk_checkbox_normal_night = 2131361827;
    public static final int bk_checkbox_selected = 2131361828;
    public static final int bk_checkbox_selected_night = 2131361829;
    public static final int bk_circle = 2131361830;
    public static final int bk_fastscroll_thumb = 2131361831;
    public static final int bk_fastscroll_thumb_night = 2131361832;
    public static final int bk_group = 2131361834;
    public static final int bk_guide_bg = 2131361835;
    public static final int bk_guide_slogan = 2131361836;
    public static final int bk_history_item_bg = 2131361837;
    public static final int bk_line_large = 2131361845;
    public static final int bk_line_large_selected = 2131361846;
    public static final int bk_line_large_selected_night = 2131361847;
    public static final int bk_operation_dialog_failover_bg = 2131361855;
    /**
     * The with-ad and without-ad images alternate with their night forms at 2131361856,
     * 2131361857, 2131361858 and 2131361859. Choosing by both an ad flag and a night flag
     * therefore means four separate constants.
     */
    public static final int bk_read_chapter_with_ad = 2131361856;
    public static final int bk_read_chapter_with_ad_night = 2131361857;
    public static final int bk_read_chapter_without_ad = 2131361858;
    public static final int bk_read_chapter_without_ad_night = 2131361859;
    /**
     * The four buy-batch shapes are consecutive, but _night sorts after _h and _l. It therefore
     * lands three above bk_shape_btn_buy_batch (2131361864 against 2131361861), not one.
     */
    public static final int bk_shape_btn_buy_batch = 2131361861;
    public static final int bk_shape_btn_buy_batch_h = 2131361862;
    public static final int bk_shape_btn_buy_batch_l = 2131361863;
    public static final int bk_shape_btn_buy_batch_night = 2131361864;
    public static final int bk_update_dialog_bg = 2131361875;
    public static final int bk_update_dialog_bg2 = 2131361876;
    public static final int bk_update_exit = 2131361877;
    public static final int bk_webview_refresh = 2131361879;
    public static final int book_list_empty_img = 2131361885;
    public static final int book_shelf_history_read_icon = 2131361886;
    public static final int book_view_feedback_img = 2131361892;
    public static final int book_view_feedback_img_night = 2131361893;
    public static final int book_view_like_guide_img = 2131361895;
    public static final int book_view_like_guide_img_night = 2131361896;
    public static final int book_view_like_img = 2131361897;
    public static final int book_view_like_img_night = 2131361898;
    public static final int book_view_like_selected_img = 2131361899;
    public static final int book_view_like_selected_img_night = 2131361900;
    public static final int book_view_not_like_img = 2131361904;
    public static final int book_view_not_like_img_night = 2131361905;
    public static final int book_view_not_like_selected_img = 2131361906;
    public static final int book_view_not_like_selected_img_night = 2131361907;
    public static final int bookstore_recommend_guide1 = 2131361915;
    public static final int bookstore_recommend_guide2 = 2131361916;
    public static final int bookview_buy = 2131361918;
    public static final int bookview_buy_night = 2131361919;
    /**
     * Adding one to a day value does not give its night image. bookview_reward_video_disable is
     * 2131361920, but its _night partner is 2131361923, because the two _ad names sort in between.
     */
    public static final int bookview_reward_video_disable = 2131361920;
    public static final int bookview_reward_video_disable_ad = 2131361921;
    public static final int bookview_reward_video_disable_ad_night = 2131361922;
    public static final int bookview_reward_video_disable_night = 2131361923;
    public static final int bookview_reward_video_enable = 2131361924;
    public static final int bookview_reward_video_enable_ad = 2131361925;
    public static final int bookview_reward_video_enable_ad_night = 2131361926;
    public static final int bookview_reward_video_enable_night = 2131361927;
    public static final int bookview_reward_video_fire_icon = 2131361928;
    public static final int bookview_reward_video_fire_icon_night = 2131361929;
    public static final int bookview_reward_video_video_icon = 2131361930;
    public static final int bookview_reward_video_video_icon_night = 2131361931;
    public static final int bottom_bind_phone = 2131361932;
    public static final int catalog_lock_bg = 2131361934;
    public static final int catalog_lock_bg_night = 2131361935;
    public static final int chagrge_ali_icon = 2131361936;
    public static final int charge_help_phone_icon = 2131361939;
    public static final int charge_help_qq_icon = 2131361940;
    public static final int charge_help_wechat_icon = 2131361941;
    public static final int charge_history_empty_img = 2131361942;
    public static final int charge_info_item_bg_normal = 2131361943;
    public static final int charge_info_item_bg_selected = 2131361944;
    public static final int charge_reward_video_btn_img = 2131361945;
    public static final int charge_wechat_icon = 2131361946;
    public static final int common_gradient_btn_bg = 2131361947;
    public static final int common_gradient_btn_bg_night = 2131361948;
    public static final int common_main_theme_btn_bg = 2131361949;
    public static final int consume_history_book_buy = 2131361950;
    public static final int consume_history_chapter_buy = 2131361951;
    public static final int consume_history_sign = 2131361952;
    public static final int default_avater = 2131361953;
    public static final int dialog_discount_header = 2131361954;
    public static final int discount_ali_pay_btn = 2131361955;
    public static final int discount_title_bg = 2131361956;
    public static final int discount_wechat_pay_btn = 2131361957;
    public static final int draw_default_bg = 2131361958;
    public static final int draw_front_bg = 2131361959;
    public static final int draw_select_bg = 2131361960;
    /**
     * Each normal and pressed pair is adjacent (2131361965 and 2131361966). The next pair,
     * however, starts at 2131361969, so the guide_man images are not the guide_girl images plus a
     * fixed step.
     */
    public static final int guide_girl_normal = 2131361965;
    public static final int guide_girl_pressed = 2131361966;
    public static final int guide_man_normal = 2131361969;
    public static final int guide_man_pressed = 2131361970;
    public static final int huawei_icon = 2131361974;
    public static final int ic_ad_close = 2131361975;
    public static final int ic_ad_close_night = 2131361976;
    public static final int ic_ad_hint = 2131361977;
    public static final int ic_alipay = 2131361978;
    public static final int ic_alipay_center = 2131361979;
    public static final int ic_alipay_night = 2131361980;
    public static final int ic_arrow_down = 2131361981;
    public static final int ic_arrow_up = 2131361982;
    public static final int ic_author = 2131361983;
    public static final int ic_author_night = 2131361984;
    public static final int ic_bind_phone = 2131361986;
    public static final int ic_bind_phone_desc = 2131361987;
    public static final int ic_clock = 2131361991;
    public static final int ic_comment = 2131361994;
    public static final int ic_comment_count = 2131361995;
    public static final int ic_comment_dark = 2131361996;
    public static final int ic_delete_input = 2131361998;
    public static final int ic_editor_recommend_quot = 2131362002;
    public static final int ic_expand_less = 2131362004;
    public static final int ic_expand_more = 2131362005;
    public static final int ic_feedback = 2131362008;
    public static final int ic_launcher = 2131362009;
    public static final int ic_navigation_back = 2131362010;
    public static final int ic_navigation_back_light = 2131362011;
    public static final int ic_navigation_back_night = 2131362012;
    public static final int ic_payment_selected = 2131362013;
    public static final int ic_payment_unselected = 2131362014;
    public static final int ic_refresh = 2131362017;
    public static final int ic_right_arrow = 2131362018;
    public static final int ic_search = 2131362019;
    public static final int ic_share = 2131362023;
    public static final int ic_sign_entry = 2131362024;
    public static final int ic_star_normal = 2131362025;
    public static final int ic_star_selected = 2131362027;
    public static final int ic_text_view_dialog_close = 2131362029;
    public static final int ic_usercenter_account = 2131362031;
    public static final int ic_usercenter_charge_history = 2131362032;
    public static final int ic_usercenter_connect_us = 2131362033;
    public static final int ic_usercenter_convert_center = 2131362034;
    public static final int ic_usercenter_history = 2131362035;
    public static final int ic_usercenter_setting = 2131362036;
    public static final int ic_usercenter_vip = 2131362037;
    /**
     * The four ic_vip_right images take consecutive values 2131362038 to 2131362041 in suffix
     * order. That order holds only while the suffixes stay single digits, as the
     * le_hd_progress_dialog_gray series shows.
     */
    public static final int ic_vip_right0 = 2131362038;
    public static final int ic_vip_right1 = 2131362039;
    public static final int ic_vip_right2 = 2131362040;
    public static final int ic_vip_right3 = 2131362041;
    public static final int ic_wechat = 2131362042;
    public static final int ic_wechat_center = 2131362043;
    public static final int ic_wechat_night = 2131362044;
    public static final int icon_qq = 2131362045;
    public static final int icon_wechat = 2131362046;
    public static final int icon_weibo = 2131362047;
    public static final int interact_download = 2131362048;
    public static final int le_hd_icon_guanbi_shen = 2131362049;
    public static final int le_hd_icon_guanbi_white = 2131362050;
    public static final int le_hd_icon_shuaxin = 2131362051;
    /**
     * The twelve gray frames are ordered as text, not as numbers: gray_1 is 2131362052, gray_10 to
     * gray_12 follow at 2131362053 to 2131362055, and gray_2 arrives only at 2131362056. Stepping
     * from gray_1 by one thus lands on gray_10, so any frame sequence has to list the constants
     * one by one.
     */
    public static final int le_hd_progress_dialog_gray_1 = 2131362052;
    public static final int le_hd_progress_dialog_gray_10 = 2131362053;
    public static final int le_hd_progress_dialog_gray_11 = 2131362054;
    public static final int le_hd_progress_dialog_gray_12 = 2131362055;
    public static final int le_hd_progress_dialog_gray_2 = 2131362056;
    public static final int le_hd_progress_dialog_gray_3 = 2131362057;
    public static final int le_hd_progress_dialog_gray_4 = 2131362058;
    public static final int le_hd_progress_dialog_gray_5 = 2131362059;
    public static final int le_hd_progress_dialog_gray_6 = 2131362060;
    public static final int le_hd_progress_dialog_gray_7 = 2131362061;
    public static final int le_hd_progress_dialog_gray_8 = 2131362062;
    public static final int le_hd_progress_dialog_gray_9 = 2131362063;
    public static final int list_empty_catalog_img_night = 2131362064;
    public static final int list_empty_img = 2131362065;
    public static final int list_empty_img_night = 2131362066;
    /**
     * This day and night pair is adjacent, 2131362076 and 2131362077, after a gap of ten from
     * list_empty_img_night at 2131362066.
     */
    public static final int main_theme_color_btn_bg = 2131362076;
    public static final int main_theme_color_btn_bg_night = 2131362077;
    public static final int placeholder_banner = 2131362084;
    public static final int placeholder_bg_landscape = 2131362085;
    public static final int placeholder_book_cover_vertical = 2131362086;
    public static final int red_packet_close = 2131362088;
    public static final int reward_dialog_top_img = 2131362089;
    public static final int reward_user_default = 2131362090;
    public static final int reward_video_close_guide = 2131362091;
    public static final int rewardvideo_btn_bg_disable = 2131362092;
    public static final int rewardvideo_btn_bg_enable = 2131362093;
    public static final int shadow_bg = 2131362094;
    /**
     * The seven sign_ images from sign_default to sign_success_bg run without a break, 2131362097
     * to 2131362103.
     */
    public static final int sign_default = 2131362097;
    public static final int sign_display_icon = 2131362098;
    public static final int sign_draw_bg = 2131362099;
    public static final int sign_draw_top_bg = 2131362100;
    public static final int sign_late = 2131362101;
    public static final int sign_quan = 2131362102;
    public static final int sign_success_bg = 2131362103;
    public static final int splash_logo = 2131362106;
    public static final int update_btn_bg = 2131362107;
    public static final int user_center_charge_btn = 2131362108;
    public static final int usercenter_back_bg = 2131362109;
    public static final int usercenter_right_iv_bg = 2131362110;
    public static final int usercenter_vip_notice = 2131362111;
    public static final int usercenter_vip_notice2 = 2131362112;
    public static final int userinfo_head_default = 2131362113;
    public static final int vip_activity_none_vip_bg = 2131362114;
    public static final int vip_activity_shadow = 2131362115;
    public static final int vip_activity_vip_bg = 2131362116;
    public static final int vip_crown = 2131362117;
    /**
     * vip_right_pay carries the highest value, 2131362118, which is 326 above ad_logo_baidu; the
     * run from splash_logo up to here advances by one at each step.
     */
    public static final int vip_right_pay = 2131362118;

    /**
     * Blocks instantiation from other classes; everything is read through the static fields, so an
     * instance would have nothing to hold.
     */
    private R$mipmap() {
    }
}
