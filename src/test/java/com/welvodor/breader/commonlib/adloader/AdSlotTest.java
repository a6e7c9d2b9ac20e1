package com.welvodor.breader.commonlib.adloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.evrovan.feedads.adpage.WebViewActivity;
import com.evrovan.feedads.api.view.BannerADView;
import com.qq.e.ads.banner.BannerView;
import com.welvodor.breader.commonlib.TestApp;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigManager;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigModel;
import com.welvodor.breader.commonlib.event.AdSdkInitEvent;
import com.welvodor.stubserver.StubServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Ad slots as AdManager joins them: the config from the stand-in server, the adapters AdSdkRegistry
 * names (created by reflection), their SDK stand-ins' no fill, and the feed-ad library.
 */
@RunWith(RobolectricTestRunner.class)
public class AdSlotTest {
    private StubServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        // The config flags are statics that outlive an earlier test's app; a request that app left
        // unanswered would keep the next one from being sent.
        Field requesting = AdConfigManager.class.getDeclaredField("sIsRequesting");
        requesting.setAccessible(true);
        requesting.set(null, false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        AdManager.getInstance().release();
        server.stop();
        TestApp.resetRouter();
    }

    private static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(what, done.getAsBoolean());
    }

    public static class SdkInit {
        volatile boolean done;

        @Subscribe
        public void onInit(AdSdkInitEvent event) {
            done = true;
        }
    }

    /** Turns ads on, as the test's own call, and loads the config with its providers. */
    private AdConfigModel.AdPosItem slot(int adPos) {
        AdConfigManager.setGlobalAdAvailable(true);
        SdkInit init = new SdkInit();
        EventBus.getDefault().register(init);
        AdManager.getInstance().fetchAdConfig();
        waitFor("ad SDKs started", () -> init.done);
        EventBus.getDefault().unregister(init);
        return AdConfigManager.getAvailableAdPosItemAndSupplement(adPos);
    }

    @Test
    public void bannerSlotReachesItsAdapterWhichReportsNoFill() {
        AdConfigModel.AdPosItem item = slot(7);
        assertEquals(8, item.advertiserId);
        ViewGroup container = new FrameLayout(activity);
        boolean[] failed = {false};
        AdManager.getInstance().showBannerAd(activity, item, container, () -> failed[0] = true);
        // The GDT adapter put its banner view in the slot before asking the SDK.
        assertTrue(container.getChildAt(0) instanceof BannerView);
        assertFalse(failed[0]);
        waitFor("no-fill callback", () -> failed[0]);
    }

    @Test
    public void feedAdBannerShowsTheServersAdAndItsClickOpensTheLandingPage() {
        AdConfigModel.AdPosItem item = slot(9);
        assertEquals(128, item.advertiserId);
        ViewGroup container = new FrameLayout(activity);
        AdManager.getInstance().showBannerAd(activity, item, container, () -> {
            throw new AssertionError("feed ad failed");
        });
        BannerADView banner = (BannerADView) container.getChildAt(0);
        Map<String, Integer> pings = server.store().table("feedad.pings");
        waitFor("banner shown", () -> banner.getVisibility() == View.VISIBLE && pings.containsKey("imp:7001"));

        ((ViewGroup) banner.getChildAt(0)).getChildAt(0).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        waitFor("click ping", () -> pings.containsKey("click:7001"));
        assertEquals(Integer.valueOf(1), pings.get("imp:7001"));

        Activity landing = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        ViewGroup content = landing.findViewById(com.evrovan.feedads.R.id.ll_adpage);
        WebView web = (WebView) content.getChildAt(content.getChildCount() - 1);
        assertEquals("http://127.0.0.1:" + server.port() + "/feedads/page/7001.html?adid=7001", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void adsStayOffAsTheAppSetsThem() {
        assertFalse(AdConfigManager.isGlobalAdAvailable());
        AdConfigModel[] loaded = {null};
        AdConfigManager.requestAdConfig(new AdConfigManager.RequestAdConfigListener() {
            @Override
            public void onSuccess(AdConfigModel model) {
                loaded[0] = model;
            }

            @Override
            public void onFailed() {
                throw new AssertionError("config failed");
            }
        });
        waitFor("config", () -> loaded[0] != null);
        // The server offers positions 4, 7 and 9; with ads off none is kept, so no slot shows one.
        assertNull(loaded[0].getAdPosInfo(7));
        assertNull(AdConfigManager.getAvailableAdPosItemAndSupplement(9));
    }
}
