/*
 * Checks ARouter navigation under Robolectric. An activity path starts its screen, a service path
 * returns the provider instance, and a boolean extra passed with the route reaches the target's
 * field. nextStarted polls for the started Intent, and the router is reset after each test.
 */
package com.welvodor.breader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.welvodor.breader.bookshelf.router.BKBookshelfServiceImpl;
import com.welvodor.breader.view.BKHomeActivity;
import com.welvodor.breader.view.BKWelcomeActivity;

import com.welvodor.breader.commonlib.TestApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The route table that BKApplication registers at start, and the first commit's injectors.
 */
@RunWith(RobolectricTestRunner.class)
public class RoutesTest {
    @After
    public void tearDown() {
        // Resets ARouter state through TestApp, so the next test starts with a fresh router.
        TestApp.resetRouter();
    }

    @Test
    public void pathsOpenTheirScreensAndServicesAndFillFields() throws Exception {
        ARouter.getInstance().build("/app/home").navigation();
        // The route starts the activity asynchronously, so the Intent is fetched by polling.
        assertEquals(BKHomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        // A service path returns an instance instead of starting a screen.
        assertTrue(ARouter.getInstance().build("/bookshelf/service").navigation() instanceof BKBookshelfServiceImpl);
        // The first commit's injector fills the welcome screen's field from the route's extra.
        ARouter.getInstance().build("/app/welcome").withBoolean("forceReset", true).navigation();
        Intent started = nextStarted();
        assertEquals(BKWelcomeActivity.class.getName(), started.getComponent().getClassName());
        // Creating the activity from the started Intent is what shows forceReset set from the
        // boolean extra.
        assertTrue(Robolectric.buildActivity(BKWelcomeActivity.class, started).create().get().forceReset);
    }

    /** ARouter runs its interceptors on a worker, then starts the screen from the main thread. */
    private static Intent nextStarted() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // Up to 100 rounds of 20 ms, about 2 s, each draining the main looper so posted work runs;
        // the loop stops as soon as an Intent is queued.
        for (int i = 0; i < 100 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Removes and returns the Intent; it is null if none was started in time, and the caller
        // then fails on getComponent.
        return shadowOf(app).getNextStartedActivity();
    }
}
