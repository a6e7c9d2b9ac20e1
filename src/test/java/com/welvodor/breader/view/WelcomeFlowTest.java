package com.welvodor.breader.view;

import static com.welvodor.breader.StartApp.runFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.melrevia.common.util.PrefUtils;
import com.welvodor.breader.R;
import com.welvodor.breader.StartApp;
import com.welvodor.breader.bookstore.view.BKMainBrowserActivity;
import com.welvodor.breader.commonlib.TestApp;
import com.welvodor.breader.commonlib.db.BookShelfDao;
import com.welvodor.breader.commonlib.external.UserInfoManager;
import com.welvodor.breader.commonlib.model.read.BookInfo;
import com.welvodor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The start: BKWelcomeActivity from the manifest's launcher, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeFlowTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
        TestApp.resetRouter();
    }

    private static Activity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(BKWelcomeActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(BKWelcomeActivity.class, intent).setup().get();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    @Test
    public void firstRunAgreeChooseGenderShelvesRecommendedBooksThenEntersStore() throws Exception {
        // the app's start asked for a hot-fix patch
        assertTrue(PrefUtils.getLong("key_sophix_last_query_time", 0L) > 0);
        Activity welcome = launch();
        click(ShadowDialog.getLatestDialog(), R.id.btn_agree);
        assertTrue(PrefUtils.getBoolean("PREF_KEY_PERMISSION_DIALOG_SHOWN", false));
        runFor(welcome, 3);
        welcome.findViewById(R.id.imgFemale).performClick();
        runFor(welcome, 3);
        assertEquals("g10001", UserInfoManager.getGuestName());
        List<String> shelf = new ArrayList<>();
        for (BookInfo book : new BookShelfDao().queryAll()) {
            shelf.add(book.getBookId());
            assertTrue(StartApp.texts(welcome.findViewById(R.id.books_gv), new ArrayList<String>()).contains(book.bookName));
        }
        assertFalse(shelf.isEmpty());
        for (String id : shelf) {
            assertTrue(PrefUtils.getString("KEY_NEW_USER_RECOMMEND_BOOK", "").contains("\"" + id + "\""));
        }
        welcome.findViewById(R.id.btnEnterStore).performClick();
        assertTrue(runFor(welcome, 1) instanceof BKHomeActivity);
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void agreementLinksOpenTheBrowserAndRefusingTwiceClosesUntilNextStart() throws Exception {
        Activity welcome = launch();
        Dialog describe = ShadowDialog.getLatestDialog();
        TextView text = describe.findViewById(R.id.tv_describe);
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        for (ClickableSpan link : links) {
            link.onClick(text);
            Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(BKMainBrowserActivity.class.getName(), browser.getComponent().getClassName());
            assertTrue(browser.getStringExtra("url").endsWith("_agreement.html"));
        }
        click(describe, R.id.btn_refuse);
        click(ShadowDialog.getLatestDialog(), R.id.btn_refuse);
        runFor(welcome, 1);
        assertTrue(welcome.isFinishing());
        assertFalse(PrefUtils.getBoolean("PREF_KEY_PERMISSION_DIALOG_SHOWN", false));
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    @Test
    public void agreeingOnTheSecondAskStartsTheWelcomeFlow() throws Exception {
        Activity welcome = launch();
        click(ShadowDialog.getLatestDialog(), R.id.btn_refuse);
        click(ShadowDialog.getLatestDialog(), R.id.btn_agree);
        assertTrue(PrefUtils.getBoolean("PREF_KEY_PERMISSION_DIALOG_SHOWN", false));
        runFor(welcome, 3);
        assertTrue(welcome.findViewById(R.id.imgMale).isShown());
    }

    @Test
    public void expiredCachedAdIsCleared() {
        PrefUtils.putBoolean("PREF_KEY_PERMISSION_DIALOG_SHOWN", true);
        UserInfoManager.setGuestName("g10001");
        PrefUtils.putString("ad_imgurl", "http://127.0.0.1/covers/1005.png");
        PrefUtils.putLong("ad_validEndData", System.currentTimeMillis() - 1000);
        launch();
        assertEquals("", PrefUtils.getString("ad_imgurl"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void returningUserGoesHomeAfterTheDelayAndTheSplashAdShowsOnceCached() throws Exception {
        PrefUtils.putBoolean("PREF_KEY_PERMISSION_DIALOG_SHOWN", true);
        UserInfoManager.setGuestName("g10001");
        Activity welcome = launch();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(runFor(welcome, 1) == welcome);
        assertTrue(runFor(welcome, 3) instanceof BKHomeActivity);
        // goHome's OpenAdTask stored the ad; the next start downloads it, the one after shows it.
        assertTrue(PrefUtils.getString("ad_imgurl").endsWith("/covers/1005.png"));
        runFor(launch(), 3);
        assertTrue(PrefUtils.getBoolean("lastDownloadVideoKey", false));
        welcome = launch();
        runFor(welcome, 1);
        View image = welcome.findViewById(R.id.imageView);
        assertTrue(image.isShown());
        // the ad's picture, decoded from the downloaded file, not a black screen
        Bitmap shot = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        image.draw(new Canvas(shot));
        assertEquals(Color.parseColor("#7A5C3E") & 0xF0F0F0, shot.getPixel(image.getWidth() / 2, image.getHeight() / 2) & 0xF0F0F0);
        welcome.findViewById(R.id.button).performClick();
        assertTrue(runFor(welcome, 1) instanceof BKHomeActivity);
    }
}
