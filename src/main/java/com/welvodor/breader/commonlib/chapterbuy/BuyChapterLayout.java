/*
 * Runs a chapter purchase panel inside a host activity. The constructor wires the close and VIP
 * buttons and applies the theme. bindData fills in the title, price and balance from a BookInfo,
 * shows a recharge entry when funds fall short, and sends button taps to the BuyChapterListener.
 * Whether the VIP button shows depends on cached user info, or on a UserInfoRequest sent when none
 * is cached and no earlier request has finished. Call setListener before any tap, and bindData
 * before setBalanceText, setBalanceWithVideoInfo or a VIP tap, because these read balanceText and
 * bookInfo.
 */
package com.welvodor.breader.commonlib.chapterbuy;

import android.app.Activity;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.PrefUtils;
import com.welvodor.breader.commonlib.R;
import com.welvodor.breader.commonlib.bean.FlagHolder;
import com.welvodor.breader.commonlib.external.AppConfigManager;
import com.welvodor.breader.commonlib.external.UserInfoManager;
import com.welvodor.breader.commonlib.model.UserInfo;
import com.welvodor.breader.commonlib.model.read.BookInfo;
import com.welvodor.breader.commonlib.request.UserInfoRequest;
import com.welvodor.breader.commonlib.navigation.PageNavigator;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import org.greenrobot.eventbus.EventBus;

public class BuyChapterLayout {
    /**
     * Used only by hide() to reach the window's decor view, and cleared by release(), so hide()
     * must not run after release().
     */
    protected Activity hostActivity;

    public View rootView;
    public View bottomView;
    private LinearLayout chargeLayout;
    private TextView balanceText;
    private BuyChapterListener listener;
    private BookInfo bookInfo;
    /**
     * Also decides whether the batch button calls onBuyChapterWithAd or onReadFree, and which
     * background set both buttons get.
     */
    private boolean withAd; // true 章末免广告， false表示免费阅读
    /**
     * Becomes true once a UserInfoRequest started by bindData finishes, whether it succeeds or
     * fails; later bindData calls then decide VIP visibility directly instead of requesting again.
     */
    private boolean vipRequested = false;

    public BuyChapterLayout (Activity activity, View rootView, boolean withAd) {
        this.hostActivity = activity;
        this.rootView = rootView;
        this.withAd = withAd;

        bottomView = rootView.findViewById(R.id.fy_buy_chapter_layout_bottom_view);

        // Tapping the blank area outside the panel closes it through hide().
        rootView.findViewById(R.id.fy_buy_chapter_layout_btn_blank).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                hide();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // Field initialisers run before the constructor body, so vipClickListener is already set
        // here, but its handler still needs bindData and setListener to have run.
        rootView.findViewById(R.id.buy_chapter_layout_buy_vip_btn).setOnClickListener(vipClickListener);
        // Theming at construction makes the panel match the night setting before the first
        // bindData; bindData themes again because the setting may have changed since.
        applyTheme(rootView);
    }

    /**
     * Reads the preference on every call, so a theme switch applies at the next bindData or hide;
     * an unset preference counts as day mode.
     */
    private boolean isNightMode() {
        return PrefUtils.getBoolean("SettingThemeNight", false);
    }

    public boolean isShowing() {
        // Only VISIBLE counts as showing; both INVISIBLE and GONE (what hide() sets) return false.
        return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }

    public void release() {
        hostActivity = null;
    }

    public void setListener(BuyChapterListener listener) {
        this.listener = listener;
    }

    public void bindData(final BookInfo bookInfo) {
        this.bookInfo = bookInfo;

        // Shows the panel before filling it, so the theme and texts below are applied to a visible
        // view.
        rootView.setVisibility(View.VISIBLE);
        applyTheme(rootView);
        
        int price = bookInfo.getChapterPrice();
        int balance = bookInfo.getAccountInfo().getBalance();
        int scrolls = bookInfo.getAccountInfo().getScrolls();
        TextView title = (TextView) rootView.findViewById(R.id.fy_buy_chapter_layout_tv_title);
        // Strips every space from the chapter name, so "Chapter 12" becomes "Chapter12".
        title.setText(bookInfo.getChapterName().replace(" ", ""));
        title = (TextView) rootView.findViewById(R.id.fy_buy_chapter_layout_tv_price);
        title.setText(price + "书币或书券");

        balanceText = (TextView) rootView.findViewById(R.id.fy_buy_chapter_layout_tv_balance);


        // The checkbox is read when a button is tapped, not here, so the listener gets its current
        // state as isGotoAuto.
        final CheckBox cbSelect = (CheckBox) rootView.findViewById(R.id.fy_buy_chapter_layout_cb);

        final View btnBatch = rootView.findViewById(R.id.fy_buy_chapter_layout_btn_buy_batch);
        final View btnBuy = rootView.findViewById(R.id.fy_buy_chapter_layout_btn_buy);

        // Each bindData call replaces the click listeners, so taps always act on the chapter most
        // recently bound.
        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                listener.onBuyChapter(bookInfo.getChapterNum(), bookInfo.getChapterId(), cbSelect.isChecked());
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        chargeLayout = (LinearLayout) rootView.findViewById(R.id.fy_buy_chapter_layout_btn_charge);

        // Worked example: price 50, balance 30 and scrolls 15 give 50 > 45, so the recharge entry
        // shows; with scrolls 20, 50 > 50 is false and it becomes INVISIBLE, which still keeps its
        // layout space.
        if (price > balance + scrolls) {
            chargeLayout.setVisibility(View.VISIBLE);
        } else {
            chargeLayout.setVisibility(View.INVISIBLE);
        }

        chargeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // The FlagHolder event is posted on the default EventBus before the charge page is
                // opened.
                FlagHolder holder = new FlagHolder();
                holder.setFlag(true);
                EventBus.getDefault().post(holder);

                PageNavigator.openCharge();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // The four background sets come from withAd crossed with night mode; nothing else here
        // changes the button look.
        if (withAd) {
            if (isNightMode()) {
                btnBatch.setBackgroundResource(R.mipmap.bk_read_chapter_with_ad_night);
                btnBuy.setBackgroundResource(R.mipmap.bk_read_chapter_without_ad_night);
            } else {
                btnBatch.setBackgroundResource(R.mipmap.bk_read_chapter_with_ad);
                btnBuy.setBackgroundResource(R.mipmap.bk_read_chapter_without_ad);
            }
        } else {
            if (isNightMode()) {
                btnBatch.setBackgroundResource(R.mipmap.bk_book_chapter_red_bg_shape_night);
                btnBuy.setBackgroundResource(R.mipmap.bk_book_chapter_bg_shape_night);
            } else {
                btnBatch.setBackgroundResource(R.mipmap.bk_book_chapter_red_bg_shape);
                btnBuy.setBackgroundResource(R.mipmap.bk_book_chapter_bg_shape);
            }
        }
        btnBatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (withAd) {
                    listener.onBuyChapterWithAd(bookInfo.getChapterNum(), bookInfo.getChapterId(), cbSelect.isChecked());
                } else {
                    listener.onReadFree();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // Shows the balance from the bound BookInfo; later changes go through setBalanceText or
        // setBalanceWithVideoInfo.
        setBalanceText(String.valueOf(balance), String.valueOf(scrolls));

        // 开通VIP
        final TextView vipTextView = (TextView) rootView.findViewById(R.id.buy_chapter_layout_buy_vip_btn);
        UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
        final boolean vipEntryEnabled = AppConfigManager.getInstance().isVipEntryEnabled();
        // No request is sent when an earlier one has finished or the cached user already has
        // vipInfo; if vipRequested is true but no user is cached, the canVip rule alone decides.
        if (vipRequested || (userInfo != null && userInfo.vipInfo != null)) {
            // Hidden when the user has no VIP record and app config turns the VIP entry off,
            // whatever canVip says.
            if(userInfo != null && null != userInfo.vipInfo
                    && userInfo.vipInfo.hasVipRecord == 0 && !vipEntryEnabled) {
                vipTextView.setVisibility(View.INVISIBLE);
            } else {
                // A canVip value other than 0 or 1 leaves the button's visibility and text as they
                // were.
                if (bookInfo.canVip == 0) {
                    vipTextView.setVisibility(View.INVISIBLE);
                } else if (bookInfo.canVip == 1) {
                    vipTextView.setVisibility(View.VISIBLE);
                    vipTextView.setText(withAd ? com.melrevia.common.CommonManager.application.getString(R.string.buy_chapter_vip_btn_desc_no_ad) : com.melrevia.common.CommonManager.application.getString(R.string.buy_chapter_vip_btn_desc_free));
                }
            }
        } else {
            // The request runs asynchronously; its callbacks update the vipTextView and bookInfo
            // captured from this bindData call.
            new UserInfoRequest(new RequestCallback() {
                @Override
                public void fail(String s) {
                    // On failure the button is left alone, but the flag stops later bindData calls
                    // from retrying.
                    vipRequested = true;
                }

                @Override
                public void success(Object o) {
                    vipRequested = true;
                    // The response object is ignored; the same rules as the cached branch are
                    // applied to UserInfoManager's current user.
                    UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
                    if(userInfo != null
                            && null != userInfo.vipInfo
                            && userInfo.vipInfo.hasVipRecord == 0
                            && !vipEntryEnabled) {
                        vipTextView.setVisibility(View.INVISIBLE);
                        return;
                    }
                    if (bookInfo.canVip == 0) {
                        vipTextView.setVisibility(View.INVISIBLE);
                    } else if (bookInfo.canVip == 1) {
                        vipTextView.setVisibility(View.VISIBLE);
                        vipTextView.setText(withAd ? com.melrevia.common.CommonManager.application.getString(R.string.buy_chapter_vip_btn_desc_no_ad) : com.melrevia.common.CommonManager.application.getString(R.string.buy_chapter_vip_btn_desc_free));
                    }
                }

            });
        }
    }

    private View.OnClickListener vipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            // This listener is attached only to the VIP button, so this check always passes for
            // its taps.
            if(v.getId() == R.id.buy_chapter_layout_buy_vip_btn) {
                listener.onVipBuy(bookInfo.getChapterNum());
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Passes the text through Html.fromHtml, so any markup in the arguments is rendered;
     * balanceText is set only by bindData.
     */
    public void setBalanceText(String balance, String scrolls) {
        balanceText.setText(Html.fromHtml(balance + "书币 " + scrolls + "书券"));
    }

    public void setBalanceWithVideoInfo(String balance, String scrolls, UserInfo.IncentiveVideoInfo incentiveVideoInfo) {
        balanceText.setText(Html.fromHtml(balance + "书币 " + scrolls + "书券"));

        // Replaces the bound book's incentive video info with a new object holding only status and
        // title; the incentiveVideoInfo argument must not be null.
        bookInfo.incentiveVideoInfo = new BookInfo.IncentiveVideoInfo();
        bookInfo.incentiveVideoInfo.status = incentiveVideoInfo.status;
        bookInfo.incentiveVideoInfo.title = incentiveVideoInfo.title;
    }

    public void hide() {
        // GONE also frees the panel's layout space, and isShowing then returns false.
        rootView.setVisibility(View.GONE);
        final View decorView = hostActivity.getWindow().getDecorView();
        // Only in night mode, after 300 ms, the decor view gets the low-profile system UI flag on
        // KitKat and later.
        if (PrefUtils.getBoolean("SettingThemeNight", false)) {
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        if(decorView != null)
                            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    }
                }
            }, 300);
        }
    }

    /**
     * Looks up every themed view again on each call and colours it for day or night, using colors
     * from the application's resources rather than the activity's.
     */
    private void applyTheme(View rootView) {
        LinearLayout titleLayout = (LinearLayout) rootView.findViewById(R.id.fy_buy_chapter_layout_title_view);
        LinearLayout bottomLayout = (LinearLayout) rootView.findViewById(R.id.fy_buy_chapter_layout_bottom_view);
        TextView fyBuyChapterLayoutTvTitle = (TextView) rootView.findViewById(R.id.fy_buy_chapter_layout_tv_title);
        TextView fyBuyChapterLayoutTvPrice = (TextView) rootView.findViewById(R.id.fy_buy_chapter_layout_tv_price);
        TextView fyBuyChapterLayoutBtnChargeTv = (TextView) rootView.findViewById(R.id.fy_buy_chapter_layout_btn_charge_tv);
        TextView buyVipButton = (TextView) rootView.findViewById(R.id.buy_chapter_layout_buy_vip_btn);
        TextView fyBuyChapterLayoutTvBalance = (TextView)rootView.findViewById(R.id.fy_buy_chapter_layout_tv_balance);
        CheckBox fyBuyChapterLayoutCb = (CheckBox)rootView.findViewById(R.id.fy_buy_chapter_layout_cb);
        TextView fyBuyChapterLayoutCbDesc = (TextView) rootView.findViewById(R.id.fy_buy_chapter_layout_cb_desc);
        ImageView rewardVideoIcon = (ImageView) rootView.findViewById(R.id.bookview_reward_video_icon);
        ImageView rewardIconVideo = (ImageView) rootView.findViewById(R.id.bookview_reward_icon_video);

        // Both branches style the same views, so a theme change never leaves a view in the other
        // mode's colours.
        if(isNightMode()){
            bottomLayout.setBackgroundColor(com.melrevia.common.CommonManager.application.getResources().getColor(R.color.custom_attr_bookview_dialog_bg_night));
            titleLayout.setBackgroundColor(com.melrevia.common.CommonManager.application.getResources().getColor(R.color.custom_bookview_bg_night));
            fyBuyChapterLayoutBtnChargeTv.setBackgroundResource(R.drawable.batch_buy_charge_btn_bg_night);
            fyBuyChapterLayoutTvTitle.setTextColor(com.melrevia.common.CommonManager.application.getResources().getColor(R.color.bk_text_color_night));
            fyBuyChapterLayoutTvPrice.setTextColor(com.melrevia.common.CommonManager.application.getResources().getColor(R.color.bk_text_color_night));
            fyBuyChapterLayoutBtnChargeTv.setTextColor(com.melrevia.common.CommonManager.application.getResources().getColor(R.color.main_theme_color_night));
            buyVipButton.setTextColor(com.melrevia.common.CommonManager.application.getResources().getColor(R.color.main_theme_color_night));
            buyVipButton.setBackgroundResource(R.drawable.batch_buy_charge_btn_bg_night);
            fyBuyChapterLayoutTvBalance.setTextColor(com.melrevia.common.CommonManager.application.getResources().getColor(R.color.bk_text_color_night));
            fyBuyChapterLayoutCb.setBackgroundResource(R.drawable.bk_bookbuy_selector_checkbox_night);
            fyBuyChapterLayoutCbDesc.setTextColor(com.melrevia.common.CommonManager.application.getResources().getColor(R.color.bk_text_color_night));
            rewardVideoIcon.setImageResource(R.mipmap.bookview_reward_video_fire_icon_night);
            rewardIconVideo.setImageResource(R.mipmap.bookview_reward_video_video_icon_night);
        } else {
            bottomLayout.setBackgroundColor(com.melrevia.common.CommonManager.application.getResources().getColor(R.color.custom_attr_bookview_dialog_bg_normal));
            titleLayout.setBackgroundColor(com.melrevia.common.CommonManager.application.getResources().getColor(R.color.custom_bookview_bg_day));
            fyBuyChapterLayoutBtnChargeTv.setBackgroundResource(R.drawable.batch_buy_charge_btn_bg);
            titleLayout.setBackgroundColor(com.melrevia.common.CommonManager.application.getResources().getColor(R.color.custom_bookview_bg_day));
            fyBuyChapterLayoutTvTitle.setTextColor(com.melrevia.common.CommonManager.application.getResources().getColor(R.color.common_text_color));
            fyBuyChapterLayoutTvPrice.setTextColor(com.melrevia.common.CommonManager.application.getResources().getColor(R.color.main_theme_color));
            fyBuyChapterLayoutBtnChargeTv.setTextColor(com.melrevia.common.CommonManager.application.getResources().getColor(R.color.main_theme_color));
            buyVipButton.setTextColor(com.melrevia.common.CommonManager.application.getResources().getColor(R.color.main_theme_color));
            buyVipButton.setBackgroundResource(R.drawable.batch_buy_charge_btn_bg);
            fyBuyChapterLayoutTvBalance.setTextColor(com.melrevia.common.CommonManager.application.getResources().getColor(R.color.common_text_color));
            fyBuyChapterLayoutCb.setBackgroundResource(R.drawable.bk_bookbuy_selector_checkbox);
            fyBuyChapterLayoutCbDesc.setTextColor(com.melrevia.common.CommonManager.application.getResources().getColor(R.color.home_discription_textcolor));
            rewardVideoIcon.setImageResource(R.mipmap.bookview_reward_video_fire_icon);
            rewardIconVideo.setImageResource(R.mipmap.bookview_reward_video_video_icon);
        }
    }
}
