/*
 * Runs the app's main screen: four fragments sit in a pager that can't be swiped, and a bottom
 * TabController drives it. Tab taps and onPageSelected keep the tab bar and the pager in step in
 * both directions. initView builds everything, except when no guest name is stored; then it sends
 * the user to BKWelcomeActivity and keeps the launch deep link in GuideManager. Launch and new
 * intents pass through handleSchemeUrl, handleIntentTab and handleHomeBundle, which open URLs,
 * switch tabs or follow deep links. The primary-guide callback starts the update check, which
 * leads to a silent download, an update dialog or a badge flag that every onResume applies again.
 */
package com.welvodor.breader.view;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.AppUtils;
import com.melrevia.common.util.PrefUtils;
import com.melrevia.common.util.NetworkMonitor;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.CheckUpdateHandler;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.welvodor.breader.R;
import com.welvodor.breader.bookshelf.view.BookshelfFragment;
import com.welvodor.breader.bookshelf.view.widget.OpenBookView;
import com.welvodor.breader.bookstore.view.BookstoreFragment;
import com.welvodor.breader.bookstore.view.DiscoverFragment;
import com.welvodor.breader.commonlib.adloader.AdManager;
import com.welvodor.breader.commonlib.bean.StringValue;
import com.welvodor.breader.commonlib.external.AppConfigManager;
import com.welvodor.breader.commonlib.external.BKBaseFragmentActivity;
import com.welvodor.breader.commonlib.external.GlobalConfig;
import com.welvodor.breader.commonlib.external.GuideManager;
import com.welvodor.breader.commonlib.external.UserInfoManager;
import com.welvodor.breader.commonlib.navigation.PageNavigator;
import com.welvodor.breader.commonlib.statistics.EventTracker;
import com.welvodor.breader.commonlib.view.indicator.viewpager.SViewPager;
import com.welvodor.breader.usercenter.model.UpdateInfo;
import com.welvodor.breader.usercenter.task.update.UpdateInfoTask;
import com.welvodor.breader.usercenter.update.UpdateManager;
import com.welvodor.breader.usercenter.view.UserCenterFragment;
import com.welvodor.breader.commonlib.db.BookShelfDao;
import com.welvodor.breader.commonlib.model.read.BookInfo;
import com.welvodor.breader.model.ExitDialogListener;
import com.welvodor.breader.view.exitDialog.BKExitDialog;
import com.welvodor.breader.view.exitDialog.ExitDialogManager;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主页
 */
@NBSInstrumented
@Route(path = "/app/home")
public class BKHomeActivity extends BKBaseFragmentActivity implements ExitDialogListener {

    //viewpager
    private SViewPager viewPager;

    //bookshelfFragment
    private BookshelfFragment bookshelfFragment;

    //discoveryFragment
    private DiscoverFragment discoverFragment;

    //更新
    private UpdateInfoTask updateRequest;

    //引导图
    private View overlayView;
    /**
     * Inflated from its ViewStub only when GuideManager asks for the bookshelf topic guide; it
     * stays null until then.
     */
    private View tipView;

    /**
     * Created in initView, and only on the path that does not redirect to the welcome screen.
     */
    private TabController tabController;
    /**
     * Assigned only when a silent Wi-Fi update starts in checkForUpdate; onDestroy unregisters it
     * if it is set.
     */
    private NetworkMonitor networkMonitor;
    /**
     * Set only by the pager's onPageSelected, so programmatic setCurrentItem calls update it too;
     * onBackPressed reads it to limit the discover-page handling to index 2.
     */
    private int currentPage;
    /**
     * Set by the update check when the stored lastUpdateVersion differs from the running version;
     * syncUpdateBadge reads it on every resume, and nothing in this class clears it.
     */
    private boolean pendingUpdateFlag;

    /**
     * -1 means there is nothing to report; initView sends any other value once as a SOPHIX_CODE
     * event and then resets it to -1.
     */
    public static int sophixCode = -1;

    /**
     * GuideManager calls these after attach in initView; each guide inflates its view on demand
     * and hides it on tap, which also clears GuideManager's showing flag.
     */
    private GuideManager.GuideListener guideListener = new GuideManager.GuideListener() {
        @Override
        public void onShowPrimaryGuide() {
            // The update check starts only from this guide callback.
            checkForUpdate();
        }

        @Override
        public void onShowBookshelfTopicGuide() {
            // ViewStub.inflate removes the stub from the hierarchy, so this callback can run only
            // once per activity; a second call would find no stub.
            tipView = ((ViewStub) findViewById(R.id.view_stub_small_tip)).inflate();
            tipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    GuideManager.getInstance().setGuideShowing(false);
                    tipView.setVisibility(View.GONE);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }

        @Override
        public void onShowBookstoreRecommendGuide() {
            // onBackPressed checks this overlay first and calls performClick on it, so Back closes
            // it the same way a tap does.
            overlayView = ((ViewStub) findViewById(R.id.bookstore_guide_stub)).inflate();
            overlayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    GuideManager.getInstance().setGuideShowing(false);
                    overlayView.setVisibility(View.GONE);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_bk;
    }

    @Override
    protected View getHeaderView() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The NBS tracing calls wrap super.onCreate so its timing covers the base-class setup.
        NBSTraceEngine.startTracing(BKHomeActivity.class.getName());
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also passed to the discover fragment, whatever its request code.
        discoverFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Handlers run in a fixed order: the guide overlay, the shelf, the exit-dialog manager,
        // the discover web view, and last the double-press exit; each earlier one that consumes
        // the press stops the rest.
        if (overlayView != null && overlayView.isShown()) {
            overlayView.performClick();
            return;
        }
        if (bookshelfFragment != null && bookshelfFragment.handleBackPressed()) {
            return;
        }
        // The listener that ExitDialogManager holds is set in onResume and is this activity only
        // while the user is logged in.
        if (ExitDialogManager.getInstance().handleBackPressed()) {
            return;
        }
        // popWebView is called on every press that gets this far, even off the discover tab; only
        // when it returns true on page 2 is the discover state cleared and the press consumed.
        if (discoverFragment.popWebView() && currentPage == 2) {
            discoverFragment.clearState();
            return;
        }

        // When isSecondBackPress returns false, a toast asks the user to press again; otherwise
        // the default back handling runs.
        if (!isSecondBackPress()) {
            AppUtils.showToast("再按一次退出程序", false);
        }else{
            super.onBackPressed();
        }
    }

    /**
     * The exit prompt shows the book read last on the shelf, if any.
     */
    @Override
    public void showExitDialog() {
        // Uses the first row that queryAll returns; with an empty shelf the dialog gets an empty
        // name and a null cover.
        List<BookInfo> books = new BookShelfDao().queryAll();
        BookInfo book = books.isEmpty() ? null : books.get(0);
        new BKExitDialog(this, book == null ? "" : book.bookName, book == null ? null : book.bookCoverUrl, null).show();
    }

    @Override
    protected void onDestroy() {
        // Unregisters only if registered, matching the guarded register in initView.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        GuideManager.getInstance().reset();
        // updateRequest and networkMonitor exist only if the update flow ran, so both are
        // null-checked.
        if (updateRequest != null) {
            updateRequest.cancleRequest();
        }

        if (networkMonitor != null) {
            networkMonitor.unregister();
        }

        super.onDestroy();
        AdManager.getInstance().release();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent must be stored first, because the handlers below and the deep-link step
        // in onResume all read getIntent().
        this.setIntent(intent);
        handleSchemeUrl(intent);
        handleIntentTab();
        handleHomeBundle();
    }

    /**
     * Receives every StringValue posted on the default EventBus, on the main thread; the badge
     * shows the value as its point text unless the KEY_DISCOVERY_POINT preference is true, in
     * which case the badge is turned off.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveDiscoveyPoint(StringValue event) {
        String point = event.getValue();
        if (!PrefUtils.getBoolean("KEY_DISCOVERY_POINT", false)) {
            tabController.setDiscoveryBadge(true, point);
        } else {
            tabController.setDiscoveryBadge(false, point);
        }
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(BKHomeActivity.class.getName());
        super.onResume();
        // This runs again on every resume, so a change in login state switches the exit-dialog
        // listener between this activity and none.
        if(!GlobalConfig.isLoggedIn())
        {
            ExitDialogManager.getInstance().setListener(null);
        } else {
            ExitDialogManager.getInstance().setListener(this);
        }
        syncUpdateBadge();
        // The launch URI is handed to GuideManager as a pending deep link and removed from the
        // intent, so a later resume does not queue it again.
        Intent intent = this.getIntent();
        Uri dataUri = intent.getData();
        if (dataUri != null) {
            GuideManager.getInstance().setPendingDeeplink(dataUri.toString());
            intent.setData(null);
        }
        GuideManager.getInstance().onPageResumed();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void initView() {
        // Registration happens before the redirect check, so an instance that redirects and
        // finishes is still registered and relies on onDestroy to unregister.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Intent launchIntent = this.getIntent();
        Uri launchUri = launchIntent.getData();
        //无用户信息时直接跳到欢迎页，并暂存深度链接
        if (redirectToWelcomeIfNeeded()) {
            if (launchUri != null) {
                GuideManager.getInstance().setPendingDeeplink(launchUri.toString());
            }
            return;
        }
        // GuideManager is attached only after the user has passed the guest-name check.
        GuideManager.getInstance().attach(this, guideListener);
        viewPager = (SViewPager) findViewById(R.id.view_pager);

        // The order of this list sets the page indices used throughout: 0 shelf, 1 store, 2
        // discover, 3 user center.
        bookshelfFragment = new BookshelfFragment();
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(bookshelfFragment);
        fragments.add(new BookstoreFragment());
        discoverFragment = new DiscoverFragment();
        fragments.add(discoverFragment);
        fragments.add(new UserCenterFragment());
        // With swiping off, pages change only through tabs or code; an offscreen limit equal to
        // the fragment count keeps all four pages attached instead of recreating them.
        viewPager.setCanScroll(false);
        viewPager.setOffscreenPageLimit(fragments.size());

        tabController =
                new TabController(findViewById(R.id.bottom_tab_panel), new TabController.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(View view, int targetTabIndex) {
                        // A tab tap moves the pager, whose onPageSelected then calls selectTab, so
                        // both stay in step.
                        viewPager.setCurrentItem(targetTabIndex);
                    }
                });
        viewPager.setAdapter(new HomePagerAdapter(this.getSupportFragmentManager(), fragments));

        //viewpager切换
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                NBSActionInstrumentation.onPageSelectedEnter(position, this);
                // This also fires for programmatic page changes, such as the first-run jump to
                // index 1 below.
                currentPage = position;
                tabController.selectTab(position);
                NBSActionInstrumentation.onPageSelectedExit();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        handleSchemeUrl(this.getIntent());


        //首次跳转书城
        if (!PrefUtils.getBoolean("FIRST_JUMP_STORE_KEY", false)) {
            // On the very first run the store tab opens and the flag is saved; on later runs only
            // tab 0 is highlighted, and the pager stays at its default page 0.
            tabController.selectTab(1);
            viewPager.setCurrentItem(1);
            PrefUtils.putBoolean("FIRST_JUMP_STORE_KEY", true);
        } else {
            tabController.selectTab(0);
        }

        // At launch only the home bundle and the scheme URL are handled; handleIntentTab runs only
        // from onNewIntent.
        handleHomeBundle();

        setupPushClickHandler();
        //配置刷新
        AppConfigManager.getInstance().refreshConfig(this);
        // Reaching the home screen records the permission dialog as already shown.
        PrefUtils.putBoolean("PREF_KEY_PERMISSION_DIALOG_SHOWN", true);

        // The HMSAgent connect and update-check results are only logged.
        HMSAgent.connect(this, new ConnectHandler() {
            @Override
            public void onConnect(int rst) {
                AppUtils.log("huawei connect code:" + rst);
            }
        });
        HMSAgent.checkUpdate(this, new CheckUpdateHandler() {
            @Override
            public void onResult(int rst) {
                AppUtils.log("huawei checkUpdate code:" + rst);
            }
        });

        //上报sophix状态码
        if (sophixCode != -1) {
            EventTracker.onEvent(this, "SOPHIX_CODE", "code", String.valueOf(sophixCode));
            sophixCode = -1;
        }

        // The ad configuration is fetched once the rest of the setup has finished.
        AdManager.getInstance().fetchAdConfig();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(BKHomeActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(BKHomeActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(BKHomeActivity.class.getName());
        super.onStop();
    }

    /**
     * Maps the "tab" extra to a page index, for example "square" to 2; an unknown or empty name
     * gives -1 and leaves the page unchanged.
     */
    private void handleIntentTab() {
        Intent intent = this.getIntent();
        if (intent == null) {
            return;
        }
        String targetTab = intent.getStringExtra("tab");

        // Releases the static OpenBookView.current and resets the extra to false, so handling the
        // same intent again does not release a second time.
        boolean clearOpenBookViewAnim = intent.getBooleanExtra("clearOpenBookViewAnim", false);
        if (clearOpenBookViewAnim && OpenBookView.current != null) {
            OpenBookView.current.release();
            OpenBookView.current = null;
            intent.putExtra("clearOpenBookViewAnim", false);
        }

        if (!TextUtils.isEmpty(targetTab)) {
            int index = -1;
            switch (targetTab) {
                case "bookshelf":
                    index = 0;
                    break;
                case "bookstore":
                    index = 1;
                    break;
                case "square":
                    index = 2;
                    break;
                case "usercenter":
                    index = 3;
                    break;
                default:
                    break;
            }

            switch (index) {
                case 2:
                    // The url extra is loaded into a new discover web view only when a BBS URL is
                    // configured; the tab switches either way.
                    if (!TextUtils.isEmpty(AppConfigManager.getInstance().getBbsUrl())) {
                        String url = intent.getStringExtra("url");
                        if (url != null && discoverFragment != null) {
                            discoverFragment.loadUrlInNewWebView(url);
                        }
                    }
                    tabController.selectTab(2);
                    viewPager.setCurrentItem(2);
                    break;
                case 3:
                    tabController.selectTab(3);
                    viewPager.setCurrentItem(3);
                    break;
                case 1:
                    tabController.selectTab(1);
                    viewPager.setCurrentItem(1);
                    // getItem returns the same instance built in initView, so this reloads the
                    // bookstore page that is actually shown.
                    BookstoreFragment fragment = (BookstoreFragment) ((FragmentPagerAdapter) viewPager.getAdapter())
                            .getItem(1);
                    fragment.reload();
                    break;
                case 0:
                    tabController.selectTab(0);
                    viewPager.setCurrentItem(0);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * A non-empty "scheme" takes priority and opens as a deep link with userPath as its source;
     * "ad_bundle_ext" is used only when scheme is empty, so a bundle that has both opens only the
     * scheme.
     */
    private void handleHomeBundle() {
        Intent intent = this.getIntent();
        Bundle bundle = intent.getBundleExtra("home_bundle_key");
        if (bundle != null) {
            String scheme = bundle.getString("scheme");
            String adExtScheme = bundle.getString("ad_bundle_ext");
            String sourcePath = bundle.getString("userPath");
            if (!TextUtils.isEmpty(scheme)) {
                PageNavigator.openDeepLink(scheme, sourcePath);
            } else if (!TextUtils.isEmpty(adExtScheme)) {
                openExternalUrl(adExtScheme);
            }
        }
    }

    /**
     * Push-notification clicks scan the extras for the key "scheme" and open its value as a deep
     * link with source "A5"; any exception, such as one from a null extras map, is caught and
     * printed.
     */
    private void setupPushClickHandler() {
        PushAgent.getInstance(this).setNotificationClickHandler(new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage uMessage) {
                try {
                    Map<String, String> map = uMessage.extra;
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        if (!TextUtils.isEmpty(key) && key.equals("scheme")) {
                            PageNavigator.openDeepLink(value, "A5");
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns true after starting the welcome screen and finishing; callers must stop their setup
     * when it does.
     */
    private boolean redirectToWelcomeIfNeeded() {
        String guestName = UserInfoManager.getGuestName();
        if (TextUtils.isEmpty(guestName)) {
            startActivity(new Intent(this, BKWelcomeActivity.class));
            finish();
            return true;
        }
        return false;
    }

    /**
     * Acts only on intents that have a scheme and a non-empty "url" query parameter, and adds a
     * version parameter; for example "a.html" becomes "a.html?v=<version>" and "a.html?id=3"
     * becomes "a.html?id=3&v=<version>".
     */
    private void handleSchemeUrl(Intent intent) {
        if (!TextUtils.isEmpty(intent.getScheme())) {
            Uri uri = intent.getData();
            if (uri != null) {
                String url = uri.getQueryParameter("url");
                if (!TextUtils.isEmpty(url)) {
                    if (url.contains("?")) {
                        url += ("&v=" + GlobalConfig.getVersionName());
                    } else if(!url.contains("?")){
                        url += ("?v=" + GlobalConfig.getVersionName());
                    }
                    PageNavigator.openBrowser(url + "", "A5");
                }
            }
        }
    }

    private void checkForUpdate() {
        // Nothing happens while an update is already in progress.
        if (UpdateManager.isUpdating()) {
            return;
        }

        updateRequest = new UpdateInfoTask(this, new RequestCallback() {
            @Override
            public void success(Object result) {
                UpdateInfo updateInfo = (UpdateInfo) result;
                if (updateInfo != null && !TextUtils.isEmpty(updateInfo.getUrl())) {
                    boolean force = false;
                    // If the returned URL is the one already being downloaded, the dialog opens
                    // with its last argument true. Otherwise, on Wi-Fi with KeyAutoUpdateSilent
                    // (default true), showUpdate runs and a NetworkMonitor stops it on a switch to
                    // mobile data or on disconnect. In every other case the dialog opens with
                    // false.
                    if (UpdateManager.isUpdatingUrl(updateInfo.getUrl())) {
                        force = true;
                    }
                    boolean autoUpdateSilent = PrefUtils.getBoolean("KeyAutoUpdateSilent", true);
                    if (force) {
                        new UpdateManager().showUpdateDialog(BKHomeActivity.this, updateInfo, false, true);
                    } else if (autoUpdateSilent && NetworkMonitor.isWifiConnected()) {
                        final UpdateManager manager = new UpdateManager();
                        manager.showUpdate(BKHomeActivity.this, updateInfo);
                        // The monitor is kept in the field so that onDestroy can unregister it.
                        networkMonitor = new NetworkMonitor(BKHomeActivity.this, new NetworkMonitor.NetworkListener() {
                            @Override
                            public void onMobile() {
                                manager.stopUpdate();
                            }

                            @Override
                            public void onDisconnected() {
                                manager.stopUpdate();
                            }

                            @Override
                            public void onWifi() {

                            }
                        });
                    } else {
                        new UpdateManager().showUpdateDialog(BKHomeActivity.this, updateInfo, false, false);
                    }
                    try {
                        // The badge is set only when a lastUpdateVersion is stored and differs
                        // from the running version name; any exception here is ignored.
                        if (!TextUtils.isEmpty(PrefUtils.getString("lastUpdateVersion")) && !AppUtils.getVersionName()
                                .equals(PrefUtils.getString("lastUpdateVersion"))) {
                            tabController.setTitleBadgeVisible(true);
                            pendingUpdateFlag = true;
                        }
                    } catch (Exception e) {
                    }
                }
            }

            // A failed check is ignored; the badge and flag stay as they were.
            @Override
            public void fail(String msg) {

            }
        });
    }

    private void syncUpdateBadge() {
        // Applies the flag that the update check set to the tab badge again on each resume.
        if (pendingUpdateFlag) {
            tabController.setTitleBadgeVisible(true);
        } else {
            tabController.setTitleBadgeVisible(false);
        }
    }

    private void openExternalUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        // The intent starts only if at least one activity can handle it, so an unhandled URL never
        // reaches startActivity and can't throw ActivityNotFoundException.
        boolean isIntentSafe = activities.size() > 0;
        if (isIntentSafe) {
            startActivity(intent);
        }
    }

    /**
     * Hands out the fragments built beforehand by position, so getItem always returns the same
     * instance for an index.
     */
    private class HomePagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;

        public HomePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key event is recorded by instrumentation and then handled as usual.
        NBSActionInstrumentation.onKeyDownAction(keyCode,BKHomeActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }
}
