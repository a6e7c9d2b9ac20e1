/*
 * Shows the user's profile, reading stats, balance and VIP state, and sends taps on each entry to
 * another page. Views are inflated and bound in onLazyInitView. loadUserInfo first draws cached
 * data from UserInfoManager, then requests fresh data and redraws through refreshUserInfoViews.
 * Loading runs when the page becomes visible and on later lazy resumes. The exchange-center row is
 * shown or hidden from the config URL at view setup and again on each AppConfigArrivedEvent, which
 * the fragment receives while it is registered on EventBus between attach and detach.
 */
package com.welvodor.breader.usercenter.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.load.Transformation;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigManager;
import com.welvodor.breader.commonlib.event.AppConfigArrivedEvent;
import com.welvodor.breader.commonlib.bean.FlagHolder;
import com.welvodor.breader.commonlib.external.AppConfigManager;
import com.welvodor.breader.commonlib.external.GlobalConfig;
import com.welvodor.breader.commonlib.external.UserInfoManager;
import com.welvodor.breader.commonlib.navigation.PageNavigator;
import com.welvodor.breader.commonlib.model.UserInfo;
import com.welvodor.breader.commonlib.request.UserInfoRequest;
import com.welvodor.breader.commonlib.utils.AvatarTransform;
import com.welvodor.breader.commonlib.view.indicator.LazyFragment;
import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.AppUtils;
import com.welvodor.breader.usercenter.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的Fragment
 */

public class UserCenterFragment extends LazyFragment {
    private ImageView avatarView;//头像
    private TextView nameView;//名字
    private TextView levelView;//用户等级
    private TextView todayReadView;//今日阅读时长
    private TextView totalReadView;//总共阅读时长
    private TextView historyCountView;//总共多少本
    private View accountLayout;//我的账户
    private View historyLayout;//阅读历史
    private View chargeHistoryLayout;//充值历史
    private View settingLayout;//设置
    private View connectUsLayout;//联系我们
    private TextView balanceView;//余额显示
    private TextView scrollView;//scrolls显示
    /**
     * Cleared by the first onLazyResume, so that call skips loading and only later resumes reload.
     */
    private boolean firstLoad = true;//是否首次加载
    private View convertCenterLayout;//兑换中心
    /**
     * Shown and hidden together with convertCenterLayout.
     */
    private View convertCenterDivider;
    /**
     * Visible only while logged in with user info present; refreshUserInfoViews hides it
     * otherwise.
     */
    private View signEntryView;

    public UserCenterFragment() {
    }

    /**
     * One listener is shared by every clickable entry and dispatches on the view id; an id that
     * matches no branch does nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The enter and exit calls bracket every branch, so the instrumentation records each
            // click as one action.
            NBSActionInstrumentation.onClickEventEnter(v, this);
            if (v.getId() == R.id.ll_my_charge_histore) {
                //充值记录页
                PageNavigator.openChargeHistory();
            } else if (v.getId() == R.id.ll_read_history) {
                //历史记录页
                PageNavigator.openReadHistory("A4");

            } else if (v.getId() == R.id.ll_setting) {
                //设置
                PageNavigator.openSettings();
            } else if (v.getId() == R.id.rl_usercenter_userinfo) {
                //用户信息编辑页
                if (GlobalConfig.isLoggedIn()) {
                    // Logged-in users go to profile editing; everyone else is sent to login first.
                    startActivity(new Intent(getActivity(), BKUserInfoActivity.class));
                } else {
                    PageNavigator.openLogin();
                }
            } else if (v.getId() == R.id.ll_my_account) {
                //我的账户
                FlagHolder holder = new FlagHolder();
                holder.setFlag(false);
                // Posts a FlagHolder with flag false to EventBus subscribers before the charge
                // page opens.
                EventBus.getDefault().post(holder);//发送状态为false的事件
                PageNavigator.openCharge();
            } else if (v.getId() == R.id.ll_connect_us) {
                //联系客服页
                PageNavigator.openAbout(true);
        }else if (v.getId() == R.id.iv_sign_entry) {
                PageNavigator.openSign();
            } else if (v.getId() == R.id.ll_convert_center) {
                // Read at tap time rather than held in the fragment.
                String url = AppConfigManager.getInstance().getConvertCenterUrl();
                PageNavigator.openBrowser(url, "A4");
            } else if (v.getId() == R.id.ll_vip_activity) {
                //领取VIP页
                PageNavigator.openVip(null, 0);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * 加载用户信息
     */
    private void loadUserInfo() {
        // Draws whatever is cached right away, so the page is not blank while the request is
        // pending.
        refreshUserInfoViews();

        //刷新用户信息
        new UserInfoRequest(new RequestCallback() {
            @Override
            public void success(Object obj) {
                // The redraw then re-reads userInfo from UserInfoManager, so what is shown comes
                // from the manager.
                userInfo = (UserInfo) obj;
                refreshUserInfoViews();
            }

            @Override
            public void fail(String msg) {
                // On failure the cached data already drawn stays on screen and the message is
                // shown as a toast.
                AppUtils.showToast(msg, false);
            }
        });
    }

    /**
     * 更新UserInfo
     */
    private void refreshUserInfoViews() {
        // Reloaded from the manager on every call; both branches below and the VIP block use this
        // value.
        userInfo = UserInfoManager.getInstance().getUserInfo();
        // The full profile is shown only when logged in and data exists; otherwise placeholders
        // are shown.
        if (GlobalConfig.isLoggedIn() && userInfo != null) {
            // Placeholder and error both fall back to the default avatar, and AvatarTransform plus
            // centerCrop shape the loaded bitmap.
            DrawableTypeRequest<String> requestBuilder = Glide.with(this).load(userInfo.getAvatarUrl());
            //加载头像
            requestBuilder.placeholder(R.mipmap.default_avater);
            requestBuilder.error(R.mipmap.default_avater);
            requestBuilder.bitmapTransform(new AvatarTransform(getActivity()));
            requestBuilder.centerCrop();
            requestBuilder.into(avatarView);
            // The regex \r|\n strips carriage returns and line feeds so the name stays on one
            // line.
            nameView.setText(userInfo.getNickname().replaceAll("\r|\n", ""));//去掉换行符
            levelView.setText("LV\t" + userInfo.getLevel());
            //把秒转换为X时X分钟
            todayReadView.setText(formatReadTime(userInfo.getTodayReadTime()));//今日时长
            totalReadView.setText(formatReadTime(userInfo.getReadTime()));//总共时长
            historyCountView.setText(getString(R.string.usercenter_history_book_count, userInfo.getHistoryNum()));
            balanceView.setText(getString(R.string.usercenter_balance, userInfo.getBalance()));
            scrollView.setText(getString(R.string.usercenter_scrolls, userInfo.getScrolls()));
            signEntryView.setVisibility(View.VISIBLE);
        } else {
            //初始化数据
            DrawableTypeRequest<Integer> requestBuilder = Glide.with(this).load(R.mipmap.default_avater);
            requestBuilder.bitmapTransform(new AvatarTransform(getActivity()));
            requestBuilder.centerCrop();
            requestBuilder.into(avatarView);
            nameView.setText(R.string.usercenter_not_login_username);
            levelView.setText(R.string.usercenter_not_login_level);
            todayReadView.setText("-\t-");
            totalReadView.setText("-\t-");
            historyCountView.setText("-\t-");
            // A logged-out user may still have cached info, so balance and scrolls show it when
            // present and an empty string otherwise.
            balanceView.setText(getString(R.string.usercenter_balance, userInfo == null? "" : userInfo.getBalance()));
            scrollView.setText(getString(R.string.usercenter_scrolls, userInfo == null? "" : userInfo.getScrolls()));
            signEntryView.setVisibility(View.GONE);
        }
        //VIP提示文字和图标
        TextView vipNotice = (TextView) findViewById(R.id.usercenter_vip_notice);
        ImageView vipNoticeImg = (ImageView) findViewById(R.id.usercenter_vip_notice_img);
        // Only isVip equal to 1 counts as a member; any other value, or a missing vipInfo, takes
        // the non-member branch.
        if (userInfo != null && userInfo.vipInfo != null && userInfo.vipInfo.isVip == 1) {
            //会员时更新为会员显示
            vipNoticeImg.setVisibility(View.GONE);
            vipNotice.setVisibility(View.VISIBLE);
            vipNotice.setText(getString(R.string.usercenter_vip_expire_date, userInfo.vipInfo.monthlyExpireDate));
        } else {
            //非会员时恢复为默认图片
            vipNoticeImg.setVisibility(View.VISIBLE);
            // The non-member image depends on whether global ads are available.
            vipNoticeImg.setImageResource(AdConfigManager.isGlobalAdAvailable() ? R.mipmap.usercenter_vip_notice : R.mipmap.usercenter_vip_notice2);
            vipNotice.setVisibility(View.GONE);
        }
    }

    /**
     * The row and its divider are visible only when the convert-center URL is non-empty.
     */
    private void refreshConvertCenter(){
        // The event subscription starts at attach but views are bound later in onLazyInitView, so
        // an early event finds the layout null and is skipped; onLazyInitView calls this again.
        if(convertCenterLayout != null){
            String url = AppConfigManager.getInstance().getConvertCenterUrl();
            if(!TextUtils.isEmpty(url)){
                convertCenterLayout.setVisibility(View.VISIBLE);
                convertCenterDivider.setVisibility(View.VISIBLE);
            }else {
                convertCenterLayout.setVisibility(View.GONE);
                convertCenterDivider.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 把秒转换为X时X分钟的Text类型的数据
     * @param seconds The number of seconds
     * @return X分钟 或 X时X分钟
     */
    public static String formatReadTime(int seconds) {
        String strTemp;
        // Zero or negative input yields 0分钟.
        if (seconds <= 0) {
            return "0分钟";
        } else {
            int hours, minutes, ss;
            // Divides by 60 first to get whole minutes. Under 60 minutes only the minutes are
            // shown: 125 seconds gives 2, then 2分钟.
            hours = seconds / 60;
            if (hours < 60) {
                ss = hours;
                strTemp = formatTwoDigits(ss) + "分钟";
            } else {
                // From one hour up, hours and leftover minutes are shown and seconds are dropped.
                // For 3725 seconds: 1 hour, and (3725 % 3600) / 60 = 2, so 1时2分钟.
                hours = seconds / (60 * 60);

                // Above 99 hours, that is 360000 seconds or more, a fixed capped string is
                // returned.
                if (hours > 99) {
                    return "99:59:59";
                }
                minutes = (seconds % (60 * 60)) / 60;
                strTemp = formatTwoDigits(hours) + "时" + formatTwoDigits(minutes) + "分钟" ;
            }
        }
        return strTemp;
    }

    /**
     * 把数字转换为字符串
     * @param i
     * @return
     */
    public static String formatTwoDigits(int i) {
        String strI;
        // Both branches give the plain decimal form with no padding, so 5 becomes 5 and 12 becomes
        // 12.
        if (i >= 0 && i < 10) {
            strI = "" + Integer.toString(i);
        } else {
            strI = "" + i;
        }
        return strI;
    }

    /**
     * user info
     */
    private UserInfo userInfo;

    @Override
    protected void onLazyResume() {
        super.onLazyResume();
        // The first lazy resume is skipped; setUserVisibleHint loads the data when the page
        // becomes visible.
        if (!firstLoad) {
            //加载用户数据
            if (getUserVisibleHint()) {
                loadUserInfo();
            }
        }
        firstLoad = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)//在UI线程执行
    public void appConfigArrivedEvent(AppConfigArrivedEvent appConfigArrivedEvent) {
        // Delivered on the main thread by the subscribe mode, which this needs because it changes
        // view visibility.
        refreshConvertCenter();
    }


    @Override
    protected void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);

        // Every view lookup below depends on this layout being set first.
        setContentView(R.layout.fragment_usercenter_layout);
        View rootView = getContentView();
        avatarView = rootView.findViewById(R.id.iv_user_avater);
        nameView = rootView.findViewById(R.id.tv_user_name);
        levelView = rootView.findViewById(R.id.tv_user_level);
        todayReadView = rootView.findViewById(R.id.tv_today_read);
        totalReadView = rootView.findViewById(R.id.tv_total_read);
        historyCountView = rootView.findViewById(R.id.tv_total_read_count);
        accountLayout = rootView.findViewById(R.id.ll_my_account);
        historyLayout = rootView.findViewById(R.id.ll_read_history);
        chargeHistoryLayout = rootView.findViewById(R.id.ll_my_charge_histore);
        settingLayout = rootView.findViewById(R.id.ll_setting);
        connectUsLayout = rootView.findViewById(R.id.ll_connect_us);
        balanceView = rootView.findViewById(R.id.tv_balance);
        scrollView = rootView.findViewById(R.id.tv_scroll);
        convertCenterLayout = rootView.findViewById(R.id.ll_convert_center);
        convertCenterDivider = rootView.findViewById(R.id.divider_convert_center);


        rootView.findViewById(R.id.ll_vip_activity).setOnClickListener(clickListener);
        accountLayout.setOnClickListener(clickListener);
        historyLayout.setOnClickListener(clickListener);
        chargeHistoryLayout.setOnClickListener(clickListener);
        settingLayout.setOnClickListener(clickListener);
        connectUsLayout.setOnClickListener(clickListener);
        convertCenterLayout.setOnClickListener(clickListener);
        rootView.findViewById(R.id.rl_usercenter_userinfo).setOnClickListener(clickListener);
        signEntryView = rootView.findViewById(R.id.iv_sign_entry);
        signEntryView.setOnClickListener(clickListener);



        // Sets the convert-center row from the config present now; later config arrivals update it
        // through appConfigArrivedEvent.
        refreshConvertCenter();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Paired with unregister in onDetach, so a re-attach can register again without EventBus
        // rejecting a duplicate registration.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 页面可见性变化时调用，可见时刷新用户信息
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads on each switch to visible and does nothing when the page is hidden.
        if (isVisibleToUser) {//对用户可见
            loadUserInfo();
        }
    }
}
