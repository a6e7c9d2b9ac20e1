/*
 * Drives phone login through two screens under Robolectric: codeScreen types the number on
 * BKLoginActivity, taps send and builds AuthCodeActivity from the intent the login screen started,
 * while sentCode reads the code the StubServer stored for that number. setUp starts a fresh server
 * and tearDown stops it and resets the router, so no server state crosses tests. Server replies
 * arrive on another thread, so waitFor pumps the main looper and sleeps until a condition holds.
 * The user-centre tests reuse waitFor.
 */
package com.welvodor.breader.commonlib.view.loginRegister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.welvodor.breader.commonlib.R;
import com.welvodor.breader.commonlib.TestApp;
import com.welvodor.breader.commonlib.external.GlobalConfig;
import com.welvodor.breader.commonlib.external.UserInfoManager;
import com.welvodor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Phone login with an SMS code (BKLoginActivity, AuthCodeActivity) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {
    /**
     * This number passes the login screen's check, as the third test shows, and it is also the key
     * in the server's smsCodes table that sentCode reads.
     */
    private static final String PHONE = "13800138000";
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        UserInfoManager.setGuestName("g10001");
    }

    @After
    public void tearDown() {
        server.stop();
        TestApp.resetRouter();
    }

    /** Types the phone on the login screen, sends for a code and opens the code screen it starts. */
    private Activity codeScreen() throws Exception {
        Activity login = Robolectric.buildActivity(BKLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_phone_number)).setText(PHONE);
        login.findViewById(R.id.tv_send_auth_code).performClick();
        // The next screen starts only after the server answers the send, so the test polls for a
        // recorded start; peek leaves the intent queued for the get on the next line to take.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AuthCodeActivity.class.getName(), next.getComponent().getClassName());
        // Building from the started intent hands AuthCodeActivity whatever extras the login screen
        // put in it.
        return Robolectric.buildActivity(AuthCodeActivity.class, next).setup().get();
    }

    private String sentCode() {
        // Read straight from the server's store, so this is the exact code the server sent. It is
        // null if no send reached the server, and then aWrongCodeIsRefused throws on equals.
        return (String) server.store().table("smsCodes").get(PHONE);
    }

    @Test
    public void theCodeTheServerSentLogsIn() throws Exception {
        Activity codes = codeScreen();
        ((EditText) codes.findViewById(R.id.et_auth_code)).setText(sentCode());
        waitFor(codes::isFinishing);
        assertTrue(GlobalConfig.isLoggedIn());
        // The stored phone comes back masked, with its middle four digits as asterisks:
        // 13800138000 becomes 138****8000.
        assertEquals("138****8000", UserInfoManager.getInstance().getUserInfo().phoneNum);
    }

    @Test
    public void aWrongCodeIsRefused() throws Exception {
        Activity codes = codeScreen();
        // Always differs from the sent code: if the server sent 1234 the test types 4321, and
        // otherwise it types 1234.
        String wrong = sentCode().equals("1234") ? "4321" : "1234";
        ((EditText) codes.findViewById(R.id.et_auth_code)).setText(wrong);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(codes.isFinishing());
        assertFalse(GlobalConfig.isLoggedIn());
    }

    @Test
    public void sendingNeedsAMobileNumberAndARebindADifferentOne() {
        Activity login = Robolectric.buildActivity(BKLoginActivity.class).setup().get();
        EditText phone = login.findViewById(R.id.et_login_phone_number);
        // The first number has only ten digits and the second starts with 12; each must leave the
        // send button disabled.
        for (String bad : new String[] {"1380013800", "12800138000"}) {
            phone.setText(bad);
            assertFalse(bad, login.findViewById(R.id.tv_send_auth_code).isEnabled());
        }
        phone.setText(PHONE);
        assertTrue(login.findViewById(R.id.tv_send_auth_code).isEnabled());

        Activity rebind = Robolectric.buildActivity(BKPhoneRebindActivity.class).setup().get();
        ((EditText) rebind.findViewById(R.id.et_rebind_phone_old_number)).setText(PHONE);
        ((EditText) rebind.findViewById(R.id.et_rebind_phone_new_number)).setText(PHONE);
        rebind.findViewById(R.id.tv_rebind_next).performClick();
        assertEquals(rebind.getString(R.string.phone_rebind_err_same_number), ShadowToast.getTextOfLatestToast());
        // The same-number check refuses before any request is made, so the server stores no code.
        assertTrue(server.store().table("smsCodes").isEmpty());
    }

    /** Runs the main looper (real time for the server's replies) until the condition holds, 5 s at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 100 rounds with a 50 ms sleep bound the wait at about five seconds. The
        // condition is checked before each round, so one that already holds returns at once.
        // Idling runs the tasks that the server replies posted to the main thread.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The condition is checked again after the loop, so a timeout fails here with "timed out"
        // rather than letting the test go on.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
