/*
 * Runs the startup screen. It chooses between a one-time permission notice, a gender-choice guide
 * for users without a guest name, and a timed jump to the home screen that a cached splash ad can
 * replace. Control runs from initView, through the permission dialogs when needed, to
 * startWelcomeFlow. From there a 2-second Handler post either shows the guide or calls goHome. In
 * the guide, a choice passes through submitGuideChoice, prefetchData and loadRecommendBooks, which
 * either shows a grid of recommended books or goes home. Much of the state lives in PrefUtils
 * keys, so each launch depends on flags written during earlier ones.
 */
package com.welvodor.breader.view;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.melrevia.common.b.h.DownloadProgressListener;
import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.AppUtils;
import com.melrevia.common.util.FileUtils;
import com.melrevia.common.util.PrefUtils;
import com.melrevia.common.view.base.BaseFragmentActivity;
import com.melrevia.common.view.dialog.CustomProgressDialog;
import com.welvodor.breader.R;
import com.welvodor.breader.model.AdInfo;
import com.welvodor.breader.bookshelf.util.LayoutSizeUtil;
import com.welvodor.breader.bookview.manager.BookManager;
import com.welvodor.breader.request.ConvertReporter;
import com.welvodor.breader.request.NewUserBooksTask;
import com.welvodor.breader.request.OpenAdTask;
import com.welvodor.breader.commonlib.business.BackgroundTask;
import com.welvodor.breader.commonlib.business.RecommendBookCache;
import com.welvodor.breader.commonlib.external.BKBaseFragmentActivity;
import com.welvodor.breader.commonlib.external.UserInfoManager;
import com.welvodor.breader.commonlib.statistics.EventTracker;
import com.welvodor.breader.commonlib.model.read.BookInfo;
import com.welvodor.breader.commonlib.request.user.AgreeRequest;
import com.welvodor.breader.commonlib.request.config.ProtocolRequest;
import com.welvodor.breader.commonlib.view.indicator.IndicatorBinder;
import com.welvodor.breader.commonlib.view.indicator.IndicatorView;
import com.welvodor.breader.commonlib.view.widget.GridSpacingItemDecoration;
import com.welvodor.breader.usercenter.task.update.DownloadTask;
import com.welvodor.breader.view.ad.SplashAdView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.List;

import org.json.JSONArray;

@NBSInstrumented
@Route(path = "/app/welcome")
public class BKWelcomeActivity extends BKBaseFragmentActivity {
    /**
     * Main-thread handler for the delayed guide and home tasks. showAdActivity removes
     * jumpToHomeTask from it when a splash ad takes over.
     */
    private Handler handler = new Handler();
    /**
     * resumed is true between onResume and onPause, and jumpToHomeTask2 goes home only while it is
     * true.
     */
    private boolean resumed, jumpPending;
    /**
     * Guards submitGuideChoice against a second tap while an agree request is in flight; each of
     * the request's callbacks clears it.
     */
    private boolean loading;
    /**
     * Filled from the "forceReset" intent extra by the generated injector, and copied to
     * AgreeRequest before each request.
     */
    public boolean forceReset;
    private CustomProgressDialog progressDialog;
    /**
     * With this array empty, the guide pager has a single page, the gender chooser: getCount
     * returns 0 + 1, and position 0 falls into the chooser branch.
     */
    private final int[] guideImages = {};
    /**
     * Posted 2 seconds after startWelcomeFlow for users who already have a guest name. It calls
     * goHome without checking resumed.
     */
    private Runnable jumpToHomeTask = new Runnable() {
        @Override
        public void run() {
            goHome();
        }
    };

    private Runnable jumpToHomeTask2 = new Runnable() {
        @Override
        public void run() {
            if (resumed) {
                goHome();
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tracing calls bracket onCreate, and each exit path, including the early return,
        // closes them with activityCreateEndIns.
        NBSTraceEngine.startTracing(BKWelcomeActivity.class.getName());
        beforeOnCreate();
        super.onCreate(savedInstanceState);
        // 不是任务栈根且由桌面图标启动时直接关闭
        if (!isTaskRoot()) {
            // When the launcher icon starts this screen again inside a task that already has other
            // activities, this extra copy closes and leaves the existing task as it was.
            Intent intent = getIntent();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                    && Intent.ACTION_MAIN.equals(intent.getAction())) {
                finish();
                NBSAppInstrumentation.activityCreateEndIns();
                return;
            }
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected int getLayoutId() {
        // Removes the window's own background drawable, leaving the layout to paint the whole
        // screen.
        getWindow().setBackgroundDrawable(null);
        return R.layout.welcome_layout;
    }

    @Override
    protected View getHeaderView() {
        return null;
    }

    @Override
    protected void initView() {
        // Repeats the onCreate check so that a copy which is already finishing starts no dialogs,
        // requests or delayed tasks.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                    && Intent.ACTION_MAIN.equals(intent.getAction())) {
                return;
            }
        }

        // The two branches differ only in that a launch before "KEY_NEW_USER_STATISTICS" is set
        // calls fetchProtocolUrls when no dialog is needed. That flag is set inside startWelcomeFlow.
        if (!PrefUtils.getBoolean("KEY_NEW_USER_STATISTICS", false)) {
            // Whenever the notice has never been accepted, the flow starts only later, from a
            // dialog's agree callback.
            if (isPermissionDialogNeeded()) {
                checkPermissionFlow();
            } else {
                fetchProtocolUrls();
                startWelcomeFlow();
            }
        } else {
            if (isPermissionDialogNeeded()) {
                checkPermissionFlow();
            } else {
                startWelcomeFlow();
            }
        }
    }

    private void checkPermissionFlow() {
        // Default agreement URLs are written before the dialog is shown. fetchProtocolUrls, which requests
        // them, runs only after the user agrees.
        if (!PrefUtils.getBoolean("PREF_KEY_PERMISSION_DIALOG_SHOWN", false)) {
            PrefUtils.putString("KEY_SECRET_PROTOCAL_URL", "https://h5.reader.example/privacy_agreement.html");
            PrefUtils.putString("KEY_USER_PROTOCAL_URL", "https://h5.reader.example/user_agreement.html");
            // If the user refuses twice, the activity finishes with the shown flag still false, so
            // the notice returns on the next launch.
            showPermissionDescribe();
        } else {
            fetchProtocolUrls();
            startWelcomeFlow();
        }
    }

    /**
     * The flag is written only from the two dialogs' agree callbacks.
     */
    private boolean isPermissionDialogNeeded() {
        //是否展示过权限对话框
        return !PrefUtils.getBoolean("PREF_KEY_PERMISSION_DIALOG_SHOWN", false);
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(BKWelcomeActivity.class.getName());
        super.onResume();
        resumed = true;
        if (jumpPending) {
            goHome();
        }
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            // The platform can report empty arrays when a permission request is interrupted, so
            // nothing is read in that case.
            if (permissions.length == 0 || grantResults.length == 0) {
                return;
            }
            boolean hasDenied = false;
            // Only the first permission is tested. fetchProtocolUrls runs whether or not it was granted.
            String permission = permissions[0];
            if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
                fetchProtocolUrls();
            }

            // Any single denial among the results counts. Its time is stored under
            // LATEST_PERMISSION_DENIED_TIME and replaces the previous value.
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    hasDenied = true;
                    break;
                }
            }

            if (hasDenied) {
                //当存在权限拒绝之后，跟踪该事件。
                long currentTime = System.currentTimeMillis();
                PrefUtils.putLong("LATEST_PERMISSION_DENIED_TIME", currentTime);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Reads the cached ad from preferences and shows it only inside its validity window. Both
     * dates default to 1, so an ad URL saved without dates is treated as expired: start 1 < now
     * passes, end 1 > now fails, and the now > end branch wipes every ad key. An ad whose start is
     * still ahead and whose end has not passed keeps its keys for a later launch.
     */
    private void showAd() {
        String imgUrl = PrefUtils.getString("ad_imgurl");
        String videoUrl = PrefUtils.getString("ad_videourl");
        if (!TextUtils.isEmpty(imgUrl) || !TextUtils.isEmpty(videoUrl)) {
            long start = PrefUtils.getLong("ad_validStartData", 1L);
            long end = PrefUtils.getLong("ad_validEndData", 1L);
            int time = PrefUtils.getInt("ad_showTime", 3);
            String linkUrl = PrefUtils.getString("ad_linkUrl");
            String extLinkUrl = PrefUtils.getString("ad_extlinkurl");
            long currentTime = System.currentTimeMillis();
            // The comparisons are strict, so at exactly the start or end time neither branch runs.
            if (start < currentTime && end > currentTime) {
                AdInfo adInfo = new AdInfo();
                if (!TextUtils.isEmpty(imgUrl)) {
                    adInfo.setImageUrl(imgUrl);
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
                adInfo.setValidStartData(start);
                adInfo.setValidEndData(end);
                adInfo.setShowTime(time);

                showAdActivity(this, adInfo);
            } else if (currentTime > end) {
                // Writing back the same defaults the getters use makes the next launch behave as
                // if no ad had been stored.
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
     * Sends the chosen value to AgreeRequest: 1 from the female image, 0 from the male image. The
     * progress dialog stays up through prefetchData and closes only in loadRecommendBooks's
     * callbacks, or in fail here, after which the user can tap again.
     */
    private void submitGuideChoice(int choice) {
        if (loading) {
            return;
        }

        loading = true;
        showProgressDialog();
        // Copies the instance flag into the static field before the request object is created.
        AgreeRequest.forceReset = forceReset;
        new AgreeRequest(this, choice, new RequestCallback() {
            @Override
            public void success(Object obj) {
                loading = false;
                prefetchData();

                //激活用户上报
                ConvertReporter.reportActivate();
            }

            @Override
            public void fail(String errInfo) {
                loading = false;
                dismissProgress();
            }
        });
    }

    /**
     * Pages below guideImages.length show a guide picture. The last page inflates the gender
     * chooser, whose two images submit 1 or 0.
     */
    private IndicatorBinder.Adapter guideAdapter = new IndicatorBinder.ViewAdapter() {
        @Override
        public int getCount() {
            return guideImages.length + 1;
        }

        @Override
        public int getItemPosition(Object object) {
            return -2;
        }

        @Override
        public View getPageView(int position, View convertView, ViewGroup container) {
            ImageView picView;
            if (position < guideImages.length) {
                // Picture pages reuse the view passed in. The chooser page is inflated fresh each
                // time, so its click listeners are attached on every call.
                if (convertView == null) {
                    convertView = new ImageView(getApplicationContext());
                    convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }

                convertView.setBackgroundColor(Color.parseColor("#f4f4f4"));
                picView = (ImageView) convertView;
                picView.setScaleType(ImageView.ScaleType.FIT_END);
                picView.setImageResource(guideImages[position]);
            } else {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.ablecommons_choose_gender_layout, container, false);
                picView = (ImageView) convertView.findViewById(R.id.imgFemale);
                picView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        submitGuideChoice(1);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });

                picView = (ImageView) convertView.findViewById(R.id.imgMale);
                picView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        submitGuideChoice(0);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });

                convertView.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            return convertView;
        }

        @Override
        public View getIndicatorView(int position, View convertView, ViewGroup container) {
            // Indicator dots are 12dp squares. The 12-unit side margins go to setMargins, which
            // takes pixels, not dp.
            if (convertView == null) {
                convertView = new TextView(BKWelcomeActivity.this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppUtils.dp2px(12),
                        AppUtils.dp2px(12));
                params.setMargins(12, 0, 12, 0);
                convertView.setLayoutParams(params);
                convertView.setBackgroundResource(R.drawable.guide_indicator_drawable);
            }
            return convertView;
        }
    };

    /**
     * Every outcome closes the progress dialog. A non-empty list is timestamped, added to the
     * bookshelf, cached by book id and shown in the grid. A null result, an empty list or a
     * failure goes straight home.
     */
    private void loadRecommendBooks() {
        new NewUserBooksTask(this, new RequestCallback() {
            @Override
            public void success(Object obj) {
                dismissProgress();
                if (obj != null) {
                    List<BookInfo> bookList = (List<BookInfo>)obj;
                    if(!bookList.isEmpty()) {
                        // 缓存至本地
                        JSONArray array = new JSONArray();
                        // Each book gets the current time before addBook, and its id goes into the
                        // JSON array that is saved to RecommendBookCache in list order.
                        for(BookInfo book : bookList) {
                            // add时间
                            book.setTime(AppUtils.getCurrentTime());
                            // 缓存到书架
                            BookManager.getInstance().addBook(book, null);
                            array.put(book.getBookId());
                        }
                        RecommendBookCache.getInstance().save(array);

                        // 展示书架
                        showBookGrid(bookList);
                    } else {
                        goHome();
                    }
                } else {
                    goHome();
                }
            }

            @Override
            public void fail(String errInfo) {
                dismissProgress();
                goHome();
            }
        });
    }

    /**
     * Constructing OpenAdTask is the whole call. It runs on every goHome and before a splash ad is
     * shown.
     */
    private void prepareData() {
        // get open ad
        new OpenAdTask(this);
    }

    private void dismissProgress() {
        // Nulling the field after dismissing lets showProgressDialog and later calls skip a dialog
        // that is already closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void startWelcomeFlow() {
        // Set before tracking, so the event is sent once. The same flag changes the fetchProtocolUrls
        // branch in initView.
        if (!PrefUtils.getBoolean("KEY_NEW_USER_STATISTICS", false)) {
            PrefUtils.putBoolean("KEY_NEW_USER_STATISTICS", true);
            EventTracker.onEvent(this, "WELCOME_ACTIVITY_START");
        }

        // Without a guest name, the gender guide appears after 2 seconds. With one, the home jump
        // is scheduled for 2 seconds, a background task starts, and showAd may replace that jump
        // with a splash ad.
        String guestName = UserInfoManager.getGuestName();
        if (TextUtils.isEmpty(guestName)) {
            handler.postDelayed(showGuideTask, 2000);
        } else {
            handler.postDelayed(jumpToHomeTask, 2000);

            // 游客身份已生成
            new BackgroundTask(this, false, false, null).execute();

            // 开屏图缓存
            showAd();
        }
    }

    /**
     * Reveals the guide layout and binds the pager to guideAdapter. The indicator is set INVISIBLE
     * rather than GONE, so it keeps its space in the layout.
     */
    private Runnable showGuideTask = new Runnable() {
        @Override
        public void run() {
            findViewById(R.id.guideLayout).setVisibility(View.VISIBLE);
            ViewPager viewPager = (ViewPager) findViewById(R.id.guidePager);
            IndicatorView indicator = (IndicatorView) findViewById(R.id.indicator);
            findViewById(R.id.indicator).setVisibility(View.INVISIBLE);
            IndicatorBinder binder = new IndicatorBinder(indicator, viewPager);
            binder.bind(guideAdapter);
        }
    };

    /**
     * Reuses the intent that started this screen, retargeted to BKHomeActivity, so its extras and
     * flags carry over; the welcome screen then finishes. It is called from the timer, the book
     * grid button and the recommendation callbacks.
     */
    private void goHome() {
        prepareData();
        Intent intent = getIntent();
        intent.setClass(BKWelcomeActivity.this, BKHomeActivity.class);
        startActivityWithAnim(intent, true, BaseFragmentActivity.AnimType.ANIM_LEFT_TO_RIGHT);
        finish();
    }

    /**
     * Only the failure path is handled here. It writes the same default agreement URLs used before
     * the permission dialog, so the keys hold a value even when the request fails.
     */
    private void fetchProtocolUrls() {
        new ProtocolRequest(new RequestCallback() {
            @Override
            public void success(Object data) {
            }

            @Override
            public void fail(String errMsg) {
                PrefUtils.putString("KEY_SECRET_PROTOCAL_URL", "https://h5.reader.example/privacy_agreement.html");
                PrefUtils.putString("KEY_USER_PROTOCAL_URL", "https://h5.reader.example/user_agreement.html");
            }
        });
    }

    private void showProgressDialog() {
        dismissProgress();
        // Any older dialog is closed first, so progressDialog tracks at most one dialog.
        progressDialog = new CustomProgressDialog(this, "正在获取数据...", false, null);
    }

    /**
     * An ad is shown only when its file was downloaded on an earlier launch. The first launch with
     * a new URL starts the download while the normal home jump proceeds. The
     * "lastDownloadVideoKey" flag is shared by the video and image branches, and is cleared
     * whenever the file is missing so that the next launch downloads again. Video takes precedence
     * when both URLs are set.
     */
    private void showAdActivity(Activity activity, final AdInfo adInfo) {
        if (!TextUtils.isEmpty(adInfo.getVideoUrl())) {
            boolean downloadedVideo = PrefUtils.getBoolean("lastDownloadVideoKey", false);
            if (!downloadedVideo) {
                // For a URL ending in "a/b/clip.mp4", the name is "clip.mp4". With no slash,
                // lastIndexOf gives -1 and the whole URL becomes the name.
                final int index = adInfo.getVideoUrl().lastIndexOf("/");
                final String fileName = adInfo.getVideoUrl().substring(index + 1, adInfo.getVideoUrl().length());
                final DownloadTask downloadTask = new DownloadTask(adInfo.getVideoUrl(), fileName, new DownloadProgressListener() {
                    @Override
                    public void fail(String errInfo) {
                        AppUtils.log("fail");
                        PrefUtils.putBoolean("lastDownloadVideoKey", false);
                    }

                    @Override
                    public void success(Object obj) {
                        AppUtils.log("success");
                        PrefUtils.putBoolean("lastDownloadVideoKey", true);
                    }

                    @Override
                    public void onProgress(long totalSize, long downloadSize) {
                        AppUtils.log("totalSize=" + totalSize + ",currentSize=" + downloadSize);
                    }
                });
                downloadTask.execute();
            } else {
                AppUtils.log("ToolsPreferences");
                boolean fileReady = FileUtils.fileExists(LayoutSizeUtil.getDownloadDir(), LayoutSizeUtil.getFileName(adInfo.getVideoUrl()));
                if (fileReady) {
                    // Because the splash ad replaces the timed home jump, prepareData runs here
                    // and jumpToHomeTask is removed from the handler.
                    prepareData();
                    new SplashAdView(activity, adInfo);
                    handler.removeCallbacks(jumpToHomeTask);
                } else {
                    PrefUtils.putBoolean("lastDownloadVideoKey", false);
                }
            }
        } else if (!TextUtils.isEmpty(adInfo.getImageUrl())) {
            boolean downloadedImage = PrefUtils.getBoolean("lastDownloadVideoKey", false);
            if (downloadedImage) {
                boolean fileReady = FileUtils.fileExists(LayoutSizeUtil.getDownloadDir(), LayoutSizeUtil.getFileName(adInfo.getImageUrl()));
                if (fileReady) {
                    prepareData();

                    new SplashAdView(activity, adInfo);

                    handler.removeCallbacks(jumpToHomeTask);
                } else {
                    PrefUtils.putBoolean("lastDownloadVideoKey", false);
                }
            } else {
                // 下载文件
                final String fileName = LayoutSizeUtil.getFileName(adInfo.getImageUrl());
                final DownloadTask downloadTask = new DownloadTask(adInfo.getImageUrl(), fileName, new DownloadProgressListener() {
                    @Override
                    public void fail(String errInfo) {
                        PrefUtils.putBoolean("lastDownloadVideoKey", false);
                    }

                    @Override
                    public void success(Object obj) {
                        PrefUtils.putBoolean("lastDownloadVideoKey", true);
                    }

                    @Override
                    public void onProgress(long totalSize, long downloadSize) {
                    }
                });
                downloadTask.execute();
            }
        }
    }

    /**
     * Agreeing starts the normal flow and records that the notice was accepted. Refusing opens a
     * second confirmation instead of quitting at once.
     */
    private void showPermissionDescribe() {
        BKPermissionDescribeDialog describeDialog = new BKPermissionDescribeDialog(this);
        describeDialog.setCallback(new BKPermissionDescribeDialog.DescribeListener() {
            @Override
            public void onAgree() {
                fetchProtocolUrls();
                startWelcomeFlow();
                PrefUtils.putBoolean("PREF_KEY_PERMISSION_DIALOG_SHOWN", true);
            }

            @Override
            public void onRefuse() {
                // 权限拒绝
                showPermissionDoubleCheck();
            }

        });
        describeDialog.show();
    }

    /**
     * The second dialog offers the same agree path. A second refusal closes the screen after 500
     * ms without setting the flag.
     */
    private void showPermissionDoubleCheck() {
        BKPermissionDoubleCheckDialog doubleCheckDialog = new BKPermissionDoubleCheckDialog(this);
        doubleCheckDialog.setCallback(new BKPermissionDoubleCheckDialog.DoubleCheckListener() {
            @Override
            public void onAgree() {
                fetchProtocolUrls();
                startWelcomeFlow();
                PrefUtils.putBoolean("PREF_KEY_PERMISSION_DIALOG_SHOWN", true);
            }

            @Override
            public void onRefuse() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 500);
            }
        });
        doubleCheckDialog.show();
    }

    /**
     * Runs BackgroundTask and moves on to loadRecommendBooks whether it succeeds or fails, so a
     * failure there does not stop the recommendations.
     */
    private void prefetchData() {
        new BackgroundTask(BKWelcomeActivity.this, false, false, new RequestCallback() {
            @Override
            public void success(Object obj) {
                loadRecommendBooks();
            }

            @Override
            public void fail(String errStr) {
                loadRecommendBooks();
            }
        }).execute();
    }

    /**
     * 书架
     */
    private void showBookGrid(List<BookInfo> books) {
        // 开始展示书架
        ViewStub viewStub = (ViewStub) findViewById(R.id.bookLayoutStub);
        // A ViewStub inflates only once and is then no longer found by its id, so this method must
        // run only once per screen.
        viewStub.inflate();

        // listener of btn
        View btnEnterStore = findViewById(R.id.btnEnterStore);
        btnEnterStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                // 跳首页
                goHome();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        RecyclerView booksGV = (RecyclerView) findViewById(R.id.books_gv);

        // 计算横向间隔
        int horizontalWidth = (AppUtils.getScreenWidth() - AppUtils.dp2px(10 * 8) - AppUtils.dp2px(60) * 4) / 3;

        booksGV.setLayoutManager(new GridLayoutManager(this, 4));
        BookAdapter adapter = new BookAdapter(books, getLayoutInflater());
        booksGV.setAdapter(adapter);
        // 纵向间隔为2dp
        booksGV.addItemDecoration(new GridSpacingItemDecoration(horizontalWidth, AppUtils.dp2px(2), 4));
        // Set as soon as the grid is built, whether or not the user taps the button.
        PrefUtils.putBoolean("FIRST_JUMP_STORE_KEY", true);
    }

    /**
     * Binds each book's cover and name into a fixed layout. Glide shows the default cover while
     * loading and on error, and center-crops the image.
     */
    private class BookAdapter extends RecyclerView.Adapter<BookViewHolder> {
        private List<BookInfo> books;
        private LayoutInflater inflater;

        public BookAdapter(List<BookInfo> books, LayoutInflater inflater) {
            this.books = books;
            this.inflater = inflater;
        }

        @Override
        public int getItemCount() {
            // A null list shows zero items instead of failing.
            return (books == null) ? 0 : books.size();
        }

        @Override
        public BookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View root = inflater.inflate(R.layout.item_book_cover_landscape, parent, false);
            BookViewHolder viewHolder = new BookViewHolder(root);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(BookViewHolder holder, int position) {
            BookInfo bookInfo = books.get(position);
            DrawableTypeRequest<String> request = Glide.with(BKWelcomeActivity.this).load(bookInfo.bookCoverUrl);
            request.placeholder(R.drawable.default_cover);
            request.error(R.drawable.default_cover);
            request.crossFade();
            request.centerCrop();
            request.into(holder.coverView);
            holder.titleView.setText(bookInfo.bookName);
        }
    }

    private class BookViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverView;
        public TextView titleView;

        /**
         * Looks up the cover and title views once per holder, so binding only fills them in.
         */
        public BookViewHolder(View root) {
            super(root);
            coverView = (ImageView) root.findViewById(R.id.cover_view);
            titleView = (TextView) root.findViewById(R.id.title_view);
        }
    }

    /**
     * This and the remaining lifecycle overrides only surround the superclass call with tracing
     * hooks.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, BKWelcomeActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(BKWelcomeActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(BKWelcomeActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(BKWelcomeActivity.class.getName());
        super.onStop();
    }
}
