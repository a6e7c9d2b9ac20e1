/*
 * Drives the reader screen: it inflates the book view stub and builds a BookContentManager whose
 * ad questions go to the host's ReaderCallback. It wires the page, bookmark and listen views to
 * that manager through listener objects. Every touch on the page view goes through onTouch, which
 * sorts a gesture into a centre tap, a vertical pull that opens the bookmark view, or a page flip
 * handed to PageView. Page moves ask the content manager to compose the next or previous page, and
 * ask the host to preload neighbouring chapters at chapter edges. The canNotTouch flag makes
 * onTouch swallow events while a chapter loads, and after a release reaches the bookmark view
 * until its onDismiss runs.
 */
package com.welvodor.breader.bookview.view.control;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.melrevia.common.util.AppUtils;
import com.welvodor.breader.bookview.R;
import com.welvodor.breader.bookview.view.bookView.bookmark.BookMarkListener;
import com.welvodor.breader.bookview.view.bookView.bookmark.BookMarkView;
import com.welvodor.breader.bookview.view.bookView.listenView.ListenView;
import com.welvodor.breader.bookview.view.bookView.listenView.ListenViewListener;
import com.welvodor.breader.bookview.view.bookView.pageView.PageNavigator;
import com.welvodor.breader.bookview.view.bookView.pageView.PageView;
import com.welvodor.breader.bookview.view.control.content.BookContentManager;
import com.welvodor.breader.bookview.view.control.content.ContentLoader;
import com.welvodor.breader.bookview.view.ad.AdProvider;
import com.welvodor.breader.bookview.view.element.ChapterPage;
import com.welvodor.breader.bookview.view.menuView.ReaderThemeConfig;
import com.welvodor.breader.commonlib.advertisement.model.BaseNativeAd;
import com.welvodor.breader.commonlib.model.read.ChapterInfo;

import java.io.File;

public class BookViewManager implements View.OnTouchListener{

    private BookContentManager contentManager;//书籍内容管理器
    private PageView pageView;//书籍视图
    private BookMarkView bookMarkView;//书签视图
    private ListenView listenView;
    /**
     * Static, so every instance shares one value; this class only stores and returns it through
     * the static accessors.
     */
    private static boolean adNightMode;

    private View rootView;//根视图
    private Activity activity;
    private ReaderCallback callback;

    private boolean proceed = false;//按下位置在屏幕中间区域，且尚未移出触动范围
    private boolean pageFlipping = false;//true=已开始拖动翻页
    /**
     * Threshold in pixels, 5dp converted for the screen, that separates a tap from a move in
     * onTouch.
     */
    private final int sensitivity = AppUtils.dp2px(5.0f);//触动参数
    /**
     * A down point of exactly (0,0) doubles as "no down seen": onTouch drops every non-down event
     * while both coordinates are zero, and ACTION_UP puts them back to zero.
     */
    private float downX = 0.0f;//是否点击了屏幕，避免系统点击后，收不到down事件
    private float downY = 0.0f;//是否点击了屏幕，避免系统点击后，收不到down事件
    private boolean canNotTouch = false;//加载期间禁止触摸

    public static boolean isAdNightMode() {
        return adNightMode;
    }

    public boolean isListenActive() {
        return listenView.isActive();
    }

    public boolean isListenPaused() {
        return listenView.isPaused();
    }

    /**
     * Feeds a synthetic down and up, 20px in from the right edge and 20px from the top, through
     * onTouch, the same path a real finger takes. With no move between them, the up branch replays
     * onTouchDown and then onTouchUp on the page view, unless the point falls in the middle third
     * of the screen width.
     */
    public void simulateRightTap() {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(
                now, now,
                MotionEvent.ACTION_DOWN,
                pageView.getWidth() - 20, 20, 0);

        onTouch(pageView, down);


        // The up event is built only after onTouch has handled the down. Both events go back to
        // the MotionEvent pool once both calls are done.
        long now1 = SystemClock.uptimeMillis();
        MotionEvent up = MotionEvent.obtain(
                now1, now1,
                MotionEvent.ACTION_UP,
                pageView.getWidth() - 20, 20, 0);
        onTouch(pageView, up);
        up.recycle();

        down.recycle();

    }

    public boolean isListenStopped() {
        return listenView.isStopped();
    }

    /**
     * Mirror of simulateRightTap at (20,20), near the left edge, so the replayed down-then-up
     * lands on the page view's left side.
     */
    public void simulateLeftTap() {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(
                now, now,
                MotionEvent.ACTION_DOWN,
                20, 20, 0);

        onTouch(pageView, down);


        long now1 = SystemClock.uptimeMillis();
        MotionEvent up = MotionEvent.obtain(
                now1, now1,
                MotionEvent.ACTION_UP,
                20, 20, 0);
        onTouch(pageView, up);
        up.recycle();

        down.recycle();
    }

    /**
     * 构造
     */
    public BookViewManager(Activity act, ReaderCallback callback) {
        // The activity's layout must hold a ViewStub with id fy_book_view. Inflating it gives the
        // root that the page, bookmark, listen and ad container views are looked up from below.
        activity = act;
        this.callback = callback;
        //初始化视图
        rootView = ((ViewStub) act.findViewById(R.id.fy_book_view)).inflate();

        //初始化内容管理器
        contentManager = new BookContentManager(new AdProvider() {
            @Override
            public boolean isAdChapter(int chapterNum) {
                return callback != null && callback.isAdChapter(chapterNum);
            }

            @Override
            public boolean hasAdFor(int chapterNum, boolean atChapterEnd) {
                return callback != null && callback.hasAdFor(chapterNum, atChapterEnd);
            }

            @Override
            public BaseNativeAd loadAd(boolean atChapterEnd) {
                return callback != null ? callback.getNativeAd(atChapterEnd) : null;
            }
        });

        ViewGroup adContainer = (ViewGroup) rootView.findViewById(R.id.ad_container);
        pageView = (PageView) rootView.findViewById(R.id.fy_bookview);
        pageView.setAdContainer(adContainer);
        pageView.setListener(pageListener);
        pageView.setOnTouchListener(this);

        bookMarkView = (BookMarkView) rootView.findViewById(R.id.fy_bookmarkview);
        bookMarkView.setListener(bookMarkListener);

        listenView = (ListenView) rootView.findViewById(R.id.fy_listenview);
        listenView.setListener(listenListener);

        // Applies the saved font and line-spacing scales and calls refreshPage(true) before any
        // chapter is loaded. If that recompose throws, refreshPage draws the snapshot itself.
        applyLineSpacing(ReaderThemeConfig.getFontSizeScale(), ReaderThemeConfig.getLineSpaceScale());
        pageView.renderSnapshot();
    }

    /**
     * Renders the current page to a bitmap, with false as the second argument; the bookmark pull
     * in onTouch hands this image to the bookmark view.
     */
    public Bitmap getPageBitmap() {
        return pageView.drawPageBitmap(contentManager.getCurrentPage(), false);
    }

    private BookMarkListener bookMarkListener = new BookMarkListener() {
        @Override
        public void onDismiss() {
            // Lifts the touch lock that ACTION_UP or ACTION_CANCEL set when they passed an event
            // to the visible bookmark view.
            canNotTouch = false;
        }

        @Override
        public void onDeleteBookmark() {
            // Identifies the bookmark by the current page's chapter number and its start and end
            // offsets within that chapter.
            ChapterPage currentPage = contentManager.getCurrentPage();
            ChapterInfo curChapter = currentPage.getChapter();
            // The constant 1 sits in the second and fourth positions, the same layout isBookmarked
            // uses for isPageReady. Keep both calls in step.
            callback.deleteBookmarks(curChapter.getChapterNum(),
                    1,
                    currentPage.getChapterOffset(),
                    1, currentPage.getEndOffset());
        }

        @Override
        public void onAddBookmark() {
            // Saves the chapter name and number, the ChapterInfo's own offset rather than the
            // page's, and the text of the page's first line as the bookmark's preview.
            ChapterPage cp = contentManager.getCurrentPage();
            ChapterInfo ci = cp.getChapter();
            callback.addBookmark(ci.getChapterName(), ci.getChapterNum(), ci.getChapterOffset(), cp.getLine(0).toString());
        }
    };

    //页面监听器
    private PageNavigator pageListener = new PageNavigator() {
        @Override
        public ChapterPage getCurrentPage() {
            return contentManager.getCurrentPage();
        }

        // Exceptions from preloadFrom or composeNext are not caught here; they go back to the
        // caller of moveToNext.
        @Override
        public void moveToNext() throws Exception {
            AppUtils.log("BVM:composeNext");
            ChapterInfo curChapter = contentManager.getCurrentChapter();
            ChapterPage currentPage = contentManager.getCurrentPage();
            // On the last page of a chapter, asks the host for chapter + 1 before composeNext
            // runs.
            if (curChapter != null && currentPage != null && currentPage.isLastPage()) {
                callback.preloadFrom(curChapter.getChapterNum() + 1);
            }
            contentManager.composeNext();
        }

        @Override
        public ChapterPage getNextPage() {
            AppUtils.log("BVM:NextSrc");
            return contentManager.getNextPage();
        }

        @Override
        public void moveToPrevious() throws Exception {
            AppUtils.log("BVM:composePre");
            ChapterInfo curChapter = contentManager.getCurrentChapter();
            ChapterPage currentPage = contentManager.getCurrentPage();
            // On a chapter's first page it asks for the previous chapter, clamped to 1. For
            // example chapter 5 gives preloadFrom(4), and chapter 1 gives preloadFrom(1).
            if (curChapter != null && currentPage != null && currentPage.isFirstPage()) {
                callback.preloadFrom(Math.max(curChapter.getChapterNum() - 1, 1));
            }
            contentManager.composePrevious();
        }

        @Override
        public ChapterPage getPrevPage() {
            AppUtils.log("BVM:PreSrc");
            return contentManager.getPrevPage();
        }

        @Override
        public void requestRefresh(boolean recompose) {
            refreshPage(recompose);
        }

        @Override
        public boolean hasBookmark(ChapterPage page) {
            return isBookmarked(page);
        }

        // With no current page, it passes -1 for forward and -2 for backward as the chapter
        // number, leaving their meaning to the host. Forward from a last page opens chapter + 1
        // with openEndPage true. Forward from any other page reopens the current chapter. Backward
        // opens chapter - 1 with isToLastPage true, with no lower bound, so from chapter 7 it
        // opens 6 at its last page, and from chapter 1 it passes 0.
        @Override
        public void openAdjacentChapter(boolean forward) {
            AppUtils.log("BVM:flipChapter:" + forward);
            ChapterPage currentP = contentManager.getCurrentPage();
            if (currentP == null) {
                callback.openChapter(forward ? -1 : -2, false, false);
            } else {
                int curChId = currentP.getChapter().getChapterNum();
                if (forward) {
                    ChapterInfo chapter = currentP.getChapter();
                    if (currentP.isLastPage()) {
                        callback.openChapter(curChId + 1, false, true);
                    } else {
                        callback.openChapter(chapter.getChapterNum(), false, false);
                    }
                } else {
                    callback.openChapter(curChId - 1, true, false);
                }
            }
        }

        // Acts only on forward flips. When the next page belongs to a higher chapter number, it
        // asks the host to preload that chapter. Any exception, including one from a null next
        // page, is printed, and the flip goes on.
        @Override
        public void onFlipStart(boolean forward) {
            try {
                if (forward) {
                    ChapterPage nextPage = contentManager.getNextPage();
                    ChapterPage currentPage = contentManager.getCurrentPage();
                    if (nextPage.getChapter().getChapterNum() > currentPage.getChapter().getChapterNum() && callback != null)
                        callback.preloadChapter(contentManager.getNextPage().getChapter().getChapterNum());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private ListenViewListener listenListener = new ListenViewListener() {
        @Override
        public ChapterPage getCurrentPage() {
            return contentManager.getCurrentPage();
        }

        // Repeats moveToNext's preload on a chapter's last page, but calls isLastPage without a
        // null check on the current page. It then composes and returns getNextPage as it stands
        // after composeNext.
        @Override
        public ChapterPage advancePage() throws Exception {
            ChapterInfo curChapter = contentManager.getCurrentChapter();
            if (curChapter != null && contentManager.getCurrentPage().isLastPage()) {
                callback.preloadFrom(curChapter.getChapterNum() + 1);
            }
            contentManager.composeNext();
            return contentManager.getNextPage();
        }

        @Override
        public ChapterPage getNextPage() {
            return contentManager.getNextPage();
        }

        @Override
        public void refreshPage(boolean recompose) {
            BookViewManager.this.refreshPage(recompose);
        }

        @Override
        public void onStop() {
            callback.onListenStop();
        }

        @Override
        public boolean hasBookmark(ChapterPage page) {
            return BookViewManager.this.isBookmarked(page);
        }

        // Deliberately empty; the host hears of listening progress only through onProgress.
        @Override
        public void onChapterChanged(int chapterNum) {

        }

        @Override
        public void onProgress(int chapterNum) {
            if (callback != null)
                callback.onListenProgress(chapterNum);
        }
    };

    public void startListen() {
        // Starts reading aloud, with the same Paint the page view lays text out with.
        listenView.start(pageView.getPaint());
    }


    public void stopListen() {
        listenView.stop();
    }

    //触摸监听
    @Override
    public synchronized boolean onTouch(View v, MotionEvent event) {
        // Every path returns true, so the page view consumes all events, and any exception inside
        // is printed rather than thrown.
        try {
            // While the page view is dragging, canNotTouch is set, or the host reports a chapter
            // loading, each event is eaten and the gesture state is cleared. The zeroed down point
            // then makes the next branch drop the rest of that gesture, so an interrupted gesture
            // can't resume halfway.
            if (pageView.dragging || canNotTouch || (callback != null && callback.isChapterLoading())) {
                downX = 0.0f;
                downY = 0.0f;
                pageFlipping = false;
                proceed = false;
                Log.e("BookViewManager", " Eat onTouch event, reason ::: " + (pageView.dragging ? "bookView.isFlipPageAnimation" : (canNotTouch ? "canNotTouch" : "isOpenChaptering")));
                return true;
            } else if (event.getAction() != MotionEvent.ACTION_DOWN && 0.0f == downX && 0.0f == downY) { //没有收到down事件
                return true;
            }

            // On a fresh down, and only when neither a flip nor listening is active,
            // handleElementTouch gets the first look, for the ad close and remove-ad buttons. If
            // it claims the event, the down point is not stored. After a previous ACTION_UP the
            // coordinates are still zero, so the rest of that gesture is dropped.
            if (event.getAction() == MotionEvent.ACTION_DOWN
                    && !pageFlipping
                    && !isListenActive()) {
                if (pageView.handleElementTouch(event, new TouchCallback() {
                    @Override
                    public void onRemoveAdClick(int chapterNum) {
                        if (callback != null)
                            callback.onRemoveAdClick(chapterNum);
                    }

                    @Override
                    public void onAdCloseClick() {
                        if (callback != null)
                            callback.onAdCloseClick();
                    }
                })) {
                    return true;
                }
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Records the down point and clears both flags. proceed becomes true only for
                    // a press in the middle third of the screen width.
                    downX = event.getX();
                    downY = event.getY();
                    pageFlipping = false;
                    proceed = false;
                    if (isCenterTouch(event)) {
                        proceed = true;
                    } else if (isListenActive()) {
                        break;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A centre press stays a tap until the finger has moved more than sensitivity
                    // from the down point. With a sensitivity of 10px, a move of (6,8) gives a
                    // distance of 10 and stays a tap, while (6,9) gives about 10.8 and clears
                    // proceed. The move that clears it does nothing else; later moves take the
                    // else branch.
                    if (proceed) {
                        float distance = (float) Math.hypot(event.getX() - downX, event.getY() - downY);
                        if (distance > sensitivity) {
                            proceed = false;
                        } else {
                            break;
                        }
                    } else {
                        // The checks run in a fixed order: listening ignores moves, a visible
                        // bookmark view takes them, and an active flip follows the finger. Only
                        // when none of these applies can a new gesture start.
                        if (isListenActive()) {
                            break;
                        } else if (bookMarkView.isVisible()) {
                            bookMarkView.handleTouch(event);
                            pageFlipping = false;
                            break;
                        } else if (pageFlipping) {
                            // While a flip is under way, each move goes to pageView.onTouchMove.
                            pageView.onTouchMove(event.getX(), event.getY());
                            break;
                        }

                        //计算当前点与按下时的xy偏移
                        float offsetX = Math.abs(event.getX() - downX);
                        float offsetY = event.getY() - downY;

                        // offsetX is absolute and offsetY keeps its sign, so a pull up or down
                        // opens the bookmark view. With a sensitivity of 10px, (4,-15) opens the
                        // bookmark view and (12,3) starts a flip. Once the bookmark view reports
                        // visible, later moves go to it instead.
                        if (offsetX < sensitivity && (offsetY >= sensitivity || offsetY <= -sensitivity)) {//X轴偏移小于触动参数而Y轴大
                            //打开书签
                            Bitmap bmp = getPageBitmap();
                            bookMarkView.show(bmp, isBookmarked(contentManager.getCurrentPage()), event.getY());

                        } else if ((offsetX >= sensitivity || offsetX <= -sensitivity)
                                || (offsetY >= sensitivity || offsetY <= -sensitivity)) {
                            // Any other move past sensitivity starts the flip, which then
                            // follows the finger.
                            pageFlipping = true;
                            // The flip starts from the stored down point, not the current one, so
                            // the page curls from where the finger first landed.
                            pageView.onTouchDown(downX, downY);
                        }
                    }

                    break;
                case MotionEvent.ACTION_UP:
                    // A release after an unbroken centre press goes to the host, and the callback
                    // is called without a null check. While listening, the release is ignored.
                    if (proceed) {
                        callback.onCenterTap();
                    } else if (isListenActive()) {
                    } else if (bookMarkView.isVisible()) {
                        //阻断主视图操作
                        canNotTouch = true;
                        bookMarkView.handleTouch(event);
                    } else {
                        if (!pageFlipping) {
                            // A tap or a move too short to start a flip is replayed
                            // here as down-then-up from the stored down point.
                            pageView.onTouchDown(downX, downY);
                        }
                        pageView.onTouchUp(event.getX(), event.getY());
                    }

                    // Clears all gesture state, so further non-down events are dropped until a new
                    // ACTION_DOWN arrives.
                    pageFlipping = false;
                    proceed = false;
                    downX = 0.0f;
                    downY = 0.0f;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled pull rebounds like a short one; onDismiss clears the lock.
                    if (bookMarkView.isVisible()) {
                        // ACTION_CANCEL leaves downX, downY, pageFlipping and proceed as they
                        // were.
                        canNotTouch = true;
                        bookMarkView.handleTouch(event);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    //释放资源
    private boolean destroyed = false;

    public void release() {
        // Once destroyed is set, later load callbacks skip the redraw, the host notification and
        // the error toast, but still lift the touch lock.
        destroyed = true;
        if (pageView != null) pageView.release();
        if (bookMarkView != null) {
            bookMarkView.recycleBitmaps();
        }
        if (listenView != null) {
            listenView.release();
        }
    }

    //获取当前章节
    public ChapterInfo getCurrentChapter() {
        // Returns null when there is no content manager or no current chapter.
        ChapterInfo curInfo = null;
        if (contentManager != null) {
            curInfo = contentManager.getCurrentChapter();
        }
        return curInfo;
    }

    //更新主题配置
    public void applyTheme(int textColor,
                           int bgColor,
                           int bgDrawableRes) {
        if (pageView != null) {
            // Applies the colours and background, then recomposes and redraws the pages.
            pageView.setTheme(textColor, bgColor, bgDrawableRes);
            refreshPage(true);
        }
    }

    public void applyLineSpacing(float fontSize, float lineSpaceScale) {
        if (pageView != null) {
            // Font size and line spacing change the page layout, so the pages are recomposed
            // rather than only redrawn.
            pageView.setFontLine(fontSize, lineSpaceScale);
            refreshPage(true);
        }
    }

    public void setListenSpeed(String speed) {
        listenView.setSpeed(speed);
    }

    public static void setAdNightMode(boolean adNightMode) {
        BookViewManager.adNightMode = adNightMode;
    }

    //加载章节内容
    public void loadChapter(final String bookId,
                            final String bookName,
                            int chNum, int chOffset,
                            boolean showChapter) {
        // Touches stay blocked from here until onLoadSuccess or onLoadFailed clears the flag. If
        // the loader calls neither, the lock stays on.
        canNotTouch = true;
        // 将章节内容载入章节缓存
        contentManager.load(pageView.getPaint(), bookId, bookName, chNum, chOffset, showChapter, new ContentLoader() {
            @Override
            public String getChapterName(String bookId, int chapterNum) {
                // With no host, the chapter name is an empty string.
                return callback != null ? callback.getChapterName(chapterNum) : "";
            }

            @Override
            public String resolveChapterPath(String bookId, int chapterNum) {
                // The host must report the chapter file as present. The file is then looked for on
                // primary storage, then on secondary storage. For bookId "b1" and chapter 3, the
                // relative path is /breader/books/b1/b1_3.bz. The result is null when the host
                // reports no file or neither location has it.
                if (callback != null && callback.hasChapterFile(chapterNum)) {
                    String filePath = "/breader/books/" + bookId + "/" + bookId + "_" +
                            chapterNum + ".bz";
                    if (new File(AppUtils.getStoragePath() + filePath).exists())
                        return AppUtils.getStoragePath() + filePath;
                    else if (new File(AppUtils.getSecondaryStoragePath() + filePath).exists())
                        return AppUtils.getSecondaryStoragePath() + filePath;
                }
                return null;
            }

            @Override
            public void onLoadSuccess() {
                // After release the view is not touched again, but the lock is still lifted.
                if (destroyed) {
                    BookViewManager.this.canNotTouch = false;
                    return;
                }
                try {
                    // Redraws without recomposing. An exception is printed, so onChapterLoaded and
                    // the unlock below still run.
                    BookViewManager.this.refreshPage(false);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (BookViewManager.this.callback != null) {
                    BookViewManager.this.callback.onChapterLoaded();
                }
                BookViewManager.this.canNotTouch = false;
            }

            @Override
            public void onLoadFailed(String filePath) {
                if (!destroyed) {
                    // The toast is posted through runOnUiThread, which works whether the loader
                    // calls back on the UI thread or on another one.
                    BookViewManager.this.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.showToast(AppUtils.getString(R.string.error_read_sdcard), true);
                        }
                    });
                }
                BookViewManager.this.canNotTouch = false;
            }
        });
    }

    /**
     * Passes ad button clicks found by handleElementTouch from the page view on to the host
     * callback.
     */
    public interface TouchCallback {
        void onRemoveAdClick(int chapterNum);

        void onAdCloseClick();
    }


    //刷新视图
    public boolean refreshPage(boolean recompose) {

        // Recomposes only when recompose is true. If that fails, the snapshot is drawn and refreshPages
        // is skipped. The method returns false on every path.
        if (recompose) {
            try {
                //加载章节内容
                contentManager.recompose();
            } catch (Exception e) {
                // If recompose fails, the page view falls back to its snapshot, and refreshPages
                // is not called.
                pageView.renderSnapshot();
                e.printStackTrace();
                return false;
            }
        }
        //刷新章节视图
        pageView.refreshPages();

        AppUtils.log("BVM:repaint");

        return false;
    }

    //横向三等分，按下位置是否在中间一列
    private boolean isCenterTouch(MotionEvent e) {
        // Splits the screen width into thirds and takes the index of the third that x falls in. On
        // a 1080px screen, x=300 gives 0, x=400 gives 1 (centre) and x=800 gives 2. The width used
        // is the screen's, not the view's.
        int screenWidth = AppUtils.getScreenWidth();
        float x = e.getX();
        int zoneX = (int) (x * 3.0f / screenWidth);
        return zoneX == 1 ;
    }


    private boolean isBookmarked(ChapterPage page) {
        // Asks the host with the same argument layout as onDeleteBookmark. The callback must be
        // non-null here, since it is not checked.
        if (callback.isPageReady(page.getChapter().getChapterNum(), 1, page.getChapterOffset(), 1, page.getEndOffset())) {
            return true;
        } else {
            return false;
        }
    }


    public void setListenVoice(String voice) {
        listenView.setVoice(voice);
    }

    public void reloadPages() {
        // Has the page view create its flip page again, then recomposes and redraws the pages.
        pageView.createFlipPage();
        refreshPage(true);
    }
}
