/*
 * Starts a StubServer on a port the system picks (port 0) and writes its address into the
 * KEY_FORCE_API_HOST preference, so every later request from the app reaches it. resetRouter
 * clears the ARouter and EventBus statics between tests, so the next test's application starts
 * with new ones.
 */
package com.welvodor.breader.commonlib;

import com.alibaba.android.arouter.launcher.ARouter;
import com.melrevia.common.util.PrefUtils;
import com.welvodor.stubserver.StubServer;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;

/** Starts the stand-in server on a free loopback port and points the app's host setting at it. */
public final class TestApp {
    public static StubServer startServer() throws Exception {
        StubServer server = StubServer.start(0, StubServer.defaultDataPath());
        // Uses the port actually bound, so several servers in a row never clash.
        PrefUtils.putString("KEY_FORCE_API_HOST", "http://127.0.0.1:" + server.port());
        return server;
    }

    /**
     * ARouter keeps the app it was started with in statics, which outlive Robolectric's app of one
     * test; resetting it after each test lets the next test's BKApplication start it again. The
     * default EventBus, a static too, is dropped with the subscribers of screens a test left open.
     */
    public static void resetRouter() {
        ARouter.openDebug();
        ARouter.getInstance().destroy();
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            // Clearing the static lets EventBus.getDefault() build a fresh bus on its next call.
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
