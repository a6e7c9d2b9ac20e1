/*
 * Sends real requests built on CommonRequest to a StubServer and checks which callback each one
 * reaches. A request starts as soon as it is constructed, with a Result as its callback; the test
 * then blocks in Result, which idles the main looper until success or fail arrives. The cases
 * cover the public key fetch, an encrypted request that fetches and stores a key first, a server
 * restarted with a new key pair, and a failure code.
 */
package com.welvodor.breader.commonlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.PrefUtils;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.UserInfoManager;
import com.welvodor.breader.commonlib.model.RsaPublicKeyInfo;
import com.welvodor.breader.commonlib.model.UserInfo;
import com.welvodor.breader.commonlib.publickey.PublicKeyRequest;
import com.welvodor.breader.commonlib.request.UserInfoRequest;
import com.welvodor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The request pipeline (CommonRequest over BaseRequest) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RequestPipelineTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        // The server echoes this name back as the username the tests assert.
        UserInfoManager.setGuestName("guest-pipeline");
    }

    @After
    public void tearDown() {
        server.stop();
        TestApp.resetRouter();
    }

    @Test
    public void signedRequestFetchesThePublicKey() {
        Result result = new Result();
        // Constructing the request is all it takes to send it; the test keeps no reference to it.
        new PublicKeyRequest(null, result);
        RsaPublicKeyInfo key = (RsaPublicKeyInfo) result.await();
        assertEquals(1, key.pkv);
        assertTrue(key.publicKey.length() > 100);
    }

    @Test
    public void encryptedRequestWithoutKeyFetchesItAndRetries() {
        // No key stored yet: the advanced request asks for one, stores it and sends again.
        Result result = new Result();
        new UserInfoRequest(result);
        UserInfo info = (UserInfo) result.await();
        assertEquals("guest-pipeline", info.username);
        // After the first encrypted request, the fetched key is kept in preferences.
        assertTrue(PrefUtils.getString(CommonRequest.KEY_RSA_ENCRYPED_CONTENT, "").length() > 0);
    }

    @Test
    public void staleKeyGets301AndTheRetryUsesTheNewKey() throws Exception {
        Result first = new Result();
        new UserInfoRequest(first);
        first.await();
        // The server restarts with a new key pair; the client still holds the old one.
        int port = server.port();
        server.stop();
        server = StubServer.start(port, StubServer.defaultDataPath());
        Result second = new Result();
        new UserInfoRequest(second);
        assertEquals("guest-pipeline", ((UserInfo) second.await()).username);
    }

    @Test
    public void failureCodeReachesTheFailCallback() {
        // An empty guest name is what makes the server answer with a failure code.
        UserInfoManager.setGuestName("");
        Result result = new Result();
        new UserInfoRequest(result);
        assertEquals("fail", result.awaitKind());
        assertNotNull(result.value);
    }

    /** Collects one callback, running the main looper while the worker thread answers. */
    static class Result implements RequestCallback {
        /**
         * The fields are volatile so the polling loop sees writes made by a callback that runs on
         * another thread.
         */
        volatile String kind;
        volatile Object value;

        @Override
        public void success(Object o) {
            kind = "success";
            value = o;
        }

        @Override
        public void fail(String msg) {
            kind = "fail";
            value = msg;
        }

        String awaitKind() {
            // Waits up to 15 s, idling the main looper between 10 ms sleeps so that callbacks
            // posted to it can run.
            long end = System.currentTimeMillis() + 15000;
            while (kind == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            assertNotNull("no callback", kind);
            return kind;
        }

        Object await() {
            String k = awaitKind();
            // The failure message carries value, which for fail is the server's message.
            assertEquals("failed: " + value, "success", k);
            return value;
        }
    }
}
