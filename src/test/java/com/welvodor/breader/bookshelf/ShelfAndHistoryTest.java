/*
 * Each test drives real activities under Robolectric against a StubServer started in setUp, whose
 * store is both seeded and inspected. The tests then check local database rows, toasts and visible
 * texts. Screens are advanced with runFor and searched through StoreScreensTest helpers. tearDown
 * destroys the home activity, empties the shelf, stops the server and resets the router so no
 * state carries into the next test. Most tests run as guest g10001 with the permission dialog
 * already marked as shown.
 */
package com.welvodor.breader.bookshelf;

import static com.welvodor.breader.StartApp.runFor;
import static com.welvodor.breader.bookstore.StoreScreensTest.findText;
import static com.welvodor.breader.bookstore.StoreScreensTest.open;
import static com.welvodor.breader.bookstore.StoreScreensTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.android.arouter.launcher.ARouter;
import com.melrevia.common.util.PrefUtils;
import com.welvodor.breader.R;
import com.welvodor.breader.bookstore.StoreScreensTest;
import com.welvodor.breader.bookview.manager.BookManager;
import com.welvodor.breader.bookview.view.BKBookViewActivity;
import com.welvodor.breader.commonlib.TestApp;
import com.welvodor.breader.commonlib.db.BookShelfDao;
import com.welvodor.breader.commonlib.external.UserInfoManager;
import com.welvodor.breader.commonlib.model.read.BookInfo;
import com.welvodor.breader.commonlib.navigation.PageNavigator;
import com.welvodor.breader.commonlib.router.service.BookshelfCallback;
import com.welvodor.breader.usercenter.view.BKSignActivity;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The shelf's own jobs on the home screen and the reading history, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShelfAndHistoryTest {
    /**
     * Started fresh for each test; its store() holds the server-side data the assertions read.
     */
    private StubServer server;
    /**
     * Set only by shelfWith1002, so tearDown skips it in tests that never open home.
     */
    private ActivityController<BKHomeActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        // The guest name keys the server's shelves and history tables.
        UserInfoManager.setGuestName("g10001");
        // Marks the permission dialog as shown, so it doesn't cover the screens under test.
        PrefUtils.putBoolean("PREF_KEY_PERMISSION_DIALOG_SHOWN", true);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Pause, stop, destroy: the same order as leaving the screen.
            controller.pause().stop().destroy();
        }
        // Removes local shelf rows a test left behind, such as 1004 added from history.
        StoreScreensTest.clearShelf();
        server.stop();
        TestApp.resetRouter();
    }

    /** Home on the shelf, past its guides, with book 1002 saved on the shelf first. */
    private BKHomeActivity shelfWith1002() throws Exception {
        PrefUtils.putBoolean("FIRST_JUMP_STORE_KEY", true);
        PrefUtils.putBoolean("KEY_HAS_SHOWN_BOOKSHELF_TOPIC_GUIDE", true);
        BookInfo book = new BookInfo();
        book.bookId = "1002";
        book.setTime("2026-01-02 10:00:00");
        // Saved locally before home starts, so the shelf loads it alongside what the server
        // provides.
        BookManager.getInstance().addBook(book, null);
        controller = Robolectric.buildActivity(BKHomeActivity.class, new Intent()).setup();
        // Four seconds lets the shelf sync with the server before the test acts.
        runFor(controller.get(), 4);
        return controller.get();
    }

    @Test
    public void shelfEditModeDeletesTheSelectedBook() throws Exception {
        BKHomeActivity home = shelfWith1002();
        // the shelf holds the pushed 1003 first, then 1002
        home.findViewById(R.id.history_scroll_iv).performLongClick();
        runFor(home, 1);
        assertTrue(home.findViewById(R.id.home_bottom_delete_lay).isShown());
        // Selects the first book, 1003, and the bottom button then deletes it.
        home.findViewById(R.id.history_scroll_edit_iv).performClick();
        home.findViewById(R.id.home_bottom_tv_btn).performClick();
        runFor(home, 2);
        // Deletion is checked in three places: the local row for 1003 is gone, 1002 is kept, and
        // the server's shelf for the guest no longer has 1003.
        assertNull(new BookShelfDao().queryBook("1003"));
        assertNotNull(new BookShelfDao().queryBook("1002"));
        assertFalse(server.store().<String, List<String>>table("shelves").get("g10001").contains("1003"));
    }

    @Test
    public void historyListsReadBooksAndAddsOneToTheShelf() throws Exception {
        Map<String, Long> read = new LinkedHashMap<>();
        // Two read books with timestamps; 1004, with the larger one, is expected first in the
        // list.
        read.put("1001", 1767000000000L);
        read.put("1004", 1767100000000L);
        server.store().<String, Map<String, Long>>table("history").put("g10001", read);
        Activity history = open(ARouter.getInstance().build("/bookshelf/history"));
        List<String> texts = texts(history);
        // The message argument prints all texts if the order check fails.
        assertTrue(texts.toString(), texts.indexOf("小城面包店") < texts.indexOf("雾港灯塔") && texts.contains("雾港灯塔"));
        View row = findText(history.getWindow().getDecorView(), "小城面包店");
        // Walks up from the title to its row layout, so the buttons found belong to that book and
        // not to another row.
        while (row.getId() != R.id.history_item_layout) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.history_item_add_to_bookshelf_btn).performClick();
        runFor(history, 2);
        assertEquals(history.getString(R.string.history_add_bookshelf_success_hint), ShadowToast.getTextOfLatestToast());
        assertNotNull(new BookShelfDao().queryBook("1004"));
        // After adding, the row swaps its add button for an open button.
        assertTrue(row.findViewById(R.id.history_item_open_btn).isShown());
        assertFalse(row.findViewById(R.id.history_item_add_to_bookshelf_btn).isShown());
    }

    @Test
    public void thePurchasedFilterShowsTheBooksBoughtInTheReader() throws Exception {
        // Gives the guest a balance, so the chapter purchase succeeds.
        server.store().guest("g10001").put("balance", 40);
        // The reader opens with storage permission already granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        // Reading chapter 1 of 1001 puts it in history without a purchase; chapter 2 of 1003 shows
        // the buy layout.
        runFor(Robolectric.buildActivity(BKBookViewActivity.class, new Intent().putExtra("bookId", "1001")
                .putExtra("chapterNum", 1)).setup().get(), 2);
        Activity reader = runFor(Robolectric.buildActivity(BKBookViewActivity.class, new Intent().putExtra("bookId", "1003")
                .putExtra("chapterNum", 2)).setup().get(), 2);
        reader.findViewById(R.id.fy_buy_chapter_layout_btn_buy).performClick();
        runFor(reader, 2);
        Activity history = open(ARouter.getInstance().build("/bookshelf/history"));
        assertTrue(texts(history).containsAll(List.of("雾港灯塔", "星海拾荒者")));
        history.findViewById(R.id.tv_history_filter_btn).performClick();
        // The filter menu is a popup window, so its items are found through the application's
        // latest popup.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_book_history_filter_purchased).performClick();
        runFor(history, 2);
        List<String> texts = texts(history);
        // Only 1003, bought in the reader, remains after filtering.
        assertTrue(texts.toString(), texts.contains("星海拾荒者") && !texts.contains("雾港灯塔"));
    }

    @Test
    public void addingAKnownAndAnUnknownBookReportsSuccess() throws Exception {
        // A plain Activity hosts the call, so no shelf screen is involved.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> results = new ArrayList<>();
        // 9999 is a book the server doesn't know; the callback still gets exactly one success, and
        // the known book is stored.
        PageNavigator.addToBookshelf(screen, List.of("1004", "9999"), new BookshelfCallback() {
            @Override public void onSuccess() { results.add("success"); }
            @Override public void onFailure(String msg) { results.add(msg); }
        });
        runFor(screen, 2);
        assertEquals(List.of("success"), results);
        assertNotNull(new BookShelfDao().queryBook("1004"));
    }

    @Test
    public void anExpandedBannerKeepsItsBooksWhenTheNextGroupsAreEmpty() throws Exception {
        BKHomeActivity home = shelfWith1002();
        View banner = home.findViewById(R.id.bookshelf_banner_view);
        banner.findViewById(R.id.tv_btn).performClick(); // expands the collapsed card
        runFor(home, 1);
        // Replaces the banner list with one entry for the unknown book 9999, so the refresh on
        // resume gets an empty group.
        server.store().lists.put("shelf.banner", List.of("空|9999"));
        // Pausing and resuming triggers the banner reload.
        controller.pause().resume();
        runFor(home, 2);
        // The expanded card still lists its earlier books.
        assertTrue(texts(home).toString(), texts(home).containsAll(List.of("雾港灯塔", "小城面包店")));
        banner.findViewById(R.id.tv_btn).performClick(); // the first book's button opens its details
        // The click starts the details screen with bookId 1001 as an extra.
        assertEquals("1001", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("bookId"));
    }

    @Test
    public void aLoginSendsTheShelfToTheAccountLoggedIn() throws Exception {
        BKHomeActivity home = shelfWith1002();
        // The login screen opens from home, so runFor follows the started activity and returns it.
        ARouter.getInstance().build("/common/login").navigation();
        Activity login = runFor(home, 1);
        ((EditText) login.findViewById(R.id.et_login_phone_number)).setText("13800138000");
        // Sending the code moves on to a code-entry screen; the server keeps the code it sent in
        // its smsCodes table.
        login.findViewById(R.id.tv_send_auth_code).performClick();
        Activity codes = runFor(login, 2);
        ((EditText) codes.findViewById(R.id.et_auth_code)).setText((String) server.store().table("smsCodes").get("13800138000"));
        // Entering the code completes login without a button press; two seconds lets the login and
        // the shelf upload finish.
        runFor(codes, 2);
        // The session key now held locally names the user on the server.
        Object user = server.store().userBySession(UserInfoManager.getSessionKey()).get("username");
        // Both the locally saved 1002 and 1003 are now on the account's shelf; comparing as sets
        // ignores their order.
        assertEquals(Set.of("1002", "1003"), Set.copyOf(server.store().<Object, List<String>>table("shelves").get(user)));
    }

    @Test
    public void theSignIconOpensTheSignInScreen() throws Exception {
        // A logged-in session is created on the server before home opens.
        UserInfoManager.setSessionKey(server.store().newUserSession("u20001", "书友小林"));
        BKHomeActivity home = shelfWith1002();
        home.findViewById(R.id.shelf_sign_iv).performClick();
        Activity sign = runFor(home, 2);
        // runFor returns the activity the click started.
        assertEquals(BKSignActivity.class, sign.getClass());
        assertTrue(texts(sign).toString(), texts(sign).contains("签到"));
    }
}
