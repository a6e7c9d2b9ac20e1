/*
 * Opens home for a logged-in user, lets the shelf sync the user's books from the StubServer, then
 * presses back. It checks that the exit dialog shows with a title that is not empty, and that the
 * dialog's exit button finishes home. setUp marks the permission prompt and the first-visit guides
 * as shown, so the exit dialog is the latest dialog when the test casts it. tearDown clears the
 * session, destroys home and empties the shelf database before it stops the server.
 */
package com.welvodor.breader.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.melrevia.common.util.PrefUtils;
import com.welvodor.breader.R;
import com.welvodor.breader.StartApp;
import com.welvodor.breader.commonlib.TestApp;
import com.welvodor.breader.commonlib.db.BookShelfDao;
import com.welvodor.breader.commonlib.external.UserInfoManager;
import com.welvodor.breader.commonlib.model.read.BookInfo;
import com.welvodor.breader.view.exitDialog.BKExitDialog;
import com.welvodor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Back on home for a logged-in user: the exit prompt with the book read last, whose exit button closes the app. */
@RunWith(RobolectricTestRunner.class)
public class ExitDialogTest {
    private StubServer server;
    /**
     * The test builds this controller, not setUp, and tearDown pauses, stops and destroys it.
     */
    private ActivityController<BKHomeActivity> home;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        UserInfoManager.setGuestName("g-exit");
        UserInfoManager.setSessionKey(server.store().newUserSession("u-exit", "读者"));
        // Marks the permission prompt as shown, so it is not the latest dialog when the test casts
        // that dialog to BKExitDialog.
        PrefUtils.putBoolean("PREF_KEY_PERMISSION_DIALOG_SHOWN", true);
        // home seen before: no first-visit guide lies over it
        PrefUtils.putBoolean("FIRST_JUMP_STORE_KEY", true);
        PrefUtils.putBoolean("KEY_HAS_SHOWN_BOOKSTORE_RECOMMEND_GUIDE", true);
        PrefUtils.putBoolean("KEY_HAS_SHOWN_BOOKSHELF_TOPIC_GUIDE", true);
    }

    @After
    public void tearDown() {
        // Clears the session key, so the next test does not start logged in as this user.
        UserInfoManager.setSessionKey("");
        home.pause().stop().destroy();
        // the shelf the home synced stays in the app's database, which outlives this test's app
        for (BookInfo book : new BookShelfDao().queryAll()) {
            new BookShelfDao().deleteBook(book.bookId);
        }
        server.stop();
        TestApp.resetRouter();
    }

    @Test
    public void backShowsTheExitPromptAndItsExitClosesHome() throws Exception {
        home = Robolectric.buildActivity(BKHomeActivity.class, new Intent()).setup();
        // Three seconds let the shelf finish its sync, so the prompt has a last-read book to show.
        StartApp.runFor(home.get(), 3); // the shelf syncs the user's books
        home.get().onBackPressed();
        BKExitDialog dialog = (BKExitDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The title carries the book read last, so an empty title means the synced shelf never
        // reached the prompt.
        assertFalse(((TextView) dialog.findViewById(R.id.title)).getText().toString().isEmpty());
        dialog.findViewById(R.id.btn_exit).performClick();
        // The exit button finishes home directly, with no further confirmation dialog.
        assertTrue(home.get().isFinishing());
    }
}
