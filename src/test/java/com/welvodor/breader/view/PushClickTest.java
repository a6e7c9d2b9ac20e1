/*
 * Follows a push click along both of its paths to the store tab. In the first, BKPushActivity
 * reads a JSON body extra whose extra.scheme holds a link and forwards to BKHomeActivity. Home,
 * built from that intent, then starts the link. In the second, the notification click handler from
 * UMeng's PushAgent gets a UMessage with the same scheme. Both paths must end in a started
 * BKHomeActivity with tab=bookstore.
 */
package com.welvodor.breader.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.melrevia.common.util.PrefUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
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
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

/** A push notification's click, through the vendor-channel BKPushActivity and home's UMeng click handler. */
@RunWith(RobolectricTestRunner.class)
public class PushClickTest {
    /**
     * The same store-tab link goes into the push body and the UMessage. Its tab query must arrive
     * as the tab extra.
     */
    private static final String SCHEME = "breader://app/home?tab=bookstore";

    private StubServer server;
    /**
     * Every test here must build home, because tearDown calls pause on it without a null check.
     */
    private ActivityController<BKHomeActivity> home;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        UserInfoManager.setGuestName("g-push");
        PrefUtils.putBoolean("PREF_KEY_PERMISSION_DIALOG_SHOWN", true);
    }

    @After
    public void tearDown() {
        home.pause().stop().destroy();
        // the shelf the home synced stays in the app's database, which outlives this test's app
        for (BookInfo book : new BookShelfDao().queryAll()) {
            new BookShelfDao().deleteBook(book.bookId);
        }
        server.stop();
        TestApp.resetRouter();
    }

    /** The push's scheme opens the store tab of home. */
    private static void assertStoreOpened() {
        // getNextStartedActivity takes the start it returns off the recorded list, so two calls
        // check two separate starts.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BKHomeActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("bookstore", opened.getStringExtra("tab"));
    }

    @Test
    public void notificationClickOpensItsScreen() {
        // The body is JSON with an extra object holding scheme, the same shape the UMessage below
        // carries as its extra map.
        Intent click = new Intent().putExtra("body", "{\"extra\":{\"scheme\":\"" + SCHEME + "\"}}");
        BKPushActivity push = Robolectric.buildActivity(BKPushActivity.class, click).setup().get();
        Intent toHome = shadowOf(push).getNextStartedActivity();
        assertEquals(BKHomeActivity.class.getName(), toHome.getComponent().getClassName());
        // Home reads the forwarded intent during setup. The push activity's own start was already
        // taken above, so the next recorded start is the one home made for the scheme.
        home = Robolectric.buildActivity(BKHomeActivity.class, toHome).setup();
        assertStoreOpened();

        UMessage message = new UMessage();
        message.extra = Collections.singletonMap("scheme", SCHEME);
        // dealWithCustomAction is called directly with home as the context, as UMeng would do for
        // a custom-action click. It must start home on the store tab again.
        PushAgent.getInstance(home.get()).getNotificationClickHandler().dealWithCustomAction(home.get(), message);
        assertStoreOpened();
    }
}
