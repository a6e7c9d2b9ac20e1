/*
 * Runs the book reading screen. It decides which book and chapter to open from the launch fields
 * or saved state, then loads the chapter from the local cache or the network through loadChapter,
 * and hands it to BookViewManager for display. The ReaderCallback and MenuActionListener objects
 * route page, menu and read-aloud events back into the same loading, bookmark, purchase and ad
 * methods. Shared fields such as bookInfo, loadingChapter, pendingPageTurn and the preload flags
 * link these paths. initView creates readerController, and many methods use it without a null
 * check. Leaving the screen saves progress for shelved books, reports reading time and offers to
 * add an unshelved book to the shelf.
 */
package com.welvodor.breader.bookview.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.AppUtils;
import com.melrevia.common.util.PermissionUtils;
import com.melrevia.common.util.PrefUtils;
import com.melrevia.common.view.dialog.CustomProgressDialog;
import com.melrevia.common.view.dialog.CustomTextViewDialog;
import com.welvodor.breader.bookview.R;
import com.welvodor.breader.bookview.helper.RewardLauncher;
import com.welvodor.breader.bookview.helper.RewardPromptLauncher;
import com.welvodor.breader.bookview.model.BatchListInfo;
import com.welvodor.breader.bookview.request.BatchListRequest;
import com.welvodor.breader.bookview.request.BookBuyRequest;
import com.welvodor.breader.bookview.request.BookCacheCleaner;
import com.welvodor.breader.bookview.request.BookTipRequest;
import com.welvodor.breader.bookview.request.ChapterPriceRequest;
import com.welvodor.breader.bookview.request.ChapterRequest;
import com.welvodor.breader.bookview.request.FeedbackRequest;
import com.welvodor.breader.bookview.request.JumpChapterRequest;
import com.welvodor.breader.bookview.request.LikeRequest;
import com.welvodor.breader.bookview.request.ReadTimeRequest;
import com.welvodor.breader.bookview.theme.BookViewThemeManager;
import com.welvodor.breader.bookview.view.chapterhead.ChapterHeadAd;
import com.welvodor.breader.bookview.view.control.BookViewManager;
import com.welvodor.breader.bookview.view.control.ReaderCallback;
import com.welvodor.breader.bookview.view.directoryView.BKCatalogMarkFragment;
import com.welvodor.breader.bookview.view.directoryView.MarkSelectListener;
import com.welvodor.breader.bookview.view.menuView.BatchBuyMenu;
import com.welvodor.breader.bookview.view.menuView.BookBuyMenu;
import com.welvodor.breader.bookview.view.menuView.BookMenuView;
import com.welvodor.breader.bookview.view.menuView.BookViewFeedbackDialog;
import com.welvodor.breader.bookview.view.menuView.MenuActionListener;
import com.welvodor.breader.commonlib.adloader.AdManager;
import com.welvodor.breader.commonlib.adloader.AdPosReportBuffer;
import com.welvodor.breader.commonlib.adloader.NativeAdCache;
import com.welvodor.breader.commonlib.ad.nativead.AppNativeAd;
import com.welvodor.breader.commonlib.ad.nativead.NativeAdImpl;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigManager;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigModel;
import com.welvodor.breader.commonlib.advertisement.model.BaseNativeAd;
import com.welvodor.breader.commonlib.business.BookUpdateHelper;
import com.welvodor.breader.commonlib.business.RecommendBookCache;
import com.welvodor.breader.commonlib.dao.BookMarkDao;
import com.welvodor.breader.commonlib.db.BookShelfDao;
import com.welvodor.breader.commonlib.db.ChapterDao;
import com.welvodor.breader.commonlib.bean.FlagHolder;
import com.welvodor.breader.commonlib.external.ActivityStack;
import com.welvodor.breader.commonlib.external.BKBaseFragmentActivity;
import com.welvodor.breader.commonlib.external.UserInfoManager;
import com.welvodor.breader.commonlib.model.ChargeInfoMonthlyModel;
import com.welvodor.breader.commonlib.model.UserInfo;
import com.welvodor.breader.commonlib.model.read.BookInfo;
import com.welvodor.breader.commonlib.model.read.BookMarkInfo;
import com.welvodor.breader.commonlib.model.read.ChapterInfo;
import com.welvodor.breader.commonlib.navigation.PageNavigator;
import com.welvodor.breader.commonlib.request.MonthlyChargeInfoRequest;
import com.welvodor.breader.commonlib.request.UserInfoRequest;
import com.welvodor.breader.commonlib.router.service.BookshelfCallback;
import com.welvodor.breader.commonlib.chapterbuy.BuyChapterLayout;
import com.welvodor.breader.commonlib.chapterbuy.BuyChapterListener;
import com.welvodor.breader.commonlib.utils.WeakHandler;
import com.welvodor.breader.commonlib.view.dialog.BookViewCloseAdDialog;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import org.greenrobot.eventbus.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 功能解释:书籍阅读页
 */
@NBSInstrumented
@Route(path = "/bookview/bookread")
public class BKBookViewActivity extends BKBaseFragmentActivity {

    /* 重要字段 */
    public String bookId;
    /**
     * This is the launch position. A chapterNum below 1 makes loadBookFromArgs resume from the
     * shelf record, and a negative offset is clamped to 0 there. The guide click handlers also
     * read chapterNum to decide whether to check the server's reading progress.
     */
    public int chapterNum;
    public int offset;
    /**
     * When true, showGuide sets up the like and dislike bar. After five distinct chapters have
     * been viewed with no vote, a like is submitted automatically.
     */
    public boolean isRecommend;
    /**
     * Sent with chapter requests. A value containing "deeplink" is cut at its first comma in
     * loadBookFromArgs and triggers a shelf add when the book has no shelf record.
     */
    public String source;
    public String refreshId;

    /**
     * Counts preloadChapters calls in the current chain. Six calls go ahead; the seventh resets
     * the counter to 0 and ends the chain. The skip completion and failure callbacks also reset
     * it.
     */
    private int retryCount = 0;
    /**
     * True while a ChapterRequest.skip is in flight, so overlapping preloadChapters calls return
     * at once. Each skip callback clears it.
     */
    private boolean fetchingPrevious = false;

    /* 实例变量-UI */
    private BookViewManager readerController;
    private BookMenuView readerMenu;
    /**
     * These three are package-private so that the static BatchListCallback and its nested
     * listeners can reach them through their activity reference.
     */
    BuyChapterLayout buyChapterView;
    BookBuyMenu buyBookDialog;
    BatchBuyMenu batchBuyMenu;
    /**
     * Shown when a network chapter load fails. The field is set to null once a cached chapter
     * loads, so from then on failed loads and back presses no longer touch it.
     */
    private RelativeLayout errorLayout;
    /**
     * Each network load or progress jump replaces this field. The callbacks dismiss whatever
     * instance the field holds when they run, and onDestroy dismisses it if it is still showing.
     */
    private CustomProgressDialog loadingDialog;

    /**
     * Reads the activity through the handler's reference and does nothing when that returns null.
     * Message what 1 hides the like bar, what 2 refreshes the balance, and any other value is
     * ignored.
     */
    private static class MessageHandler extends WeakHandler<BKBookViewActivity> {

        public MessageHandler(BKBookViewActivity owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            BKBookViewActivity activity = reference.get();
            if (activity == null) {
                return;
            }
            if (message.what == 1) {
                activity.hideLikeLayout();
            } else if (message.what == 2) {
                activity.refreshBalance();
            }
        }
    }

    /**
     * Created with the activity. It receives what 1 three seconds after a like or dislike vote,
     * and what 2 two seconds after resume while a purchase sheet is open. It also runs the delayed
     * balance and read-aloud restarts.
     */
    private MessageHandler uiHandler = new MessageHandler(this);
    /* 基础数据 */
    BookInfo bookInfo;
    /**
     * 已阅读过的章节
     */
    private Set<String> viewedChapters = new HashSet<>();
    /**
     * 统计阅读时间用
     */
    private long startTime;
    /**
     * Set in onResume and cleared in onPause. refreshBalance drops its result while this is false,
     * so the purchase sheets are only updated while the screen is in the foreground.
     */
    private boolean resumed;
    /**
     * Set by any like or dislike submission. It blocks the automatic like that isPageReady would
     * otherwise send at five viewed chapters.
     */
    private boolean likeSubmitted;
    private View likeLayout;
    /**
     * Created lazily in showChapterHead and reused afterwards. While it is present, volume keys
     * first give it the chance to consume the press by dismissing itself.
     */
    private ChapterHeadAd chapterHeadAd;


    /* 引导层 */

    private View permissionHint; //权限提示
    private View guideView;      // 首次进入引导
    private TextView permissionTipText;
    private View menuGuideView;  // 菜单引导
    /**
     * onBackPressed checks this first; while it is shown, back acts as a tap on it.
     */
    private View likeGuideView;  // “喜欢/不喜欢”引导

    /* 数据 */
    private ChargeInfoMonthlyModel chargeInfo;//关闭广告用
    // 默认
    private int defaultChargeIndex;
    /**
     * Chapter the user tried to unlock through the VIP page. onActivityResult reloads it on
     * RESULT_OK and resets it to 0 after any result for request 2000.
     */
    private int pendingChapterNum;
    /**
     * Set when a skip request reports completion. While true, preloadChapters does nothing until a
     * successful network chapter load clears it again.
     */
    private boolean chapterLoadFinished;
    /**
     * True from the start of loadChapterInternal until the cached load finishes or a network
     * callback ends it. The reader polls it through isChapterLoading.
     */
    private boolean loadingChapter = false;  // 章节加载中

    private boolean pendingPageTurn;  // 朗读模式跳章后，等待新章节加载完自动开始朗读
    private boolean endPageShown;     // 防止终章尾页重复触发终页

    /**
     * Releases the reader before finishing. onDestroy later only stops read-aloud and drops the
     * reference, without releasing it again.
     */
    @Override
    public void finish() {
        if (readerController != null) {
            readerController.release();
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 从VIP充值页面返回后，重新加载章节刷新章节状态和书籍信息
        if (requestCode == 2000) {
            if (resultCode == RESULT_OK) {
                if (buyChapterView != null && buyChapterView.isShowing()) {
                    buyChapterView.hide();
                }
                // Clears the stored per-chapter ad flags for this book and the in-memory flag. It
                // then reloads the pending chapter from offset 0, so the unlocked content replaces
                // the purchase sheet.
                new ChapterDao().clearAdFlags(bookInfo.bookId);
                bookInfo.setAd(false);

                loadChapter(pendingChapterNum, 0, false, false);
                refreshBookInfo(2);

                // The balance refresh is posted 200 ms later, after the chapter reload and book
                // refresh above have been started.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshBalance();
                    }
                }, 200);
            }
            pendingChapterNum = 0;
        }
    }

    @Override
    public void onBackPressed() {
        // 引导层显示时，back 等同于点击
        View guide = likeGuideView;
        if (guide != null && guide.isShown()) {
            guide.performClick();
            return;
        }
        // Each open layer is closed by its own back press, in this order: like guide, batch menu,
        // chapter purchase sheet, book purchase dialog, the menu in normal mode, then the error
        // layout, which closes the screen. Only when none of them is open does confirmExit run.
        if (batchBuyMenu != null && batchBuyMenu.isShowing()) {
            batchBuyMenu.dismiss();
            return;
        }
        if (buyChapterView != null && buyChapterView.isShowing()) {
            buyChapterView.hide();
            return;
        }
        if (buyBookDialog != null && buyBookDialog.isShowing()) {
            buyBookDialog.hide();
            return;
        }
        // Back closes the menu only in normal mode. In any other mode the press falls through to
        // the error layout check and then to confirmExit.
        if (readerMenu != null && readerMenu.isMenuShowing() && readerMenu.isNormalMode()) {
            readerMenu.hideMenu();
            return;
        }
        if (errorLayout != null && errorLayout.isShown()) {
            finish();
            return;
        }
        confirmExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(BKBookViewActivity.class.getName());
        skipStatusBarSetup();
        super.onCreate(savedInstanceState);
        // A fresh launch reads the position from the public fields that the injector fills from
        // the intent. A recreated activity instead reads the keys written by onSaveInstanceState.
        if (savedInstanceState == null) {
            loadBookFromArgs(bookId, chapterNum, offset);
        } else {
            restoreState(savedInstanceState);
        }
        ActivityStack.setCurrentActivity(this);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (readerMenu != null) {
            readerMenu.release();
            readerMenu = null;
        }
        if (buyChapterView != null) {
            buyChapterView.release();
            buyChapterView = null;
        }
        if (buyBookDialog != null) {
            buyBookDialog.release();
            buyBookDialog = null;
        }
        if (batchBuyMenu != null) {
            batchBuyMenu.release();
            batchBuyMenu = null;
        }
        // Only read-aloud is stopped here, because release of the reader happens in finish.
        if (readerController != null) {
            if (readerController.isListenActive()) {
                readerController.stopListen();
            }
            readerController = null;
        }
        if (chapterHeadAd != null) {
            chapterHeadAd.release();
            chapterHeadAd = null;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        NBSActionInstrumentation.onKeyDownAction(keyCode, BKBookViewActivity.class.getName());
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // While read-aloud is active, volume keys fall through to super and keep their
                // normal role. Otherwise they turn pages, after first letting the chapter head
                // view consume the press by dismissing itself. readerController must already
                // exist, which initView ensures.
                if (!readerController.isListenActive()) {
                    if (chapterHeadAd != null && chapterHeadAd.dismissToRight()) {
                        return true;
                    } else {
                        readerController.simulateLeftTap();
                        return true;
                    }
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (!readerController.isListenActive()) {
                    if (chapterHeadAd != null && chapterHeadAd.dismissToLeft()) {
                        return true;
                    } else {
                        readerController.simulateRightTap();
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 未加入书架的书不保存阅读进度
        if (bookInfo != null && new BookShelfDao().queryBook(bookInfo.getBookId()) != null) {
            saveReadProgress();
        }
        // Reading time is measured from the startTime set in onResume, so each foreground span is
        // reported on its own pause. The book record is also refreshed on every pause.
        reportReadTime();
        saveBookRecord();
        resumed = false;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            if (permissions.length != 0 && grantResults.length != 0) {
                // Only the first permission is matched by name. Any denied result stores the
                // current time, which shouldRequestStoragePermission uses to skip asking for 24
                // hours. Exceptions are swallowed without output.
                if (permissions[0].equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
                    hidePermissionHint();
                    for (int result : grantResults) {
                        if (result == PackageManager.PERMISSION_DENIED) {
                            PrefUtils.putLong("LATEST_PERMISSION_DENIED_TIME", System.currentTimeMillis());
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(BKBookViewActivity.class.getName());
        super.onResume();
        resumed = true;
        startTime = AppUtils.getCurrentMillis();
        // Ad night mode is set only when ads are available globally and the night theme preference
        // is on.
        if (AdConfigManager.isGlobalAdAvailable() && PrefUtils.getBoolean("SettingThemeNight", false)) {
            BookViewManager.setAdNightMode(true);
        }
        scheduleBalanceRefresh();
        BookMenuView.applyNightWindow(this);
        // Clears the end-page guard, so the end page can open again after the user returns from
        // it.
        endPageShown = false;
        NBSAppInstrumentation.activityResumeEndIns();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            // Writes the same keys that restoreState reads. The book id is always written; the
            // position only while a chapter is open.
            outState.putString("bookId", bookInfo.getBookId());
            ChapterInfo current = readerController.getCurrentChapter();
            if (current != null) {
                outState.putInt("chapterNum", current.getChapterNum());
                outState.putInt("offset", current.getChapterOffset());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Called after the try block, so the base state is saved even when a null book or reader
        // stopped the book fields from being written.
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void applyThemeNight() {
        try {
            boolean isNightMode = PrefUtils.getBoolean("SettingThemeNight", false);
            boolean systemLight = PrefUtils.getBoolean("KeySystemLight", true);
            // The system-brightness preference takes priority over the night setting. Night
            // brightness defaults to 10 and day brightness to the device default when no value is
            // stored.
            if (systemLight) {
                AppUtils.resetBrightness(this);
            } else if (isNightMode) {
                AppUtils.setBrightness(this, PrefUtils.getInt("SettingNightLightValue", 10));
            } else {
                AppUtils.setBrightness(this, PrefUtils.getInt("SettingLightValue", AppUtils.getDefaultBrightness()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initView() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Created before any view lookup, so that key presses and reader callbacks find it.
        // pageListener receives every reader event.
        readerController = new BookViewManager(this, pageListener);

        // 初始化界面
        errorLayout = (RelativeLayout) findViewById(R.id.fy_book_view_error_rl);
        // The listener consumes taps on the error screen, so they do not reach the reader
        // underneath.
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                // 加载基本屏蔽点击事件
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        findViewById(R.id.fy_book_view_error_btn_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                // Retries from the position held in bookInfo, which the load paths,
                // saveReadProgress and onCenterTap keep in step with the reader.
                if (bookInfo != null) {
                    int chapterNum = bookInfo.getChapterNum();
                    int chapterOffset = bookInfo.getElementOffset();
                    loadChapter(chapterNum, chapterOffset, false, false);
                } else {
                    AppUtils.showToast("书籍信息获取失败！", false);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        applyThemeNight();
        showGuide();

        if (AdConfigManager.isGlobalAdAvailable()) {
            AppNativeAd.setActivity(this);
            NativeAdImpl.setActivity(this);
        }

        // The storage prompt appears only outside the 24-hour window after a denial and only while
        // the permission is missing. The hint stays visible until it is tapped or a permission
        // result arrives.
        if (shouldRequestStoragePermission()) {
            if (PermissionUtils.lacksPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
                permissionHint = findViewById(R.id.cl_permission_hint);
                permissionTipText = findViewById(R.id.tv_permission_tip_content);
                permissionHint.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSActionInstrumentation.onClickEventEnter(view, this);
                        hidePermissionHint();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                showPermissionTip(getResources().getString(R.string.tips_write_external_storage_text));
                PermissionUtils.requestPermissions(this, "android.permission.WRITE_EXTERNAL_STORAGE");
            }
        }
    }


    @Override
    protected View getHeaderView() {
        return null;
    }

    @Override
    public String getExtraInfo() {
        return "C2";
    }

    /**
     * Sets the day or night theme as a side effect, because a theme must be set before the layout
     * returned here is inflated.
     */
    @Override
    protected int getLayoutId() {
        if (BookViewThemeManager.isNightMode()) {
            setTheme(R.style.BKBookViewTHeme_Night);
        } else {
            setTheme(R.style.BKBookViewTHeme_Day);
        }
        return R.layout.bk_activity_bookview_layout;
    }

    public void hidePermissionHint() {
        if (permissionHint != null) {
            permissionHint.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing unless initView found the tip view, which only happens on the
     * permission-request path. Empty text also leaves the hint hidden.
     */
    public void showPermissionTip(String tipText) {
        if (permissionTipText != null && !TextUtils.isEmpty(tipText)) {
            permissionHint.setVisibility(View.VISIBLE);
            permissionTipText.setText(tipText);
        }
    }

    /**
     * Has no effect until setupLikeButtons has inflated the like bar, because both buttons are
     * null before that.
     */
    public void setLikeIconTheme(boolean nightMode) {
        if (nightMode && likeButton != null && notLikeButton != null) {
            ((ImageView) likeButton).setImageResource(R.mipmap.book_view_like_img_night);
            ((ImageView) notLikeButton).setImageResource(R.mipmap.book_view_not_like_img_night);
        } else if (likeButton != null && notLikeButton != null) {
            ((ImageView) likeButton).setImageResource(R.mipmap.book_view_like_img);
            ((ImageView) notLikeButton).setImageResource(R.mipmap.book_view_not_like_img);
        }
    }
    /**
     * A chapter counts as cached only when its .bz file exists and its database row's timestamp
     * matches the book's. An empty book timestamp accepts any row. Example: book timestamp "A" and
     * row timestamp "B" make the chapter be fetched again even though the file exists.
     */
    private boolean isChapterCached(int chapterNum) {
        File chapterFile = new File(RewardLauncher.getChapterFilePath(bookInfo.getBookId(), chapterNum, ".bz"));
        if (!chapterFile.exists()) {
            return false;
        }
        ChapterInfo chapterInfo = new ChapterDao().queryChapter(bookInfo.getBookId(), chapterNum);
        return chapterInfo != null && isChapterTimestampValid(chapterInfo);
    }

    private boolean isChapterTimestampValid(ChapterInfo chapterInfo) {
        if (TextUtils.isEmpty(bookInfo.getTimestamp())) {
            return true;
        }
        return bookInfo.getTimestamp().equals(chapterInfo.getTimestamp());
    }

    /**
     * 方法描述: 购买章节并加载相应章节内容
     **/
    private void buyChapter(String bookId, final int chapterNum, String buyTag, boolean buyWithAd) {
        // On success the purchase sheet is hidden and the result goes through onChapterLoaded,
        // which reloads the chapter once the returned info no longer marks it as payable. This
        // path is reached from the sheet's ad purchase option.
        ChapterRequest.buy(bookId, buyTag, buyWithAd, this, new RequestCallback() {

            @Override
            public void success(Object bkHttpResult) {
                buyChapterView.hide();
                onChapterLoaded(bkHttpResult, chapterNum, 0, false);
            }


            @Override
            public void fail(String errorMsg) {
                AppUtils.showToast(errorMsg, false);
            }
        });
    }


    /**
     * 方法描述: 获取指定章节的名称
     *
     * @param chapterNum 章节号
     **/
    public String getChapterTitle(int chapterNum) {
        // Prefers the chapter name from the database. The in-memory name is used only for the
        // chapter bookInfo currently points at; otherwise an empty string is returned.
        String bookId = bookInfo.getBookId();
        ChapterDao bookChapterDao = new ChapterDao();
        ChapterInfo bookChapterInfo = bookChapterDao.queryChapter(bookId, chapterNum);
        if (bookChapterInfo != null) {
            return bookChapterInfo.getChapterName();
        }
        if (bookInfo.chapterNum == chapterNum && !TextUtils.isEmpty(bookInfo.chapterName)) {
            return bookInfo.chapterName;
        }
        return "";
    }

    private void showChapterHead(String chapterName) {
        // Stays quiet while a read-aloud chapter change is pending. The helper is created once and
        // reused, and its turn-page callback simulates a left tap.
        if (pendingPageTurn) {
            return;
        }
        if (chapterHeadAd == null) {
            chapterHeadAd = new ChapterHeadAd(this, new ChapterHeadAd.ChapterHeadListener() {
                @Override
                public void onHidden() {
                    if (readerController != null) {
                        readerController.simulateLeftTap();
                    }
                }
            });
        }
        chapterHeadAd.showChapterHead(chapterName);
    }

    // 阅读菜单回调
    private MenuActionListener menuListener = new MenuActionListener() {

        @Override
        public boolean onLineSpaceChanged(float fontSize, float lineSpaceScale,
                                          int lineSpaceIndex) {
            readerController.applyLineSpacing(fontSize, lineSpaceScale);
            return true;
        }

        @Override
        public void onThemeChanged(boolean isFirstTheme, int textColor, int bgColor,
                                   int bgDrawableRes, int position) {
            readerController.applyTheme(textColor, bgColor, bgDrawableRes);
        }

        @Override
        public void onProgressJump(float percent) {
            // The dialog is kept in the shared field, and all three callbacks dismiss it. The
            // server resolves the percent to a chapter, and the chapter number is read from the
            // returned BookInfo.
            loadingDialog = new CustomProgressDialog(BKBookViewActivity.this,
                    "正文加载中.....", false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // 加载基本屏蔽点击事件
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            loadingDialog.setNightMode(BookViewThemeManager.isNightMode());
            new JumpChapterRequest(bookInfo.getBookId(), percent, BKBookViewActivity.this, new JumpChapterRequest.JumpCallback() {
                @Override
                public void onError(int errorCode, String errorMessage) {
                    loadingDialog.dismiss();
                    AppUtils.showToast(errorMessage, false);
                }

                @Override
                public void fail(String errorMsg) {
                    loadingDialog.dismiss();
                    AppUtils.showToast(errorMsg, false);
                }

                @Override
                public void success(Object bkHttpResult) {
                    loadingDialog.dismiss();
                    BookInfo bookInfo = (BookInfo) bkHttpResult;
                    // Opens the resolved chapter at offset 0. onChapterLoaded then decides between
                    // showing the text and showing a purchase sheet.
                    onChapterLoaded(bkHttpResult, bookInfo.getChapterNum(), 0, false);
                }
            });
        }

        @Override
        public void onListenVoice(String voice) {
            readerController.setListenVoice(voice);
        }

        @Override
        public void onListenSpeed(String speed) {
            readerController.setListenSpeed(speed);
        }

        @Override
        public void onStartListen() {
            readerController.startListen();
        }

        @Override
        public void onStopListen() {
            readerController.stopListen();
        }

        @Override
        public boolean isListenStopped() {
            return readerController.isListenStopped();
        }

        @Override
        public void onPrevChapter() {
            int chapterNum = getCurrentChapterNum();
            // Chapter 1 is the lowest. When nothing is open, getCurrentChapterNum returns 0, which
            // also shows the toast.
            if (chapterNum > 1) {
                loadChapter(chapterNum - 1, 0, false, false);
            } else {
                String info = "已经是第一章了！";
                AppUtils.showToast(info, false);
            }
        }

        @Override
        public void onNextChapter() {
            // No upper bound is checked here. Whether the chapter exists is left to the cache
            // check and the chapter request.
            int nextChapterNum = getCurrentChapterNum() + 1;
            loadChapter(nextChapterNum, 0, false, false);
        }

        // Only the chapter number and element offset are passed on to loadChapter.
        @Override
        public void onChapterJump(int chapterNum, int elementNum, int elementOffset) {
            loadChapter(chapterNum, elementOffset, false, false);
        }

        @Override
        public void onFeedback() {
            // 隐藏 Menu
            readerMenu.hideMenu();
            new BookViewFeedbackDialog(BKBookViewActivity.this, new BookViewFeedbackDialog.OnFeedbackListener() {

                @Override
                public void onFeedbackSelected(int feedbackIndex) {
                    // The counter is static on FeedbackRequest, so it spans every reading screen
                    // in the process. After 20 submissions, the success toast appears without
                    // anything being sent.
                    FeedbackRequest.count++;
                    if (FeedbackRequest.count > 20) {
                        AppUtils.showToast(R.string.book_view_feed_back_success, false);
                        return;
                    }
                    Bitmap pageBitmap = readerController.getPageBitmap();
                    byte[] bitmapData = new byte[0];
                    if (pageBitmap != null) {
                        // Halves each side, so a 1080×1920 page becomes 540×960, then compresses
                        // it as JPEG at quality 10 to shrink the upload. Without a page bitmap an
                        // empty array is sent.
                        int newWidth = pageBitmap.getWidth() / 2;
                        int newHeight = pageBitmap.getHeight() / 2;
                        Bitmap newBitmap = Bitmap.createScaledBitmap(pageBitmap, newWidth, newHeight, false);
                        // 将Bitmap转换为byte[]
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        newBitmap.compress(Bitmap.CompressFormat.JPEG, 10, baos);
                        bitmapData = baos.toByteArray();
                    }

                    // Success and failure both show the same success toast.
                    new FeedbackRequest(BKBookViewActivity.this, bookId, getCurrentChapterNum(), feedbackIndex, bitmapData, new RequestCallback() {
                        @Override
                        public void success(Object bkHttpResult) {
                            AppUtils.showToast(R.string.book_view_feed_back_success, false);
                        }

                        @Override
                        public void fail(String errorMsg) {
                            AppUtils.showToast(R.string.book_view_feed_back_success, false);
                        }
                    });
                }
            });
        }

        @Override
        public void onBookDetails() {
            PageNavigator.openBookDetails(bookId, "bookview", getPageInfo());
        }

        @Override
        public void onCatalog() {
            String bookId = bookInfo.getBookId();
            int currentChapterNum = getCurrentChapterNum();
            // Selections from the catalog reuse loadChapter. Chapter picks start at offset 0 and
            // bookmark picks at the saved element offset. Deleting a bookmark only repaints the
            // page so that its marker is recomputed.
            BKCatalogMarkFragment directoryView = BKCatalogMarkFragment.newInstance(bookId, currentChapterNum, source, getPageInfo(), true,
                    new MarkSelectListener() {
                        @Override
                        public void onChapterSelected(String bookId, int chapterNum) {
                            loadChapter(chapterNum, 0, false, false);
                        }

                        @Override
                        public void onBookmarkSelected(BookMarkInfo bookMark) {
                            int chapterNum = bookMark.getChapterNum();
                            int elementOffset = bookMark.getElementOffset();
                            loadChapter(chapterNum, elementOffset, false, false);
                        }

                        @Override
                        public void onBookmarkDeleted(BookMarkInfo bookMark) {
                            readerController.refreshPage(false);
                        }

                        @Override
                        public void onAdRefresh() {

                        }
                    });
            directoryView.show(getSupportFragmentManager(), "bk_catalog_mark_fragment");
        }

        @Override
        public void onReward() {
            RewardLauncher.openReward(BKBookViewActivity.this, bookInfo.getBookId(), true);
        }

        @Override
        public void onComment() {
            PageNavigator.openCommentWrite(BKBookViewActivity.this, bookInfo.getBookId(), true);
        }

        @Override
        public void onExit() {
            // 退出
            confirmExit();
        }

        @Override
        public void onReload(int flipMode) {
            readerController.reloadPages();
        }

        @Override
        public void onBatchBuy() {
            // Opens the batch list from the current chapter. fromBottom is false, so no slide
            // animation runs and the blank button is kept.
            showBatchBuy(false, getCurrentChapterNum());
        }

        @Override
        public void onNoop() {
        }
    };

    /**
     * 阅读时长回传
     */
    private void reportReadTime() {
        if (bookInfo == null || !hasValidChapter()) {
            return;
        }
        // Integer division truncates to whole seconds, so 125,900 ms since onResume reports 125.
        // The position sent comes from bookInfo, not directly from the reader.
        long readTime = (AppUtils.getCurrentMillis() - startTime) / 1000;
        new ReadTimeRequest(bookInfo.getBookId(), bookInfo.getChapterNum(), bookInfo.getElementNum(), bookInfo.getElementOffset(), readTime, this);
    }

    /**
     * 保存阅读进度
     */
    private void saveReadProgress() {
        // Copies the reader's live position into bookInfo before writing it, so the stored
        // chapter, offset and name match the page on screen. Nothing is written while no chapter
        // with a book id is open.
        if (readerController != null && bookInfo != null
                && getCurrentChapterNum() > 0 && hasValidChapter()) {
            ChapterInfo chapterInfo = readerController.getCurrentChapter();
            String chapterName = chapterInfo.getChapterName();
            int chapterNum = chapterInfo.getChapterNum();
            int chapterOffset = chapterInfo.getChapterOffset();
            bookInfo.setChapterNum(chapterNum);
            bookInfo.setElementOffset(chapterOffset);
            bookInfo.setChapterName(chapterName);
            BookShelfDao bookShelfDao = new BookShelfDao();
            // 更新阅读进度
            bookShelfDao.saveBook(bookInfo, true);
        }
    }

    /**
     * 退出
     */
    private void confirmExit() {
        try {
            BookInfo shelfBook = new BookShelfDao().queryBook(bookInfo.getBookId());
            // A shelved book saves its progress and closes at once. An unshelved book with an open
            // chapter gets an add-to-shelf prompt, and with no chapter open the screen just
            // closes. A null bookInfo throws into the catch block, which leaves the screen open.
            if (shelfBook != null) {
                saveReadProgress();
                finish();
            } else if (getCurrentChapterNum() > 0) {
                final CustomTextViewDialog dialog = new CustomTextViewDialog(this);
                dialog.setNightMode(BookViewThemeManager.isNightMode());
                dialog.setTitle(com.melrevia.common.R.string.connect_message);
                dialog.setMessage("是否加入书架？");
                dialog.setNegativeButton(com.melrevia.common.R.string.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        dialog.cancel();
                        finish();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                dialog.setPositiveButton(com.melrevia.common.R.string.certain, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        List<String> addBookList = new ArrayList<>();
                        addBookList.add(bookId);
                        PageNavigator.addToBookshelf(null, addBookList, null);
                        dialog.cancel();
                        saveReadProgress();
                        finish();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                // Consumes every key, including back, so the prompt can only be closed through its
                // two buttons.
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // 拦截所有按键
                        return true;
                    }
                });
                dialog.show();
            } else {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void hideLikeLayout() {
        findViewById(R.id.book_view_like_layout).setVisibility(View.GONE);
    }

    /**
     * Returns 0 when the reader or its current chapter is missing. Callers treat 0 as nothing
     * open: the exit prompt and saveReadProgress skip it, and onPrevChapter shows its toast.
     */
    private int getCurrentChapterNum() {
        if (readerController != null && readerController.getCurrentChapter() != null) {
            return readerController.getCurrentChapter().getChapterNum();
        }
        return 0;
    }

    /**
     * A chapter counts only when it carries a non-empty book id.
     */
    private boolean hasValidChapter() {
        if (readerController != null) {
            ChapterInfo currentChapter = readerController.getCurrentChapter();
            return currentChapter != null && !TextUtils.isEmpty(currentChapter.getBookID());
        }
        return false;
    }

    /**
     * Fills the shared native ad cache only when ads are enabled globally and bookInfo is marked
     * as an ad book. Any exception, including a null bookInfo, is printed and swallowed.
     */
    private void loadAdIfAvailable() {
        try {
            if (AdConfigManager.isGlobalAdAvailable() && bookInfo.isAd()) {
                NativeAdCache cache = NativeAdCache.getInstance();
                cache.fillAds();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from onResume. When a purchase sheet or the batch menu is open, the balance is
     * refreshed two seconds later; with neither open, nothing is scheduled.
     */
    private void scheduleBalanceRefresh() {
        boolean buySheetOpen = buyChapterView != null && buyChapterView.isShowing();
        boolean batchMenuOpen = batchBuyMenu != null && batchBuyMenu.isShowing();
        if (buySheetOpen || batchMenuOpen) {
            uiHandler.sendEmptyMessageDelayed(2, 2000);
        }
    }




    /**
     * 主动发起阅读进度校验接口
     */
    private void checkRemoteProgress() {
        // Asks the server for the reading position. When its chapter differs from bookInfo's, a
        // prompt shows the server's tip, and accepting loads the remote chapter and offset. Equal
        // chapters or a null result change nothing, and failures are ignored.
        new BookTipRequest(bookInfo.getBookId(), this, new RequestCallback() {
            @Override
            public void success(Object bkHttpResult) {
                if (bkHttpResult == null) {
                    return;
                }

                final BookInfo remoteInfo = (BookInfo) bkHttpResult;
                if (remoteInfo.getChapterNum() == bookInfo.getChapterNum()) {
                    return;
                }
                final CustomTextViewDialog dialog = new CustomTextViewDialog(BKBookViewActivity.this);
                dialog.setNightMode(BookViewThemeManager.isNightMode());
                dialog.setMessage(remoteInfo.getTip());
                dialog.setNegativeButton(com.melrevia.common.R.string.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSActionInstrumentation.onClickEventEnter(view, this);
                        dialog.cancel();
                        BookMenuView.applyNightWindow(BKBookViewActivity.this);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                dialog.setPositiveButton(com.melrevia.common.R.string.certain, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSActionInstrumentation.onClickEventEnter(view, this);
                        dialog.cancel();
                        loadChapter(remoteInfo.getChapterNum(), remoteInfo.getElementOffset(), false, false);
                        BookMenuView.applyNightWindow(BKBookViewActivity.this);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                // Back cancels the prompt without loading anything; every other key passes
                // through.
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.cancel();
                            return true;
                        }
                        return false;
                    }
                });

                dialog.show();
            }

            @Override
            public void fail(String errorMsg) {
                // ignore
            }
        });
    }

    /**
     * 方法描述: 是否需要申请存储权限
     **/
    private boolean shouldRequestStoragePermission() {
        // Defaults to 0, so a user who has never denied the permission is always outside the
        // 24-hour window.
        long userUpdateLatestPermissionDeniedTime = PrefUtils.getLong("LATEST_PERMISSION_DENIED_TIME", 0L);
        // 拒绝权限后一天内不再申请
        if (System.currentTimeMillis() - userUpdateLatestPermissionDeniedTime < 86400000) {
            return false;
        }

        // Example: a denial 10 hours ago gives 36,000,000 ms, which is below 86,400,000, so no
        // request is made. After 25 hours, only the missing-permission check decides.
        return PermissionUtils.lacksPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
    }

    private void showCloseAdDialog() {
        // Uses the default plan index chosen in onAdCloseClick. On success it repeats the VIP-return
        // steps, then also refreshes the current page.
        new BookViewCloseAdDialog(this, chargeInfo, defaultChargeIndex, new BookViewCloseAdDialog.OnCloseCallback() {
            @Override
            public void onCloseAd() {
                new ChapterDao().clearAdFlags(bookInfo.bookId);
                bookInfo.setAd(false);
                readerController.refreshPage(true);
                refreshBookInfo(2);
                refreshBalance();
                AppUtils.showToast("会员充值成功", false);
            }
        });
    }

    /**
     * On first run the guide is inflated. Tapping it leads to the like bar for recommended books,
     * or to the remote progress check when the screen was launched without a chapter. On later
     * runs the code goes straight to setupLikeButtons, which returns at once for books that are
     * not recommended.
     */
    private void showGuide() {
        boolean guideShown = PrefUtils.getBoolean("KEY_BOOK_VIEW_GUIDE_SHOWN", false);
        if (!guideShown) {
            ViewStub guideStub = findViewById(R.id.book_view_guide_layout);
            guideView = guideStub.inflate();
            guideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    guideView.setVisibility(View.GONE);
                    PrefUtils.putBoolean("KEY_BOOK_VIEW_GUIDE_SHOWN", true);
                    if (BKBookViewActivity.this.isRecommend) {
                        setupLikeButtons();
                    } else if (BKBookViewActivity.this.chapterNum < 1) {
                        checkRemoteProgress();
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            setupLikeButtons();
        }
    }

    private void openEndPage() {
        // onResume clears the guard, so the end page opens at most once per foreground span.
        if (endPageShown) {
            return;
        }
        endPageShown = true;
        Intent endIntent = new Intent(BKBookViewActivity.this, BKBookEndActivity.class);
        // bookInfo is sent as an intent extra, which requires BookInfo to be Parcelable or
        // Serializable.
        endIntent.putExtra("bookInfo", bookInfo);
        endIntent.putExtra("userPath", getPageInfo());
        startActivity(endIntent);
    }

    /**
     * Both buttons stay null until setupLikeButtons inflates the like bar; setLikeIconTheme checks
     * for that.
     */
    View likeButton;
    View notLikeButton;
    /**
     * Must run at most once per activity, because the stub leaves the view hierarchy when inflated
     * and a second call would no longer find it.
     */
    public void setupLikeButtons() {
        if (!isRecommend) {
            return;
        }
        ViewStub stub = findViewById(R.id.book_view_like_layout);
        likeLayout = stub.inflate();
        likeButton = likeLayout.findViewById(R.id.book_view_like_btn);
        notLikeButton = likeLayout.findViewById(R.id.book_view_not_like_btn);
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                // 提交“喜欢”数据到服务器
                submitLike(true);
                // 显示选中状态
                View selectedIcon = findViewById(R.id.book_view_like_selected_img);
                if (BookViewThemeManager.isNightMode()) {
                    ((ImageView) selectedIcon).setImageResource(R.mipmap.book_view_like_selected_img_night);
                } else {
                    ((ImageView) selectedIcon).setImageResource(R.mipmap.book_view_like_selected_img);
                }
                selectedIcon.setVisibility(View.VISIBLE);
                // 隐藏两个按钮
                likeButton.setVisibility(View.INVISIBLE);
                notLikeButton.setVisibility(View.INVISIBLE);
                // 延迟3秒隐藏布局
                uiHandler.sendEmptyMessageDelayed(1, 3000);
                // 尝试加入书架
                addToBookshelf();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // The dislike path does not add the book to the shelf. Instead it opens the recommendation
        // dialog obtained by route, but only if that route returns a fragment.
        notLikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                // 提交“不喜欢”数据到服务器
                submitLike(false);
                // 显示选中状态
                View selectedIcon = findViewById(R.id.book_view_not_like_selected_img);
                if (BookViewThemeManager.isNightMode()) {
                    ((ImageView) selectedIcon).setImageResource(R.mipmap.book_view_not_like_selected_img_night);
                } else {
                    ((ImageView) selectedIcon).setImageResource(R.mipmap.book_view_not_like_selected_img);
                }
                selectedIcon.setVisibility(View.VISIBLE);
                // 隐藏两个按钮
                likeButton.setVisibility(View.INVISIBLE);
                notLikeButton.setVisibility(View.INVISIBLE);
                // 3秒隐藏布局
                uiHandler.sendEmptyMessageDelayed(1, 3000);
                // 显示换一换
                DialogFragment bookViewRecommendFragment = (DialogFragment) PageNavigator.navigateAndGet("/bookstore/bookViewRecommendFragment");
                if (bookViewRecommendFragment != null) {
                    Bundle arguments = new Bundle();
                    arguments.putString("userPath", getPageInfo());
                    bookViewRecommendFragment.setArguments(arguments);
                    bookViewRecommendFragment.show(getSupportFragmentManager(), "bookviewRecommendFragment");
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // The like guide appears once. Tapping it runs the remote progress check for a launch
        // without a chapter, because loadBookFromArgs holds that check back for recommended books
        // until both guides have been dismissed.
        boolean guideShown = PrefUtils.getBoolean("KEY_BOOK_VIEW_LIKE_GUIDE_SHOWN", false);
        if (!guideShown) {
            ViewStub guideStub = findViewById(R.id.book_view_like_guide_layout);
            likeGuideView = guideStub.inflate();
            likeGuideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    likeGuideView.setVisibility(View.GONE);
                    PrefUtils.putBoolean("KEY_BOOK_VIEW_LIKE_GUIDE_SHOWN", true);
                    if (BKBookViewActivity.this.chapterNum < 1) {
                        checkRemoteProgress();
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    /**
     * Requests chapter 1 only to get book metadata. The result is merged without changing chapter
     * fields, and if the menu is open, its buy button follows the book's free flag. When
     * RecommendBookCache.remove returns true for this book, a BookCacheCleaner is started for it.
     */
    private void refreshBookInfo(int bookArrivalSource) {
        ChapterRequest.fetch(bookInfo.getBookId(), 1, false, this, bookArrivalSource, source, getPageInfo(), refreshId, getCurrentChapterNum(), new RequestCallback() {
            @Override
            public void success(Object bkHttpResult) {
                if (bkHttpResult instanceof BookInfo) {
                    BookInfo newBookInfo = (BookInfo) bkHttpResult;
                    mergeBookInfo(newBookInfo, false);
                    if (readerMenu != null && readerMenu.isMenuShowing()) {
                        readerMenu.setBuyVisible(newBookInfo.isFree());
                    }
                }
                if (RecommendBookCache.getInstance().remove(bookId)) {
                    new BookCacheCleaner(bookId);
                }
            }

            @Override
            public void fail(String errorMsg) {

            }
        });
    }

    /**
     * Sets likeSubmitted before sending, so the automatic like in isPageReady cannot add a second
     * vote. The request is sent with no callback.
     */
    private void submitLike(boolean liked) {
        likeSubmitted = true;
        new LikeRequest(this, bookId, liked, null);
    }

    /**
     * Shows a toast on success; failure is silent.
     */
    private void addToBookshelf() {
        List<String> bookIds = new ArrayList<>();
        bookIds.add(bookId);
        PageNavigator.addToBookshelf(this, bookIds, new BookshelfCallback() {
            @Override
            public void onSuccess() {
                AppUtils.showToast(R.string.book_view_add_bookshelf_success, false);
            }

            @Override
            public void onFailure(String errorMessage) {
            }
        });
    }

    /**
     * 章节操作
     */
    private void loadChapter(final int chapterNum, final int chapterOffset, final boolean isToLastPage, boolean isInBookshelf) {
        // Normal chapter loads come through here with openEndPage false. Only the reader's
        // openChapter can ask for the end page when a chapter is blocked.
        loadChapterInternal(chapterNum, chapterOffset, isToLastPage, isInBookshelf, false);
    }

    /**
     * 章节操作（完整版，含 openEndPage 标记）
     */
    private void loadChapterInternal(final int chapterNum, final int chapterOffset, final boolean isToLastPage,
                                     boolean isInBookshelf, final boolean openEndPage) {
        // Raised first, so the reader sees a load in progress even while the cache check and
        // database reads run.
        loadingChapter = true;
        try {
            if (AdConfigManager.isGlobalAdAvailable()) {
                BookMenuView.applyNightWindow(this);
            }
            Log.e("isToLastPage", isToLastPage + "\n" + chapterNum + "\n" + chapterOffset + "\n" + openEndPage);
            // On the cached path the chapter is shown from disk right away and the chapters after
            // it are preloaded. Otherwise a progress dialog is shown and the request result
            // returns through onChapterLoaded, which calls loadChapter again.
            if (isChapterCached(chapterNum)) {
                if (errorLayout != null) {
                    errorLayout.setVisibility(View.GONE);
                    errorLayout = null;
                }
                ChapterInfo chapterInfo = new ChapterDao().queryChapter(bookInfo.getBookId(), chapterNum);
                bookInfo.setAd(chapterInfo.isAd());
                bookInfo.setChapterNum(chapterNum);
                loadAdIfAvailable();
                // Preloading starts at the next chapter, and this chapter is passed to skip
                // requests as the end chapter.
                preloadChapters(chapterNum, chapterNum + 1);
                // Example: chapter 30 of 120 sets the menu's jump bar to 25 percent, if the menu
                // is open.
                updateReadingProgress((float) chapterNum, (float) bookInfo.getChapterTotalNum());
                readerController.loadChapter(bookId, bookInfo.bookName,
                        chapterNum, chapterOffset, isToLastPage);
                loadingChapter = false;
            } else {
                String bookId = bookInfo.getBookId();
                loadingDialog = new CustomProgressDialog(this,
                        "正文加载中.....", false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        // 加载基本屏蔽点击事件
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                loadingDialog.setNightMode(BookViewThemeManager.isNightMode());
                ChapterRequest.fetch(bookId, chapterNum, false, this, 0, source, getPageInfo(), "", getCurrentChapterNum(), new ChapterRequest.LoadCallback() {
                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        // Shows the toast and closes the whole screen one second later instead of
                        // showing the error layout.
                        AppUtils.showToast(errorMessage, false);
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 1000);
                    }

                    @Override
                    public void fail(String errorMsg) {
                        // Shows the retry layout if the field still holds it. The retry button
                        // reloads from the position in bookInfo.
                        loadingDialog.dismiss();
                        loadingChapter = false;
                        if (errorLayout != null) {
                            errorLayout.setVisibility(View.VISIBLE);
                        }
                        AppUtils.showToast(errorMsg, true);
                    }

                    @Override
                    public void success(Object bkHttpResult) {
                        loadingDialog.dismiss();
                        loadingChapter = false;
                        // Clearing chapterLoadFinished allows preloading again for the chapters
                        // after the newly fetched one.
                        chapterLoadFinished = false;
                        onChapterLoaded(bkHttpResult, chapterNum, chapterOffset, isToLastPage);
                    }

                    @Override
                    public void onBlocked(String tips) {
                        loadingDialog.dismiss();
                        loadingChapter = false;
                        // When the reader asked for the end page, a blocked chapter opens the end
                        // page instead of showing the tip.
                        if (openEndPage) {
                            openEndPage();
                        } else {
                            AppUtils.showToast(tips, false);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Clears the loading flag on any exception, so the reader does not keep waiting for
            // this load.
            loadingChapter = false;
        }
    }


    /**
     * Chapter 1 or lower maps to 0 and anything past the total maps to 100. Example: chapter 45 of
     * 60 gives 100 × 0.75 = 75. With an unknown total of 0, any chapter above 1 shows 100.
     */
    private void updateReadingProgress(float chapterNum, float chapterTotalNum) {
        if (readerMenu != null && readerMenu.isMenuShowing()) {
            float readProgress = 0.0f;

            if (chapterNum <= 1) {
                readProgress = 0;
            } else if (chapterNum > chapterTotalNum) {
                readProgress = 100;
            } else if (chapterNum > 0 && chapterTotalNum > 0) {
                readProgress = 100 * (chapterNum / chapterTotalNum);
            }

            readerMenu.updateJumpPercent(readProgress);
        }
    }

    /**
     * 合并网络返回的书籍信息到本地 bookInfo
     *
     * @param fromChapterRequest true 表示来自章节请求，需要同步章节信息
     */
    private void mergeBookInfo(BookInfo newInfo, boolean fromChapterRequest) {
        // Text fields and the chapter total are overwritten only by non-empty or positive values,
        // so a sparse response cannot blank them. The flags and the timestamp are always replaced,
        // and the new timestamp changes which cached chapters isChapterTimestampValid accepts.
        if (!TextUtils.isEmpty(newInfo.getBookName())) {
            bookInfo.setBookName(newInfo.getBookName());
        }
        if (!TextUtils.isEmpty(newInfo.getAuthor())) {
            bookInfo.setAuthor(newInfo.getAuthor());
        }
        if (newInfo.getChapterTotalNum() > 0) {
            bookInfo.setChapterTotalNum(newInfo.getChapterTotalNum());
        }
        if (!TextUtils.isEmpty(newInfo.getBookCoverUrl())) {
            bookInfo.setBookCoverUrl(newInfo.getBookCoverUrl());
        }
        bookInfo.setSerial(newInfo.isSerial());
        bookInfo.setFileType(newInfo.getFileType());
        bookInfo.setFree(newInfo.isFree());
        bookInfo.setBuyBook(newInfo.isBuyBook());
        bookInfo.setTimestamp(newInfo.getTimestamp());

        // The chapter position is taken only from chapter responses. refreshBookInfo passes false
        // because its request for chapter 1 must not move the reader.
        if (fromChapterRequest) {
            bookInfo.setChapterNum(newInfo.getChapterNum());
            bookInfo.setChapterUrl(newInfo.getChapterUrl());
            if (!TextUtils.isEmpty(newInfo.getChapterName())) {
                bookInfo.setChapterName(newInfo.getChapterName());
            }
        }
    }

    private void onChapterLoaded(Object bkHttpResult, final int chapterNum,
                                 final int chapterOffset, final boolean isToLastPage) {
        // A readable or free chapter goes back through loadChapter. A whole-book sale opens the
        // book purchase dialog, and any other paid chapter opens the chapter purchase sheet. A
        // null result only shows a toast.
        if (bkHttpResult != null) {
            BookInfo newBookInfo = (BookInfo) bkHttpResult;
            // Stamps the local book id onto the response, so the purchase dialog below always
            // receives this book's id.
            newBookInfo.setBookId(bookInfo.getBookId());
            bookInfo.setAd(newBookInfo.isAd());
            if (newBookInfo.isAd()) {
                loadAdIfAvailable();
            }
            mergeBookInfo(newBookInfo, true);
            if (!newBookInfo.isPay() || newBookInfo.isFree()) {
                // loadChapter runs its cache check again and takes the cached path when the
                // chapter file and timestamp are now valid.
                loadChapter(chapterNum, chapterOffset, isToLastPage, false);
            } else if (newBookInfo.isBuyBook()) {
                String bookName = "";
                if (bookInfo != null) {
                    bookName = bookInfo.getBookName();
                }
                if (buyBookDialog == null) {
                    buyBookDialog = new BookBuyMenu(this);
                }
                buyBookDialog.show(newBookInfo.getBookId(), bookName,
                        newBookInfo.getBookPrice(), newBookInfo.getAccountInfo());
            } else {
                showBuyChapterView(newBookInfo, chapterNum);
            }
        } else {
            final String err = "正文获取失败！";
            AppUtils.showToast(err, true);
        }
    }

    /**
     * The sheet is inflated once from its stub, using the ad flag of the first response. Later
     * calls reuse it and only rebind the data and listener.
     */
    private void showBuyChapterView(BookInfo newBookInfo, final int chapterNum) {
        if (buyChapterView == null) {
            View buyView = ((ViewStub) findViewById(R.id.fy_buy_chapter_view)).inflate();
            buyChapterView = new BuyChapterLayout(this, buyView, newBookInfo.isAd);
        }
        // A new listener is set on each call, so onReadFree uses this call's chapter number.
        buyChapterView.setListener(new BuyChapterListener() {

            @Override
            public void onBuyChapter(int chapterNum, String currency, boolean showExpensive) {
                // The plain option calls buyBook and the ad option calls buyChapter. Both pass the
                // currency as the buy tag and the expensive flag as buyWithAd.
                buyBook(bookInfo.getBookId(), chapterNum, currency, showExpensive);
            }

            @Override
            public void onBuyChapterWithAd(int chapterNum, String currency, boolean showExpensive) {
                buyChapter(bookInfo.getBookId(), chapterNum, currency, showExpensive);
            }

            @Override
            public void onReadFree() {
                showBatchBuy(true, chapterNum);
            }

            @Override
            public void onVipBuy(int chapterNum) {
                // Stored for onActivityResult, which reloads this chapter when the VIP page
                // returns RESULT_OK for request 2000.
                pendingChapterNum = chapterNum;
                PageNavigator.openVip(BKBookViewActivity.this, 2000);
            }
        });
        buyChapterView.bindData(newBookInfo);
    }

    private void buyBook(String bookId, final int chapterNum, String buyTag, boolean buyWithAd) {
        new BookBuyRequest(bookId, buyTag, buyWithAd, this, new BookBuyRequest.BuyCallback() {
            @Override
            public void success(Object bkHttpResult) {
                buyChapterView.hide();
                AppUtils.showToast("购买成功！", false);
                // deleteAdChapters runs before the reload. For chapters whose rows it removes,
                // isChapterCached returns false and they are fetched again.
                new ChapterDao().deleteAdChapters(bookInfo.bookId);
                loadChapter(chapterNum, 0, false, false);
            }

            @Override
            public void fail(String errorMsg) {
                AppUtils.showToast(errorMsg, false);
            }

            @Override
            public void onPurchaseDone(String message) {
                AppUtils.showToast(message, false);
                FlagHolder flagHolder = new FlagHolder();
                flagHolder.setFlag(true);
                EventBus.getDefault().post(flagHolder);
                PageNavigator.openCharge();
            }
        });
    }


    /**
     * 阅读翻页缓存章节
     */
    private synchronized void preloadChapters(final int endChapterNum, final int chapterToLoad) {
        // The chain moves forward one chapter per call, recursing past cached chapters and
        // fetching the first missing one. Example: from chapter 10 with 11 and 12 cached, the
        // calls for 11, 12 and 13 raise the counter to 3 and send a skip request for 13.
        if (fetchingPrevious || chapterLoadFinished) {
            return;
        }
        BookMenuView.applyNightWindow(this);
        retryCount++;
        // After six calls in one chain the counter resets to 0 and the chain stops, which limits
        // how far ahead one run reaches.
        if (retryCount > 6) {
            retryCount = 0;
            return;
        }
        if (isChapterCached(chapterToLoad)) {
            preloadChapters(endChapterNum, chapterToLoad + 1);
            return;
        }
        fetchingPrevious = true;
        ChapterRequest.skip(bookInfo.getBookId(), chapterToLoad, BKBookViewActivity.this, source, getPageInfo(), endChapterNum, new ChapterRequest.SkipCallback() {
            @Override
            public void onSkipComplete() {
                // Marks preloading as finished, so later calls stop until a network chapter load
                // clears the flag.
                chapterLoadFinished = true;
                fetchingPrevious = false;
                retryCount = 0;
            }

            @Override
            public void success(Object bkHttpResult) {
                // Each fetched chapter continues the chain with the next chapter number.
                fetchingPrevious = false;
                preloadChapters(endChapterNum, chapterToLoad + 1);
            }

            @Override
            public void fail(String errorMessage) {
                fetchingPrevious = false;
                retryCount = 0;
            }
        });
    }

    /**
     * Missing keys read as 0, so a bundle without a position resumes from the shelf record through
     * the chapter-below-1 branch.
     */
    private void restoreState(Bundle savedInstanceState) {
        try {
            if (savedInstanceState != null) {
                String bookId = savedInstanceState.getString("bookId");
                int chapterNum = savedInstanceState.getInt("chapterNum");
                int offset = savedInstanceState.getInt("offset");
                loadBookFromArgs(bookId, chapterNum, offset);
            } else if (errorLayout != null) {
                errorLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (errorLayout != null) {
                errorLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void loadBookFromArgs(String id, int chapter, int offset) {
        // A chapter below 1 means no explicit position. A shelved book resumes where it was left,
        // and an unknown book starts at chapter 1, offset 0.
        if (chapter < 1) {
            bookInfo = new BookShelfDao().queryBook(id);
            if (bookInfo != null) {
                loadChapter(bookInfo.getChapterNum(), bookInfo.getElementOffset(), false, false);
            } else {
                bookInfo = new BookInfo();
                bookInfo.setBookId(id);
                bookInfo.setChapterNum(1);// 第一章
                bookInfo.setElementNum(0);
                bookInfo.setElementOffset(0);
                loadChapter(1, 0, false, true);
            }
            boolean guideShown = PrefUtils.getBoolean("KEY_BOOK_VIEW_GUIDE_SHOWN", false);
            boolean likeGuideShown = PrefUtils.getBoolean("KEY_BOOK_VIEW_LIKE_GUIDE_SHOWN", false);
            // The remote progress check waits until the user has dismissed every guide that still
            // applies. Until then, the guide click handlers run it instead.
            if (isRecommend) {
                if (guideShown && likeGuideShown) {
                    checkRemoteProgress();
                }
            } else if (guideShown) {
                checkRemoteProgress();
            }
        } else {
            // An explicit chapter is used as given, with a negative offset clamped to 0. For
            // example, chapter 7 with offset -3 opens chapter 7 at offset 0.
            offset = Math.max(0, offset);
            bookInfo = new BookInfo();
            bookInfo.setBookId(id);
            bookInfo.setChapterNum(chapter);
            bookInfo.setElementNum(0);
            bookInfo.setElementOffset(offset);
            loadChapter(chapter, offset, false, true);
        }
        // A deep-link source keeps only the text before its first comma, so "deeplink,x" becomes
        // "deeplink". The book is then added to the shelf when a background query finds no shelf
        // record.
        if (source != null && source.contains("deeplink")) {
            source = source.split(",")[0];

            AsyncTask<Void, Void, BookInfo> checkTask = new AsyncTask<Void, Void, BookInfo>() {
                @Override
                protected BookInfo doInBackground(Void... voids) {
                    // Runs on the thread pool. onPostExecute runs on the main thread, where the
                    // shelf add starts.
                    return new BookShelfDao().queryBook(bookInfo.getBookId());
                }

                @Override
                protected void onPostExecute(BookInfo result) {
                    if (result == null) {
                        addToBookshelf();
                    }
                }
            };
            checkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }


        // Both calls run on every launch path. refreshBookInfo with source 1 merges fresh metadata
        // without moving the chapter.
        saveBookRecord();
        refreshBookInfo(1);
    }

    /**
     * Runs at launch and on every pause, passing bookInfo as a one-item list.
     */
    private void saveBookRecord() {
        List<BookInfo> infos = new ArrayList<>();
        infos.add(bookInfo);
        final BookUpdateHelper helper = new BookUpdateHelper();
        helper.clearRecommend(bookInfo);
        helper.fetchUpdates(this, infos, new BookUpdateHelper.UpdateCallback() {
            @Override
            public void onComplete() {
                int chapterTotalNum = 0;
                helper.syncChapterCount(bookInfo, chapterTotalNum);
            }
        });

    }

    /**
     * After the request succeeds, the balance is read from UserInfoManager rather than from the
     * result object. Only sheets that are currently showing are updated.
     */
    private void refreshBalance() {
        new UserInfoRequest(new RequestCallback() {
            @Override
            public void success(Object bkHttpResult) {
                if (!resumed) {
                    return;
                }
                UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
                String userBalance = userInfo.getBalance();
                String userScrolls = userInfo.getScrolls();
                if (buyChapterView != null && buyChapterView.isShowing()) {
                    buyChapterView.setBalanceWithVideoInfo(userBalance, userScrolls, userInfo.incentiveVideoInfo);
                }
                if (batchBuyMenu != null && batchBuyMenu.isShowing()) {
                    batchBuyMenu.setBalanceText(userBalance, userScrolls);
                }
            }

            @Override
            public void fail(String errorMsg) {
            }
        });
    }

    /**
     * fromBottom is true when the list is opened from the chapter purchase sheet. In that case the
     * sheet slides out while the batch menu slides in.
     */
    private void showBatchBuy(final boolean fromBottom, final int chapterNum) {
        new BatchListRequest(this, bookInfo.getBookId(), chapterNum,
                new BatchListCallback(this, fromBottom, chapterNum));
    }

    /**
     * 阅读器事件回调
     */
    private ReaderCallback pageListener = new ReaderCallback() {
        @Override
        public void onChapterLoaded() {
            // Restarts read-aloud 200 ms after the chapter requested by onListenProgress has
            // loaded, then clears the flag so later loads do not restart it.
            if (pendingPageTurn) {
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        readerController.startListen();
                    }
                }, 200);
                pendingPageTurn = false;
            }
        }

        @Override
        public void onListenStop() {
            if (readerMenu != null) {
                readerMenu.hideMenu();
            }
        }

        @Override
        public void onCenterTap() {
            // The menu is created on the first center tap and reused afterwards.
            if (readerMenu == null) {
                readerMenu = new BookMenuView(BKBookViewActivity.this, menuListener);
            }
            // 以本地为准
            ChapterInfo chapterInfo = readerController.getCurrentChapter();
            if (hasValidChapter() && chapterInfo != null) {
                bookInfo.setChapterNum(chapterInfo.getChapterNum());
                bookInfo.setElementOffset(chapterInfo.getChapterOffset());
            }
            readerMenu.showMenu(bookInfo, readerController.isListenActive(),
                    readerController.isListenPaused());

            // 首次打开菜单时显示引导层
            if (!PrefUtils.getBoolean("KEY_BOOK_VIEW_MENU_FIRST_OPEN", false)) {
                // The menu guide is inflated when the menu opens until it is tapped, which sets
                // the preference.
                ViewStub guideStub = findViewById(R.id.book_view_open_menu_layout);
                menuGuideView = guideStub.inflate();
                menuGuideView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSActionInstrumentation.onClickEventEnter(view, this);
                        menuGuideView.setVisibility(View.GONE);
                        PrefUtils.putBoolean("KEY_BOOK_VIEW_MENU_FIRST_OPEN", true);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        }

        @Override
        public boolean hasAdFor(int chapterNum, boolean atChapterEnd) {
            // True only when the cache holds an ad for that position and the chapter's database
            // row carries the ad flag.
            return NativeAdCache.getInstance().hasAds(atChapterEnd) && isAdChapter(chapterNum);
        }

        @Override
        public void preloadChapter(int chapterNum) {
            boolean adLoaded = false;
            AdConfigModel.RewardVideoConfig rewardVideoConfig = AdConfigManager.getRewardVideoConfig();
            // The reward video config is a shared object. Every call increments its chapter
            // counter, and each loaded ad uses up one of intervalCount, so at 0 this branch is
            // skipped.
            if (rewardVideoConfig != null && rewardVideoConfig.intervalCount > 0) {
                rewardVideoConfig.chapterNumCounter++;
                if (shouldShowRewardVideo(rewardVideoConfig)) {
                    AdConfigModel.AdPosItem posItem = AdConfigManager.getAvailableAdPosItemAndSupplement(17);
                    if (posItem != null) {
                        AdPosReportBuffer.getInstance().addPosItem(posItem);
                        AdManager.getInstance().loadFeedAd(BKBookViewActivity.this, posItem, 0, null);
                        rewardVideoConfig.intervalCount--;
                        adLoaded = true;
                    }
                }
            }
            // When no reward ad was loaded, the reward prompt opens exactly when 20 distinct
            // chapters have been viewed, and ad chapters show the chapter head. The book's ad flag
            // follows the chapter's row.
            if (!adLoaded) {
                if (viewedChapters.size() == 20) {
                    new RewardPromptLauncher().launch(BKBookViewActivity.this, 1001);
                }
                ChapterInfo chapterInfo = new ChapterDao().queryChapter(bookInfo.getBookId(), chapterNum);
                if (chapterInfo != null && chapterInfo.isAd()) {
                    showChapterHead(chapterInfo.getChapterName());
                }
                if (chapterInfo != null) {
                    bookInfo.setAd(chapterInfo.isAd());
                }
            }
        }

        private boolean shouldShowRewardVideo(AdConfigModel.RewardVideoConfig config) {
            // With isFirstChapter 1, the first counted chapter fires and then every interval-th
            // chapter after it; otherwise multiples of the interval fire. Example: interval 3
            // fires at counts 1, 4 and 7 with the flag, and at 3, 6 and 9 without it.
            if (config.chapterNumCounter == 1 && config.isFirstChapter == 1) {
                return true;
            }
            int interval = config.intervalChapterCount;
            return interval > 0 && config.chapterNumCounter % interval == (config.isFirstChapter == 1 ? 1 : 0);
        }


        // Fetches that chapter's price and opens the same purchase sheet used for paid chapters.
        @Override
        public void onRemoveAdClick(final int chapterNum) {
            // 获取当前章节的价格信息
            new ChapterPriceRequest(bookInfo.bookId, chapterNum, BKBookViewActivity.this, new RequestCallback() {
                @Override
                public void success(Object bkHttpResult) {
                    if (bkHttpResult instanceof BookInfo) {
                        BookInfo chapterBookInfo = (BookInfo) bkHttpResult;
                        showBuyChapterView(chapterBookInfo, chapterNum);
                    }
                }

                @Override
                public void fail(String errorMsg) {
                    AppUtils.showToast(errorMsg, false);
                }
            });
        }

        @Override
        public void openChapter(final int chapterNum, final boolean isToLastPage, final boolean openEndPage) {
            // Positive numbers are absolute chapters. -2 and -1 mean the chapter before or after
            // the one in bookInfo, and 0 or any other negative shows the first-chapter toast.
            // Example: with bookInfo at chapter 8, -2 loads chapter 7.
            if (chapterNum >= 1) {
                loadChapterInternal(chapterNum, 0, isToLastPage, false, openEndPage);
            } else if (chapterNum == -2) {
                if (bookInfo != null) {
                    loadChapterInternal(bookInfo.getChapterNum() - 1, 0, isToLastPage, false, openEndPage);
                }
            } else if (chapterNum == -1) {
                if (bookInfo != null) {
                    loadChapterInternal(bookInfo.getChapterNum() + 1, 0, isToLastPage, false, openEndPage);
                }
            } else {
                AppUtils.showToast("已经是第一章！", false);
            }
        }

        @Override
        public void onListenProgress(final int chapterNum) {
            // Runs on the UI thread and only while listening. pendingPageTurn is set before
            // stopping, so the next loaded chapter restarts listening and showChapterHead stays
            // quiet.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (readerController.isListenActive()) {
                        pendingPageTurn = true;
                        readerController.stopListen();
                        loadChapter(chapterNum + 1, 0, false, false);
                    }
                }
            });
        }

        @Override
        public void onAdCloseClick() {
            // The monthly plans are fetched once and kept in chargeInfo. The default index is the
            // first plan with isDefault 1; when none is marked, it keeps its previous value,
            // starting at 0.
            if (chargeInfo != null) {
                showCloseAdDialog();
            } else {
                new MonthlyChargeInfoRequest(BKBookViewActivity.this, new RequestCallback() {
                    @Override
                    public void success(Object bkHttpResult) {
                        chargeInfo = (ChargeInfoMonthlyModel) bkHttpResult;
                        if (chargeInfo != null) {
                            for (int i = 0; i < chargeInfo.chargeInfoList.size(); i++) {
                                if (chargeInfo.chargeInfoList.get(i).isDefault == 1) {
                                    defaultChargeIndex = i;
                                    break;
                                }
                            }

                            showCloseAdDialog();
                        }
                    }

                    @Override
                    public void fail(String errorMsg) {
                        AppUtils.showToast(errorMsg, false);
                    }
                });
            }
        }

        @Override
        public void deleteBookmarks(int chapterNum, int lastChapterNum,
                                int chapterOffset, int lastChapterOffset, int pageOffset) {
            // Bookmarks are looked up by chapter, chapter offset and page offset. Each match is
            // deleted, and the page is repainted so that isPageReady reports the new state.
            BookMarkDao bookMarkDao = new BookMarkDao();
            // 查找本地书签
            List<BookMarkInfo> bookMarks = bookMarkDao
                    .queryBookmarks(bookInfo.getBookId(), chapterNum,
                            chapterOffset, pageOffset);
            for (int i = 0; i < bookMarks.size(); i++) {
                bookMarkDao.deleteBookmark(bookMarks.get(i).getBookmarkId());
            }
            readerController.refreshPage(false);
        }

        @Override
        public void addBookmark(String chapterName, int chapterNum,
                                int elementOffset, String firstLine) {
            // Stores a new bookmark stamped with the current time ("yyyy-MM-dd HH:mm:ss", as the list shows it).
            BookMarkInfo bookMark = new BookMarkInfo();
            bookMark.setBookId(bookInfo.getBookId());
            bookMark.setChapterNum(chapterNum);
            bookMark.setElementOffset(elementOffset);
            bookMark.setChapterName(chapterName);
            bookMark.setFirstLine(firstLine);
            bookMark.setTime(AppUtils.getCurrentTime());

            List<BookMarkInfo> infoList = new ArrayList<>();
            infoList.add(bookMark);

            BookMarkDao bookMarkDao = new BookMarkDao();
            bookMarkDao.saveBookmarks(infoList);
            readerController.refreshPage(false);
        }

        @Override
        public void preloadFrom(final int chapterNum) {
            // Uses the same entry as the cached load path: preloading starts at the following
            // chapter.
            preloadChapters(chapterNum, chapterNum + 1);
        }

        @Override
        public boolean isAdChapter(int chapterNum) {
            ChapterDao bookChapterDao = new ChapterDao();
            ChapterInfo bookChapterInfo = bookChapterDao
                    .queryChapter(bookInfo.bookId, chapterNum);
            return bookChapterInfo != null && bookChapterInfo.isAd();
        }

        @Override
        public BaseNativeAd getNativeAd(boolean atChapterEnd) {
            // Takes an ad from the shared cache only for an ad book with ads enabled; otherwise
            // returns null.
            if (AdConfigManager.isGlobalAdAvailable() && bookInfo.isAd()) {
                return NativeAdCache.getInstance().pollAd(atChapterEnd);
            } else {
                return null;
            }
        }

        @Override
        public boolean isChapterLoading() {
            return loadingChapter;
        }

        @Override
        public boolean hasChapterFile(int chapterNum) {
            return isChapterCached(chapterNum);
        }

        @Override
        public String getChapterName(int chapterNum) {
            return getChapterTitle(chapterNum);
        }

        @Override
        public boolean isPageReady(final int chapterNum, int lastChapterNum, int chapterOffset, int lastChapterOffset, int pageOffset) {
            // Returns whether the page has a bookmark, while the viewed-chapter bookkeeping is
            // posted through uiHandler. On a recommended book with no vote yet, the fifth distinct
            // chapter adds the book to the shelf, submits a like and shows the liked state, which
            // is hidden three seconds later.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    viewedChapters.add(String.valueOf(chapterNum));
                    if (!likeSubmitted && isRecommend && viewedChapters.size() == 5 && likeLayout != null) {
                        addToBookshelf();
                        submitLike(true);
                        likeLayout.findViewById(R.id.book_view_like_btn).setVisibility(View.GONE);
                        likeLayout.findViewById(R.id.book_view_not_like_btn).setVisibility(View.GONE);
                        likeLayout.findViewById(R.id.book_view_like_selected_img).setVisibility(View.VISIBLE);
                        uiHandler.sendEmptyMessageDelayed(1, 3000);
                    }
                }
            });
            BookMarkDao bookMarkDao = new BookMarkDao();
            List<BookMarkInfo> bookMarks = bookMarkDao.queryBookmarks(bookInfo.getBookId(),
                    chapterNum, chapterOffset, pageOffset);
            return bookMarks.size() > 0;
        }
    };

    /**
     * Static, so it and its nested listeners reach the activity only through the stored reference.
     * fromBottom drives the slide animations and chapterNum the reload after purchase.
     */
    private static class BatchListCallback implements RequestCallback {
        private final boolean fromBottom;
        private final int chapterNum;
        private final BKBookViewActivity activity;

        BatchListCallback(BKBookViewActivity activity, boolean fromBottom, int chapterNum) {
            this.activity = activity;
            this.fromBottom = fromBottom;
            this.chapterNum = chapterNum;
        }

        @Override
        public void success(Object bkHttpResult) {
            final BatchListInfo batchListInfo = (BatchListInfo)bkHttpResult;
            // A whole-book sale shows the book purchase dialog instead of the batch menu.
            if (batchListInfo.getBookInfo().isBuyBook()){
                String bookName = "";
                if (activity.bookInfo != null) {
                    bookName = activity.bookInfo.getBookName();
                }
                if (activity.buyBookDialog == null) {
                    activity.buyBookDialog = new BookBuyMenu(activity);
                }
                activity.buyBookDialog.show(activity.bookInfo.getBookId(), bookName,
                        batchListInfo.getBookInfo().getBookPrice(), batchListInfo.getAccountInfo());
            } else {
                if (activity.batchBuyMenu == null) {
                    activity.batchBuyMenu = new BatchBuyMenu(activity);
                }
                // The listener is replaced on each show, so dismiss and purchase success refer to
                // this request's chapter and mode.
                activity.batchBuyMenu.setListener(new MenuDismissListener(this));
                activity.batchBuyMenu.show(batchListInfo, activity.bookInfo.getBookId(),
                        chapterNum);
                // The batch menu slides up from screen height to 0 while the chapter sheet's
                // bottom view slides down off screen, both over 300 ms. This path relies on
                // buyChapterView existing, since it opens from that sheet.
                if (fromBottom) {
                    activity.batchBuyMenu.hideBlankButton();
                    ObjectAnimator animSlideIn = ObjectAnimator.ofFloat(activity.batchBuyMenu.view,
                            "translationY", AppUtils.getScreenHeight(),0);
                    animSlideIn.setDuration(300);
                    animSlideIn.start();
                    ObjectAnimator animSlideIn_2 = ObjectAnimator.ofFloat(
                            activity.buyChapterView.bottomView,
                            "translationY", 0, AppUtils.getScreenHeight());
                    animSlideIn_2.setDuration(300);
                    animSlideIn_2.start();
                }

            }
        }

        @Override
        public void fail(String errorMsg) {
            AppUtils.showToast(errorMsg, false);
        }

        private static class MenuDismissListener implements BatchBuyMenu.BatchBuyListener {
            private final BatchListCallback batchListCallback;

            MenuDismissListener(BatchListCallback callback) {
                batchListCallback = callback;
            }

            /**
             * Returns true when it animates the dismissal itself, reversing the slide-in and
             * bringing the chapter sheet's bottom view back. When the animation ends, the menu
             * view is hidden and reset to translation 0, ready for the next show.
             */
            @Override
            public boolean onDismiss() {
                if (batchListCallback.fromBottom) {
                    ObjectAnimator animSlideIn = ObjectAnimator.ofFloat(
                            batchListCallback.activity.batchBuyMenu.view,
                            "translationY", 0, AppUtils.getScreenHeight());
                    animSlideIn.setDuration(300);
                    animSlideIn.start();
                    animSlideIn.addListener(new AnimatorEndListener(this));
                    ObjectAnimator animSlideIn_2 = ObjectAnimator.ofFloat(
                            batchListCallback.activity.buyChapterView.bottomView,
                            "translationY", AppUtils.getScreenHeight(), 0);
                    animSlideIn_2.setDuration(300);
                    animSlideIn_2.start();
                    return true;
                }
                return false;
            }

            private static class AnimatorEndListener implements Animator.AnimatorListener {
                private final MenuDismissListener menuDismissListener;

                AnimatorEndListener(MenuDismissListener listener) {
                    menuDismissListener = listener;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Hides the menu view and resets its translation only after the slide-out has
                    // finished, so the next show starts from the normal position.
                    menuDismissListener.batchListCallback.activity.batchBuyMenu.view
                            .setVisibility(View.GONE);
                    menuDismissListener.batchListCallback.activity.batchBuyMenu.view
                            .setTranslationY(0);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationStart(Animator animation) {
                }
            }

            @Override
            public void onBuySuccess() {
                // Closes both sheets and removes this book's ad chapters so they are fetched
                // again. It then reloads the chapter the batch list was opened for, from offset 0.
                if(batchListCallback.activity.buyChapterView != null){
                    batchListCallback.activity.buyChapterView.hide();
                }
                if(batchListCallback.activity.batchBuyMenu != null){
                    batchListCallback.activity.batchBuyMenu.dismiss();
                }
                new ChapterDao().deleteAdChapters(batchListCallback.activity.bookInfo.bookId);
                batchListCallback.activity.loadChapter(batchListCallback.chapterNum, 0, false, false);
            }
        }
    }

    /**
     * These lifecycle overrides only add tracing hooks around the base calls.
     */
    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(BKBookViewActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(BKBookViewActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(BKBookViewActivity.class.getName());
        super.onStop();
    }
}
