package com.welvodor.breader.bookstore;

import static com.welvodor.breader.StartApp.runFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.melrevia.common.util.PrefUtils;
import com.welvodor.breader.R;
import com.welvodor.breader.StartApp;
import com.welvodor.breader.bookstore.view.storecontrol.IFWebView;
import com.welvodor.breader.bookview.ReaderTest;
import com.welvodor.breader.bookview.view.BKBookViewActivity;
import com.welvodor.breader.bookview.view.directoryView.BKCatalogMarkFragment;
import com.welvodor.breader.commonlib.TestApp;
import com.welvodor.breader.commonlib.db.BookShelfDao;
import com.welvodor.breader.commonlib.external.UserInfoManager;
import com.welvodor.breader.commonlib.history.SearchHistory;
import com.welvodor.breader.commonlib.model.UserInfo;
import com.welvodor.breader.commonlib.model.read.BookInfo;
import com.welvodor.breader.commonlib.navigation.PageNavigator;
import com.welvodor.breader.commonlib.view.loginRegister.BKLoginActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.welvodor.breader.view.BKHomeActivity;
import com.welvodor.stubserver.Json;
import com.welvodor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The store's screens, opened by their routes as the app opens them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreScreensTest {
    private StubServer server;
    private ActivityController<BKHomeActivity> homeController;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        UserInfoManager.setGuestName("g10001");
    }

    @After
    public void tearDown() {
        if (homeController != null) {
            homeController.pause().stop().destroy();
        }
        clearShelf();
        server.stop();
        TestApp.resetRouter();
    }

    /** The shelf's database outlives a test (its helper is a static): each test leaves it empty. */
    public static void clearShelf() {
        for (BookInfo book : new BookShelfDao().queryAll()) {
            new BookShelfDao().deleteBook(book.bookId);
        }
    }

    /** Navigates like the app (ARouter from the application) and returns the screen once it has loaded. */
    public static Activity open(Postcard postcard) throws Exception {
        if (postcard != null) {
            postcard.navigation();
        }
        Activity home = org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
        return runFor(home, 3);
    }

    public static List<String> texts(Activity screen) {
        return texts(screen.getWindow().getDecorView());
    }

    public static List<String> texts(View view) {
        return StartApp.texts(view, new ArrayList<String>());
    }

    /** Taps the text's view, or the nearest of its parents that takes taps. */
    public static void tap(View root, String text) {
        View v = findText(root, text);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    public static View findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = findText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void searchShowsMatchesWhileTypingThenAllResultsAndKeepsTheWord() throws Exception {
        Activity search = open(ARouter.getInstance().build("/bookstore/search"));
        EditText input = search.findViewById(R.id.et_search_input);
        input.setText("林");
        runFor(search, 2);
        List<String> texts = texts(search);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("雾港灯塔", "雨夜车站")));
        search.findViewById(R.id.tv_search_btn).performClick();
        runFor(search, 2);
        texts = texts(search);
        assertTrue(texts.toString(), texts.contains("共找到 2 本相关书籍") && texts.contains("林远舟"));
        assertEquals(Arrays.asList("林"), Arrays.asList(new SearchHistory().load()));
        // a blank keyword sends nothing: no waiting dialog, the results stay, no history
        search.onBackPressed();
        int dialogs = ShadowDialog.getShownDialogs().size();
        input.setText("   ");
        search.findViewById(R.id.tv_search_btn).performClick();
        runFor(search, 1);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertFalse(search.findViewById(R.id.search_refresh_layout).isShown());
        assertEquals(1, new SearchHistory().load().length);
    }

    @Test
    public void subClassifyListFiltersByType() throws Exception {
        Activity list = open(ARouter.getInstance().build("/bookstore/bookList").withString("subClassifyId", "悬疑"));
        assertTrue(texts(list).containsAll(Arrays.asList("悬疑", "雾港灯塔", "雨夜车站")));
        tap(list.findViewById(R.id.book_type_taggroup), "完结");
        runFor(list, 2);
        List<String> texts = texts(list);
        assertTrue(texts.toString(), texts.contains("雨夜车站") && !texts.contains("雾港灯塔"));
    }

    @Test
    public void rankingOpensOnTheAskedClassifyAndSwitchesTabs() throws Exception {
        Activity ranking = open(ARouter.getInstance().build("/bookstore/ranking").withString("classifyId", "3"));
        List<String> texts = texts(ranking);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("人气榜", "青梧书院", "银杏巷的信")));
        tap(ranking.findViewById(R.id.tab_indicator), "男生");
        runFor(ranking, 2);
        tap(ranking.findViewById(R.id.view_pager), "完结榜");
        runFor(ranking, 2);
        texts = texts(ranking);
        assertTrue(texts.toString(), texts.contains("星海拾荒者") && !texts.contains("雾港灯塔"));
    }

    @Test
    public void libraryOpensASubClassifysList() throws Exception {
        Activity library = open(ARouter.getInstance().build("/bookstore/library"));
        tap(library.findViewById(R.id.library_tag_recycler_view), "女生");
        runFor(library, 1);
        tap(library.findViewById(R.id.classify_list_recycler_view), "都市");
        Activity list = runFor(library, 3);
        List<String> texts = texts(list);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("都市", "小城面包店", "银杏巷的信")));
    }

    @Test
    public void editorPicksAndEditorsOpenTheirBooksAndEditor() throws Exception {
        Activity editors = open(ARouter.getInstance().build("/bookstore/editorrecommend"));
        List<String> texts = texts(editors);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("编辑小周", "雾港灯塔")));
        tap(editors.findViewById(R.id.title_switch_button), "编辑");
        runFor(editors, 2);
        tap(editors.findViewById(R.id.view_pager), "编辑阿青");
        Activity one = runFor(editors, 3);
        texts = texts(one);
        assertTrue(texts.toString(), texts.contains("小城面包店") && !texts.contains("雾港灯塔"));
    }

    @Test
    public void eventsOpenTheirLinks() throws Exception {
        Activity events = open(ARouter.getInstance().build("/bookstore/operationList"));
        assertTrue(texts(events).containsAll(Arrays.asList("新书季", "冬日书单")));
        tap(events.findViewById(R.id.recycler_view), "冬日书单");
        Activity list = runFor(events, 3);
        assertTrue(texts(list).containsAll(Arrays.asList("冬日暖心", "银杏巷的信")));
    }

    /** A signed-in reader, with a bound phone or without. */
    private void signIn(String phone) {
        String session = server.store().newUserSession("u20001", "书友小林");
        server.store().userBySession(session).put("phoneNum", phone);
        UserInfoManager.setSessionKey(session);
        UserInfo user = new UserInfo();
        user.setUsername("u20001");
        user.setPhoneNum(phone);
        UserInfoManager.getInstance().saveUserInfo(user);
    }

    private static BookInfo book(String id) {
        BookInfo book = new BookInfo();
        book.bookId = id;
        return book;
    }

    @Test
    public void aPostedCommentShowsInTheListButAnEmptyOneIsNotSent() throws Exception {
        signIn("13800000000");
        PageNavigator.openBookComments(book("1001"));
        Activity list = open(null);
        assertTrue(texts(list).containsAll(Arrays.asList("雾港灯塔", "读书人阿明", "悬念铺得很好，一口气读完了前三章。")));
        list.findViewById(R.id.actionbar_right_imageview).performClick();
        Activity write = runFor(list, 2);
        write.findViewById(R.id.tv_send_comment).performClick();
        assertEquals(write.getString(R.string.book_comment_write_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(write.isFinishing());
        ((RatingBar) write.findViewById(R.id.rb)).setRating(4);
        ((EditText) write.findViewById(R.id.et_comment_write)).setText("结尾出人意料");
        write.findViewById(R.id.tv_send_comment).performClick();
        runFor(write, 2);
        assertTrue(write.isFinishing());
        PageNavigator.openBookComments(book("1001"));
        List<String> texts = texts(open(null));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("书友小林", "结尾出人意料")));
    }

    @Test
    public void aReplyShowsUnderItsComment() throws Exception {
        signIn("13800000000");
        PageNavigator.openBookComments(book("1001"));
        Activity list = open(null);
        tap(list.findViewById(R.id.recycler_view), "读书人阿明");
        Activity replies = runFor(list, 2);
        assertTrue(texts(replies).containsAll(Arrays.asList("悬念铺得很好，一口气读完了前三章。", "同感，第二章的日志太吓人了。")));
        ((EditText) replies.findViewById(R.id.et_reply_comment)).setText("我也是熬夜看完的");
        replies.findViewById(R.id.tv_comment_reply_btn).performClick();
        runFor(replies, 2);
        assertTrue(replies.isFinishing());
        tap(list.findViewById(R.id.recycler_view), "读书人阿明");
        assertTrue(texts(runFor(list, 2)).containsAll(Arrays.asList("书友小林", "我也是熬夜看完的")));
    }

    @Test
    public void withoutABoundPhoneWritingAndReplyingAskToBindIt() throws Exception {
        signIn("");
        PageNavigator.openBookComments(book("1001"));
        Activity list = open(null);
        list.findViewById(R.id.actionbar_right_imageview).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(runFor(list, 1) == list);
        tap(list.findViewById(R.id.recycler_view), "读书人阿明");
        Activity replies = runFor(list, 2);
        ((EditText) replies.findViewById(R.id.et_reply_comment)).setText("想回复");
        replies.findViewById(R.id.tv_comment_reply_btn).performClick();
        Dialog bind = ShadowDialog.getLatestDialog();
        assertEquals(replies.getString(R.string.bind_phone_before_comment),
                ((TextView) bind.findViewById(R.id.common_dialog_message)).getText().toString());
        bind.findViewById(R.id.common_dialog_positive).performClick();
        Activity login = runFor(replies, 1);
        assertTrue(((BKLoginActivity) login).bindPhoneMode);
        assertFalse(replies.isFinishing());
        assertEquals(1, ((Number) server.store().<String, Map<String, Object>>table("comments").get("c1").get("replyNum")).intValue());
    }

    @Test
    public void commentPagesAdvanceOnlyPastANonEmptyPage() throws Exception {
        PageNavigator.openBookComments(book("1001"));
        Activity list = open(null);
        SmartRefreshLayout refresh = list.findViewById(R.id.refresh_layout);
        refresh.autoLoadMore();
        runFor(list, 2); // page 2 is empty
        Map<String, Map<String, Object>> comments = server.store().table("comments");
        for (int i = 0; i < 4; i++) { // older comments arrive: page 2 now holds the last of them
            comments.put("old" + i, Json.obj("commentId", "old" + i, "bookId", "1001", "name", "旧书友" + i, "headUrl", "",
                    "grade", 6f, "content", "旧评" + i, "time", 1000L - i, "replyNum", 0, "replies", new ArrayList<>()));
        }
        refresh.autoLoadMore();
        runFor(list, 2);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        assertEquals(1 + 3, rows.getAdapter().getItemCount());
    }

    /** Home, past its guides, on the store tab. */
    private Activity store() throws Exception {
        PrefUtils.putBoolean("PREF_KEY_PERMISSION_DIALOG_SHOWN", true);
        PrefUtils.putBoolean("FIRST_JUMP_STORE_KEY", true);
        PrefUtils.putBoolean("KEY_HAS_SHOWN_BOOKSTORE_RECOMMEND_GUIDE", true);
        PrefUtils.putBoolean("KEY_HAS_SHOWN_BOOKSHELF_TOPIC_GUIDE", true);
        homeController = org.robolectric.Robolectric.buildActivity(BKHomeActivity.class, new Intent()).setup();
        homeController.get().findViewById(R.id.tab_layout_1).performClick();
        return runFor(homeController.get(), 3);
    }

    @Test
    public void theChannelChooserKeepsTheChosenChannelsEachTimeItOpens() throws Exception {
        Activity home = store();
        for (boolean shown : new boolean[] {false, true, false}) {
            home.findViewById(R.id.button_more_columns).performClick();
            runFor(home, 1);
            View chooser = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            tap(chooser, "出版");
            runFor(home, 1);
            tap(chooser, "完成");
            runFor(home, 1);
            assertEquals(shown, findText(home.findViewById(R.id.moretab_indicator), "出版") != null);
        }
        Activity again = runFor(homeController.recreate().get(), 3);
        List<String> tabs = texts(again.findViewById(R.id.moretab_indicator));
        assertTrue(tabs.toString(), tabs.containsAll(Arrays.asList("推荐", "男生", "女生")) && !tabs.contains("出版"));
    }

    @Test
    public void theGiftAsksAGuestToLogInAndOnceClaimedHides() throws Exception {
        Activity home = store();
        View gift = home.findViewById(R.id.fy_store_gift_iv);
        assertTrue(gift.isShown());
        gift.performClick();
        assertEquals(com.welvodor.breader.commonlib.view.loginRegister.BKLoginActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        signIn("13800000000");
        gift.performClick();
        runFor(home, 2);
        assertEquals("领取成功，100书券已到账", ShadowToast.getTextOfLatestToast());
        assertFalse(gift.isShown());
        assertEquals(100, ((Number) server.store().userBySession(UserInfoManager.getSessionKey()).get("scrolls")).intValue());
    }

    @Test
    public void aChannelRowsMoreOpensItsBooks() throws Exception {
        Activity home = store();
        RecyclerView rows = home.findViewById(R.id.recycler_view);
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        runFor(home, 1);
        rows.findViewById(R.id.more_layout).performClick();
        Activity list = runFor(home, 3);
        assertTrue(texts(list).containsAll(Arrays.asList("精品好书", "雾港灯塔", "青梧书院")));
    }

    @Test
    public void aStoreRowOpensTheBookWhoseButtonsAddReadAndShowTheCatalog() throws Exception {
        Activity home = store();
        tap(home.findViewById(R.id.moretab_viewPager), "雾港灯塔");
        Activity detail = runFor(home, 3);
        List<String> texts = texts(detail);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("雾港灯塔", "林远舟", "第三章 雾里的船", "9.0")));
        detail.findViewById(R.id.tv_add_bookshelf).performClick();
        runFor(detail, 2);
        assertEquals("《雾港灯塔》已加入书架", ShadowToast.getTextOfLatestToast());
        assertNotNull(new BookShelfDao().queryBook("1001"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        detail.findViewById(R.id.tv_read_now).performClick();
        BKBookViewActivity reader = (BKBookViewActivity) runFor(detail, 2);
        assertTrue(ReaderTest.text(ReaderTest.page(reader)).startsWith("第一章 熄灭的一分钟"));
        // the newest chapter opens the catalog, whose chapter opens the reader there
        detail.findViewById(R.id.newest_chapter_layout).performClick();
        runFor(detail, 2);
        DialogFragment catalog = (DialogFragment) ((FragmentActivity) detail).getSupportFragmentManager()
                .findFragmentByTag("detail_catalog_mark_fragment");
        assertTrue(catalog instanceof BKCatalogMarkFragment);
        ((ListView) catalog.getDialog().findViewById(android.R.id.list)).performItemClick(null, 2, 2);
        reader = (BKBookViewActivity) runFor(detail, 2);
        assertEquals("第三章 雾里的船", ReaderTest.page(reader).getChapter().getChapterName());
    }

    @Test
    public void theBrowserOpensAppLinksAndClosesOnFinish() throws Exception {
        Activity browser = open(ARouter.getInstance().build("/bookstore/browser")
                .withString("url", PrefUtils.getString("KEY_FORCE_API_HOST") + "/discover/index.html"));
        WebView page = ((IFWebView) browser.findViewById(R.id.pbwebview_pull_refresh_webview)).getRefreshableView();
        WebViewClient client = shadowOf(page).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(page, "breader://bookstore/bookDetails?bookId=1002"));
        List<String> texts = texts(runFor(browser, 3));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("青梧书院", "苏晚晴")));
        // after a close resets its titles, the next page's title is kept again
        IFWebView webView = browser.findViewById(R.id.pbwebview_pull_refresh_webview);
        webView.handleBack();
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "书单");
        assertEquals(Arrays.asList("书单"), webView.getTitles());
        client.shouldOverrideUrlLoading(page, "breader://finish");
        assertTrue(browser.isFinishing());
    }

    @Test
    public void aDislikeInTheReaderShowsTheRecommendDialogWithTheRecommendChannel() throws Exception {
        PrefUtils.putBoolean("KEY_BOOK_VIEW_GUIDE_SHOWN", true);
        PrefUtils.putBoolean("KEY_BOOK_VIEW_LIKE_GUIDE_SHOWN", true);
        Intent recommended = new Intent().putExtra("bookId", "1005").putExtra("chapterNum", 1).putExtra("isRecommend", true);
        BKBookViewActivity reader = (BKBookViewActivity) runFor(
                org.robolectric.Robolectric.buildActivity(BKBookViewActivity.class, recommended).setup().get(), 2);
        reader.findViewById(R.id.book_view_not_like_btn).performClick();
        runFor(reader, 3);
        DialogFragment dialog = (DialogFragment) reader.getSupportFragmentManager().findFragmentByTag("bookviewRecommendFragment");
        List<String> texts = texts(dialog.getDialog().getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("为你推荐", "换一批", "雾港灯塔")));
    }
}
