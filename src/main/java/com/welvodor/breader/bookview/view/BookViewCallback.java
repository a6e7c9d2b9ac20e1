/*
 * Implements the reader's page callbacks on behalf of BKBookViewActivity, reading and writing its
 * fields (bookInfo, pageController, menuPanel, progressDialog, selectedBookIds and others) instead
 * of keeping state of its own. Navigation goes through the activity's loadChapter, reloadChapter
 * and preloadChapters methods. Bookmarks go through BookmarkDao, and per-chapter ad flags come
 * from ChapterCache. goToChapter runs on each chapter change and drives several counters: it
 * clears an expired reward-video ad-free timestamp, counts chapter visits to trigger a like prompt
 * and a launcher, and may load a reward video ad. The slide callbacks start ad or charge-info
 * requests whose replies go to separate callback classes that receive this instance.
 */
package com.welvodor.breader.bookview.view;

import android.view.View;
import android.view.ViewStub;

import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.melrevia.common.util.AppUtils;
import com.melrevia.common.util.PrefUtils;
import com.melrevia.common.view.dialog.CustomProgressDialog;
import com.welvodor.breader.bookview.R;
import com.welvodor.breader.bookview.launcher.ActivityLauncher;
import com.welvodor.breader.bookview.request.ChapterAdRequest;
import com.welvodor.breader.bookview.theme.NightModeHelper;
import com.welvodor.breader.bookview.view.manager.PageCallback;
import com.welvodor.breader.bookview.view.menuView.BookViewMenu;
import com.welvodor.breader.commonlib.adcache.AdCacheManager;
import com.welvodor.breader.commonlib.adcache.AdManager;
import com.welvodor.breader.commonlib.adcache.NativeAdPool;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigManager;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigModel;
import com.welvodor.breader.commonlib.advertisement.model.BaseNativeAd;
import com.welvodor.breader.commonlib.database.BookDao;
import com.welvodor.breader.commonlib.database.BookmarkDao;
import com.welvodor.breader.commonlib.database.ChapterCache;
import com.welvodor.breader.commonlib.statistics.EventTracker;
import com.welvodor.breader.commonlib.model.read.BookInfo;
import com.welvodor.breader.commonlib.model.read.BookMarkInfo;
import com.welvodor.breader.commonlib.model.read.ChapterInfo;
import com.welvodor.breader.commonlib.user.ChargeInfoRequest;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

// 阅读页回调
class BookViewCallback implements PageCallback {

    final BKBookViewActivity bookViewActivity;
    boolean adShown;
    boolean rewardShown;
    BookInfo currentBook;

    BookViewCallback(BKBookViewActivity activity) {
        this.bookViewActivity = activity;
        this.adShown = false;
        this.rewardShown = false;
    }


    /**
     * A positive index loads that chapter directly. -1 and -2 load the chapter after or before
     * bookInfo's current chapter and do nothing when bookInfo is null. 0 and any other negative
     * value only show a "first chapter" toast. Example: with chapter 7 current, -1 loads 8 and -2
     * loads 6. The offset passed is always 0.
     */
    @Override
    public void jumpToChapter(int paramInt1, boolean paramBoolean1, boolean paramBoolean2) {
        if (paramInt1 >= 1) {
            this.bookViewActivity.loadChapter(paramInt1, 0, paramBoolean1, false, paramBoolean2);
        } else if (paramInt1 == -1) {
            if (this.bookViewActivity.bookInfo != null) {
                this.bookViewActivity.loadChapter(this.bookViewActivity.bookInfo.getChapterNum() + 1, 0, paramBoolean1, false, paramBoolean2);
            }
        } else if (paramInt1 == -2) {
            if (this.bookViewActivity.bookInfo != null) {
                this.bookViewActivity.loadChapter(this.bookViewActivity.bookInfo.getChapterNum() - 1, 0, paramBoolean1, false, paramBoolean2);
            }
        } else {
            AppUtils.showToast("已经是第一章！", false);
        }

    }

    /**
     * Looks up bookmarks of the current book at chapterNum, pageNum and pageOffset, deletes each
     * one by id, and then refreshes the page controller's bookmarks. elementOffset and
     * chapterOffset are not read.
     */
    @Override
    public void saveReadProgress(int chapterNum, int elementOffset, int pageNum, int chapterOffset, int pageOffset) {
        BookmarkDao dao = new BookmarkDao();
        List<BookMarkInfo> marks = dao.queryByChapter(this.bookViewActivity.bookInfo.getBookId(), chapterNum, pageNum, pageOffset);
        for (int i = 0; i < marks.size(); i++) {
            dao.deleteBookmark(marks.get(i).getBookmarkId());
        }
        this.bookViewActivity.pageController.refreshBookmarks(false);
    }

    @Override
    public boolean isChapterCached(int chapterNum) {
        ChapterCache cache = new ChapterCache();
        ChapterInfo chapter = cache.getChapter(bookViewActivity.bookInfo.bookId, chapterNum);
        // True only when the cache has an entry for this chapter and that entry is flagged as an
        // ad chapter; a missing entry gives false.
        return (chapter != null && chapter.isAd());
    }

    @Override
    public void onListenStop() {
        if (this.bookViewActivity.menuPanel != null) {
            this.bookViewActivity.menuPanel.hideMenu();
        }
    }

    @Override
    public void onSingleTap() {
        // The menu panel is created on the first tap and reused afterwards.
        if (this.bookViewActivity.menuPanel == null) {
            this.bookViewActivity.menuPanel = new BookViewMenu(bookViewActivity, bookViewActivity.readerListener);
        }

        ChapterInfo chapter = this.bookViewActivity.pageController.getCurrentChapter();

        // bookInfo's chapter number and element offset are synced from the controller's current
        // chapter before the menu shows, so the menu reflects the visible page.
        if (this.bookViewActivity.hasChapterInfo() != false && chapter != null) {
            this.bookViewActivity.bookInfo.setChapterNum(chapter.getChapterNum());
            this.bookViewActivity.bookInfo.setElementOffset(chapter.getChapterOffset());
        }
        this.bookViewActivity.menuPanel.show(this.bookViewActivity.bookInfo, this.bookViewActivity.pageController.getPageIndex(),this.bookViewActivity.pageController.getPageCount());

        boolean firstOpen = PrefUtils.getBoolean("KEY_BOOK_VIEW_MENU_FIRST_OPEN", false);
        // While the preference is false or absent, the menu guide is inflated from its ViewStub
        // and its two guide views are handed to MenuToggleClickListener.
        if (!firstOpen) {
            ViewStub viewStub = (ViewStub) this.bookViewActivity.findViewById(R.id.book_view_open_menu_layout);
            bookViewActivity.placeholderView = viewStub.inflate();
            View view1 = this.bookViewActivity.findViewById(R.id.rl_menu_guide1);
            View view2 = this.bookViewActivity.findViewById(R.id.rl_menu_guide2);
            bookViewActivity.placeholderView.setOnClickListener(new MenuToggleClickListener(this, view1, view2));
        }
    }

    @Override
    public String getChapterText(int chapterIndex) {
        return this.bookViewActivity.getChapterName(chapterIndex);
    }

    @Override
    public void goToChapter(int chapterIndex) {
        // 处理激励视频免广告记录
        long key = PrefUtils.getLong("rewardVideoFreeAdKey", 0L);
        // The preference holds a timestamp. Once it is positive and already past, this book's
        // cached ad chapters are reset, the target chapter is reloaded, and the key is set back to
        // 0 so this branch runs once per expiry.
        long currentTime = AppUtils.getCurrentTimeMillis();
        if (key > 0 && currentTime > key) {
            ChapterCache cache = new ChapterCache();
            cache.resetAdChapters(this.bookViewActivity.bookInfo.bookId);
            this.bookViewActivity.reloadChapter(chapterIndex, 0, false, false);
            PrefUtils.putLong("rewardVideoFreeAdKey", 0L);
        }


        BookDao bookDao = new BookDao();
        BookInfo bookInfo = bookDao.queryBook(this.bookViewActivity.bookId);
        // The book counts as added when BookDao finds a stored row for the activity's bookId.
        boolean isAdded = (bookInfo != null);
        // Every call appends the chapter index as a string, so a revisited chapter is added again;
        // the size checks below count visits, not distinct chapters.
        this.bookViewActivity.selectedBookIds.add(String.valueOf(chapterIndex));
        if (!isAdded) {
            if (!this.bookViewActivity.likeRequested) {
                if (this.bookViewActivity.likeEnabled) {
                    // The prompt fires only when the size is exactly 5. That is the fifth visit
                    // for a book not yet added, with liking enabled and not yet requested. Message
                    // 1 is posted to the UI handler 3 seconds later.
                    if ((this.bookViewActivity.selectedBookIds.size() == 5) && (this.bookViewActivity.likeLayout != null)) {
                        this.bookViewActivity.initPush();
                        this.bookViewActivity.updateLikeIcons(false);
                        this.bookViewActivity.likeLayout.findViewById(R.id.book_view_like_btn).setVisibility(View.GONE);
                        this.bookViewActivity.likeLayout.findViewById(R.id.book_view_not_like_btn).setVisibility(View.GONE);
                        this.bookViewActivity.likeLayout.findViewById(R.id.book_view_like_selected_img)
                                .setVisibility(View.VISIBLE);
                        this.bookViewActivity.uiHandler.sendEmptyMessageDelayed(1, 3000L);
                    }
                }
            }
        }

        // At exactly 20 visits, push setup runs for a book not yet added, and the launcher opens
        // with request code 1001 whether or not the book is added.
        if (!isAdded && this.bookViewActivity.selectedBookIds.size() == 20) {
            this.bookViewActivity.initPush();
        }

        if (this.bookViewActivity.selectedBookIds.size() == 20) {
            ActivityLauncher launcher = new ActivityLauncher();
            launcher.open(this.bookViewActivity, 1001);
        }

        AdConfigModel.RewardVideoConfig rewardVideoConfig = AdConfigManager.getRewardVideoConfig();
        if (rewardVideoConfig != null) {
            // intervalCount works as the number of reward videos still allowed. Each counted
            // chapter bumps chapterNumCounter. When a video is due and ad position 17 yields an
            // item, the ad is cached and loaded, one allowance is used, and the method returns
            // before the cache lookup below.
            if (rewardVideoConfig.intervalCount > 0) {
                rewardVideoConfig.chapterNumCounter++;
                if (isRewardDue(rewardVideoConfig)) {
                    AdConfigModel.AdPosItem adPosItem = AdConfigManager.getAvailableAdPosItemAndSupplement(17);
                    if (adPosItem != null) {
                        AdCacheManager.getInstance().cacheAdPos(adPosItem);
                        AdManager.getInstance().loadAd(bookViewActivity, adPosItem, 0, null);
                        rewardVideoConfig.intervalCount--;
                        return;
                    }
                }
            }
        }

        // The cached chapter decides whether the volume tip shows and sets bookInfo's ad flag.
        // Without a cache entry, the flag keeps its previous value.
        ChapterCache cache = new ChapterCache();
        ChapterInfo chapter = cache.getChapter(this.bookViewActivity.bookInfo.getBookId(), chapterIndex);
        if (chapter != null && chapter.isAd()) {
            this.bookViewActivity.showVolumeTip(chapter.getChapterName());
        }

        if (null != chapter) {
            this.bookViewActivity.bookInfo.setAd(chapter.isAd());
        }
    }

    @Override
    public boolean hasLocalChapter(int chapterIndex) {
        return bookViewActivity.checkLocalChapter(chapterIndex);
    }

    @Override
    public boolean isChaptering() {
        return this.bookViewActivity.chapterRequesting;
    }

    @Override
    public void onListenProgress(int arg) {
        // Posting to uiHandler runs the chapter step on the handler's thread instead of the
        // caller's.
        this.bookViewActivity.uiHandler.post(new ChapterAdvanceRunnable(this, arg));
    }

    @Override
    public void onSlideBack(int arg) {
        EventTracker.onEvent(this.bookViewActivity, "AD_BOOK_VIEW_END_REWARD_VIDEO_CLICK");
        // Starts a chapter ad request whose reply goes to AdRequestCallback. The cancelable
        // progress dialog built next is styled for the current night mode, but it is not shown
        // here.
        new ChapterAdRequest(this.bookViewActivity.bookInfo.bookId, arg,
                this.bookViewActivity,
                new AdRequestCallback(this, arg));
        this.bookViewActivity.progressDialog = new CustomProgressDialog(this.bookViewActivity, "视频加载中...",
                true, null);
        this.bookViewActivity.progressDialog.setNightMode(NightModeHelper.isNightMode());
        this.bookViewActivity.progressDialog.setCancelable(true);
        this.bookViewActivity.progressDialog.setCanceledOnTouchOutside(true);
        EventTracker.onEvent(this.bookViewActivity, "AD_BOOKVIEW_REWARD_VIDEO_BTN_CLICK");
    }

    @Override
    public void saveBookmark(String data1, int data2, int data3, String data4) {
        // Builds one bookmark from the chapter name (data1), chapter number (data2), element
        // offset (data3) and first line (data4), stamped with the current time.
        BookMarkInfo info = new BookMarkInfo();
        info.setBookId(this.bookViewActivity.bookInfo.getBookId());
        info.setChapterNum(data2);
        info.setElementOffset(data3);
        info.setChapterName(data1);
        info.setFirstLine(data4);
        info.setTime(AppUtils.getCurrentTime());
        List<BookMarkInfo> marks = new ArrayList<>();
        marks.add(info);
        BookmarkDao dao = new BookmarkDao();
        dao.addBookmarks(marks);
        this.bookViewActivity.pageController.refreshBookmarks(false);
    }

    @Override
    public void onChapterLoaded() {
        // If volume-key flipping was blocked, a refresh runnable is posted for 200 ms later and
        // the flag is cleared at once.
        if (this.bookViewActivity.volumeFlipBlocked) {
            this.bookViewActivity.uiHandler.postDelayed(new ReaderRefreshRunnable(this), 200L);
            this.bookViewActivity.volumeFlipBlocked = false;
        }
    }

    @Override
    public void preloadChapter(int arg) {
        // Preloads the given chapter and the next one; for example, 4 gives (4, 5).
        bookViewActivity.preloadChapters(arg, arg + 1);
    }

    @Override
    public boolean requestChapter(int bookId, int chapterIndex,
                                  int bookmarkId, int bookColor, int lightMode) {
        BookmarkDao bookmarkDao = new BookmarkDao();
        // Returns whether the current book has any matching bookmark. bookId fills the chapter
        // argument, bookmarkId the page argument and lightMode the offset argument of
        // queryByChapter; bookColor is not read.
        List<BookMarkInfo> bookmarks =
                bookmarkDao.queryByChapter(this.bookViewActivity.bookInfo.getBookId(),
                        bookId, bookmarkId, lightMode);
        return bookmarks.size() > 0;
    }

    @Override
    public BaseNativeAd getAdForFlip(boolean arg) {
        // A flip ad is taken from the pool only when ads are globally available and the book is
        // flagged as an ad book; otherwise null is returned.
        if(AdConfigManager.isGlobalAdAvailable() && bookViewActivity.bookInfo.isAd()){
            return NativeAdPool.getInstance().getAd(arg);
        }
        return null;
    }

    @Override
    public boolean onChapterLoad(int chapterIndex, boolean paramBoolean, int adPosId) {
        NativeAdPool adPool = NativeAdPool.getInstance();
        // True only when the pool holds an ad for this flag and position and the chapter is cached
        // as an ad chapter.
        boolean flag = adPool.hasAd(paramBoolean, adPosId);
        if (!flag) {
            return false;
        }
        return this.isChapterCached(chapterIndex);
    }

    private boolean isRewardDue(AdConfigModel.RewardVideoConfig config) {
        // With isFirstChapter 1, counter 1 is due, and after that every counter whose remainder is
        // 1. Otherwise, counters divisible by the interval are due. Example: interval 3 with
        // isFirstChapter 1 is due at 1, 4, 7; with isFirstChapter 0, at 3, 6, 9. A zero or
        // negative interval leaves only the first-chapter case.
        if (config.chapterNumCounter == 1 && config.isFirstChapter == 1) {
            return true;
        } else {
            int interval = config.intervalChapterCount;
            return interval > 0 && (config.chapterNumCounter % interval == (config.isFirstChapter == 1 ? 1 : 0));
        }
    }

    @Override
    public void onSlideForward(int arg) {
        // Any showing progress dialog is dismissed and dropped before the new one is created, so
        // the activity holds only one.
        if (this.bookViewActivity.progressDialog != null
                && this.bookViewActivity.progressDialog.isShowing()) {
            this.bookViewActivity.progressDialog.dismiss();
            this.bookViewActivity.progressDialog = null;
        }
        this.bookViewActivity.progressDialog =
                new CustomProgressDialog(this.bookViewActivity, "加载中.....", false,
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                // The click handler only reports the click to the tracking
                                // instrumentation.
                                CrashTrail.getInstance().onClickEventEnter(arg0, BKBookViewActivity.class);
                                NBSActionInstrumentation.onClickEventEnter(arg0, this);
                                NBSActionInstrumentation.onClickEventExit();
                            }
                        });
        this.bookViewActivity.progressDialog.setCancelable(true);
        this.bookViewActivity.progressDialog.setCanceledOnTouchOutside(true);
        this.bookViewActivity.progressDialog.setNightMode(NightModeHelper.isNightMode());
        // The reply to this chapter ad request goes to BookInfoLoadCallback, which gets the
        // chapter index.
        new ChapterAdRequest(this.bookViewActivity.bookInfo.bookId,
                arg, this.bookViewActivity, new BookInfoLoadCallback(this, arg));
    }

    @Override
    public void showAd(BaseNativeAd arg, boolean arg2) {
        this.bookViewActivity.showVolumeAd(arg, arg2);
    }

    @Override
    public void onSlideStart() {
        // If charge info is already loaded, the close-ad dialog opens at once. Otherwise charge
        // info is requested first, and ChargeInfoLoadCallback handles the reply.
        if(bookViewActivity.chargeInfo != null) {
            this.bookViewActivity.showCloseAdDialog();
        }else{
            new ChargeInfoRequest(this.bookViewActivity, new ChargeInfoLoadCallback(this));
        }
    }
}
