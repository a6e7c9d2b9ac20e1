/*
 * Runs the launch screen. After an optional one-time permission dialog it waits 2000 ms, then
 * either opens the gender guide (when no guestName is stored) or moves on to HomeActivity while
 * trying to show a cached splash ad. The guide's last page submits a gender and then shows a
 * StartupDialog; success and failure both lead home. Splash ads are described by ad_* preferences:
 * an ad inside its validity window is downloaded on one launch and shown on a later one, which
 * cancels the scheduled trip home. forceReset is filled from the intent by the ARouter injector
 * and passed to GenderSubmitTask.
 */
package com.welvodor.breader.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrevia.common.b.h.DownloadProgressListener;
import com.melrevia.common.b.h.ResultCallback;
import com.melrevia.common.util.AppUtils;
import com.melrevia.common.util.FileUtils;
import com.melrevia.common.util.PermissionUtils;
import com.melrevia.common.util.PrefUtils;
import com.melrevia.common.view.base.BaseFragmentActivity;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.welvodor.breader.R;
import com.welvodor.breader.ad.AdInfo;
import com.welvodor.breader.bookshelf.helper.DimenUtils;
import com.welvodor.breader.commonlib.external.FYBaseFragmentActivity;
import com.welvodor.breader.commonlib.manager.StartupDialog;
import com.welvodor.breader.commonlib.request.user.GenderSubmitTask;
import com.welvodor.breader.commonlib.view.indicator.IndicatorView;
import com.welvodor.breader.commonlib.view.indicator.IndicatorViewPager;
import com.welvodor.breader.sdk.AdSdkInitializer;
import com.welvodor.breader.usercenter.request.task.DownloadTask;
import com.welvodor.breader.view.adView.AdView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;

public class WelcomeActivity extends FYBaseFragmentActivity {

    /**
     * The delay before either the guide or the home transition.
     */
    private final int splashDelayMs = 2000;
    /**
     * Image resources for guide pages shown before the final gender page. The pager always has one
     * more page than this array, so with the array as declared it holds only the gender page.
     */
    private final int[] guideImages = new int[]{};

    /**
     * Built on the main thread while the activity is constructed, so posted runnables run on the
     * UI thread. showAd's path can remove gotoHomeRunnable from it.
     */
    private Handler handler = new Handler();
    private Runnable gotoHomeRunnable = new Runnable() {
        @Override
        public void run() {
            gotoHome();
        }
    };
    /**
     * Reveals the stubbed guide layout and binds the adapter. The indicator dots are set
     * INVISIBLE, which keeps their space in the layout.
     */
    private Runnable showGuideRunnable = new Runnable() {
        @Override
        public void run() {
            findViewById(R.id.stub_layout).setVisibility(View.VISIBLE);
            ViewPager viewPager = findViewById(R.id.guide_viewPager);
            IndicatorView guideIndicatorView = findViewById(R.id.guide_indicator);
            findViewById(R.id.guide_indicator).setVisibility(View.INVISIBLE);
            IndicatorViewPager indicatorViewPager = new IndicatorViewPager(guideIndicatorView, viewPager);
            indicatorViewPager.setAdapter(guideAdapter);
        }
    };
    /**
     * The last position is the gender-choice page; every earlier position shows an entry of
     * guideImages.
     */
    private IndicatorViewPager.IndicatorAdapter guideAdapter = new IndicatorViewPager.IndicatorPagerAdapter() {

        @Override
        public int getCount() {
            return guideImages.length + 1;
        }

        @Override
        public int getItemPosition(Object object) {
            // -2 is PagerAdapter.POSITION_NONE, which makes the pager rebuild its pages on every
            // data-set change instead of reusing them.
            return -2;
        }

        // Each indicator dot is 12 dp square and takes its look from the selector drawable.
        // setMargins takes raw pixels, so the side margins are 12 px.
        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                convertView = new TextView(WelcomeActivity.this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DimenUtils.dip2px(WelcomeActivity.this, 12), DimenUtils.dip2px(WelcomeActivity.this, 12));
                layoutParams.setMargins(12, 0, 12, 0);
                convertView.setLayoutParams(layoutParams);
                convertView.setBackgroundResource(R.drawable.fy_guide_selector);
            }
            return convertView;
        }

        @Override
        public View getViewForPage(final int position, View convertView, ViewGroup container) {
            // Positions below the array length reuse a full-size ImageView (-1 is MATCH_PARENT).
            // The final position always inflates a fresh guide layout and ignores convertView.
            if (position < guideImages.length) {
                if (convertView == null) {
                    convertView = new ImageView(getApplicationContext());
                    convertView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                }
                convertView.setBackgroundColor(Color.parseColor("#f4f4f4"));
                ((ImageView) convertView).setScaleType(ImageView.ScaleType.FIT_END);
                ((ImageView) convertView).setImageResource(guideImages[position]);
            } else {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_guide_layout, container, false);
                TextView man = convertView.findViewById(R.id.guide_man);
                // The guide_man view submits 1 and the guide_girl view submits 0.
                man.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitGender(1);
                    }
                });
                TextView girl = convertView.findViewById(R.id.guide_girl);
                girl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitGender(0);
                    }
                });
                convertView.setBackgroundColor( Color.parseColor("#ffffff"));
                TextView textView = convertView.findViewById(R.id.guide_desc);
                String itemDesc = getString(R.string.guide_desc);
                SpannableString spantxt = new SpannableString(itemDesc);
                // The last four characters of guide_desc get the theme color and a 22 dp size. The
                // string must be at least four characters long, or setSpan throws.
                spantxt.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_theme_color)), itemDesc.length() - 4, itemDesc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spantxt.setSpan(new AbsoluteSizeSpan(AppUtils.dp2px(22.0F)), itemDesc.length() - 4, itemDesc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(spantxt);
            }
            return convertView;
        }

    };

    /**
     * Public so the ARouter injector can assign it from the forceReset extra; it stays false
     * unless that extra is true.
     */
    public boolean forceReset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        beforeOnCreate();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied again on every resume: full screen, dark status-bar icons and a hidden
        // navigation bar.
        ImmersionBar.with(this)
                .fullScreen(true)
                .statusBarDarkFont(true)
                .hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
                .init();

        // These creators are static on SmartRefreshLayout. From here on, every refresh layout in
        // the app that sets no header or footer of its own uses the classic ones.
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new com.scwang.smart.refresh.layout.listener.DefaultRefreshFooterCreator() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                return new ClassicsFooter(context);
            }
        });

        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new com.scwang.smart.refresh.layout.listener.DefaultRefreshHeaderCreator() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                return new ClassicsHeader(context);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        // Clears the window background before the layout id is returned, so only the layout draws
        // the screen.
        getWindow().setBackgroundDrawable(null);
        return R.layout.activity_welcome_layout;
    }

    @Override
    protected View getLayoutView() {
        return null;
    }

    @Override
    protected void initView() {
        // A true result means the permission dialog has taken over and will call showSplashOrGuide
        // from its buttons; otherwise the splash continues at once.
        if (!checkPermissions()) {
            showSplashOrGuide();
        }
    }

    private void showSplashOrGuide() {
        ImageView layout = findViewById(R.id.activity_welcome_layout_bg);
        // An empty guestName sends the user to the guide after the delay. Any stored name
        // schedules the home screen and sets up the splash ad at the same time.
        String guestName = PrefUtils.getString("guestName");
        if (TextUtils.isEmpty(guestName)) {
            handler.postDelayed(showGuideRunnable, splashDelayMs);
        } else {
            handler.postDelayed(gotoHomeRunnable, splashDelayMs);
            initAdSdk();
            showAd();
        }
    }

    /**
     * The dialog is offered at most once. It appears only when one of the three permissions is
     * missing and the shown pref is still false, and both buttons set that pref. The accept button
     * also requests the permissions; both buttons continue to showSplashOrGuide.
     */
    private boolean checkPermissions() {
        String[] PERMISSIONS_NECESSARY = new String[]{
                "android.permission.READ_PHONE_STATE",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.ACCESS_FINE_LOCATION"
        };

        boolean hasShown = PrefUtils.getBoolean("PREF_KEY_PERMISSION_DIALOG_SHOWN", false);
        boolean shouldRequestPermission = PermissionUtils.lacksPermissions(this, PERMISSIONS_NECESSARY);
        if (shouldRequestPermission && !hasShown) {
            PermissionDialog dialogPermission = new PermissionDialog(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PermissionUtils.requestPermissions(WelcomeActivity.this, PERMISSIONS_NECESSARY);
                    showSplashOrGuide();
                    PrefUtils.putBoolean("PREF_KEY_PERMISSION_DIALOG_SHOWN", true);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSplashOrGuide();
                    PrefUtils.putBoolean("PREF_KEY_PERMISSION_DIALOG_SHOWN", true);
                }
            });
            return true;
        } else {
            return false;
        }
    }

    /**
     * 进入首页
     */
    private void gotoHome() {
        // The launch intent is redirected to HomeActivity rather than replaced, so its data and
        // extras, such as a deep link or home_bundle_key, reach HomeActivity.handleIntent and
        // handleHomePendingBundle.
        Intent intent = getIntent();
        intent.setClass(this, HomeActivity.class);
        startActivityWithAnim(intent, true, BaseFragmentActivity.AnimType.ANIM_LEFT_TO_RIGHT);
    }

    /**
     * 提交性别
     */
    private void submitGender(final int sex) {
        GenderSubmitTask.forceReset = forceReset;
        // On success the flow goes through loadStartupData to the home screen. On failure nothing
        // happens, and the user stays on the gender page to choose again.
        new GenderSubmitTask(this, sex, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                loadStartupData();
            }

            @Override
            public void onFail(String errorMsg) {

            }
        });
    }

    /**
     * 加载启动弹框，完成后进入首页
     */
    private void loadStartupData() {
        // Home is reached whether the dialog reports success or failure, so a failed startup
        // request does not hold the user on this screen.
        new StartupDialog(this, false, false, new ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                gotoHome();
            }

            @Override
            public void onFail(String s) {
                gotoHome();
            }
        }).show();
    }

    /**
     * 初始化广告SKD
     */
    private void initAdSdk() {
        AdSdkInitializer initializer = new AdSdkInitializer(this);
    }

    /**
     * The stored ad is used only when the current time lies strictly between its start and end.
     * Missing times default to 1, so with no window stored any current time counts as expired. An
     * expired ad has all its ad_* prefs reset; an ad whose start is still in the future is kept
     * untouched.
     */
    private void showAd() {
        String imgUrl = PrefUtils.getString("ad_imgurl");
        String videoUrl = PrefUtils.getString("ad_videourl");
        if (!TextUtils.isEmpty(imgUrl) || !TextUtils.isEmpty(videoUrl)) {
            long validStartData = PrefUtils.getLong("ad_validStartData", 1L);
            long validEndData = PrefUtils.getLong("ad_validEndData", 1L);
            int showTime = PrefUtils.getInt("ad_showTime", 3);
            String linkUrl = PrefUtils.getString("ad_linkUrl");
            String extLinkUrl = PrefUtils.getString("ad_extlinkurl");
            long nowTime = System.currentTimeMillis();
            if (validStartData < nowTime && validEndData > nowTime) {
                //广告在有效期内
                AdInfo adInfo = new AdInfo();
                if (!TextUtils.isEmpty(imgUrl)) {
                    adInfo.setImgUrl(imgUrl);
                }
                if (!TextUtils.isEmpty(videoUrl)) {
                    adInfo.setVideoUrl(videoUrl);
                }
                if (!TextUtils.isEmpty(linkUrl)) {
                    adInfo.setLinkUrl(linkUrl);
                }
                if (!TextUtils.isEmpty(extLinkUrl)) {
                    adInfo.setExtLinkUrl(extLinkUrl);
                }
                adInfo.setValidStartData(validStartData);
                adInfo.setValidEndData(validEndData);
                adInfo.setShowTime(showTime);
                handleAdDisplay(this, adInfo);
            } else if (nowTime > validEndData) {
                //广告过期置空
                PrefUtils.putString("ad_imgurl", "");
                PrefUtils.putInt("ad_showTime", 3);
                PrefUtils.putLong("ad_validEndData", 1L);
                PrefUtils.putLong("ad_validStartData", 1L);
                PrefUtils.putString("ad_videourl", "");
                PrefUtils.putString("ad_linkUrl", "");
                PrefUtils.putString("ad_extlinkurl", "");
            }
        }
    }

    /**
     * 处理下载，显示逻辑
     */
    private void handleAdDisplay(Activity context, final AdInfo adInfo) {
        // Download and display happen on different launches, and image URLs take priority over
        // video URLs. While lastDownloadVideoKey (shared by image and video ads) is false, the
        // file is downloaded now and nothing is shown. When it is true, this launch shows the file
        // if it is on disk; if not, the flag is cleared so the next launch downloads it again.
        if (!TextUtils.isEmpty(adInfo.getImgUrl())) { //gif,jpg,ping
            int firstDown = 0;
            firstDown = PrefUtils.getBoolean("lastDownloadVideoKey", false) ? 1 : 0;
            if (firstDown == 0) {
                // 没有下载过进行下载
                int index = adInfo.getImgUrl().lastIndexOf("/");
                String fileName = adInfo.getImgUrl().substring(index + 1, adInfo.getImgUrl().length());
                new DownloadTask(adInfo.getImgUrl(), fileName, new DownloadProgressListener() {
                    @Override
                    public void success(Object o) {
                        AppUtils.log("success");
                        PrefUtils.putBoolean("lastDownloadVideoKey", true);
                    }

                    @Override
                    public void fail(String s) {
                        AppUtils.log("fail");
                        PrefUtils.putBoolean("lastDownloadVideoKey", false);
                    }

                    @Override
                    public void onProgress(long totalSize, long currentSize) {
                        AppUtils.log("totalSize=" + totalSize + ",currentSize=" + currentSize);
                    }
                }
                ).execute();
            } else {
                AppUtils.log("ToolsPreferences");
                if (!FileUtils.fileExists(DimenUtils.getDownloadDir(), DimenUtils.getFileName(adInfo.getImgUrl()))) {
                    // 判断本地是否存在
                    PrefUtils.putBoolean("lastDownloadVideoKey", false);
                } else {
                    // 展示
                    new AdView(context, adInfo);
                    // Removing gotoHomeRunnable stops the 2000 ms timer from opening HomeActivity
                    // while the ad is displayed.
                    handler.removeCallbacks(gotoHomeRunnable);
                }
            }
        } else if (!TextUtils.isEmpty(adInfo.getVideoUrl())) { //mp4
            int firstDown = 0;
            firstDown = PrefUtils.getBoolean("lastDownloadVideoKey", false) ? 1 : 0;
            if (firstDown == 0) {
                //没有下载过进行下载
                String fileName = DimenUtils.getFileName(adInfo.getVideoUrl());
                new DownloadTask(adInfo.getVideoUrl(), fileName, new DownloadProgressListener() {
                    @Override
                    public void onProgress(long totalSize, long currentSize) {
                    }

                    @Override
                    public void success(Object o) {

                        PrefUtils.putBoolean("lastDownloadVideoKey", true);
                    }

                    @Override
                    public void fail(String s) {
                        PrefUtils.putBoolean("lastDownloadVideoKey", false);
                    }
                }
                ).execute();
            } else {
                if (!FileUtils.fileExists(DimenUtils.getDownloadDir(), DimenUtils.getFileName(adInfo.getVideoUrl()))) {
                    //判断本地是否存在
                    PrefUtils.putBoolean("lastDownloadVideoKey", false);
                } else {
                    // 展示
                    new AdView(context, adInfo);
                    handler.removeCallbacks(gotoHomeRunnable);
                }
            }
        }
    }

}
