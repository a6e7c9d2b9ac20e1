/*
 * Checks ad slots from end to end: AdManager loads the server's config, AdSdkRegistry names an
 * adapter class for each advertiser id, and the feed-ad library supplies its banner and landing
 * page. setUp starts the server, clears the static in-flight config flag, replaces the adapters
 * under ids 8 and 1 with subclasses that record into the shared noted list, and empties that list.
 * tearDown puts the original class names back, so other tests create the unwrapped adapters. Most
 * tests call adsOn first, which turns ads on and waits for AdSdkInitEvent before a slot is asked
 * for.
 */
package com.welvodor.breader.commonlib.adloader;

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
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evrovan.feedads.adpage.WebViewActivity;
import com.evrovan.feedads.api.view.BannerADView;
import com.qq.e.ads.banner.BannerView;
import com.welvodor.breader.bookview.R;
import com.welvodor.breader.bookview.ReaderTest;
import com.welvodor.breader.bookview.helper.RewardLauncher;
import com.welvodor.breader.bookview.view.BKBookViewActivity;
import com.welvodor.breader.bookview.view.chapterhead.ChapterHeadAd;
import com.melrevia.common.util.PrefUtils;
import com.welvodor.breader.commonlib.TestApp;
import com.welvodor.breader.commonlib.ad.callback.NativeAdCallback;
import com.welvodor.breader.commonlib.ad.callback.RewardVideoAdCallback;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigManager;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigModel;
import com.welvodor.breader.commonlib.advertisement.model.BaseNativeAd;
import com.welvodor.breader.commonlib.event.AdSdkInitEvent;
import com.welvodor.breader.commonlib.external.UserInfoManager;
import com.welvodor.stubserver.StubServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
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
    /**
     * Keeps the registry's original class name, so tearDown can put it back.
     */
    private String gdtAdapter;
    private String baiduAdapter;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        // The config flags are statics that outlive an earlier test's app; a request that app left
        // unanswered would keep the next one from being sent.
        Field requesting = AdConfigManager.class.getDeclaredField("sIsRequesting");
        requesting.setAccessible(true);
        requesting.set(null, false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The GDT adapter is looked at through NotedGdtAd, which runs it unchanged.
        gdtAdapter = AdSdkRegistry.adapterClassNames.get(8);
        // The registry is a mutable static map from advertiser id to class name, so replacing the
        // entry makes the next adapter created from it a NotedGdtAd.
        AdSdkRegistry.adapterClassNames.put(8, NotedGdtAd.class.getName());
        baiduAdapter = AdSdkRegistry.adapterClassNames.get(1);
        AdSdkRegistry.adapterClassNames.put(1, NotedBaiduAd.class.getName());
        // noted is static, so it is cleared here to stop one test's entries reaching another's
        // assertions.
        noted.clear();
    }

    @After
    public void tearDown() {
        AdManager.getInstance().release();
        AdSdkRegistry.adapterClassNames.put(8, gdtAdapter);
        AdSdkRegistry.adapterClassNames.put(1, baiduAdapter);
        server.stop();
        TestApp.resetRouter();
    }

    private static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        // Polls for up to 15 s, idling the main looper every 10 ms, and then asserts the condition
        // with the given message, so a timeout fails the test by name.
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
        /**
         * Volatile, because the event may be delivered on a thread other than the one polling
         * done.
         */
        volatile boolean done;

        @Subscribe
        public void onInit(AdSdkInitEvent event) {
            done = true;
        }
    }

    /** What the noted adapters were asked and answered. */
    static final List<String> noted = new ArrayList<>();

    /** A native-ad callback that notes a no fill for the slot code before passing the answer on. */
    static NativeAdCallback noting(AdConfigModel.AdPosItem item, NativeAdCallback callback) {
        return new NativeAdCallback() {
            @Override
            public void onFetchSuccess(BaseNativeAd ad) {
                // A fill passes through unrecorded; only a no fill is added to noted.
                callback.onFetchSuccess(ad);
            }

            @Override
            public void onFetchFail() {
                noted.add("no fill " + item.adCodeId);
                callback.onFetchFail();
            }
        };
    }

    /** The GDT adapter, noting the reward videos asked of it and the native ads it had no fill for. */
    public static class NotedGdtAd extends com.welvodor.breader.gdtad.BKAdImpl {
        @Override
        public void fetchNativeAd(Context context, AdConfigModel.AdPosItem item, NativeAdCallback callback) {
            super.fetchNativeAd(context, item, noting(item, callback));
        }

        @Override
        public void attachRewardVideoView(Activity activity, AdConfigModel.AdPosItem item, int count, RewardVideoAdCallback callback) {
            // Recorded before the call to super, so the request is noted even if the SDK never
            // answers.
            noted.add("reward video " + item.adCodeId);
            super.attachRewardVideoView(activity, item, count, callback);
        }
    }

    /** The Baidu adapter, noting the native ads it had no fill for. */
    public static class NotedBaiduAd extends com.welvodor.breader.baiduad.BKAdImpl {
        @Override
        public void fetchNativeAd(Context context, AdConfigModel.AdPosItem item, NativeAdCallback callback) {
            super.fetchNativeAd(context, item, noting(item, callback));
        }
    }

    /** Turns ads on, as the test's own call, and loads the config with its providers. */
    private void adsOn() {
        // Ads are switched on before the config is fetched; adsStayOffAsTheAppSetsThem shows that
        // a config loaded with ads off keeps no positions.
        AdConfigManager.setGlobalAdAvailable(true);
        SdkInit init = new SdkInit();
        // The subscriber is registered before the fetch, so an event sent during the fetch is not
        // missed, and it is unregistered afterwards so it is not left on the default bus.
        EventBus.getDefault().register(init);
        AdManager.getInstance().fetchAdConfig();
        waitFor("ad SDKs started", () -> init.done);
        EventBus.getDefault().unregister(init);
    }

    /** Turns ads on and gives a chapter head over the reader's ViewStub, as the reader lays it out. */
    private ChapterHeadAd chapterHead() {
        adsOn();
        // The stub carries the layout and id that ChapterHeadAd inflates, placed as the activity's
        // only content.
        ViewStub stub = new ViewStub(activity, R.layout.bk_chapter_head_ad_layout);
        stub.setId(R.id.chapter_head_ad_container_layout);
        activity.setContentView(stub);
        return new ChapterHeadAd(activity, null);
    }

    private AdConfigModel.AdPosItem slot(int adPos) {
        adsOn();
        return AdConfigManager.getAvailableAdPosItemAndSupplement(adPos);
    }

    @Test
    public void bannerSlotReachesItsAdapterWhichReportsNoFill() {
        AdConfigModel.AdPosItem item = slot(7);
        // Slot 7 is served by advertiser 8, the id now mapped to NotedGdtAd.
        assertEquals(8, item.advertiserId);
        ViewGroup container = new FrameLayout(activity);
        // A one-element array, so the lambda can write the flag.
        boolean[] failed = {false};
        AdManager.getInstance().showBannerAd(activity, item, container, () -> failed[0] = true);
        // The GDT adapter put its banner view in the slot before asking the SDK.
        assertTrue(container.getChildAt(0) instanceof BannerView);
        assertFalse(failed[0]);
        // The no fill comes back asynchronously, after showBannerAd has returned.
        waitFor("no-fill callback", () -> failed[0]);
    }

    @Test
    public void feedAdBannerShowsTheServersAdAndItsClickOpensTheLandingPage() {
        AdConfigModel.AdPosItem item = slot(9);
        // Slot 9 goes to advertiser 128, which this test serves through the feed-ad library.
        assertEquals(128, item.advertiserId);
        ViewGroup container = new FrameLayout(activity);
        AdManager.getInstance().showBannerAd(activity, item, container, () -> {
            throw new AssertionError("feed ad failed");
        });
        BannerADView banner = (BannerADView) container.getChildAt(0);
        Map<String, Integer> pings = server.store().table("feedad.pings");
        // Waits until the banner is both visible and the server has recorded an impression ping
        // for ad 7001.
        waitFor("banner shown", () -> banner.getVisibility() == View.VISIBLE && pings.containsKey("imp:7001"));

        ((ViewGroup) banner.getChildAt(0)).getChildAt(0).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        waitFor("click ping", () -> pings.containsKey("click:7001"));
        // Exactly one impression is counted, even though the looper ran many times while waiting.
        assertEquals(Integer.valueOf(1), pings.get("imp:7001"));

        Activity landing = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        ViewGroup content = landing.findViewById(com.evrovan.feedads.R.id.ll_adpage);
        // The landing page's WebView is the last child of its content layout.
        WebView web = (WebView) content.getChildAt(content.getChildCount() - 1);
        assertEquals("http://127.0.0.1:" + server.port() + "/feedads/page/7001.html?adid=7001", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aLandingPageClosedBeforeItsServiceConnectsIsDestroyedWithoutACrash() {
        Intent page = new Intent(activity, WebViewActivity.class).putExtra("url", "http://127.0.0.1:" + server.port() + "/feedads/page/7001.html");
        // Only create runs, so the activity is destroyed before it starts or resumes, before its
        // service can connect.
        ActivityController<WebViewActivity> landing = Robolectric.buildActivity(WebViewActivity.class, page).create();
        landing.destroy();
        assertTrue(landing.get().isDestroyed());
    }

    @Test
    public void theReadersNativeAdCacheAsksTheSlotsAdapterWhichReportsNoFill() {
        adsOn();
        // Fills the cache for the reader's native slot, which leads to the noted adapter's no fill
        // for slot code 902000005.
        NativeAdCache.getInstance().fillAds();
        waitFor("no fill", () -> noted.contains("no fill 902000005"));
        // An SDK's native ad is not cached, so the reader has no ad to show.
        assertNull(NativeAdCache.getInstance().pollAd(false));
    }

    @Test
    public void chapterHeadSlotsShowTheFeedAdAndAskForTheRewardVideo() {
        ChapterHeadAd head = chapterHead();

        // Position 13 queues Baidu's native ad (type 2, no fill), the feed ad's native ad, then a
        // GDT reward video (type 4).
        head.showChapterHead("第一章 灯塔");
        waitFor("Baidu's no fill", () -> noted.contains("no fill baidu-chapter-head"));
        head.showChapterHead("第二章 灯塔");
        Map<String, Integer> pings = server.store().table("feedad.pings");
        waitFor("feed ad shown", () -> pings.containsKey("imp:7002"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.dismiss();

        head.showChapterHead("第三章 雾");
        // The feed ad is not wrapped, so the list holds exactly the first head's no fill and the
        // third head's reward-video request, in that order.
        assertEquals(Arrays.asList("no fill baidu-chapter-head", "reward video 903000013"), noted);
    }

    @Test
    public void aChapterHeadReleasedDuringItsSlideOutEndsTheSlideWithoutACrash() {
        ChapterHeadAd head = chapterHead();
        head.showChapterHead("第一章 灯塔");
        waitFor("Baidu's no fill", () -> noted.contains("no fill baidu-chapter-head"));
        // 150 ms into showing the head, a left dismissal can start and returns true.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertTrue(head.dismissToLeft());
        // the reader is closed while the panel slides out
        head.release();
        // After release, the slide's remaining time runs out without a crash, and a second
        // dismissal returns false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(head.dismissToLeft());
    }

    @Test
    public void anAdChapterInTheReaderShowsItsHeadWhoseAdapterHasNoFill() throws Exception {
        adsOn();
        // The same guest as ReaderTest, so the server record used is the same one.
        UserInfoManager.setGuestName("g20001");
        PrefUtils.putBoolean("KEY_BOOK_VIEW_GUIDE_SHOWN", true);
        // A first read keeps chapter 1 and, behind it, chapter 2; read again, chapter 1's one page
        // has chapter 2's first page behind it.
        Intent intent = new Intent().putExtra("bookId", "1004").putExtra("chapterNum", 1).putExtra("source", "bookshelf");
        ActivityController<BKBookViewActivity> reader = Robolectric.buildActivity(BKBookViewActivity.class, intent).setup();
        File chapter2 = new File(RewardLauncher.getChapterFilePath("1004", 2, ".bz"));
        // Waits until the reader has written chapter 2's file, so the reopened reader finds it.
        waitFor("chapter 2 kept", chapter2::exists);
        reader.pause().stop().destroy();
        reader = Robolectric.buildActivity(BKBookViewActivity.class, intent).setup();
        runFor(reader.get(), 2);
        // Tapping the right side turns chapter 1's single page into chapter 2.
        ReaderTest.tap(reader.get(), 300, 200);
        assertEquals("第二章 常客", ReaderTest.page(reader.get()).getChapter().getChapterName());
        // Chapter 2 is the ad chapter: its head shows its name, and Baidu's no fill leaves it without an ad.
        waitFor("Baidu's no fill", () -> noted.contains("no fill baidu-chapter-head"));
        TextView head = reader.get().findViewById(R.id.chapter_name);
        assertTrue(head.isShown());
        assertEquals("第二章 常客", head.getText().toString());
        reader.pause().stop().destroy();
    }

    @Test
    public void adsStayOffAsTheAppSetsThem() {
        // The app starts with ads off, and nothing in this test switches them on.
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
