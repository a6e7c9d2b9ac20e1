/*
 * Hosts a pull-to-refresh WebView that loads store pages with custom request headers and session
 * cookies, sends special URL schemes to the app or to other apps, and lays a loading/error overlay
 * over the page. open() has to be called first: it stores the activity and callback that
 * loadUrlInternal and the URL handlers need, then loadPage sends the URL with getHeaders(). The
 * WebViewClient keeps the loading, hasError, pageLoaded, backPressed and step flags, and
 * handleBack, refreshPage and the overlay's retry click read them to choose whether to stop,
 * reload or go back. syncCookies writes the version, session and guest cookies to both cookie
 * domains and runs again after refreshes.
 */
package com.welvodor.breader.bookstore.view.storecontrol;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrevia.common.CommonManager;
import com.melrevia.common.util.AppUtils;
import com.melrevia.common.util.Codec;
import com.melrevia.common.view.PullRefresh.PullRefreshListener;
import com.melrevia.common.view.PullRefresh.PullToRefreshWebView;
import com.welvodor.breader.bookstore.R;
import com.welvodor.breader.bookstore.view.BKMainBrowserActivity;
import com.welvodor.breader.commonlib.listener.DownloadListener2;
import com.welvodor.breader.commonlib.adloader.task.FileDownloadTask;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigManager;
import com.welvodor.breader.commonlib.business.HuaWeiPay;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;
import com.welvodor.breader.commonlib.external.UserInfoManager;
import com.welvodor.breader.commonlib.navigation.PageNavigator;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSWebChromeClient;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

@NBSInstrumented
public class IFWebView extends PullToRefreshWebView implements JsBridge.BridgeHost {
    /**
     * Minimum time in milliseconds that the reload progress stays visible; hideLoadingDelayed
     * stretches faster loads up to this length.
     */
    private final static int LOADING_MIN_TIME = 500;

    /**
     * Counts new history entries seen by doUpdateVisitedHistory, leaving out reloads and back
     * navigation; handleBack treats step <= 2 as the start of the page stack.
     */
    private int step = 0;
    private JsBridge jsBridge;
    private Activity activity;
    /**
     * Sent as the Referer header; when a link loads in place it becomes the followed URL, so the
     * next navigation sends the page it came from.
     */
    private String referer;
    private String userPath;
    /**
     * The URL given to open(), which handleBack passes to WebNavUtils.handleUrlLoading.
     */
    private String entryUrl;
    private WebViewCallback callback;
    private boolean showProgressWhenRefresh;
    private boolean showReloadProgress;
    /**
     * Set by loadPage and the retry click; cleared on pull start, refresh, page finish and error;
     * read through isRefreshPending.
     */
    private boolean refreshPending = false;
    private List<PullRefreshListener> refreshListeners;
    /**
     * Set by handleBack so that doUpdateVisitedHistory does not count back navigation into step;
     * cleared when a page finishes or fails.
     */
    boolean backPressed = false;
    /**
     * When true, ordinary links open through PageNavigator.openBrowser instead of loading inside
     * this view.
     */
    private boolean shouldJump;
    /**
     * Set in onReceivedError and cleared in onPageStarted; onPageFinished checks it so a failed
     * load brings the error view back after hideEmptyView.
     */
    private boolean hasError = false;
    /**
     * True from onPageStarted until onPageFinished or onReceivedError; while it is set, refresh
     * requests skip the reload and handleBack stops the load instead of navigating.
     */
    private boolean loading;
    /**
     * Time the retry progress was shown, used by hideLoadingDelayed to work out the remaining
     * delay.
     */
    private long reloadStartTime;
    private String currentUrl;
    private List<String> titles = new ArrayList<>();
    private HuaWeiPay.PayCallback backHandler;
    private boolean pageLoaded;
    private View emptyView;
    private ImageView emptyImage;
    private TextView emptyText;
    private View reloadButton;
    private View loadingProgressLayout;
    private View loadingLayout;

    public IFWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // JavaScript must be on for the "ibreader" bridge and for the javascript: calls made by
        // handleBack and refreshPage.
        refreshableWebView.getSettings().setJavaScriptEnabled(true);
        refreshableWebView.getSettings().setSaveFormData(false);
        refreshableWebView.getSettings().setSavePassword(false);
        refreshableWebView.getSettings().setBuiltInZoomControls(false);
        refreshableWebView.getSettings().setDomStorageEnabled(true);
        // 8 MB limit for the application cache (8 * 1024 * 1024 = 8388608 bytes).
        refreshableWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        // 获取缓存路径
        String cacheDirPath = context.getCacheDir().getAbsolutePath();
        // 设置缓存路径
        refreshableWebView.getSettings().setAppCachePath(cacheDirPath);
        refreshableWebView.getSettings().setAllowFileAccess(true);
        refreshableWebView.getSettings().setAppCacheEnabled(false);
        // LOAD_NO_CACHE sends every load and reload to the network, so a refresh always fetches
        // current content.
        refreshableWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // setMediaPlaybackRequiresUserGesture is only called on API 17 and above.
        if (Build.VERSION.SDK_INT >= 17) {
            refreshableWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        requestFocusFromTouch();
        requestFocus();
        // The bridge is exposed to page scripts as the "ibreader" object; setting this view as
        // host lets page scripts reach getOption, setOption and setRefererHeader.
        jsBridge = new JsBridge(this);
        jsBridge.setHost(this);
        refreshableWebView.addJavascriptInterface(jsBridge, "ibreader");
        refreshableWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // init installs the clients and listeners and initEmptyView builds the overlay; both run
        // in the constructor, so the overlay exists before any page callback calls hideEmptyView
        // or showErrorView.
        init(context, attrs);
        initEmptyView(context);
    }


    @JavascriptInterface
    private void init(final Context context, final AttributeSet attrs) {
        initCallback();
        // Forwards pull events to any extra listeners in refreshListeners, then runs this view's
        // own refresh logic.
        setPullToRefreshListener(new PullRefreshListener() {
            @Override
            public void onPullStart() {
                if (refreshListeners != null && refreshListeners.size() > 0) {
                    for (PullRefreshListener listener : refreshListeners) {
                        listener.onPullStart();
                    }
                }
                refreshPending = false;
            }

            @Override
            public void onRefresh() {
                refreshPending = false;
                if (refreshListeners != null && refreshListeners.size() > 0) {
                    for (PullRefreshListener listener : refreshListeners) {
                        listener.onRefresh();
                    }
                }
                if (callback != null) {
                    callback.onRefreshStart();
                }
                // Skips the reload while a page is still loading, so pulling during a load only
                // ends when that load finishes or fails.
                if (!loading) {
                    refreshPage();
                }
                // Rewrites the cookies after the reload starts so later requests carry the current
                // session and guest values.
                syncCookies();
            }
        });

        WebView webView = getRefreshableView();
        NBSWebViewClient wvc = new NBSWebViewClient() {

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                // Counts only new forward navigations; reloads and history moves caused by
                // handleBack leave step unchanged.
                if (!backPressed && !isReload) {
                    step++;
                    super.doUpdateVisitedHistory(view, url, isReload);
                }
            }

            @Override
            public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                // Resends POST data on form resubmission without asking the user.
                resend.sendToTarget();
                super.onFormResubmission(view, dontResend, resend);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                AppUtils.log("onPageFinished");
                // Clears backPressed so later navigations are counted in step again.
                backPressed = false;
                currentUrl = url;
                pageLoaded = true;
                hideEmptyView();
                if (hasError) {
                    showErrorView();
                }
                // Ends the pull-to-refresh header animation for both user pulls and programmatic
                // loads.
                onRefreshComplete();
                loading = false;

                if (callback != null) {
                    callback.onPageFinished(view, url);
                }
                refreshPending = false;
                // Swaps the retry progress back to the retry layout, no sooner than
                // LOADING_MIN_TIME after the retry click.
                hideLoadingDelayed();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (callback != null) {
                    callback.onPageStarted(view, url, favicon);
                }
                loading = true;
                hasError = false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String url) {
                AppUtils.log("onReceivedError");
                hasError = true;
                backPressed = false;
                loading = false;
                showErrorView();
                pageLoaded = false;
                onRefreshComplete();
                if (callback != null) {
                    callback.onReceivedError(view, errorCode, description, url);
                }
                refreshPending = false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancels the request on any certificate error instead of going on with it.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                AppUtils.log("shouldOverrideUrlLoading=" + url);
                view.clearFocus();

                if (url.startsWith("breader://")) {
                    if ("breader://finish".equals(url) && activity instanceof BKMainBrowserActivity) {
                        activity.finish();
                        return true;

                    } else {
                        Uri innerUri = Uri.parse(url);
                        innerUri = PageNavigator.appendQueryParam(innerUri, "userPath", userPath);

                        PageNavigator.openDeepLink(innerUri.toString(), userPath);
                        return true;
                    }
                } else if (url.startsWith("tel:")) {
                    String sNum = url.substring(url.lastIndexOf("/") + 1);
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    Uri data = Uri.parse(sNum);
                    intent.setData(data);
                    if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        activity.startActivity(intent);
                    } else {
                        ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.CALL_PHONE}, 1);
                    }
                    return true;
                } else if (url.startsWith("sms:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The address extra gets the URL with its "sms:" scheme stripped.
                    intent.putExtra("address", url.replace("sms:", ""));
                    intent.setType("vnd.android-dir/mms-sms");
                    activity.startActivity(intent);
                    return true;
                } else if (url.startsWith("weixin://wap/pay?")) {
                    try {
                        // Steps the WebView back one page before handing the pay URL to whichever
                        // app handles it; if none is installed, ActivityNotFoundException shows a
                        // toast.
                        if (getRefreshableView().canGoBack()) {
                            getRefreshableView().goBack();
                        }
                        Intent wxIntent = new Intent();
                        wxIntent.setAction(Intent.ACTION_VIEW);
                        wxIntent.setData(Uri.parse(url));
                        activity.startActivity(wxIntent);
                    } catch (ActivityNotFoundException e) {
                        AppUtils.showToast("\u8bf7\u5b89\u88c5\u5fae\u4fe1\u6700\u65b0\u7248\uff01", false);
                    }
                    return true;
                } else if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                    try {
                        activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                    } catch (Exception e) {
                        new AlertDialog.Builder(activity)
                                .setMessage("\u672a\u68c0\u6d4b\u5230\u652f\u4ed8\u5b9d\u5ba2\u6237\u7aef\uff0c\u8bf7\u5b89\u88c5\u540e\u91cd\u8bd5\u3002")
                                .setPositiveButton("\u7acb\u5373\u5b89\u88c5", new DialogInterface.OnClickListener() {//添加确定按钮
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Uri alipayUrl = Uri.parse("https://d.alipay.com");
                                        activity.startActivity(new Intent("android.intent.action.VIEW", alipayUrl));
                                    }
                                }).setNegativeButton("\u53d6\u6d88", null).show();
                    }
                    return true;
                } else if (url.startsWith("intent://")) {
                    try {
                        // Parses the intent: URI, adds the BROWSABLE category and clears component
                        // and selector, so the launch cannot target a specific component named in
                        // the URL.
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory("android.intent.category.BROWSABLE");
                        intent.setComponent(null);
                        intent.setSelector(null);
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        new AlertDialog.Builder(activity)
                                .setMessage("\u672a\u68c0\u6d4b\u5230\u652f\u4ed8\u5b9d\u5ba2\u6237\u7aef\uff0c\u8bf7\u5b89\u88c5\u540e\u91cd\u8bd5\u3002")
                                .setPositiveButton("\u7acb\u5373\u5b89\u88c5", new DialogInterface.OnClickListener() {//添加确定按钮
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Uri alipayUrl = Uri.parse("https://d.alipay.com");
                                        activity.startActivity(new Intent("android.intent.action.VIEW", alipayUrl));
                                    }
                                }).setNegativeButton("\u53d6\u6d88", null).show();
                    }
                    return true;
                } else if (url != null && AppUtils.isAppLink(url) && AdConfigManager.isGlobalAdAvailable()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    PackageManager pm = activity.getPackageManager();
                    List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
                    if (list == null || list.isEmpty()) {
                        return false;
                    }

                    activity.startActivity(intent);
                    destroyWebView();
                    activity.finish();
                    return true;
                } else {
                    if (shouldJump) {
                        PageNavigator.openBrowser(url, userPath);
                    } else {
                        // Example: with referer A, following link B sends Referer A and stores B,
                        // so a later link C sends Referer B. The chain only moves once a referer
                        // has been set.
                        if (headers != null && referer != null) {
                            headers.put("Referer", referer);
                            referer = url;
                        }
                        loadPage(url, true);
                    }
                    return true;
                }
            }

        };
        if (!(webView instanceof WebView)) {
            webView.setWebViewClient(wvc);
        } else {
            NBSWebLoadInstrument.setWebViewClient(webView, wvc);
        }
        getRefreshableView().setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                NBSWebChromeClient.initJSMonitor(view, newProgress);
                super.onProgressChanged(view, newProgress);
                callback.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // A title containing any ASCII letter (for example "Store 1") is stored and
                // reported as a single space; titles without one, such as digit-only ones, pass
                // through unchanged; null or empty titles are ignored.
                if (title != null && title.length() > 0 && isTitleText(title)) {
                    titles = WebNavUtils.addTitle(titles, " ");
                    callback.onTitleReceived(view, " ");
                } else if (title != null && title.length() > 0) {
                    titles = WebNavUtils.addTitle(titles, title);
                    callback.onTitleReceived(view, title);
                }
                super.onReceivedTitle(view, title);
            }

        });

        // Downloads run on the AsyncTask thread pool; when one finishes the file is opened with
        // the current activity, if any. Progress is not shown.
        getRefreshableView().setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(final String url, final String userAgent,
                                        final String contentDisposition, final String mimetype,
                                        final long contentLength) {
                AppUtils.showToast("\u4e0b\u8f7d\u4e2d......", false);
                FileDownloadTask downloadTask = new FileDownloadTask(new DownloadListener2() {
                    @Override
                    public void onComplete(File file) {
                        if (activity != null) {
                            AppUtils.openFile(activity, file.getPath());
                        }
                    }

                    @Override
                    public void onProgress(float progress) {

                    }
                });
                downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{url});
            }
        });
    }

    /**
     * Shared header map sent with every loadUrlInternal call; Referer and X-Client are written
     * into it and stay there for later loads.
     */
    Map<String, String> headers = new HashMap<>();

    /**
     * X-Client is added only when a guest name is present; once added it is never removed from the
     * shared map.
     */
    public Map<String, String> getHeaders() {
        if (headers != null) {
            if (!TextUtils.isEmpty(UserInfoManager.getGuestName())) {
                headers.put("X-Client", CommonRequest.getXClient());
            }
            return headers;
        } else {
            return null;
        }

    }

    /**
     * Flags set by the page through the bridge that make handleBack and refreshPage call the
     * page's close(), back() or refresh() functions instead of navigating.
     */
    private InterceptOption optionConfig = new InterceptOption();

    @Override
    public InterceptOption getOption() {
        return optionConfig;
    }

    /**
     * Set by destroyWebView; loadUrlInternal ignores every load after it.
     */
    private boolean destroyed = false;

    public int getStep() {
        return step;
    }

    /**
     * True once more than two history entries are counted, the same threshold handleBack uses to
     * decide whether it can go back.
     */
    public boolean getStepVsReturn() {
        return step > 2;
    }

    public List<String> getTitles() {
        return titles;
    }

    public void setIsAutoFlush(boolean autoFlush) {

    }

    /**
     * A null argument is ignored so optionConfig never becomes null, which handleBack and
     * refreshPage rely on.
     */
    @Override
    public void setOption(InterceptOption optionConfig) {
        if (optionConfig != null) {
            this.optionConfig = optionConfig;
        }
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }


    public void setShouldJump(boolean shouldJump) {
        this.shouldJump = shouldJump;
    }

    public void setShowProgressWhenRefresh(boolean showProgressWhenRefresh) {
        this.showProgressWhenRefresh = showProgressWhenRefresh;
    }

    public void setShowReloadProgress(boolean showReloadProgress) {
        this.showReloadProgress = showReloadProgress;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public void setTitles(List<String> titles) {
        this.titles = titles;
    }

    public void setUserPath(String userPath) {
        this.userPath = userPath;
    }

    private void hideEmptyView() {
        if (emptyView.isShown()) {
            emptyView.setVisibility(View.GONE);
        }

    }

    /**
     * Uses the same image as showLoadingView but also shows the text and the reload button.
     */
    private void showErrorView() {
        emptyView.setVisibility(View.VISIBLE);
        emptyImage.setImageResource(R.mipmap.list_empty_img);
        emptyText.setVisibility(View.VISIBLE);
        reloadButton.setVisibility(View.VISIBLE);
    }

    private void initCallback() {
        if (backHandler == null) {
            backHandler = new ActivityBackHandler((BKMainBrowserActivity) activity);
        }

    }

    /**
     * Hides the text and button with INVISIBLE rather than GONE so the overlay layout keeps its
     * size.
     */
    private void showLoadingView() {
        emptyView.setVisibility(View.VISIBLE);
        emptyImage.setImageResource(R.mipmap.list_empty_img);
        emptyText.setVisibility(View.INVISIBLE);
        reloadButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Example: a load finishing 200 ms after the retry click posts the swap with a 300 ms delay
     * (500 - 200); after 600 ms, or with reloadStartTime still 0, it swaps at once.
     */
    private void hideLoadingDelayed() {
        if (System.currentTimeMillis() - reloadStartTime > LOADING_MIN_TIME) {
            loadingProgressLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
        } else {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingProgressLayout.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.VISIBLE);
                }
            }, LOADING_MIN_TIME - (System.currentTimeMillis() - reloadStartTime));
        }
    }

    /**
     * After a successful pay result it rewrites the cookies and then reloads, so the reloaded page
     * is requested with the updated cookies; failure does nothing.
     */
    class ActivityBackHandler extends HuaWeiPay.PayCallback<BKMainBrowserActivity> {
        public ActivityBackHandler(BKMainBrowserActivity activity) {
            super(activity);
        }

        @Override
        public void onSuccess() {
            syncCookies();
            IFWebView.this.reloadPage();
        }

        @Override
        public void onFailure() {

        }
    }

    /**
     * Each non-empty value is written to both cookie domains; xclient is written only when a guest
     * name exists, and its value is Codec-encoded from the X-Client bytes.
     */
    public static void syncCookies() {
        String sessionKey = UserInfoManager.getSessionKey();
        String version = GlobalConfig.getVersionName();
        if (!TextUtils.isEmpty(version)) {
            setCookie(".ibreader.com", "version", version);
            setCookie(".bayread.com", "version", version);
        }
        if (!TextUtils.isEmpty(sessionKey)) {
            setCookie(".ibreader.com", "sessionid", sessionKey);
            setCookie(".bayread.com", "sessionid", sessionKey);
        }
        String vId = UserInfoManager.getGuestName();
        if (!TextUtils.isEmpty(vId)) {
            setCookie(".ibreader.com", "vId", vId);
            setCookie(".bayread.com", "vId", vId);
            if (!TextUtils.isEmpty(CommonRequest.getXClient())) {
                setCookie(".ibreader.com", "xclient", new String(Codec.encode(CommonRequest.getXClient().getBytes())));
                setCookie(".bayread.com", "xclient", new String(Codec.encode(CommonRequest.getXClient().getBytes())));
            }
        }
    }

    public void reloadPage() {
        getRefreshableView().reload();
    }

    /**
     * Marks the view destroyed first so later loads are ignored even if a teardown step throws. It
     * removes the WebView from its parent and stops and clears it before destroy(); if that first
     * stage throws, destroy() is skipped, and any error from destroy() is swallowed.
     */
    public void destroyWebView() {
        WebView refreshableView;
        try {
            this.destroyed = true;
            refreshableView = getRefreshableView();
            if (refreshableView == null) {
                return;
            }
            ViewParent parent = getRefreshableView().getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(refreshableView);
            }
            refreshableView.stopLoading();
            refreshableView.getSettings().setJavaScriptEnabled(false);
            refreshableView.clearHistory();
            refreshableView.clearView();
            refreshableView.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        try {
            refreshableView.destroy();
        } catch (Throwable e) {
        }
    }

    /**
     * Stops a load in progress and returns false. At the stack start (step <= 2 or no back
     * history) it closes through WebNavUtils.closeAndReset; otherwise it navigates through
     * WebNavUtils.handleUrlLoading. If the page intercepts close or back, its JS function is
     * called and false is returned.
     */
    public boolean handleBack() {
        backPressed = true;
        if (loading) {
            getRefreshableView().stopLoading();
            return false;
        } else if (getRefreshableView() == null || !getRefreshableView().canGoBack() || step <= 2) {
            boolean handled = WebNavUtils.closeAndReset(this, callback);
            if (handled && optionConfig.getInterceptClose()) {
                getRefreshableView().loadUrl("javascript:" + "close()");
                return false;
            }
            return handled;
        } else {
            boolean handled = WebNavUtils.handleUrlLoading(this, getRefreshableView().getUrl(), entryUrl, callback);
            if (handled && optionConfig.getInterceptBack()) {
                getRefreshableView().loadUrl("javascript:" + "back()");
                return false;
            }
            return handled;
        }
    }

    /**
     * When the page intercepts refresh, only its refresh() function runs and the cookies are not
     * rewritten here; otherwise it reloads and then syncs the cookies.
     */
    public void refreshPage() {
        if (optionConfig.getInterceptRefresh()) {
            getRefreshableView().loadUrl("javascript:" + "refresh()");
        } else {
            getRefreshableView().reload();
            syncCookies();
        }
    }

    public boolean isRefreshPending() {
        return refreshPending;
    }

    /**
     * Needs open() to have set the activity; without one it shows a toast and loads nothing.
     */
    private void loadUrlInternal(final String url) {
        if (activity == null) {
            AppUtils.showToast("\u8bf7\u5148\u521d\u59cb\u5316setIfWebView()\u65b9\u6cd5", true);
            return;
        }
        if (getRefreshableView() != null && !destroyed) {
            ((WebView) getRefreshableView()).loadUrl(url, getHeaders());
        }
    }


    /**
     * Compiles the pattern on every call; matches when any ASCII letter appears anywhere in the
     * title.
     */
    public boolean isTitleText(String title) {
        String regxExp = ".*[a-zA-Z]+.*";
        Pattern pattern = Pattern.compile(regxExp);
        return pattern.matcher(title).matches();
    }

    /**
     * Bridge entry point that updates the stored referer and, if non-null, also writes it into the
     * header map at once.
     */
    @Override
    public void setRefererHeader(String referer) {
        this.referer = referer;
        if (headers != null && referer != null) {
            headers.put("Referer", referer);
        }
    }

    /**
     * Shows the loading overlay and stores the callback, entry URL and activity before loadPage,
     * because loadUrlInternal refuses to load while activity is null.
     */
    public void open(Activity activity, String url, WebViewCallback callback) {
        showLoadingView();
        this.callback = callback;
        entryUrl = url;
        this.activity = activity;
        jsBridge.setActivity(activity);
        loadPage(url, true);
    }

    /**
     * Records whether this load counts as a pending refresh before starting it.
     */
    public void loadPage(String url, boolean refreshPending) {
        this.refreshPending = refreshPending;
        loadUrlInternal(url);
    }

    /**
     * createInstance is called before CookieSyncManager.getInstance(), which the sync branch
     * needs. The cookie is stored as "key=value", for example "vId=abc" for the given domain.
     */
    private static void setCookie(String domain, String key, String value) {
        CookieSyncManager.createInstance(CommonManager.application);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.getCookie(domain);
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(domain, key + "=" + value);

        // 5.0以下用CookieSyncManager同步，否则flush
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        } else {
            cookieManager.flush();
        }
    }


    /**
     * Page events passed back to the owner of this view; onJsCall carries a call id and its
     * payload.
     */
    public interface WebViewCallback {
        public void onRefreshStart();

        public void onProgressChanged(WebView view, int newProgress);

        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

        public void onPageFinished(WebView view, String url);

        public void onPageStarted(WebView view, String url, Bitmap favicon);

        public void onJsCall(String id, Object info);

        public void onTitleReceived(WebView view, String title);

    }

    /**
     * Inflates the overlay, adds it over the WebView at MATCH_PARENT size and hides it; its
     * loading layout acts as the retry button.
     */
    private void initEmptyView(final Context context) {
        emptyView = LayoutInflater.from(context).inflate(R.layout.bk_browser_empty_view_layout, null);
        emptyImage = (ImageView) emptyView.findViewById(R.id.webview_loading_iv);
        emptyText = (TextView) emptyView.findViewById(R.id.webview_loading_tv);
        reloadButton = emptyView.findViewById(R.id.webview_reload_btn);
        loadingProgressLayout = emptyView.findViewById(R.id.webview_loading_progress_layout);
        loadingLayout = emptyView.findViewById(R.id.webview_loading_layout);

        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // A retry counts as a pending refresh only when showProgressWhenRefresh is set.
                refreshPending = showProgressWhenRefresh;
                if (callback != null) {
                    callback.onRefreshStart();
                }
                if (!loading) {
                    refreshPage();
                }

                // With showReloadProgress on, the retry layout is swapped for the progress layout
                // and the start time is stored so hideLoadingDelayed can keep it visible for at
                // least LOADING_MIN_TIME.
                if (showReloadProgress) {
                    loadingProgressLayout.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                    reloadStartTime = System.currentTimeMillis();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(emptyView, params);
        hideEmptyView();

    }
}
