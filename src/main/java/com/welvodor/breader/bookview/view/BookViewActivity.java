/*
 * Hosts the reading screen. It opens a book at an explicit chapter or at saved progress, gets
 * chapter text from the local cache or through ChapterRequest, and hands it to BookReader.
 * BookReader then calls back through readerListener for file names, chapter loads, the menu and
 * bookmarks. When a chapter needs payment, onChapterLoaded shows a whole-book, special-offer or
 * per-chapter purchase view instead of opening it. currentBook is the shared record of position
 * and metadata: server replies are merged into it, and it is saved on pause or exit. isReaderReady
 * gates speech, theme and font calls until a chapter has been opened, or a fetched free chapter
 * has been passed back to loadChapter.
 */
package com.welvodor.breader.bookview.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.melrevia.common.b.h.ResultCallback;
import com.melrevia.common.util.AppUtils;
import com.melrevia.common.util.PrefUtils;
import com.melrevia.common.view.dialog.CustomTextViewDialog;
import com.welvodor.breader.bookview.R;
import com.welvodor.breader.bookview.model.BatchListInfo;
import com.welvodor.breader.bookview.request.BatchListRequest;
import com.welvodor.breader.bookview.request.BookInfoRequest;
import com.welvodor.breader.bookview.request.BuyChapterRequest;
import com.welvodor.breader.bookview.request.ChapterRequest;
import com.welvodor.breader.bookview.request.LikeRequest;
import com.welvodor.breader.bookview.request.ReadPercentRequest;
import com.welvodor.breader.bookview.request.ReadTimeReport;
import com.welvodor.breader.bookview.util.ChapterFiles;
import com.welvodor.breader.bookview.util.ProgressTimer;
import com.welvodor.breader.bookview.view.directoryView.BookmarkActionListener;
import com.welvodor.breader.bookview.view.directoryView.FYCatalogMarkFragment;
import com.welvodor.breader.bookview.view.speech.SpeechController;
import com.welvodor.breader.bookview.view.speech.SpeechListener;
import com.welvodor.breader.bookview.view.widget.BatchBuyView;
import com.welvodor.breader.bookview.view.widget.BuyPanel;
import com.welvodor.breader.bookview.view.widget.ReaderMenu;
import com.welvodor.breader.bookview.view.widget.ReaderMenuListener;
import com.welvodor.breader.bookview.view.widget.SpecialOfferView;
import com.welvodor.breader.bookview.view.widget.ThemeConfig;
import com.welvodor.breader.commonlib.db.BookInfoStore;
import com.welvodor.breader.commonlib.db.BookMarkDatabase;
import com.welvodor.breader.commonlib.db.TextContentService;
import com.welvodor.breader.commonlib.external.Analytics;
import com.welvodor.breader.commonlib.external.FYBaseFragmentActivity;
import com.welvodor.breader.commonlib.helper.BookshelfMarkHelper;
import com.welvodor.breader.commonlib.model.read.BookInfo;
import com.welvodor.breader.commonlib.model.read.BookMarkInfo;
import com.welvodor.breader.commonlib.model.read.ChapterInfo;
import com.welvodor.breader.commonlib.router.Router;
import com.welvodor.breader.commonlib.router.service.BookshelfCallback;
import com.welvodor.breader.commonlib.utils.WeakHandler;
import com.welvodor.breader.commonlib.view.buy.BuyChapterListener;
import com.welvodor.breader.commonlib.view.buy.BuyChapterView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 阅读器入口
 */
public class BookViewActivity extends FYBaseFragmentActivity {

    // 书籍id
    public String bookId;

    // 指定章节
    public int chapterNum;

    // 推荐进入
    public boolean isRecommend;

    // 当前书籍的信息
    private BookInfo currentBook;

    // 书籍菜单
    private ReaderMenu readerMenu;

    // 阅读器
    private com.lorralix.view.BookReader bookReader;

    // 章节购买控件
    private BuyChapterView buyChapterView;

    // 书籍购买
    private BuyPanel buyPanel;

    // 批量购买
    private BatchBuyView batchBuyView;

    // 错误界面
    private RelativeLayout errorLayout;

    // 限时打折
    private SpecialOfferView specialOfferView;

    // 阅读开始时间
    private long readStartTime;

    // 最多连续预加载章节数
    private final int maxPreloadCount = 6;
    // 预加载章节数
    private int preloadCount = 0;
    // 正在预加载章节
    private boolean isPreloading = false;

    // 主线程handler
    private BookViewActivity.UiHandler uiHandler = new BookViewActivity.UiHandler(this);

    // 语音控制器
    private SpeechController speechController;

    // 超时相关
    private ProgressTimer speechTimer;

    // 已读章节
    private Set<String> readChapters = new HashSet<String>();

    // 喜欢不喜欢提示
    private View likeLayout;
    /**
     * Set by submitLike. Once true, the automatic like after five read chapters in hasBookmark no
     * longer fires.
     */
    private boolean hasSubmittedLike;

    // 是否可以调用SDK内部的方法，如手势、语音等。杜绝初始化未完成就调用的情况
    private boolean isReaderReady;

    /**
     * A fresh launch uses the bookId and chapterNum that the Autowired injector reads from the
     * intent, with no element position, so a chapterNum below 1 makes openBook use stored
     * progress. A recreated activity reopens from the saved bundle instead. The speech listener is
     * registered afterwards, and its callbacks test isReaderReady before touching bookReader.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        disableStatusBar();
        disableUriRouting();
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            openBook(bookId, chapterNum, 0, 0);
        } else {
            restoreState(savedInstanceState);
        }

        // 语音支持
        speechController = new SpeechController(getApplicationContext());
        speechController.setListener(new SpeechListener() {

            // Moves speech on to the next page. It stops current speech and advances the reader
            // when a next speech page exists. It then replaces speechTimer with a fresh retry
            // timer (interval 600, five ticks), which is started only when tryResumeSpeech gets -1
            // from prepare. Each tick retries; once a retry succeeds while the reader is not
            // rendering, the timer stops itself and the next page is queued.
            @Override
            public void onSpeechChapterStart(String chapterName) {
                if (isReaderReady) {
                    bookReader.stopSpeech();
                    List<String> nextSpeech = bookReader.getNextSpeech();
                    if (nextSpeech != null) {
                        bookReader.nextSpeechPage();
                    }
                    Log.e("isRendering", bookReader.isRendering() + "");
                    speechTimer = new ProgressTimer();
                    speechTimer.setInterval(600).setCount(5).setListener(new ProgressTimer.TimerListener() {
                        @Override
                        public void onTick(int time) {
                            Log.e("get", time + "");
                            if (tryResumeSpeech()) {
                                if (!bookReader.isRendering()) {
                                    if (speechTimer != null && speechTimer.isRunning()) {
                                        speechTimer.stop();
                                    }
                                    // tryResumeSpeech has just played the current page, so this
                                    // queues the following page's text behind it.
                                    speechController.speak(bookReader.getNextSpeech());
                                }
                            }
                        }

                        @Override
                        public void onTimeout(int time) {
                            // Reached when the five ticks pass without a successful retry: the
                            // user hears the listenderr string, tagged "ChapterEnd".
                            speechController.speakMessage(AppUtils.getString(R.string.listenderr), "ChapterEnd");
                        }
                    });
                    // First attempt right away. If prepare answers -1 here, this call is what
                    // starts the timer built above.
                    tryResumeSpeech();
                }
            }

            // When play() reports false, the whole page-advance and retry sequence of
            // onSpeechChapterStart runs again.
            @Override
            public void onSpeechResume() {
                if (!speechController.play()) {
                    onSpeechChapterStart("");
                }
            }

            // reason must hold a decimal integer, because Integer.parseInt throws
            // NumberFormatException on anything else. The parsed number becomes the reader's
            // speech progress.
            @Override
            public void onSpeechSeek(String reason) {
                if (isReaderReady) {
                    bookReader.setSpeechProgress(Integer.parseInt(reason));
                }
            }

            @Override
            public void onSpeechMenuDismiss() {
                if (readerMenu != null && readerMenu.isShowing()) {
                    readerMenu.hide();
                }
            }
        });
    }

    /**
     * Prepares the reader's current speech text and acts on the controller's code. Code 1 with the
     * reader idle plays and returns true. Code -1 starts speechTimer if it exists and is idle, so
     * onTick retries later. Any other outcome, including 1 while the reader is still rendering,
     * stops the timer. Returns false whenever the reader isn't ready or playback didn't start.
     */
    public boolean tryResumeSpeech() {
        boolean result = false;
        if (isReaderReady) {
            List<String> curSpeech = bookReader.getCurrentSpeech();
            int code = speechController.prepare(curSpeech);
            if (code == 1 && !bookReader.isRendering()) {
                speechController.play();
                result = true;
            } else if (code == -1) {
                if (speechTimer != null && !speechTimer.isRunning()) {
                    speechTimer.start();
                }
            } else {
                if (speechTimer != null && speechTimer.isRunning()) {
                    speechTimer.stop();
                }
            }
        }
        return result;
    }

    /**
     * Marks the start of the foreground reading interval that reportReadTime measures on the next
     * onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        readStartTime = AppUtils.getNowMillis();
    }

    /**
     * Progress is saved only when BookInfoStore already holds a record for the book, the same
     * check exitReader treats as being on the shelf. Read time and bookshelf marks are handled on
     * every pause.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (currentBook != null) {
            BookInfo info = new BookInfoStore().getBookInfo(currentBook.getBookId());
            if (info != null) {
                saveProgress();
            }
        }

        // 阅读时间上报
        reportReadTime();
        syncBookshelfMark();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fy_activity_bookview_layout;
    }

    @Override
    protected View getLayoutView() {
        return null;
    }

    /**
     * Runs full screen with the screen kept on, inflates the reader stub and initialises
     * BookReader with the ThemeConfig values. isDef is false in night mode. Otherwise it is true
     * only when KeyThemeIndex is 2: a day-mode user with no saved index gets the default 2 and so
     * true, while index 3 gives false.
     */
    @Override
    protected void initView() {
        // 关闭状态栏
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // 阅读器
        View mConainer = ((ViewStub) findViewById(R.id.fy_book_view)).inflate();
        boolean isNight = PrefUtils.getBoolean("SettingThemeNight", false);
        boolean isDef;
        if (isNight) {
            isDef = false;
        } else {
            int index = PrefUtils.getInt("KeyThemeIndex", 2);
            isDef = index == 2;
        }
        bookReader = new com.lorralix.view.BookReader(this, mConainer, readerListener);
        bookReader.init(ThemeConfig.getFontSize(), isDef, ThemeConfig.getFontColor(), ThemeConfig.getBgColor(), BitmapFactory.decodeResource(this.getResources(), ThemeConfig.getBgResId()), ThemeConfig.getLineSpace(), ThemeConfig.getFlipMode());

        // 错误界面
        errorLayout = (RelativeLayout) findViewById(R.id.fy_book_view_error_rl);
        // Retry reloads from currentBook's stored chapter, element and offset. isNewBook false
        // lets a cached chapter open without a request.
        findViewById(R.id.fy_book_view_error_btn_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentBook != null) {
                    int chapterNum = currentBook.getChapterNum();
                    int elementNum = currentBook.getElementNum();
                    int elementOffset = currentBook.getElementOffset();
                    loadChapter(chapterNum, elementNum, elementOffset, false, false);
                } else {
                    AppUtils.showToast("书籍信息获取失败！", false);
                }
            }
        });

        // 设置亮度
        applyTheme();
    }

    /**
     * Chooses brightness in order. KeySystemLight (default true) hands control back to the system.
     * Otherwise night mode uses SettingNightLightValue (default 20) and day mode uses
     * SettingLightValue, defaulting to AppUtils.getDefaultBrightness(). Exceptions are printed and
     * not rethrown.
     */
    @Override
    protected void applyTheme() {
        try {
            boolean isNight = PrefUtils.getBoolean("SettingThemeNight", false);
            boolean isSystemLight = PrefUtils.getBoolean("KeySystemLight", true);
            if (isSystemLight) {
                AppUtils.resetBrightness(this);
            } else {
                if (isNight) {
                    int brightness = PrefUtils.getInt("SettingNightLightValue", 20);
                    AppUtils.setBrightness(this, brightness);
                } else {
                    int brightness = PrefUtils.getInt("SettingLightValue", AppUtils.getDefaultBrightness());
                    AppUtils.setBrightness(this, brightness);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            // The book id is always written. Position keys are written only when the reader has
            // a real chapter (above 0). Otherwise restoreState reads 0, and openBook falls back to
            // stored progress. If bookReader is null after finish(), the exception is caught and
            // no position is saved.
            outState.putString("bookId", currentBook.getBookId());
            int cur_chapter = bookReader.getChapterNum();
            int cur_element = bookReader.getElementNum();
            int cur_element_offset = bookReader.getElementOffset();
            if (cur_chapter > 0) {
                outState.putInt("chapterNum", cur_chapter);
                outState.putInt("elementNum", cur_element);
                outState.putInt("elementOffset", cur_element_offset);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // super runs outside the try, after the position keys, so the base state is saved even
        // when reading the position threw.
        super.onSaveInstanceState(outState);
    }

    /**
     * Reads the keys written by onSaveInstanceState and reopens the book from them. A null bundle,
     * or any exception while reopening, shows the error view when errorLayout exists.
     */
    private void restoreState(Bundle savedInstanceState) {
        try {
            if (savedInstanceState != null) {
                String bookId = savedInstanceState.getString("bookId");
                int chapterNum = savedInstanceState.getInt("chapterNum");
                int elementNum = savedInstanceState.getInt("elementNum");
                int elementOffset = savedInstanceState.getInt("elementOffset");
                openBook(bookId, chapterNum, elementNum, elementOffset);
            } else {
                if (errorLayout != null) {
                    errorLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (errorLayout != null) {
                errorLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Picks the starting position. A chapterNum below 1 means resume: stored progress is used when
     * BookInfoStore has the book, otherwise a new record at chapter 1 is made, and server progress
     * is checked afterwards. A chapterNum of 1 or more opens that chapter at the given element.
     * Both new-record paths pass isNewBook true, forcing a ChapterRequest even for a cached file.
     * Example: openBook(id, 0, 0, 0) with stored chapter 12 loads 12 at its saved element;
     * openBook(id, 7, 3, 40) loads chapter 7 at element 3, offset 40.
     */
    private void openBook(String bookId, int chapterNum, int elementNum, int elementOffset) {
        if (chapterNum < 1) {
            currentBook = new BookInfoStore().getBookInfo(bookId);
            if (currentBook != null) {
                loadChapter(currentBook.getChapterNum(), currentBook.getElementNum(), currentBook.getElementOffset(), false, false);
            } else {
                currentBook = new BookInfo();
                currentBook.setBookId(bookId);
                currentBook.setChapterNum(1);
                currentBook.setElementNum(0);
                currentBook.setElementOffset(0);
                loadChapter(1, 0, 0, false, true);
            }
            // 从服务器拉取进度
            checkRemoteProgress();
        } else {
            // The record keeps element 0 while loadChapter receives the real elementNum and
            // elementOffset. currentBook's element fields catch up only when saveProgress or
            // onShowMenu copy the reader's position.
            currentBook = new BookInfo();
            currentBook.setBookId(bookId);
            currentBook.setChapterNum(chapterNum);
            currentBook.setElementNum(0);
            currentBook.setElementOffset(0);
            loadChapter(chapterNum, elementNum, elementOffset, false, true);
        }

        // 更新书架标记信息
        syncBookshelfMark();

        // 获取最新书籍信息
        fetchBookDetail();
    }

    /**
     * Wraps currentBook in a one-item list for BookshelfMarkHelper.load. Once the helper reports
     * ready, it marks that same object with 0. It runs from openBook and on every onPause.
     */
    private void syncBookshelfMark() {
        final List<BookInfo> books = new ArrayList<BookInfo>();
        books.add(currentBook);
        final BookshelfMarkHelper markHelper = new BookshelfMarkHelper();
        markHelper.setTarget(currentBook);
        markHelper.load(BookViewActivity.this, books, new BookshelfMarkHelper.MarkListener() {
            @Override
            public void onReady() {
                markHelper.mark(currentBook, 0);
            }
        });
    }

    /**
     * Same as loadChapterWithScroll with isScrollToNewChapterFromLastPage false, so a scroll
     * failure here is always shown as a toast rather than opening the end screen.
     */
    private void loadChapter(int chapterNum, int elementNum, int elementOffset, boolean isToLastPage, boolean isNewBook) {
        loadChapterWithScroll(chapterNum, elementNum, elementOffset, isToLastPage, isNewBook, false);
    }

    /**
     * Opens locally when the chapter file is cached and isNewBook is false. It hides the error
     * view, sets the chapter on currentBook, starts preloading later chapters, updates the menu
     * progress, jumps the reader and marks it ready. Otherwise ChapterRequest fetches the chapter,
     * and onChapterLoaded decides between a purchase view and calling back here with isNewBook
     * false.
     */
    private void loadChapterWithScroll(final int chapterNum, final int elementNum, final int elementOffset, final boolean isToLastPage, final boolean isNewBook, final boolean isScrollToNewChapterFromLastPage) {
        Log.e("isToLastPage", isToLastPage + "\n" + chapterNum + "\n" + elementNum + "\n" + elementOffset + "\n" + isScrollToNewChapterFromLastPage);
        if (isChapterCached(chapterNum) && !isNewBook) {
            if (errorLayout != null) {
                errorLayout.setVisibility(View.GONE);
                // errorLayout is set to null after the first local open. From then on, request
                // errors and the error branch of onBackPressed no longer find it.
                errorLayout = null;
            }
            currentBook.setChapterNum(chapterNum);
            // The name is cleared here. saveProgress and mergeBookInfo fill it again from the
            // reader or the server.
            currentBook.setChapterName("");
            preloadChapter(chapterNum);

            // 更新阅读进度
            updateProgress(chapterNum, currentBook.getChapterTotalNum());

            // 阅读器跳转到指定章节
            bookReader.openChapter(chapterNum, elementNum, elementOffset, isToLastPage);

            isReaderReady = true;
        } else {
            String bookId = currentBook.getBookId();
            new ChapterRequest(bookId, chapterNum, true, this, new ChapterRequest.ChapterRequestCallback() {
                @Override
                public void onSuccess(Object data) {
                    onChapterLoaded(data, chapterNum, elementNum, elementOffset, isToLastPage);
                }

                @Override
                public void onError(String errorMsg) {
                    // A failed fetch shows the error view only while errorLayout still exists, and
                    // always shows the message.
                    if (errorLayout != null) {
                        errorLayout.setVisibility(View.VISIBLE);
                    }
                    // 章节加载失败
                    AppUtils.showToast(errorMsg, true);
                }

                // When the load came from scrolling off the last page, BookEndActivity opens with
                // currentBook; any other scroll failure just shows the message.
                @Override
                public void onScrollFailure(String errorMsg) {
                    if (!isScrollToNewChapterFromLastPage) {
                        AppUtils.showToast(errorMsg, false);
                    } else {
                        openBookEnd();
                    }
                }
            });
        }
    }

    private void openBookEnd() {
        Intent intent = new Intent(this, BookEndActivity.class);
        intent.putExtra("bookInfo", currentBook);
        startActivity(intent);
    }

    /**
     * Turns the chapter position into a menu percentage, only while the menu is showing. Chapter 1
     * or below gives 0, a chapter past the total gives 100, and anything else gives chapterNum /
     * total * 100; float parameters keep 3 / 10 at 0.3 instead of 0. Examples: chapter 3 of 10
     * gives 30; chapter 12 of 10 gives 100; chapter 2 with total 0 also gives 100, because 2 > 0
     * is tested first.
     */
    private void updateProgress(float chapterNum, float total) {
        if (readerMenu != null && readerMenu.isShowing()) {
            float percent;
            if (chapterNum <= 1) {
                percent = 0f;
            } else {
                if (chapterNum > total) {
                    percent = 100f;
                } else {
                    if (chapterNum > 0 && total > 0) {
                        percent = (float) (chapterNum / total) * 100;
                    } else {
                        percent = 0f;
                    }
                }
            }
            readerMenu.updateProgress(percent);
        }
    }

    /**
     * Requests the book's latest details for the current chapter and merges a BookInfo reply into
     * currentBook. Shows the like prompt when the reply's isLike is -1. Failures are ignored.
     */
    private void fetchBookDetail() {
        new ChapterRequest(currentBook.getBookId(), currentBook.getChapterNum(), false, this, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                if (data instanceof BookInfo) {
                    BookInfo info = (BookInfo) data;
                    mergeBookInfo(info);
                    if (info.isLike == -1) {
                        showLikePrompt();
                    }
                }
            }

            @Override
            public void onFail(String errorMsg) {
            }
        }, true, isRecommend);
    }

    /**
     * Copies server values into currentBook. Name, author and cover are taken only when non-empty,
     * and the chapter total only when above 0, so a sparse reply keeps the old values. Every other
     * field, including chapterNum and chapterName, is always overwritten. Example: a reply with an
     * empty author and total 0 keeps both, but still replaces the chapter number.
     */
    private void mergeBookInfo(BookInfo info) {
        if (!TextUtils.isEmpty(info.getBookName())) {
            currentBook.setBookName(info.getBookName());
        }
        if (!TextUtils.isEmpty(info.getAuthor())) {
            currentBook.setAuthor(info.getAuthor());
        }
        if (info.getChapterTotalNum() > 0) {
            currentBook.setChapterTotalNum(info.getChapterTotalNum());
        }
        if (!TextUtils.isEmpty(info.getBookCoverUrl())) {
            currentBook.setBookCoverUrl(info.getBookCoverUrl());
        }
        currentBook.setSerial(info.isSerial());
        currentBook.setChapterName(info.getChapterName());
        currentBook.setChapterNum(info.getChapterNum());
        currentBook.setChapterUrl(info.getChapterUrl());
        currentBook.setFileType(info.getFileType());
        currentBook.setFree(info.isFree());
        currentBook.setBookSpecialOffer(info.isBookSpecialOffer());
        currentBook.setBuyBook(info.isBuyBook());
        currentBook.isLike = info.isLike;
    }

    /**
     * Handles a fetched chapter. A null reply only shows a toast. A paid chapter that isn't free
     * opens a purchase view: whole-book buying uses SpecialOfferView for special offers and
     * BuyPanel otherwise, while per-chapter buying inflates BuyChapterView once and re-binds it
     * each time. A free or unpaid chapter goes back through loadChapter with isNewBook false, and
     * the reader is marked ready.
     */
    private void onChapterLoaded(Object data, final int chapterNum, final int elementNum, final int elementOffset, final boolean isToLastPage) {
        if (data != null) {
            BookInfo info = (BookInfo) data;
            // Stamped with currentBook's id before merging, since mergeBookInfo doesn't copy the
            // id and the purchase views read info.getBookId().
            info.setBookId(currentBook.getBookId());
            mergeBookInfo(info);

            if (info.isPay() && !info.isFree()) {

                // 整本购买
                if (info.isBuyBook()) {
                    String name = "";
                    if (currentBook != null) {
                        name = currentBook.getBookName();
                    }

                    if (info.isBookSpecialOffer()) {
                        // 特价商品
                        if (specialOfferView == null) {
                            specialOfferView = new SpecialOfferView(this);
                        }
                        specialOfferView.show(info.getBookId(), name, info.getBookPrice(), info.getAccountInfo());
                    } else {
                        // 普通商品
                        if (buyPanel == null) {
                            buyPanel = new BuyPanel(this);
                        }
                        buyPanel.show(info.getBookId(), name, info.getBookPrice(), info.getAccountInfo());
                    }
                } else {
                    // 按章购买
                    if (buyChapterView == null) {
                        View view = ((ViewStub) findViewById(R.id.fy_buy_chapter_view)).inflate();
                        buyChapterView = new BuyChapterView(this, view);
                    }
                    // The listener is replaced on every paid load, so onBatchBuyRequested uses
                    // this load's chapterNum. onBuy passes its priceNum string as buyChapter's
                    // chapterNumArr, and afterwards reloads the chapter number the view reports.
                    buyChapterView.setListener(new BuyChapterListener() {
                        @Override
                        public void onBuy(int chapterNum, String priceNum, boolean checked) {
                            buyChapter(currentBook.getBookId(), chapterNum, priceNum, checked);
                        }

                        @Override
                        public void onBatchBuyRequested() {
                            showBatchBuy(true, chapterNum);
                        }
                    });
                    buyChapterView.show(info);
                }
            } else {
                // loadChapter checks the cache again: an existing file opens locally, otherwise
                // another ChapterRequest goes out.
                loadChapter(chapterNum, elementNum, elementOffset, isToLastPage, false);
                isReaderReady = true;
            }
        } else {
            AppUtils.showToast("正文获取失败！", true);
        }
    }

    /**
     * Applies only to books opened as recommendations. Inflates the like stub. Each button acts
     * only when the reader is ready and not rendering; then it submits the choice, shows the
     * matching selected image, hides both buttons and schedules message 1 to hide the layout after
     * 3000 ms. Liking also adds the book to the shelf. Not liking opens the recommendation dialog
     * fragment from the router, if the router returns one.
     */
    private void showLikePrompt() {
        if (isRecommend) {
            likeLayout = ((ViewStub) findViewById(R.id.book_view_like_layout)).inflate();
            final View likeBtn = likeLayout.findViewById(R.id.book_view_like_btn);
            final View notLikeBtn = likeLayout.findViewById(R.id.book_view_not_like_btn);
            likeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isReaderReady && !bookReader.isRendering()) {
                        submitLike(true);
                        findViewById(R.id.book_view_like_selected_img).setVisibility(View.VISIBLE);
                        likeBtn.setVisibility(View.INVISIBLE);
                        notLikeBtn.setVisibility(View.INVISIBLE);
                        uiHandler.sendEmptyMessageDelayed(1, 3000);
                        addToBookshelf();
                    }
                }
            });
            notLikeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isReaderReady && !bookReader.isRendering()) {
                        submitLike(false);
                        findViewById(R.id.book_view_not_like_selected_img).setVisibility(View.VISIBLE);
                        likeBtn.setVisibility(View.INVISIBLE);
                        notLikeBtn.setVisibility(View.INVISIBLE);
                        uiHandler.sendEmptyMessageDelayed(1, 3000);
                        DialogFragment fragment = (DialogFragment) Router.route("/bookstore/bookViewRecommendFragment");
                        if (fragment != null) {
                            fragment.show(getSupportFragmentManager(), "bookviewRecommendFragment");
                        }
                    }
                }
            });
        }
    }

    /**
     * Called by UiHandler for message 1, three seconds after a like choice.
     */
    private void hideLikeLayout() {
        findViewById(R.id.book_view_like_layout).setVisibility(View.GONE);
    }

    /**
     * Uses the intent-provided bookId field, not currentBook. Success shows a toast; errors are
     * ignored.
     */
    private void addToBookshelf() {
        List<String> list = new ArrayList<String>();
        list.add(bookId);
        Router.addBooksToShelf(BookViewActivity.this, list, new BookshelfCallback() {
            @Override
            public void onSuccess() {
                AppUtils.showToast(R.string.book_view_add_bookshelf_success, false);
            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    /**
     * Marks the like as submitted before sending, so the automatic like in hasBookmark is skipped
     * even if the request fails. No callback is passed.
     */
    private void submitLike(boolean isLike) {
        hasSubmittedLike = true;
        new LikeRequest(BookViewActivity.this, bookId, isLike, null);
    }

    /**
     * On success, hides the per-chapter buy view and reloads chapterNum from its start with
     * isNewBook false. A failure only shows the server's message.
     */
    private void buyChapter(String bookId, final int chapterNum, String chapterNumArr, boolean isQuickToPayChapter) {
        new BuyChapterRequest(bookId, chapterNumArr, isQuickToPayChapter, this, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                Analytics.trackEvent(BookViewActivity.this, "IF_BOOK_BUY_CHAPTER_SUC_CLICK");
                buyChapterView.hide();
                AppUtils.showToast("购买成功！", false);
                loadChapter(chapterNum, 0, 0, false, false);
            }

            @Override
            public void onFail(String errorMsg) {
                AppUtils.showToast(errorMsg, false);
            }
        });
    }

    /**
     * Walks forward from chapterNum, fetching following chapters one at a time. Each call bumps
     * preloadCount. A cached next chapter recurses at once; an uncached one starts a request whose
     * success recurses. The seventh call, or any failure, resets the count. Example from chapter 3
     * with 4 and 5 cached: calls 1 and 2 pass over 4 and 5, call 3 requests 6, calls 4 to 6 handle
     * 7 to 9, and call 7 resets.
     */
    private synchronized void preloadChapter(final int chapterNum) {
        // While a request is pending, calls return without touching the count. The chain already
        // running continues, and other starting points are ignored.
        if (!isPreloading) {
            preloadCount++;
            if (preloadCount <= maxPreloadCount) {
                final int nextChapter = chapterNum + 1;
                if (isChapterCached(nextChapter)) {
                    preloadChapter(nextChapter);
                } else {
                    isPreloading = true;
                    new ChapterRequest(currentBook.getBookId(), nextChapter, false, this, new ResultCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            isPreloading = false;
                            preloadChapter(nextChapter);
                        }

                        @Override
                        public void onFail(String errorMsg) {
                            isPreloading = false;
                            // A failed fetch ends the chain, and the next call starts counting
                            // from zero.
                            preloadCount = 0;
                        }
                    });
                }
            } else {
                preloadCount = 0;
            }
        }
    }

    /**
     * A chapter counts as cached only when TextContentService has its record and the file at
     * ChapterFiles' path exists; the suffix comes from the record's URL. A record without a file
     * gives false.
     */
    private boolean isChapterCached(int chapterNum) {
        TextContentService textService = new TextContentService();
        ChapterInfo chapterInfo = textService.getChapter(currentBook.getBookId(), chapterNum);
        if (chapterInfo != null) {
            String suffix = getFileSuffix(chapterInfo.getChapterUrl());
            String path = ChapterFiles.getChapterPath(currentBook.getBookId(), chapterNum, suffix);
            return new File(path).exists();
        }
        return false;
    }

    /**
     * If BookInfoStore has the book, progress is saved and then finish runs. saveProgress must
     * come first: finish closes bookReader and sets it to null, after which saveProgress writes
     * nothing. Otherwise, when the reader is on a chapter above 0, a dialog asks whether to add
     * the book to the shelf; with no chapter it finishes at once. Exceptions are printed and the
     * activity stays open.
     */
    private void exitReader() {
        try {
            BookInfo bookInfo = new BookInfoStore().getBookInfo(currentBook.getBookId());
            if (bookInfo != null) {
                //已经在书架，直接退出
                saveProgress();
                finish();
            } else {
                //没有在书架，询问是否加入并直接退出
                int cur_chapter = bookReader.getChapterNum();
                if (cur_chapter > 0) {
                    final CustomTextViewDialog dialog = new CustomTextViewDialog(this);
                    dialog.setTitle(com.melrevia.common.R.string.connect_message);
                    dialog.setMessage("是否加入书架？");
                    dialog.setNegativeButton(com.melrevia.common.R.string.cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                            finish();
                        }
                    });
                    dialog.setPositiveButton(com.melrevia.common.R.string.certain, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            List<String> list = new ArrayList<String>();
                            list.add(bookId);
                            // Adds by the intent-provided bookId with no context or callback.
                            // Progress is saved before finish for the same reason as above.
                            Router.addBooksToShelf(null, list, null);
                            dialog.cancel();
                            saveProgress();
                            finish();
                        }
                    });
                    // Returning true for every key, Back included, keeps the dialog up until a
                    // button is chosen.
                    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            // 屏蔽按键
                            return true;
                        }
                    });
                    dialog.show();
                } else {
                    finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the reader's live position and chapter name into currentBook and stores it. This
     * happens only when both objects exist and the reader reports a chapter above 0; after finish,
     * bookReader is null and nothing is written.
     */
    private void saveProgress() {
        if (bookReader != null && currentBook != null) {
            String chapter_name = bookReader.getChapterName();
            int chapter_num = bookReader.getChapterNum();
            int element_num = bookReader.getElementNum();
            int element_offset = bookReader.getElementOffset();
            if (chapter_num > 0) {
                currentBook.setChapterNum(chapter_num);
                currentBook.setElementNum(element_num);
                currentBook.setElementOffset(element_offset);
                currentBook.setChapterName(chapter_name);
                new BookInfoStore().saveBookInfo(currentBook, true);
            }
        }
    }

    /**
     * Reports the seconds since the last onResume, with currentBook's position, which onPause has
     * just refreshed only for a stored book. Integer division drops the fraction: resumed at
     * 10,000 ms and paused at 75,500 ms reports 65.
     */
    private void reportReadTime() {
        if (currentBook != null) {
            long now = AppUtils.getNowMillis();
            long total = (now - readStartTime) / 1000;
            new ReadTimeReport(currentBook.getBookId(), currentBook.getChapterNum(), currentBook.getElementNum(), currentBook.getElementOffset(), total, this);
        }
    }

    /**
     * Asks the server for its saved position. When that chapter differs from currentBook's chapter
     * at the time the reply arrives, the reply's tip is shown with an option to jump there.
     * Failures are ignored.
     */
    private void checkRemoteProgress() {
        new BookInfoRequest(currentBook.getBookId(), this, new ResultCallback() {
            @Override
            public void onSuccess(final Object data) {
                if (data != null) {
                    BookInfo info = (BookInfo) data;
                    if (info.getChapterNum() != currentBook.getChapterNum()) {
                        final CustomTextViewDialog dialog = new CustomTextViewDialog(BookViewActivity.this);
                        dialog.setMessage(info.getTip());
                        dialog.setNegativeButton(com.melrevia.common.R.string.cancel, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.cancel();
                            }
                        });
                        dialog.setPositiveButton(com.melrevia.common.R.string.certain, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A tap while the reader is rendering does nothing and the dialog
                                // stays open. Otherwise it jumps to the server's chapter, element
                                // and offset.
                                if (!bookReader.isRendering()) {
                                    dialog.cancel();
                                    BookInfo info = (BookInfo) data;
                                    loadChapter(info.getChapterNum(), info.getElementNum(), info.getElementOffset(), false, false);
                                }
                            }
                        });
                        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                // Back closes the dialog without jumping. Other keys are passed on
                                // by returning false.
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    dialog.cancel();
                                    return true;
                                }
                                return false;
                            }
                        });
                        dialog.show();
                    }
                }
            }

            @Override
            public void onFail(String errorMsg) {

            }
        });
    }

    // -------------------
    // UI菜单监听
    // -------------------
    private ReaderMenuListener menuListener = new ReaderMenuListener() {

        // The menu's back button goes straight to exitReader, without the panel checks or speech
        // release of onBackPressed.
        @Override
        public void onBack() {
            exitReader();
        }

        // Opened from the menu: no slide animation, and chapter -1 is sent to BatchListRequest.
        @Override
        public void onBatchBuy() {
            showBatchBuy(false, -1);
        }

        // Starts listening from the current page. It prepares the current text and reads the next
        // page's text, then resets the controller, plays and queues the next text. Nothing happens
        // until the reader is ready, or while it is rendering.
        @Override
        public void onListen() {
            if (isReaderReady) {
                Analytics.trackEvent(BookViewActivity.this, "IF_CONTENT_LISTEN_CLICK");

                if (!bookReader.isRendering()) {
                    List<String> curSpeechs = bookReader.getCurrentSpeech();
                    speechController.prepare(curSpeechs);
                    List<String> nextSpeech = bookReader.getNextSpeech();
                    speechController.reset();
                    speechController.play();
                    speechController.speak(nextSpeech);
                }
            }
        }

        @Override
        public void onBookDetail() {
            Router.openBookDetail(BookViewActivity.this, currentBook.getBookId());
        }

        @Override
        public void onReward() {
            Analytics.trackEvent(BookViewActivity.this, "IF_CONTENT_AWARD_CLICK");
            ChapterFiles.openReward(BookViewActivity.this, currentBook.getBookId());
        }

        @Override
        public void onDirectory() {
            Analytics.trackEvent(BookViewActivity.this, "IF_CONTENT_DIRECTORY_CLICK");

            int chapterNum = bookReader.getChapterNum();
            Bundle bundle = new Bundle();
            bundle.putString("bookId", currentBook.getBookId());
            bundle.putInt("chapterNum", chapterNum);
            BookmarkActionListener bkListener = new BookmarkActionListener() {
                @Override
                public void onChapterClick(String bookId, int chapterNum) {
                    if (!bookReader.isRendering()) {
                        loadChapter(chapterNum, 0, 0, false, false);
                    } else {
                        AppUtils.showToast("排版中...", false);
                    }
                }

                @Override
                public void onBookMarkClick(BookMarkInfo bookMark) {
                    if (!bookReader.isRendering()) {
                        int chapterNum = bookMark.getChapterNum();
                        int elementNum = bookMark.getElementNum();
                        int elementOffset = bookMark.getElementOffset();
                        loadChapter(chapterNum, elementNum, elementOffset, false, false);
                    } else {
                        AppUtils.showToast("排版中...", false);
                    }
                }

                @Override
                public void onBookMarkChanged(BookMarkInfo bookMark) {
                    bookReader.refreshBookmarks();
                }
            };
            FYCatalogMarkFragment fragment = FYCatalogMarkFragment.newInstance(bundle, bkListener);
            fragment.show(getSupportFragmentManager(), "fycatalogmarkfragment");
        }

        @Override
        public void onSetting() {
            Analytics.trackEvent(BookViewActivity.this, "IF_CONTENT_SETTING_CLICK");
        }

        // The server maps the slider percent to a chapter. The reply goes through onChapterLoaded
        // at element 0, so a paid chapter still raises a purchase view.
        @Override
        public void onProgressSeek(float percent) {
            new ReadPercentRequest(currentBook.getBookId(), percent, BookViewActivity.this, new ResultCallback() {
                @Override
                public void onSuccess(Object data) {
                    BookInfo info = (BookInfo) data;
                    onChapterLoaded(data, info.getChapterNum(), 0, 0, false);
                }

                @Override
                public void onFail(String errorMsg) {
                    AppUtils.showToast(errorMsg, false);
                }
            });
        }

        // Like onNextChapter and onPrevChapter, a jump is refused with a toast while the reader is
        // rendering.
        @Override
        public void onJumpTo(int chapterNum, int elemenuNum, int offset) {
            if (!bookReader.isRendering()) {
                loadChapter(chapterNum, elemenuNum, offset, false, false);
            } else {
                AppUtils.showToast("排版中...", false);
            }
        }

        @Override
        public void onNextChapter() {
            if (!bookReader.isRendering()) {
                int curChapterNum = bookReader.getChapterNum();
                loadChapter(curChapterNum + 1, 0, 0, false, false);
            } else {
                AppUtils.showToast("排版中...", false);
            }
        }

        // From chapter 4 this loads chapter 3 at its start; from chapter 1 it only shows a toast.
        @Override
        public void onPrevChapter() {
            if (!bookReader.isRendering()) {
                int curChapterNum = bookReader.getChapterNum();
                if (curChapterNum > 1) {
                    loadChapter(curChapterNum - 1, 0, 0, false, false);
                } else {
                    AppUtils.showToast("已经是第一章了！", false);
                }
            } else {
                AppUtils.showToast("排版中...", false);
            }
        }

        @Override
        public void onFlipModeChanged(int flipPageMode) {
            if (isReaderReady) {
                bookReader.setFlipMode(flipPageMode);
            }
        }

        // Returns what BookReader.setFontStyle reports, or false when the reader isn't ready.
        // index is only sent as analytics data.
        @Override
        public boolean onFontChanged(float fontSize, float lineSpace, int index) {
            boolean result = false;
            if (isReaderReady) {
                Analytics.trackEvent(BookViewActivity.this, "IF_CONTENT_SPACING_CLICK", "lineSpace", index + "");
                result = bookReader.setFontStyle(fontSize, lineSpace);
            }
            return result;
        }

        // Index 0 is tracked as the night-mode event, and other indexes as a theme item. The
        // background bitmap is decoded from bgRes on each change and handed to the reader.
        @Override
        public void onThemeChanged(boolean isNight, int fontColor, int bgColor, int bgRes, int index) {
            if (isReaderReady) {
                if (index == 0) {
                    Analytics.trackEvent(BookViewActivity.this, "IF_CONTENT_NIGHTMODE_CLICK");
                } else {
                    Analytics.trackEvent(BookViewActivity.this, "IF_CONTENT_ITEM_CLICK", "theme", index + "");
                }
                Bitmap bitmap = BitmapFactory.decodeResource(BookViewActivity.this.getResources(), bgRes);
                bookReader.setTheme(isNight, fontColor, bgColor, bitmap);
            }
        }

        @Override
        public void onSpeedChanged(String speedValue) {
            if (isReaderReady) {
                speechController.setSpeed(speedValue);
            }
        }

        @Override
        public void onVoiceChanged(String voiceValue) {
            if (isReaderReady) {
                speechController.setVoice(voiceValue);
            }
        }

        // Called by the menu without an isReaderReady check, so it relies on the speechController
        // that onCreate creates.
        @Override
        public boolean isSpeaking() {
            return speechController.isSpeaking();
        }

        @Override
        public void onPauseSpeech() {
            pauseSpeech();
        }
    };

    /**
     * Stops the retry timer first, so no later tick starts speech again. Then it stops the
     * reader's speech and pauses the controller. Does nothing until the reader is ready.
     */
    private void pauseSpeech() {
        if (isReaderReady) {
            if (speechTimer != null && speechTimer.isRunning()) {
                speechTimer.stop();
            }
            bookReader.stopSpeech();
            speechController.pause();
        }
    }

    // -------------------
    // 阅读器功能监听
    // -------------------
    private com.lorralix.view.BookReaderListener readerListener = new com.lorralix.view.BookReaderListener() {

        // Chapter names come from the local TextContentService record. An unknown chapter gives an
        // empty string rather than null.
        @Override
        public String getChapterName(int chapter_num) {
            String bookId = currentBook.getBookId();
            TextContentService textService = new TextContentService();
            ChapterInfo chapterInfo = textService.getChapter(bookId, chapter_num);
            if (chapterInfo != null) {
                return chapterInfo.getChapterName();
            } else {
                return "";
            }
        }

        // Returns a file name, not a full path, built as bookId + "_" + chapter + suffix: book
        // "b1", chapter 7 and a URL ending "12.txt" give "b1_7.txt". preloadChapter(chapterNum)
        // fetches from chapterNum + 1 onward.
        @Override
        public String getChapterFilePath(int chapterNum) {
            String bookId = currentBook.getBookId();
            String formatPath = null;
            TextContentService textService = new TextContentService();
            ChapterInfo chapterInfo = textService.getChapter(bookId, chapterNum);
            String suffix = "";
            if (chapterInfo != null) {
                suffix = getFileSuffix(chapterInfo.getChapterUrl());
            }
            // 本地没有缓存时触发预加载并返回null
            if (chapterInfo != null && new File(ChapterFiles.getChapterPath(currentBook.getBookId(), chapterNum, suffix)).exists()) {
                formatPath = bookId + "_" + chapterNum + suffix;
            } else {
                preloadChapter(chapterNum);
            }
            return formatPath;
        }

        // Gives the storage path plus "/breader/books/", the book id and a trailing slash.
        @Override
        public String getBookDir() {
            return AppUtils.getStoragePath() + "/breader/books/" + currentBook.getBookId() + "/";
        }

        // Starts at element 0 and passes isFromLast through as isScrollToNewChapterFromLastPage,
        // so a failed load from the last page opens the end screen. Chapters below 1 only show a
        // toast.
        @Override
        public void onLoadChapter(int chapterNum, boolean isToLastPage, boolean isFromLast) {
            if (chapterNum >= 1) {
                loadChapterWithScroll(chapterNum, 0, 0, isToLastPage, false, isFromLast);
            } else {
                AppUtils.showToast("到头了！", false);
            }
        }

        // Inflates the menu stub on first use. Copies the reader's live position into currentBook
        // when it is on a chapter above 0, then shows the menu with that record.
        @Override
        public void onShowMenu() {
            if (readerMenu == null) {
                View mConainer = ((ViewStub) findViewById(R.id.fy_menu_view)).inflate();
                readerMenu = new ReaderMenu(BookViewActivity.this, mConainer, menuListener);
            }

            int cur_chapter = bookReader.getChapterNum();
            int cur_element = bookReader.getElementNum();
            int cur_element_offset = bookReader.getElementOffset();
            if (cur_chapter > 0) {
                currentBook.setChapterNum(cur_chapter);
                currentBook.setElementNum(cur_element);
                currentBook.setElementOffset(cur_element_offset);
            }
            readerMenu.show(currentBook, false, false);
        }

        @Override
        public void onOpenUrl(String url) {
            Router.openUrl(url, "normal");
        }

        // Saves one bookmark with the current time and the reader-supplied first line, then asks
        // the reader to refresh its bookmarks.
        @Override
        public void onAddBookmark(String name, int chapterNum, int elementNum, int elementOffset, String text) {
            BookMarkInfo info = new BookMarkInfo();
            info.setBookId(currentBook.getBookId());
            info.setChapterNum(chapterNum);
            info.setElementNum(elementNum);
            info.setElementOffset(elementOffset);
            info.setChapterName(name);
            info.setFirstLine(text);
            info.setTime(AppUtils.getCurrentTime());
            List<BookMarkInfo> list = new ArrayList<BookMarkInfo>();
            list.add(info);
            BookMarkDatabase bookMarkDatabase = new BookMarkDatabase();
            bookMarkDatabase.saveBookmarks(list);
            bookReader.refreshBookmarks();
        }

        // Deletes, one by one, every stored bookmark the database returns for the chapter and
        // element range, then refreshes. An empty result only refreshes.
        @Override
        public void onDeleteBookmarks(int chapterNum, int elementStartNum, int elementStartOffset, int elementEndNum, int elementEndOffset) {
            BookMarkDatabase bookMarkDatabase = new BookMarkDatabase();
            List<BookMarkInfo> bookmarks;
            bookmarks = bookMarkDatabase.queryBookmarks(currentBook.getBookId(), chapterNum, elementStartNum, elementStartOffset, elementEndNum, elementEndOffset);
            for (int i = 0; i < bookmarks.size(); i++) {
                bookMarkDatabase.deleteBookmark(bookmarks.get(i).getBookmarkId());
            }
            bookReader.refreshBookmarks();
        }

        // Besides answering whether the range holds a bookmark, this counts distinct chapters
        // read: each call posts its chapter number into readChapters through uiHandler. For a
        // recommended book with no like yet and the like prompt shown, reaching exactly five
        // chapters likes the book, adds it to the shelf and hides the prompt after 3000 ms.
        // Example: chapters 1, 2, 2, 3, 4, 5 grow the set to size 5 on the last call and fire; a
        // sixth chapter makes size 6 and never fires.
        @Override
        public boolean hasBookmark(final int chapterNum, int elementStartNum, int elementStartOffset, int elementEndNum, int elementEndOffset) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    readChapters.add(String.valueOf(chapterNum));
                    if (!hasSubmittedLike && isRecommend && readChapters.size() == 5 && likeLayout != null && currentBook.isLike == -1) {
                        addToBookshelf();
                        submitLike(true);
                        likeLayout.findViewById(R.id.book_view_like_btn).setVisibility(View.GONE);
                        likeLayout.findViewById(R.id.book_view_not_like_btn).setVisibility(View.GONE);
                        likeLayout.findViewById(R.id.book_view_like_selected_img).setVisibility(View.VISIBLE);
                        uiHandler.sendEmptyMessageDelayed(1, 3000);
                    }
                }
            });
            BookMarkDatabase bookMarkDatabase = new BookMarkDatabase();
            List<BookMarkInfo> bookmarks;
            bookmarks = bookMarkDatabase.queryBookmarks(currentBook.getBookId(), chapterNum, elementStartNum, elementStartOffset, elementEndNum, elementEndOffset);
            if (bookmarks.size() > 0) {
                return true;
            }
            return false;
        }
    };

    /**
     * Takes everything from the last dot: "a/b/12.txt" gives ".txt". An empty or null URL gives
     * "", so that chapter's path has no suffix.
     */
    private String getFileSuffix(String url) {
        return TextUtils.isEmpty(url) ? "" : url.substring(url.lastIndexOf(".", url.length()));
    }

    /**
     * Back closes the topmost layer first, in this order: batch buy, chapter buy, book panel, a
     * menu sub-page (back to root), the menu, then the error screen (finish). Only when none
     * applies and the reader isn't rendering does it stop speech and run exitReader. A back press
     * during rendering with nothing open does nothing.
     */
    @Override
    public void onBackPressed() {
        if (batchBuyView != null && batchBuyView.isShowing()) {
            batchBuyView.hide();
        } else if (buyChapterView != null && buyChapterView.isShowing()) {
            buyChapterView.hide();
        } else if (buyPanel != null && buyPanel.isShowing()) {
            buyPanel.hide();
        } else if (readerMenu != null && readerMenu.isShowing() && !readerMenu.isRootMenu()) {
            readerMenu.backToRoot();
        } else if (readerMenu != null && readerMenu.isShowing()) {
            readerMenu.hide();
        } else if (errorLayout != null && errorLayout.isShown()) {
            finish();
        } else if (bookReader != null && !bookReader.isRendering() && ((readerMenu != null && readerMenu.isRootMenu()) || readerMenu == null)) {
            if (speechTimer != null && speechTimer.isRunning()) {
                speechTimer.stop();
            }
            speechController.release();
            exitReader();
        }
    }

    /**
     * Stops the timer and closes the reader before finishing, then clears bookReader. After this,
     * onDestroy skips its destroy() branch and saveProgress writes nothing.
     */
    @Override
    public void finish() {
        if (speechTimer != null && speechTimer.isRunning()) {
            speechTimer.stop();
        }
        if (bookReader != null) {
            bookReader.close();
            bookReader = null;
        }
        super.finish();
    }

    /**
     * Releases whichever helpers were created and nulls their fields. The speech controller is
     * released but keeps its field.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (speechTimer != null && speechTimer.isRunning()) {
            speechTimer.stop();
        }
        if (speechController != null) {
            speechController.release();
        }
        if (readerMenu != null) {
            readerMenu.release();
            readerMenu = null;
        }

        if (bookReader != null) {
            bookReader.destroy();
            bookReader = null;
        }

        if (buyChapterView != null) {
            buyChapterView.release();
            buyChapterView = null;
        }

        if (buyPanel != null) {
            buyPanel.release();
            buyPanel = null;
        }

        if (batchBuyView != null) {
            batchBuyView.release();
            batchBuyView = null;
        }

        if (specialOfferView != null) {
            specialOfferView.release();
            specialOfferView = null;
        }
    }

    /**
     * Asks BatchListRequest for purchase options around chapterNum. If the book must be bought
     * whole, it reuses the special-offer view or the book panel; otherwise it binds BatchBuyView.
     * haveAnim is true only when called from the per-chapter buy view, so buyChapterView exists
     * whenever the animations touch its contentView.
     */
    private void showBatchBuy(final boolean haveAnim, final int chapterNum) {
        new BatchListRequest(this, currentBook.getBookId(), chapterNum, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                BatchListInfo batchListInfo = (BatchListInfo) data;
                if (batchListInfo.getBookInfo().isBuyBook()) {

                    // 全本购买
                    String book_name = "";
                    if (currentBook != null) {
                        book_name = currentBook.getBookName();
                    }
                    if (batchListInfo.getBookInfo().isBookSpecialOffer()) {
                        if (specialOfferView == null) {
                            specialOfferView = new SpecialOfferView(BookViewActivity.this);
                        }
                        specialOfferView.show(currentBook.getBookId(), book_name, batchListInfo.getBookInfo().getBookPrice(), batchListInfo.getAccountInfo());
                    } else {
                        if (buyPanel == null) {
                            buyPanel = new BuyPanel(BookViewActivity.this);
                        }
                        buyPanel.show(currentBook.getBookId(), book_name, batchListInfo.getBookInfo().getBookPrice(), batchListInfo.getAccountInfo());
                    }
                } else {
                    if (batchBuyView == null) {
                        batchBuyView = new BatchBuyView(BookViewActivity.this);
                    }
                    batchBuyView.setListener(new BatchBuyView.BatchBuyListener() {
                        // With animation, slides the batch panel down off screen and the
                        // per-chapter panel back up over 300 ms, and returns true. Without
                        // animation it returns false.
                        @Override
                        public boolean onShowBuyChapter() {
                            boolean result = false;
                            if (haveAnim) {
                                ObjectAnimator mBatchBuyOffsetAnimator = new ObjectAnimator();
                                final ObjectAnimator batchBuyOffsetAnimator = ObjectAnimator.ofFloat(batchBuyView.contentView, "translationY", 0f, AppUtils.getScreenHeight());    // 批量购买面板隐藏
                                batchBuyOffsetAnimator.setDuration(300);
                                batchBuyOffsetAnimator.start();
                                batchBuyOffsetAnimator.addListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // After sliding out, the panel is hidden and its
                                        // translation reset to 0, so the next show starts in
                                        // place.
                                        batchBuyView.contentView.setVisibility(View.GONE);
                                        batchBuyView.contentView.setTranslationY(0);
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                });
                                // 按章购买面板
                                ObjectAnimator chapterBuyOffsetAnimator = new ObjectAnimator();
                                chapterBuyOffsetAnimator = ObjectAnimator.ofFloat(buyChapterView.contentView, "translationY", AppUtils.getScreenHeight(), 0f);    //章节购买面板展示
                                chapterBuyOffsetAnimator.setDuration(300);
                                chapterBuyOffsetAnimator.start();
                                result = true;
                            }
                            return result;
                        }

                        // Closing the batch panel also hides the per-chapter view and reloads
                        // chapterNum from its start with isNewBook false.
                        @Override
                        public void onBatchDismiss() {
                            if (buyChapterView != null) {
                                buyChapterView.hide();
                                loadChapter(chapterNum, 0, 0, false, false);
                            }
                        }
                    });
                    batchBuyView.bind(batchListInfo, currentBook.getBookId(), chapterNum);
                    // Only the animated path calls show(). The batch panel slides in from the
                    // screen bottom while the per-chapter panel slides out, both over 300 ms.
                    if (haveAnim) {
                        batchBuyView.show();
                        ObjectAnimator batchBuyOffsetAnimator = new ObjectAnimator();
                        batchBuyOffsetAnimator = ObjectAnimator.ofFloat(batchBuyView.contentView, "translationY", AppUtils.getScreenHeight(), 0f);    //批量购买面板展示
                        batchBuyOffsetAnimator.setDuration(300);
                        batchBuyOffsetAnimator.start();
                        ObjectAnimator chapterBuyOffsetAnimator = new ObjectAnimator();
                        chapterBuyOffsetAnimator = ObjectAnimator.ofFloat(buyChapterView.contentView, "translationY", 0f, AppUtils.getScreenHeight());    //章节购买面板隐藏
                        chapterBuyOffsetAnimator.setDuration(300);
                        chapterBuyOffsetAnimator.start();
                    }
                }
            }

            @Override
            public void onFail(String errorMsg) {
                AppUtils.showToast(errorMsg, false);
            }
        });
    }

    /**
     * Holds the activity through WeakHandler's reference. When reference.get() returns null the
     * message is dropped. Only what == 1 is handled, and it hides the like layout.
     */
    private static class UiHandler extends WeakHandler<BookViewActivity> {

        public UiHandler(BookViewActivity outerClassInstance) {
            super(outerClassInstance);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BookViewActivity activity = reference.get();
            if (activity != null && msg.what == 1) {
                activity.hideLikeLayout();
            }
        }
    }
}
