package com.welvodor.breader.bookview;

import static com.welvodor.breader.StartApp.runFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melrevia.common.util.PrefUtils;
import com.welvodor.breader.R;
import com.welvodor.breader.bookstore.view.BookCommentListActivity;
import com.welvodor.breader.bookstore.view.BookDetailActivity;
import com.welvodor.breader.bookview.view.BKBookViewActivity;
import com.welvodor.breader.bookview.view.directoryView.BKCatalogMarkFragment;
import com.welvodor.breader.bookview.view.bookView.pageView.PageNavigator;
import com.welvodor.breader.bookview.view.control.BookViewManager;
import com.welvodor.breader.bookview.view.element.ChapterPage;
import com.welvodor.breader.commonlib.TestApp;
import com.welvodor.breader.commonlib.dao.BookMarkDao;
import com.welvodor.breader.commonlib.db.BookShelfDao;
import com.welvodor.breader.commonlib.external.UserInfoManager;
import com.welvodor.breader.commonlib.model.read.BookInfo;
import com.welvodor.breader.commonlib.view.loginRegister.BKLoginActivity;
import com.welvodor.breader.usercenter.view.BKChargeActivity;
import com.welvodor.breader.usercenter.view.BKVipActivity;
import com.welvodor.breader.view.BKHomeActivity;
import com.welvodor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** BKBookViewActivity reading books from the stand-in server, as a reader opens it from the shelf or a book. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest {
    static final String GUEST = "g20001";
    StubServer server;
    private ActivityController<BKBookViewActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        UserInfoManager.setGuestName(GUEST);
        PrefUtils.putBoolean("KEY_BOOK_VIEW_GUIDE_SHOWN", true);
        PrefUtils.putBoolean("KEY_BOOK_VIEW_MENU_FIRST_OPEN", true);
        // a static that a catalog left open by another test's screen (its dismissal never ran) keeps set
        Field showing = BKCatalogMarkFragment.class.getDeclaredField("isDialogShowing");
        showing.setAccessible(true);
        showing.set(null, false);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
        TestApp.resetRouter();
        // the database outlives Robolectric's app of one test: leave the shelf as it was found
        for (BookInfo book : new BookShelfDao().queryAll()) {
            new BookShelfDao().deleteBook(book.getBookId());
        }
    }

    /** Opens the reader as the route does: chapter below 1 resumes the shelf position. */
    BKBookViewActivity open(String bookId, int chapterNum) throws Exception {
        Intent intent = new Intent().putExtra("bookId", bookId).putExtra("chapterNum", chapterNum).putExtra("source", "bookshelf");
        controller = Robolectric.buildActivity(BKBookViewActivity.class, intent).setup();
        runFor(controller.get(), 2);
        // the first chapter comes from the server in real time: a busy machine may need longer
        for (int i = 0; i < 20 && page(controller.get()) == null && loading(controller.get()); i++) {
            runFor(controller.get(), 1);
        }
        return controller.get();
    }

    /** Whether the reader, on a screen still open, still waits for a chapter (its pages are composed as it comes). */
    static boolean loading(BKBookViewActivity reader) throws Exception {
        Field chapter = BKBookViewActivity.class.getDeclaredField("loadingChapter");
        chapter.setAccessible(true);
        return !reader.isFinishing() && (Boolean) chapter.get(reader);
    }

    public static ChapterPage page(BKBookViewActivity reader) throws Exception {
        Field listener = reader.findViewById(R.id.fy_bookview).getClass().getDeclaredField("listener");
        listener.setAccessible(true);
        return ((PageNavigator) listener.get(reader.findViewById(R.id.fy_bookview))).getCurrentPage();
    }

    public static String text(ChapterPage page) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < page.getValidLineCount(); i++) {
            text.append(page.getLine(i).toString());
        }
        return text.toString();
    }

    /**
     * A finger going down at (x, y), moving to (toX, toY) and lifting, on the page; returns the
     * screen on top a second later.
     */
    static android.app.Activity swipe(BKBookViewActivity reader, float x, float y, float toX, float toY) throws Exception {
        drag(reader, x, y, toX, toY, MotionEvent.ACTION_UP);
        return runFor(reader, 1);
    }

    /** A finger going down at (x, y) and moving to (toX, toY) on the page, ended by lastAction. */
    static void drag(BKBookViewActivity reader, float x, float y, float toX, float toY, int lastAction) {
        View page = reader.findViewById(R.id.fy_bookview);
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            page.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + (toX - x) * i / 4, y + (toY - y) * i / 4, 0));
        }
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, lastAction, toX, toY, 0));
    }

    public static android.app.Activity tap(BKBookViewActivity reader, float x, float y) throws Exception {
        return swipe(reader, x, y, x, y);
    }

    static View findText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = findText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    Map<String, Object> guest() {
        return server.store().guest(GUEST);
    }

    @Test
    public void aShelfBookOpensAtItsFirstPageAndTurnsIntoTheNextChapter() throws Exception {
        BKBookViewActivity reader = open("1001", 0);
        ChapterPage first = page(reader);
        assertEquals(1, first.getChapter().getChapterNum());
        assertTrue(text(first), text(first).startsWith("第一章 熄灭的一分钟陈澈接手灯塔的第一晚"));
        // a tap on the right of the page turns it; chapter 1 fits on one page
        tap(reader, 300, 200);
        assertEquals("第二章 旧日志", page(reader).getChapter().getChapterName());
        assertTrue(text(page(reader)).contains("塔底的铁柜里有一本受潮的日志"));
        // the volume-up key turns back
        reader.onKeyDown(android.view.KeyEvent.KEYCODE_VOLUME_UP, null);
        runFor(reader, 1);
        assertEquals(1, page(reader).getChapter().getChapterNum());
        // a swipe to the left turns it too, and the flip follows the finger before it lifts
        drag(reader, 300, 200, 100, 200, MotionEvent.ACTION_MOVE);
        Field controller = BKBookViewActivity.class.getDeclaredField("readerController");
        controller.setAccessible(true);
        Field flipping = BookViewManager.class.getDeclaredField("pageFlipping");
        flipping.setAccessible(true);
        assertTrue((Boolean) flipping.get(controller.get(reader)));
        reader.findViewById(R.id.fy_bookview).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 200, 0));
        runFor(reader, 1);
        assertEquals(2, page(reader).getChapter().getChapterNum());
    }

    @Test
    public void theCatalogJumpsToAChapterAndTheMenuOpensIt() throws Exception {
        BKBookViewActivity reader = open("1001", 1);
        tap(reader, 160, 200); // the centre opens the menu
        reader.findViewById(R.id.fy_menu_bottom_view_ib_menu).performClick();
        runFor(reader, 2);
        DialogFragment catalog = (DialogFragment) reader.getSupportFragmentManager().findFragmentByTag("bk_catalog_mark_fragment");
        ListView chapters = catalog.getDialog().findViewById(R.id.fy_recyclelist).findViewById(android.R.id.list);
        chapters.performItemClick(null, 2, 2);
        runFor(reader, 2);
        assertEquals("第三章 雾里的船", page(reader).getChapter().getChapterName());
        assertTrue(text(page(reader)).contains("没有亮灯的船"));
    }

    /** Draws the bookmark view's frames, which drive its rebound, until the shelf of marks changes. */
    static void settle(View marks, int count) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 100 && new BookMarkDao().queryBookmarks("1001").size() != count; i++) {
            marks.draw(canvas);
        }
    }

    @Test
    public void pullingThePageDownAddsABookmarkAndPullingAgainRemovesIt() throws Exception {
        BKBookViewActivity reader = open("1001", 2);
        View marks = reader.findViewById(R.id.fy_bookmarkview);
        swipe(reader, 60, 50, 60, 400);
        settle(marks, 1);
        runFor(reader, 1);
        assertEquals("第二章 旧日志", new BookMarkDao().queryBookmarks("1001").get(0).getChapterName());
        swipe(reader, 60, 50, 60, 400);
        settle(marks, 0);
        runFor(reader, 1);
        assertTrue(new BookMarkDao().queryBookmarks("1001").isEmpty());
    }

    @Test
    public void aCancelledBookmarkPullHidesTheOverlayWithoutAddingABookmark() throws Exception {
        BKBookViewActivity reader = open("1001", 2);
        View marks = reader.findViewById(R.id.fy_bookmarkview);
        drag(reader, 60, 50, 60, 400, MotionEvent.ACTION_CANCEL);
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            marks.draw(canvas);
        }
        runFor(reader, 1);
        assertTrue(marks.getVisibility() != View.VISIBLE);
        assertTrue(new BookMarkDao().queryBookmarks("1001").isEmpty());
    }

    @Test
    public void backOnABookNotOnTheShelfAsksAndAddsItAtThePositionRead() throws Exception {
        BKBookViewActivity reader = open("1002", 2);
        reader.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(com.melrevia.common.R.id.common_dialog_positive).performClick();
        runFor(reader, 2);
        assertTrue(reader.isFinishing());
        BookInfo onShelf = new BookShelfDao().queryBook("1002");
        assertEquals(2, onShelf.getChapterNum());
        // reopened from the shelf, the book is where it was left
        controller.pause().stop().destroy();
        assertEquals("第二章 同窗", page(open("1002", 0)).getChapter().getChapterName());
    }

    /** The next screen the app started through ARouter (other intents, such as the permission request, are skipped). */
    static String nextScreen() throws Exception {
        for (int i = 0; i < 50; i++) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next.getComponent().getClassName();
            } else if (next == null) {
                Thread.sleep(20);
                shadowOf(android.os.Looper.getMainLooper()).idle();
            }
        }
        return null;
    }

    static boolean shown(BKBookViewActivity reader, int id) {
        View view = reader.findViewById(id);
        return view != null && view.getVisibility() == View.VISIBLE && view.isShown();
    }

    @Test
    public void aPaidChapterIsBoughtWithEnoughBalanceAndSendsAShortBalanceToTheChargeScreen() throws Exception {
        guest().put("balance", 40);
        BKBookViewActivity reader = open("1003", 2);
        assertTrue(shown(reader, R.id.fy_buy_chapter_layout_bottom_view));
        assertEquals("30书币或书券", ((TextView) reader.findViewById(R.id.fy_buy_chapter_layout_tv_price)).getText().toString());
        reader.findViewById(R.id.fy_buy_chapter_layout_btn_buy).performClick();
        runFor(reader, 2);
        assertEquals("第二章 信号", page(reader).getChapter().getChapterName());
        assertTrue(text(page(reader)).contains("屏幕上跳出一行坐标"));
        assertEquals(10, guest().get("balance"));
        // chapter 3 costs 30 too: 10 is not enough
        tap(reader, 300, 200);
        assertTrue(shown(reader, R.id.fy_buy_chapter_layout_bottom_view));
        reader.findViewById(R.id.fy_buy_chapter_layout_btn_buy).performClick();
        assertEquals(BKChargeActivity.class.getName(), nextScreen());
        assertEquals("余额不足，请先充值", ShadowToast.getTextOfLatestToast());
        assertEquals(2, page(reader).getChapter().getChapterNum());
        assertEquals(10, guest().get("balance"));
    }

    @Test
    public void theChargeEntryShowsWhenCoinsAndVouchersTogetherFallShortAndVouchersGoFirst() throws Exception {
        guest().put("balance", 10);
        guest().put("scrolls", 15);
        BKBookViewActivity reader = open("1003", 2);
        assertTrue(shown(reader, R.id.fy_buy_chapter_layout_btn_charge));
        controller.pause().stop().destroy();
        guest().put("balance", 20);
        reader = open("1003", 2);
        assertTrue(!shown(reader, R.id.fy_buy_chapter_layout_btn_charge));
        reader.findViewById(R.id.fy_buy_chapter_layout_btn_buy).performClick();
        runFor(reader, 2);
        assertEquals(0, guest().get("scrolls"));
        assertEquals(5, guest().get("balance"));
    }

    @Test
    public void aChapterSoldByItselfOffersVipWhichOpensTheVipScreen() throws Exception {
        // home loads the app config, whose VIP entry the buy panel follows
        ActivityController<BKHomeActivity> home = Robolectric.buildActivity(BKHomeActivity.class, new Intent()).setup();
        runFor(home.get(), 2);
        home.pause().stop().destroy();
        BKBookViewActivity reader = open("1003", 2);
        assertTrue(shown(reader, R.id.buy_chapter_layout_buy_vip_btn));
        reader.findViewById(R.id.buy_chapter_layout_buy_vip_btn).performClick();
        assertEquals(BKVipActivity.class.getName(), nextScreen());
    }

    @Test
    public void theMenusCommentAsksAReaderWithoutABoundPhoneToBindIt() throws Exception {
        // a guest's first run: no user info kept yet (the manager's copy outlives a test's app)
        Field kept = UserInfoManager.class.getDeclaredField("instance");
        kept.setAccessible(true);
        kept.set(null, null);
        BKBookViewActivity reader = open("1001", 1);
        tap(reader, 160, 200);
        reader.findViewById(R.id.fy_menu_top_view_btn_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.fy_menu_top_view_btn_comment).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.melrevia.common.R.id.common_dialog_positive).performClick();
        assertEquals(BKLoginActivity.class.getName(), nextScreen());
    }

    @Test
    public void aChapterThatFailsToLoadShowsItsRetry() throws Exception {
        server.stop();
        BKBookViewActivity reader = open("1001", 1);
        assertTrue(shown(reader, R.id.fy_book_view_error_rl));
        assertNull(page(reader));
        server = TestApp.startServer();
        reader.findViewById(R.id.fy_book_view_error_btn_retry).performClick();
        runFor(reader, 2);
        assertTrue(!shown(reader, R.id.fy_book_view_error_rl));
        assertEquals(1, page(reader).getChapter().getChapterNum());
    }

    static String textOf(BKBookViewActivity reader, int id) {
        return ((TextView) reader.findViewById(id)).getText().toString();
    }

    @Test
    public void chaptersAreBoughtInABatchAndABookSoldWholeIsBoughtWhole() throws Exception {
        guest().put("balance", 100);
        BKBookViewActivity reader = open("1003", 2);
        reader.findViewById(R.id.fy_buy_chapter_layout_btn_buy_batch).performClick();
        runFor(reader, 2);
        reader.findViewById(R.id.fy_buy_batch_layout_ll1).performClick(); // the next 5: chapters 2 and 3 are left
        View batch = (View) reader.findViewById(R.id.fy_buy_batch_layout_btn_buy).getParent();
        assertEquals("60书币或书券", ((TextView) batch.findViewById(R.id.fy_buy_chapter_layout_tv_price)).getText().toString());
        reader.findViewById(R.id.fy_buy_batch_layout_btn_buy).performClick();
        runFor(reader, 2);
        assertEquals(40, guest().get("balance"));
        assertEquals("第二章 信号", page(reader).getChapter().getChapterName());
        tap(reader, 300, 200);
        assertEquals("第三章 出发", page(reader).getChapter().getChapterName());
        controller.pause().stop().destroy();
        // book 1006 sells its later chapters only with the whole book, for 60
        guest().put("balance", 60);
        reader = open("1006", 1);
        tap(reader, 300, 200);
        assertEquals("60书币", textOf(reader, R.id.fy_buy_book_layout_tv_price));
        reader.findViewById(R.id.fy_buy_book_layout_btn_buy).performClick();
        runFor(reader, 2);
        assertEquals(0, guest().get("balance"));
        tap(reader, 300, 200);
        assertEquals("第二章 水与沙", page(reader).getChapter().getChapterName());
    }

    @Test
    public void theServerKeepsThePositionReadAndTheShelfOffersToGoThere() throws Exception {
        open("1001", 3); // not on the shelf: only the server learns where the reader stopped
        controller.pause();
        for (int i = 0; i < 50 && server.store().table("readProgress").isEmpty(); i++) {
            Thread.sleep(20);
        }
        controller.stop().destroy();
        BookInfo onShelf = new BookInfo();
        onShelf.bookId = "1001";
        onShelf.chapterNum = 1;
        new BookShelfDao().saveBook(onShelf, true);
        BKBookViewActivity reader = open("1001", 0);
        assertEquals(1, page(reader).getChapter().getChapterNum());
        android.app.Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(findText(tip.getWindow().getDecorView(), "第三章 雾里的船") != null);
        tip.findViewById(com.melrevia.common.R.id.common_dialog_positive).performClick();
        runFor(reader, 2);
        assertEquals(3, page(reader).getChapter().getChapterNum());
    }

    @Test
    public void pastTheLastChapterTheBookEndRecommendsBooksThatOpenTheirDetails() throws Exception {
        android.app.Activity end = tap(open("1002", 2), 300, 200);
        assertEquals(com.welvodor.breader.bookview.view.BKBookEndActivity.class, end.getClass());
        runFor(end, 2);
        assertNotNull(findText(end.getWindow().getDecorView(), "同类热门"));
        assertNotNull(findText(end.getWindow().getDecorView(), "雾港灯塔"));
        end.findViewById(R.id.iv_cover1).performClick();
        assertEquals(BookDetailActivity.class.getName(), nextScreen());
        // tipping the author: the reward dialog with the server's amounts
        end.findViewById(R.id.book_end_reward).performClick();
        runFor(end, 1);
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "50书币"));
        // the store tab of home, and the book's comments
        end.findViewById(R.id.nva_bookstore).performClick();
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BKHomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("bookstore", home.getStringExtra("tab"));
        end.findViewById(R.id.book_end_comment).performClick();
        android.app.Activity comments = runFor(end, 2);
        assertEquals(BookCommentListActivity.class, comments.getClass());
        assertNotNull(findText(comments.getWindow().getDecorView(), "青梧书院"));
    }

    @Test
    public void aRewardDialogWithTwoAmountsIgnoresATapOnAnUnusedSlot() throws Exception {
        server.store().lists.put("store.reward", new ArrayList<>(List.of("w1|50", "w2|100")));
        android.app.Activity end = tap(open("1002", 2), 300, 200);
        runFor(end, 2);
        end.findViewById(R.id.book_end_reward).performClick();
        runFor(end, 1);
        android.app.Dialog reward = ShadowDialog.getLatestDialog();
        assertNotNull(findText(reward.getWindow().getDecorView(), "100书币"));
        reward.findViewById(R.id.reward_pay_4).performClick();
        assertTrue(reward.isShowing());
    }

    @Test
    public void listeningReadsThePagesAloudOnIntoTheNextChapter() throws Exception {
        BKBookViewActivity reader = open("1001", 1);
        tap(reader, 160, 200);
        reader.findViewById(R.id.fy_menu_top_view_btn_listen).performClick();
        org.robolectric.shadows.ShadowTextToSpeech tts = shadowOf(org.robolectric.shadows.ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS);
        runFor(reader, 1);
        assertTrue(tts.getSpokenTextList().get(0).startsWith("第一章 熄灭的一分钟陈澈接手灯塔"));
        assertTrue(tts.getSpokenTextList().get(1).startsWith("第二章 旧日志"));
    }

    @Test
    public void theMenuKeepsALargerFontAndSendsAnErrorReport() throws Exception {
        BKBookViewActivity reader = open("1001", 1);
        int lines = page(reader).getValidLineCount();
        tap(reader, 160, 200);
        reader.findViewById(R.id.fy_menu_bottom_view_ib_setting).performClick();
        reader.findViewById(R.id.fy_menu_bottom_view_btn_font_inc).performClick();
        assertEquals(26, PrefUtils.getInt("KEY_FONT_SIZE_SCALE", 0));
        assertTrue(page(reader).getValidLineCount() > lines);
        reader.findViewById(R.id.fy_menu_root_view).performClick();
        runFor(reader, 1);
        tap(reader, 160, 200);
        reader.findViewById(R.id.iv_book_view_feedback).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.book_view_feedback_item2).performClick();
        runFor(reader, 1);
        Map<String, Object> report = server.store().<Integer, Map<String, Object>>table("feedback").get(0);
        assertEquals("2", report.get("type"));
        assertTrue(((byte[]) report.get("image")).length > 0);
    }

    @Test
    public void aRecommendedBookAsksForAVoteAndALikeAddsItToTheShelf() throws Exception {
        PrefUtils.putBoolean("KEY_BOOK_VIEW_LIKE_GUIDE_SHOWN", true);
        Intent intent = new Intent().putExtra("bookId", "1005").putExtra("chapterNum", 1).putExtra("isRecommend", true);
        controller = Robolectric.buildActivity(BKBookViewActivity.class, intent).setup();
        BKBookViewActivity reader = controller.get();
        runFor(reader, 2);
        reader.findViewById(R.id.book_view_like_btn).performClick();
        runFor(reader, 2);
        assertEquals(Boolean.TRUE, server.store().table("likes").get(GUEST + "/1005"));
        assertNotNull(new BookShelfDao().queryBook("1005"));
        assertEquals(reader.getString(R.string.book_view_add_bookshelf_success), ShadowToast.getTextOfLatestToast());
        runFor(reader, 2); // the vote's row hides after 3 s
        assertTrue(!shown(reader, R.id.book_view_like_layout));
    }
}
