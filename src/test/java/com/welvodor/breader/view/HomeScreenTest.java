package com.welvodor.breader.view;

import static com.welvodor.breader.StartApp.runFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.melrevia.common.util.PrefUtils;
import com.welvodor.breader.R;
import com.welvodor.breader.StartApp;
import com.welvodor.breader.bookstore.view.BKMainBrowserActivity;
import com.welvodor.breader.bookview.manager.BookManager;
import com.welvodor.breader.commonlib.TestApp;
import com.welvodor.breader.commonlib.external.GuideManager;
import com.welvodor.breader.commonlib.external.UserInfoManager;
import com.welvodor.breader.commonlib.model.read.BookInfo;
import com.welvodor.breader.usercenter.view.update.BKUpdateDialog;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** BKHomeActivity, its tabs and four fragments, for a user past the welcome flow, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreenTest {
    private StubServer server;
    private ActivityController<BKHomeActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        UserInfoManager.setGuestName("g10001");
        PrefUtils.putBoolean("PREF_KEY_PERMISSION_DIALOG_SHOWN", true);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
        TestApp.resetRouter();
    }

    private BKHomeActivity start(Intent intent) throws Exception {
        controller = Robolectric.buildActivity(BKHomeActivity.class, intent).setup();
        runFor(controller.get(), 3);
        return controller.get();
    }

    /** A user who has seen home before: its guides once shown, the store's first visit done. */
    private static void seenBefore() {
        PrefUtils.putBoolean("FIRST_JUMP_STORE_KEY", true);
        PrefUtils.putBoolean("KEY_HAS_SHOWN_BOOKSTORE_RECOMMEND_GUIDE", true);
        PrefUtils.putBoolean("KEY_HAS_SHOWN_BOOKSHELF_TOPIC_GUIDE", true);
    }

    private static List<String> screen(Activity home, String png) throws Exception {
        View decor = home.getWindow().getDecorView();
        StartApp.save(decor, null, new File("target/home-" + png + ".png"));
        return StartApp.texts(decor, new ArrayList<String>());
    }

    private static int page(Activity home) {
        return ((ViewPager) home.findViewById(R.id.view_pager)).getCurrentItem();
    }

    @Test
    public void firstRunOpensTheStoreWithItsChannelsAndTheServersBooks() throws Exception {
        BKHomeActivity home = start(new Intent());
        assertEquals(1, page(home));
        assertTrue(home.findViewById(R.id.tab_layout_1).isSelected());
        List<String> texts = screen(home, "store");
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("书架", "书城", "发现", "我的",
                "推荐", "男生", "女生", "出版", "雾港灯塔", "林远舟")));
        // the store's first-visit guide lies over it
        assertTrue(texts.contains(home.getString(R.string.shell_bookstore_guide)));
        // a channel tab shows that channel's books only
        ViewGroup channelTabs = home.findViewById(R.id.moretab_indicator);
        home.onBackPressed(); // closes the guide
        findText(channelTabs, "女生").performClick();
        runFor(home, 2);
        texts = screen(home, "store-female");
        assertTrue(texts.toString(), texts.contains("青梧书院") && !texts.contains("雾港灯塔"));
    }

    @Test
    public void withoutAGuestHomeSendsTheUserToTheWelcomeFlowAndKeepsTheLink() {
        UserInfoManager.setGuestName("");
        Uri link = Uri.parse("breader://open?url=http%3A%2F%2F127.0.0.1%2Fx");
        // Android runs no onResume after a finish in onCreate, so only create runs here.
        ActivityController<BKHomeActivity> created =
                Robolectric.buildActivity(BKHomeActivity.class, new Intent(Intent.ACTION_VIEW, link)).create();
        assertTrue(created.get().isFinishing());
        assertEquals(BKWelcomeActivity.class.getName(),
                shadowOf(created.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(link.toString(), GuideManager.getInstance().getPendingDeeplink());
        created.destroy();
        GuideManager.getInstance().setPendingDeeplink(null); // a static, kept for the next home

    }

    @Test
    public void aReaderLinkWithABadChapterIsDroppedWithoutACrash() throws Exception {
        seenBefore();
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("breader://www.sample.example/bookview/bookread?bookId=1001&source=push&chapterNum=x"));
        controller = Robolectric.buildActivity(BKHomeActivity.class, link).setup();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()); // no reader
        assertNull(GuideManager.getInstance().getPendingDeeplink());
        runFor(controller.get(), 1);
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void tabClicksSwitchTabsButNotWhileAGuideShows() throws Exception {
        BKHomeActivity home = start(new Intent());
        assertTrue(GuideManager.getInstance().isGuideShowing());
        home.findViewById(R.id.tab_layout_3).performClick();
        assertEquals(1, page(home));
        home.onBackPressed(); // closes the guide
        assertFalse(GuideManager.getInstance().isGuideShowing());
        home.findViewById(R.id.tab_layout_3).performClick();
        assertEquals(3, page(home));
        assertTrue(home.findViewById(R.id.tab_layout_3).isSelected());
        assertFalse(home.findViewById(R.id.tab_layout_1).isSelected());
        home.findViewById(R.id.tab_layout_2).performClick();
        runFor(home, 1);
        assertEquals(2, page(home));
        // the discover tab loads its page, the server's, from the app config
        assertTrue(lastUrl(home).endsWith("/discover/index.html"));
        // a picture of the page that fails to load leaves the page showing
        WebView page = topWebView(home);
        shadowOf(page).getWebViewClient().onReceivedError(page, new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse("http://h.example/missing.png");
            }

            public boolean isForMainFrame() {
                return false;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return null;
            }
        }, null);
        assertEquals(View.VISIBLE, page.getVisibility());
    }

    @Test
    public void shelfShowsTheBooksSavedOnIt() throws Exception {
        seenBefore();
        for (String id : new String[] {"1002", "1005"}) {
            BookInfo book = new BookInfo();
            book.bookId = id;
            book.bookCoverUrl = PrefUtils.getString("KEY_FORCE_API_HOST") + "/covers/" + id + ".png";
            book.setTime("2026-01-0" + id.charAt(3) + " 10:00:00");
            BookManager.getInstance().addBook(book, null);
        }
        BKHomeActivity home = start(new Intent());
        assertEquals(0, page(home));
        // newest first: the server's pushed recommendation 1003, then 1005, 1002
        List<Integer> expected = Arrays.asList(rgb("#2C2C54"), rgb("#7A5C3E"), rgb("#4E9A6B"));
        List<Integer> covers = covers(home);
        for (int i = 0; i < 10 && !covers.equals(expected); i++) {
            runFor(home, 1);
            covers = covers(home);
        }
        screen(home, "shelf");
        assertEquals(expected, covers);
    }

    /** The centre colour of each cover on the shelf (Glide decodes them as RGB565, so high bits only). */
    private static List<Integer> covers(Activity home) {
        List<Integer> colors = new ArrayList<>();
        for (View cover : home.findViewById(R.id.view_pager).getTouchables()) {
            if (cover.getId() == R.id.history_scroll_iv && cover.isShown()) {
                Bitmap bitmap = Bitmap.createBitmap(cover.getWidth(), cover.getHeight(), Bitmap.Config.ARGB_8888);
                cover.draw(new Canvas(bitmap));
                colors.add(bitmap.getPixel(cover.getWidth() / 2, cover.getHeight() / 2) & 0xF0F0F0);
            }
        }
        return colors;
    }

    private static int rgb(String hex) {
        return Color.parseColor(hex) & 0xF0F0F0;
    }

    @Test
    public void userCentreShowsTheUsersInfoFromTheServer() throws Exception {
        seenBefore();
        String session = server.store().newUserSession("u20001", "书虫小林");
        Map<String, Object> user = server.store().userBySession(session);
        user.put("level", 3);
        user.put("todayReadTime", 5430);
        user.put("balance", 120);
        UserInfoManager.setSessionKey(session);
        BKHomeActivity home = start(new Intent());
        home.findViewById(R.id.tab_layout_3).performClick();
        runFor(home, 2);
        List<String> texts = screen(home, "user");
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("书虫小林", "LV\t3", "1时30分钟", "120书币")));
    }

    @Test
    public void updateDialogShowsWhenTheServerOffersANewerVersion() throws Exception {
        seenBefore();
        BKHomeActivity home = start(new Intent());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof BKUpdateDialog && dialog.isShowing());
        List<String> texts = StartApp.texts(dialog.getWindow().getDecorView(), new ArrayList<String>());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("发现新版本 1.1.0", "以后再说", "立即更新")));
        assertTrue(home.findViewById(R.id.txtViewBookExcellentNotice).isShown());
    }

    @Test
    public void backShowsTheToastAndASecondBackExits() throws Exception {
        seenBefore();
        BKHomeActivity home = start(new Intent());
        home.onBackPressed();
        runFor(home, 0);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void extrasAndDataUriAreHandled() throws Exception {
        seenBefore();
        // a link's url opens in the in-app browser, stamped with the app version
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("breader://app/home?url=http://h.example/e?id=1"));
        controller = Robolectric.buildActivity(BKHomeActivity.class, link).setup();
        BKHomeActivity home = controller.get();
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(BKMainBrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertTrue(browser.getStringExtra("url").startsWith("http://h.example/e?id=1&v=1.1.0.0"));
        runFor(home, 2);
        // a new intent's tab switches to it
        controller.newIntent(new Intent().putExtra("tab", "usercenter"));
        assertEquals(3, page(home));
        // once the discover tab has shown, a url opens on top of its page
        controller.newIntent(new Intent().putExtra("tab", "square"));
        assertEquals(2, page(home));
        runFor(home, 1);
        controller.newIntent(new Intent().putExtra("tab", "square").putExtra("url", "http://h.example/post"));
        assertEquals("http://h.example/post", lastUrl(home));
        controller.newIntent(new Intent().putExtra("tab", "bookshelf"));
        assertEquals(0, page(home));
        // a bundled scheme is opened as a deep link
        Bundle bundle = new Bundle();
        bundle.putString("scheme", "breader://app/home?tab=bookstore");
        controller.newIntent(new Intent().putExtra("home_bundle_key", bundle));
        Intent deepLink = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("bookstore", deepLink.getStringExtra("tab"));
    }

    /** What the discover tab's top web view last loaded. */
    private static String lastUrl(Activity home) {
        return shadowOf(topWebView(home)).getLastLoadedUrl();
    }

    private static WebView topWebView(Activity home) {
        ViewGroup webViews = home.findViewById(R.id.webview_parent);
        return (WebView) webViews.getChildAt(webViews.getChildCount() - 1);
    }

    private static View findText(View root, String text) {
        if (root instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = findText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
