/*
 * Runs the main screen: a pager of four fragments that cannot be swiped, so pages change only
 * through the tab indicator or from code, with indicator and pager kept in step both ways.
 * initView routes the launch intent's deep link and an optional pending bundle through Router. It
 * opens the bookstore tab on the very first launch and runs update checks on later ones, then sets
 * up push-click handling and startup notices. Other screens leave one-shot navigation requests in
 * AppState, which are applied on every resume and new intent. A detected update sets
 * hasNewVersion, and onResume turns that into the tab badge.
 */
package com.welvodor.breader.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.melrevia.common.b.h.ResultCallback;
import com.melrevia.common.util.AppUtils;
import com.melrevia.common.util.NetworkMonitor;
import com.melrevia.common.util.PermissionUtils;
import com.melrevia.common.util.PrefUtils;
import com.welvodor.breader.R;
import com.welvodor.breader.ad.AdInfoListener;
import com.welvodor.breader.bookshelf.helper.BookshelfCallback;
import com.welvodor.breader.bookshelf.helper.BookshelfFactory;
import com.welvodor.breader.bookshelf.view.BookshelfFragment;
import com.welvodor.breader.bookshelf.view.widget.OpenBookView;
import com.welvodor.breader.bookstore.presenter.BookstorePresenter;
import com.welvodor.breader.bookstore.view.BookstoreFragment;
import com.welvodor.breader.bookstore.view.DiscoverFragment;
import com.welvodor.breader.commonlib.external.Analytics;
import com.welvodor.breader.commonlib.external.AppInfo;
import com.welvodor.breader.commonlib.external.AppLifecycle;
import com.welvodor.breader.commonlib.external.AppState;
import com.welvodor.breader.commonlib.external.FYBaseFragmentActivity;
import com.welvodor.breader.commonlib.manager.NoticeManager;
import com.welvodor.breader.commonlib.manager.PendingUriHolder;
import com.welvodor.breader.commonlib.manager.StartupDialog;
import com.welvodor.breader.commonlib.router.Router;
import com.welvodor.breader.commonlib.view.indicator.viewpager.SViewPager;
import com.welvodor.breader.usercenter.model.UpdateInfo;
import com.welvodor.breader.usercenter.request.task.UpdateChecker;
import com.welvodor.breader.usercenter.update.UpdateManager;
import com.welvodor.breader.usercenter.view.UserCenterFragment;
import com.welvodor.breader.view.popup.PopupManager;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HomeActivity extends FYBaseFragmentActivity {

    /**
     * Tab clicks and the pager listener both call selectTab on it, so the highlighted tab follows
     * the visible page whichever side moved first.
     */
    private TabIndicator tabIndicator;
    private SViewPager viewPager;
    /**
     * Kept outside the pager list because tab changes, update checks and back handling call into
     * it directly; it is the page at index 0.
     */
    private BookshelfFragment bookshelfFragment;

    /**
     * These three fields exist so onDestroy can cancel or unregister them; each stays null until
     * its feature has started.
     */
    private UpdateChecker updateChecker;
    private BookstorePresenter bookstorePresenter;
    private NetworkMonitor networkDialog;
    /**
     * A one-shot static value. If it is anything other than -1 when the views are built, initView
     * reports it once to analytics and resets it to -1, so a later recreation does not report it
     * again.
     */
    public static int sophixCode = -1;
    /**
     * Only the update callback sets this, and only to true. onResume reads it, so the badge comes
     * back after returning from other screens.
     */
    private boolean hasNewVersion;

    @Override
    protected int getLayoutId() {
        return R.layout.fy_activity_home_layout;
    }

    @Override
    protected View getLayoutView() {
        return null;
    }

    @Override
    protected void initView() {
        viewPager = findViewById(R.id.bookstore_home_viewPager);
        bookshelfFragment = BookshelfFactory.createFragment(new BookshelfCallback() {
        });
        // The order of this list fixes the tab indices used everywhere else: 0 bookshelf, 1
        // bookstore, 2 discover, 3 user center. onTabSelected and handleNavigationFlag depend on
        // it.
        List<Fragment> list = new ArrayList<Fragment>();
        list.add(bookshelfFragment);
        list.add(new BookstoreFragment());
        list.add(new DiscoverFragment());
        list.add(new UserCenterFragment());

        // With swiping off, the page changes only through tab clicks or setCurrentItem calls.
        viewPager.setCanScroll(false);
        // With the limit set to the list size (4), every page stays attached, so all four
        // fragments are built at once and keep their state.
        viewPager.setOffscreenPageLimit(list.size());//保存页面不被销毁
        // 导航初始化
        tabIndicator = new TabIndicator(findViewById(R.id.bookstore_home_indicator), new TabIndicator.OnTabClickListener() {
            @Override
            public void onTabClick(View v,final int position) {
                // Moves the pager first, then notifies the bookshelf and logs analytics for the
                // chosen index.
                viewPager.setCurrentItem(position);
                onTabSelected(position);

            }
        });
        viewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), list));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Copies page changes made in code, from initView or handleNavigationFlag, onto
                // the indicator.
                tabIndicator.selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The launch intent's deep link is processed before the tab is chosen and before any
        // update check.
        handleIntent(getIntent());
        PermissionUtils.requestPermissions(this, "android.permission.WRITE_EXTERNAL_STORAGE");

        registerPopupHost();

        // The pref starts false, so the first launch ever jumps to the bookstore tab and skips
        // update checks. Storing true makes every later launch open on the bookshelf and go
        // through checkUpdates.
        if (!PrefUtils.getBoolean("FIRST_JUMP_STORE_KEY", false)) {
            tabIndicator.selectTab(1);
            onTabSelected(1);
            viewPager.setCurrentItem(1);
            PrefUtils.putBoolean("FIRST_JUMP_STORE_KEY", true);
            shouldShowGuide();
        } else {
            // No setCurrentItem is needed here because the pager already starts at item 0; only
            // the indicator and the bookshelf notification need setting.
            tabIndicator.selectTab(0);
            onTabSelected(0);
            if (!hasPendingTask()) {
                checkUpdates();
            }
        }
        handleHomePendingBundle();
        setupPushHandler();
        //lifecycle
        AppLifecycle.getInstance().attach(this);
        if (sophixCode != -1) {
            Analytics.onEvent(this, "IF_SOPHIX_CODE", "code", String.valueOf(sophixCode));
            sophixCode = -1;
        }
        NoticeManager.getInstance().showNotice(this);

        //fydialog
        showStartupDialog();
    }

    /**
     * Reached only on launches after the first. It runs the sign-key and app-update checks, then
     * reloads the bookshelf data.
     */
    private void checkUpdates() {
        checkSignKey();
        checkAppUpdate();
        bookshelfFragment.refreshData();
    }

    /**
     * Only index 0 calls onTabShown; indices 1 to 3 call onTabHidden. Each index logs its own
     * analytics event, and values outside 0 to 3 do nothing.
     */
    private void onTabSelected(final int position) {
        if (position == 0) {
            hasPendingTask();
            bookshelfFragment.onTabShown();
            Analytics.onEvent(this, "IF_BOOKSHELF_TABBAR_CLICK");

        } else if (1 == position) {
             bookshelfFragment.onTabHidden();
            Analytics.onEvent(this, "IF_BOOKSTORE_TABBAR_CLICK");
        } else if (2 == position) {
           bookshelfFragment.onTabHidden();
            Analytics.onEvent(this, "IF_BOOKFREE_TABBAR_CLICK");
        } else if (3 == position) {
              bookshelfFragment.onTabHidden();
            Analytics.onEvent(this, "IF_USERINFO_TABBAR_CLICK");
        }
    }

    private boolean hasPendingTask() {
        return false;
    }

    private boolean shouldShowGuide() {
        return false;
    }

    private void handleHomePendingBundle() {
        // WelcomeActivity passes its own launch intent on, so a bundle given to the welcome screen
        // under this key arrives here. A non-empty scheme wins and is routed in the app; only when
        // it is empty is ad_bundle_ext opened as an external URL. A missing bundle, or two empty
        // values, does nothing.
        final Bundle bundle = getIntent().getBundleExtra("home_bundle_key");
        if (bundle != null) {
            final String scheme = bundle.getString("scheme");
            final String adExt = bundle.getString("ad_bundle_ext");

            if (!TextUtils.isEmpty(scheme)) {
                Router.openScheme(scheme);
            } else if (!TextUtils.isEmpty(adExt)) {
                openExternalUrl(adExt);
            }
        }
    }

    /**
     * Runs when an existing instance gets a new intent. The link is handled and AppState
     * navigation applied, but initView's first-launch and update logic do not run again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
        handleNavigationFlag();
    }

    private void handleIntent(Intent intent) {

        // Acts only when PendingUriHolder holds nothing, so a stored pending URI takes precedence
        // over this intent. Intents with no scheme, no data, or no non-empty url query parameter
        // are ignored.
        if (PendingUriHolder.getPendingUri() == null) {
            Uri uri;
            String scheme = intent.getScheme();
            if (TextUtils.isEmpty(scheme)) {
                return;
            }
            uri = intent.getData();
            if (uri != null) {
                String dataString = intent.getDataString();
                String url = uri.getQueryParameter("url");
                // The version is appended as v, with the separator chosen by whether the url
                // already has a query. For example "page?id=7" becomes "page?id=7&v=" plus the
                // version, and "page" becomes "page?v=" plus the version.
                if (!TextUtils.isEmpty(url)) {
                    //schme拼接版本号
                    if (url.contains("?")) {
                        url = url + "&v=" + AppInfo.getAppVersion();
                    } else if (!url.contains("?")) {
                        url = url + "?v=" + AppInfo.getAppVersion();
                    }
                    Router.openUrl("" + url, "normal");
                }
            }
        }
    }

    /**
     * Opens the URL with ACTION_VIEW in another app. queryIntentActivities is checked first
     * because startActivity throws ActivityNotFoundException when nothing matches; URLs that no
     * app handles are dropped without notice.
     */
    private void openExternalUrl(String extUrl) {
        boolean couldResolve;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(extUrl);
        intent.setData(content_url);
        couldResolve = getPackageManager().queryIntentActivities(intent, 0).size() > 0;
        if (couldResolve) {
            startActivity(intent);
        }
    }

    /**
     * FragmentPagerAdapter calls getItem only when no fragment is already attached at that
     * position. getItem hands back the same list instances, so handleNavigationFlag can fetch
     * index 1 and cast it to BookstoreFragment.
     */
    private class FragmentAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;

        public FragmentAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            this.fragments = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return this.fragments.size() ;
        }
    }

    /**
     * Handles clicks on push notifications that carry a custom action. Each extra whose key is
     * "scheme" has its value routed through Router. Any exception, such as a null extra map, is
     * caught and printed instead of propagating.
     */
    private void setupPushHandler() {
        PushAgent mPushAgent = PushAgent.getInstance(this);
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage uMessage) {
                try {
                    Map<String, String> map = uMessage.extra;
                    Set<Map.Entry<String, String>> entrys = map.entrySet();
                    for (Map.Entry<String, String> entry : entrys) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        if (!TextUtils.isEmpty(key)) {
                            //自定义消息的点击处理
                            if (key.equals("scheme")) {
                                Router.openScheme(value);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        mPushAgent.setNotificationClickHandler(notificationClickHandler);
    }

    private void registerPopupHost() {
        // Registers this activity with the PopupManager singleton, whose back handling
        // onBackPressed consults.
        PopupManager.getInstance().attach(this);
    }

    /**
     * Runs on every return to this screen. A logged-out user has the popup ad listener cleared,
     * pending AppState navigation is applied, and the update badge is redrawn.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //清除掉弹窗
        if (!AppInfo.isLoggedIn()) {
            PopupManager.getInstance().setAdListener((AdInfoListener) null);
        }

        handleNavigationFlag();

        refreshIndicator();
    }

    /**
     * Badge visibility simply mirrors hasNewVersion. Nothing in this class sets the flag back to
     * false once it is true.
     */
    private void refreshIndicator() {
        if (hasNewVersion) {
            tabIndicator.setUpdateBadgeVisible(true);
        } else {
            tabIndicator.setUpdateBadgeVisible(false);
        }
    }

    /**
     * APP自动更新逻辑
     */
    private void checkAppUpdate() {
        // Skips the check while UpdateManager reports an update in progress, so a second update
        // flow is not started on top of it.
        if (UpdateManager.isUpdating()) return;
        // Stored in updateChecker so onDestroy can cancel it.
        updateChecker = new UpdateChecker(this, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {

                UpdateInfo updateInfo = (UpdateInfo) data;
                // A null result or an empty download URL means there is nothing to offer; the
                // check ends there and the badge is left alone.
                if (updateInfo != null && !TextUtils.isEmpty(updateInfo.getUrl())) {
                    final boolean isDownloadCompleted = UpdateManager.isDownloadCompleted(updateInfo.getUrl());
                    final boolean isAutoUpdateSilent = PrefUtils.getBoolean("KeyAutoUpdateSilent", true);
                    // Three outcomes. A package already downloaded gets the dialog with its last
                    // flag true. Otherwise, if silent auto-update is on (true when the pref was
                    // never set) and Wi-Fi is up, the download starts in the background. In every
                    // other case the dialog is shown with its last flag false.
                    if (isDownloadCompleted) {
                        new UpdateManager().showUpdateDialog(HomeActivity.this, updateInfo, false, true);
                    } else if (isAutoUpdateSilent && NetworkMonitor.isWifiConnected()) {
                        final UpdateManager updateManager = new UpdateManager();
                        updateManager.startSilentDownload(HomeActivity.this, updateInfo);
                        // Watches the connection during the silent download and stops it when the
                        // device switches to mobile data or loses its connection. It is kept in
                        // networkDialog so onDestroy can unregister it.
                        networkDialog = new NetworkMonitor(HomeActivity.this, new NetworkMonitor.NetworkListener() {
                            @Override
                            public void onWifi() {
                            }

                            @Override
                            public void onMobile() {
                                updateManager.stopDownload();
                            }

                            @Override
                            public void onDisconnected() {
                                updateManager.stopDownload();
                            }
                        });
                    } else {
                        new UpdateManager().showUpdateDialog(HomeActivity.this, updateInfo, false, false);
                    }

                    try {
                        // The badge is shown only when a lastUpdateVersion has been stored and
                        // differs from the running version name. Any exception here is swallowed,
                        // so the dialog or download chosen above is unaffected.
                        if (!TextUtils.isEmpty(PrefUtils.getString("lastUpdateVersion")) && !AppUtils.getVersionName().equals(PrefUtils.getString("lastUpdateVersion"))) {
                            tabIndicator.setUpdateBadgeVisible(true);
                            hasNewVersion = true;
                        }
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onFail(String errorMsg) {
                Log.d("geminim", errorMsg);
            }
        });
    }

    private void checkSignKey() {
        if (AppInfo.isLoggedIn() && !AppUtils.getSignKey().equals(PrefUtils.getString("lastSignKey"))) {
        }
    }

    /**
     * 重写返回退出应用
     */
    @Override
    public void onBackPressed() {
        // Back presses go first to the bookshelf, then to PopupManager; if either one consumes the
        // event, handling stops. Otherwise a press shows the exit hint toast, and only a press
        // that isSecondBackPress accepts runs the default back handling.
        if (bookshelfFragment != null && bookshelfFragment.handleBackPressed()) return;
        if (PopupManager.getInstance().handleBackPressed()) return;
        if (!isSecondBackPress()) {
            AppUtils.showToast("再按一次退出程序", false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Outstanding requests and the network listener are released before super.onDestroy. Each is
     * null-checked because it exists only if its feature started.
     */
    @Override
    protected void onDestroy() {
        if (bookstorePresenter != null) {
            bookstorePresenter.cancel();
        }
        if (updateChecker != null) {
            updateChecker.cancel();
        }
        if (networkDialog != null) {
            networkDialog.unregister();
        }
        super.onDestroy();
    }

    /**
     * Applies one-shot requests that other screens leave in AppState. A pending open-book
     * animation is closed and the static OpenBookView reference cleared. homeTabFlag is read and
     * reset to -1 before use, so each request is applied once: 0 shows the bookshelf, 1 shows and
     * refreshes the bookstore, and any other value is ignored. onTabSelected is not called, so no
     * tab analytics or bookshelf shown/hidden notice is sent.
     */
    private void handleNavigationFlag() {
        if (AppState.openBookAnimPending && OpenBookView.instance != null) {
            AppState.openBookAnimPending = false;
            OpenBookView.instance.closeBook();
            OpenBookView.instance = null;
        }

        int flag = AppState.homeTabFlag;
        AppState.homeTabFlag = -1;
        if (flag == 0) {
            tabIndicator.selectTab(0);
            viewPager.setCurrentItem(0);
        }
        if (flag == 1) {
            tabIndicator.selectTab(1);
            viewPager.setCurrentItem(1);
            // Relies on index 1 of the adapter's list being the BookstoreFragment built in
            // initView.
            BookstoreFragment bookstoreFragment = (BookstoreFragment) ((FragmentPagerAdapter) viewPager.getAdapter()).getItem(1);
            bookstoreFragment.refresh();
        }
    }

    /**
     * 启动框
     */
    private void showStartupDialog() {
        // No callback is passed here, unlike the welcome flow, so nothing waits on the dialog's
        // result.
        new StartupDialog(this, false, true, null).show();
    }
}
