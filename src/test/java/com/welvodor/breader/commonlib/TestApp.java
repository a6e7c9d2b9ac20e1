package com.welvodor.breader.commonlib;

import com.melrevia.common.util.PrefUtils;
import com.welvodor.stubserver.StubServer;

/** Starts the stand-in server on a free loopback port and points the app's host setting at it. */
public final class TestApp {
    public static StubServer startServer() throws Exception {
        StubServer server = StubServer.start(0, StubServer.defaultDataPath());
        PrefUtils.putString("KEY_FORCE_API_HOST", "http://127.0.0.1:" + server.port());
        return server;
    }
}
