/*
 * Shows the discovery tab: a pull-to-refresh web page loaded from the configured URL. When no URL
 * is configured, it shows a native layout of entry links instead, and when the main frame fails it
 * shows an error layout. A page that opens a new window, or a call to loadUrlInNewWebView, adds a
 * fresh WebView on top in a shared parent and makes it currentWebView, which pause, resume,
 * refresh and popWebView then act on. The page load waits for both the lazy view and a configured
 * URL, so it is retried on every lazy resume and config-arrived event until it succeeds once per
 * view. The fragment is registered on the event bus from attach to detach, so it can react to ad
 * SDK, config and user-info events.
 */
package com.welvodor.breader.bookstore.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.DownloadListener;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrevia.common.util.AppUtils;
import com.welvodor.breader.bookstore.R;
import com.welvodor.breader.bookstore.view.storecontrol.IFWebView;
import com.welvodor.breader.commonlib.adloader.AdManager;
import com.welvodor.breader.commonlib.listener.DismissCallback;
import com.welvodor.breader.commonlib.listener.ShowCallback;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigManager;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigModel;
import com.welvodor.breader.commonlib.event.AdSdkInitEvent;
import com.welvodor.breader.commonlib.event.AppConfigArrivedEvent;
import com.welvodor.breader.commonlib.bean.StringValue;
import com.welvodor.breader.commonlib.event.UserInfoRefreshEvent;
import com.welvodor.breader.commonlib.external.AppConfigManager;
import com.welvodor.breader.commonlib.navigation.PageNavigator;
import com.welvodor.breader.commonlib.view.indicator.LazyFragment;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.header.ClassicsHeader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@NBSInstrumented
public class DiscoverFragment extends LazyFragment implements OnRefreshListener {
    /**
     * Container that stacked WebViews are added to; popWebView and onCloseWindow cast its children
     * to WebView and treat the last child as the one on top.
     */
    private FrameLayout webViewParent;
    /**
     * Holds the WebView that was paused when a new window or page was stacked over it.
     */
    private WebView pausedWebView;

    /**
     * The WebView on top, which the user sees; pause, resume, pull-to-refresh and the page and
     * chrome callbacks act on it rather than on mainWebView. Null until initViews runs.
     */
    private WebView currentWebView;
    /**
     * URL of the last page start reported by any WebView that shares these clients.
     */
    private String currentUrl;
    /**
     * WebView from the layout that shows the configured main page; it is destroyed and set to null
     * when the lazy view is destroyed.
     */
    private WebView mainWebView;


    private View commonLayout;
    private SmartRefreshLayout refreshLayout;
    private ProgressBar progressBar;
    private View errorLayout;
    /**
     * Main page URL, assigned only in loadBookstoreData; the reload button loads it again.
     */
    private String url;

    /**
     * Set on the first lazy resume and never cleared; loadUrlInNewWebView does nothing before it
     * is set.
     */
    private boolean resumed;
    /**
     * Set once the main page has been requested, so later resumes and config events do not reload
     * it. Cleared with the view, so a rebuilt view loads the page again.
     */
    private boolean dataLoaded;


    /**
     * Pending file-chooser callbacks; onActivityResult answers each one that is set and then
     * clears it.
     */
    private ValueCallback<Uri> fileCallback;
    private ValueCallback<Uri[]> filePathCallback;

    /**
     * Shows or hides the ranking entry and its divider according to the config flag. It runs on
     * view init and again when config arrives, and does nothing before the content view exists.
     */
    private void updateRankingVisibility() {
        View view = getContentView();
        if (view == null) {
            return;
        }

        View rankingLayout = view.findViewById(R.id.ll_ranking);
        if (rankingLayout != null) {
            if (AppConfigManager.getInstance().isHideRank()) {
                rankingLayout.setVisibility(View.GONE);
                view.findViewById(R.id.divider_ranking).setVisibility(View.GONE);
            } else {
                rankingLayout.setVisibility(View.VISIBLE);
                view.findViewById(R.id.divider_ranking).setVisibility(View.VISIBLE);
            }
        }
    }


    public void clearState(){
    }

    @Override
    protected void onLazyDestroyView() {
        super.onLazyDestroyView();
        // Null the reference after destroying it, so the reload button and the user-info handler
        // skip the dead WebView.
        if (mainWebView != null) {
            mainWebView.destroy();
            mainWebView = null;
        }
        dataLoaded = false;
    }


    /**
     * Loads the configured main page once per view. It returns early until the lazy view exists,
     * because it touches views found by initViews. With a URL, it shows the refresh layout and
     * WebView, configures them, syncs cookies, broadcasts the URL and loads it. With a null or
     * empty URL, it shows the native entry layout and leaves dataLoaded false, so a later config
     * event can try again.
     */
    private void loadBookstoreData() {
        if (dataLoaded || !isLoaded()) {
            return;
        }

        url = AppConfigManager.getInstance().getBbsUrl();
        AppConfigManager.getInstance().getBbsCloseUrl();
        if (!TextUtils.isEmpty(url)) {
            commonLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
            mainWebView.setVisibility(View.VISIBLE);
            configureWebSettings(mainWebView);

            IFWebView.syncCookies();
            StringValue urlMessage = new StringValue();
            urlMessage.setValue(url);
            // Posts the URL on the default event bus to any StringValue subscriber before the page
            // starts loading.
            EventBus.getDefault().post(urlMessage);
            mainWebView.loadUrl(url);
            dataLoaded = true;
        } else {
            refreshLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
            commonLayout.setVisibility(View.VISIBLE);
            mainWebView.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up views and wires listeners. It must run after setContentView, and it points
     * currentWebView at the layout's main WebView as the bottom of the stack.
     */
    private void initViews() {
        View view = getContentView();
        progressBar = view.findViewById(R.id.pbwebview_title_pb);
        webViewParent = view.findViewById(R.id.webview_parent);

        View backBtn = view.findViewById(R.id.actionbar_back);
        backBtn.setVisibility(View.GONE);

        TextView titleText = view.findViewById(R.id.actionbar_title);
        titleText.setText(R.string.discover_tab_title);

        View classifyLayout = view.findViewById(R.id.ll_classify);
        classifyLayout.setOnClickListener(clickListener);
        View rankingLayout = view.findViewById(R.id.ll_ranking);
        rankingLayout.setOnClickListener(clickListener);
        View eventLayout = view.findViewById(R.id.ll_event);
        eventLayout.setOnClickListener(clickListener);
        commonLayout = view.findViewById(R.id.bookstore_discovery_commom_ll);

        refreshLayout = view.findViewById(R.id.bookstore_discovery_refresh);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        refreshLayout.setOnRefreshListener(this);
        // Only pull-down refresh is used; onRefresh reloads the WebView on top.
        refreshLayout.setEnableLoadMore(false);

        mainWebView = view.findViewById(R.id.bookstore_discovery_webview);
        currentWebView = mainWebView;
        errorLayout = view.findViewById(R.id.discovery_error_layout);

        View reloadBtn = view.findViewById(R.id.webview_reload_btn);
        reloadBtn.setOnClickListener(clickListener);

        updateRankingVisibility();
    }

    /**
     * Handles the three native entry links and the error layout's reload button, dispatching on
     * the clicked view's id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int btnId = v.getId();
            if(btnId == R.id.ll_classify){
                PageNavigator.openLibrary("A3");
            }
            if(btnId == R.id.ll_ranking){
                PageNavigator.openRanking("A3", null);
            }
            if(btnId == R.id.ll_event){
                PageNavigator.navigateAndGet("/bookstore/operationList");
            }
            if(btnId == R.id.webview_reload_btn){
                // 先同步cookie
                IFWebView.syncCookies();
                // url is only assigned by loadBookstoreData, and mainWebView is null after the
                // view is destroyed.
                if(url != null && mainWebView != null){
                    mainWebView.loadUrl(url);
                }
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Opens the system picker for openable images; onActivityResult matches the result by the same
     * request code, 0x9001.
     */
    private void openFileChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        getActivity().startActivityForResult(Intent.createChooser(intent, "请选择照片"), 0x9001);
    }

    /**
     * Shows an ad for position 6 if config offers one. ViewStub removes itself from the hierarchy
     * when inflated, so the lookup is how repeated calls from resume and SDK-init events avoid a
     * second inflate. adType 3 shows a banner inside the inflated container, adType 2 loads a
     * splash ad, and any other type shows nothing.
     */
    private void loadAd() {
        View view = getContentView();
        if (view == null) {
            return;
        }

        AdConfigModel.AdPosItem posItem = AdConfigManager.getAvailableAdPosItemAndSupplement(6);
        if (posItem == null) {
            return;
        }

        View stub = view.findViewById(R.id.viewstub_discover_ad);
        if (stub == null) {
            return;
        }

        RelativeLayout adContainer = (RelativeLayout) ((ViewStub) stub).inflate();
        int adType = posItem.adType;
        if (3 == adType) {
            AdManager.getInstance().showBannerAd(getActivity(), posItem, adContainer, new ShowCallback() {
                @Override
                public void onShow() {

                }
            });
        } else if (2 == adType) {
            AdManager.getInstance().loadSplashAd(getActivity(), posItem, new DismissCallback() {
                @Override
                public void onDismiss() {

                }
            });
        }
    }

    private void pauseWebView() {
        if (currentWebView != null) {
            currentWebView.onPause();
        }
    }

    private void resumeWebView() {
        if (currentWebView != null) {
            currentWebView.onResume();
        }
    }

    /**
     * Only the top WebView is paused; any WebView below it was already paused when something was
     * stacked on it.
     */
    @Override
    protected void onLazyPause() {
        super.onLazyPause();
        this.pauseWebView();
    }

    /**
     * The WebView resume and the ad run only while the tab is visible to the user. Marking the
     * fragment resumed and trying the page load happen on every lazy resume.
     */
    @Override
    protected void onLazyResume() {
        super.onLazyResume();
        if (getUserVisibleHint()) {
            this.resumeWebView();
            this.loadAd();
        }
        resumed = true;
        loadBookstoreData();
    }

    /**
     * Back-stack step: with more than one stacked child, it stops the top WebView, resumes and
     * shows the one below, removes the top one and returns true. For example, with children main
     * and pop-up (count 2), index 0 becomes current. It returns false with one or no child, or
     * before the view exists.
     */
    public boolean popWebView() {
        if (webViewParent == null) {
            return false;
        }
        if (webViewParent.getChildCount() > 1) {
            currentWebView.stopLoading();
            WebView newWebView = (WebView) webViewParent.getChildAt(webViewParent.getChildCount() - 2);
            newWebView.onResume();
            newWebView.setVisibility(View.VISIBLE);
            webViewParent.removeView(currentWebView);
            currentWebView = newWebView;
            return true;
        }
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adInitFinishEvent(AdSdkInitEvent event) {
        // Tries the ad again once the SDK reports it is initialized; loadAd returns early if the
        // view is not there yet.
        loadAd();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void appConfigArrivedEvent(AppConfigArrivedEvent event) {
        // Config decides both the ranking flag and the main URL, so both are applied again when it
        // arrives; loadBookstoreData skips the load if the page is already loaded.
        updateRankingVisibility();
        loadBookstoreData();
    }

    /**
     * Returns the picked image to the page's file input. On success with request 0x9001, each
     * pending callback gets the returned URI, or null if no data came back. On cancel, each
     * callback gets null. A callback is cleared after use so it is answered only once, and other
     * result codes leave it pending.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 0x9001) {
                if (fileCallback != null) {
                    Uri errUrl = null;
                    if (data != null && resultCode == Activity.RESULT_OK) {
                        errUrl = data.getData();
                    }
                    fileCallback.onReceiveValue(errUrl);
                    fileCallback = null;
                }

                if (filePathCallback != null) {
                    Uri errUrl = null;
                    if (data != null && resultCode == Activity.RESULT_OK) {
                        errUrl = data.getData();
                    }
                    // The array form wraps the single URI, so it gives a one-element array holding
                    // null when the data carried no URI.
                    filePathCallback.onReceiveValue(new Uri[]{errUrl});
                    filePathCallback = null;
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (fileCallback != null) {
                fileCallback.onReceiveValue(null);
                fileCallback = null;
            }

            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered from attach until detach, so the @Subscribe handlers run only while the
        // fragment is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 用户信息修改，通知动态刷新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveUserInfoREfreshEvent(UserInfoRefreshEvent messageBean) {
        // Re-reads the URL from config instead of using the url field, and reloads the main page
        // with freshly synced cookies; nothing happens without a URL or after the main WebView is
        // destroyed.
        String url = AppConfigManager.getInstance().getBbsUrl();
        if (!TextUtils.isEmpty(url) && mainWebView != null) {
            IFWebView.syncCookies();
            mainWebView.loadUrl(url);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser){
        super.setUserVisibleHint(isVisibleToUser);
        // This can be called before the views exist; currentWebView is then null and both helpers
        // do nothing.
        if(isVisibleToUser){ //fragment显示的时候要resume
            this.resumeWebView();
        }else { //fragment在滑动到其它页面时要pause
            this.pauseWebView();
        }
    }

    @Override
    protected void onLazyInitView(Bundle savedInstanceState) {
        // Called by the lazy base class to build the view; setContentView must come before
        // initViews, because initViews looks views up in the content view.
        super.onLazyInitView(savedInstanceState);
        setContentView(R.layout.fragment_discover_tab_layout);
        initViews();
    }


    /**
     * Applies the shared settings to the main WebView and to each stacked WebView, then installs
     * the clients. Letting JavaScript open windows on its own, together with multiple-window
     * support, is what routes window.open to onCreateWindow.
     */
    private void configureWebSettings(WebView webView) {
        // 支持javascript
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setBuiltInZoomControls(false);

        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // 启用DOM Storage
        webView.getSettings().setDomStorageEnabled(true);
        // 设置缓存大小
        webView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
        // 支持多窗口
        webView.getSettings().setSupportMultipleWindows(true);
        // 关闭 Application Caches 功能
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setUseWideViewPort(true);// 打开webview自适应功能
        webView.getSettings().setSupportZoom(true);

        webView.getSettings().setLoadWithOverviewMode(true);
        // LOAD_NO_CACHE makes every load and every pull-to-refresh fetch from the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);// 滚动条
        // 如果不设置WebViewClient，请求会跳转系统浏览器
        setupWebViewClients(webView);
    }


    /**
     * Installs the download, page and chrome clients on one WebView. The callbacks update the
     * shared progress bar, refresh layout and error layout, and they act on currentWebView rather
     * than on the WebView that fired them.
     */
    private void setupWebViewClients(WebView webView) {
        // 下载监听
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // Hands the download URL to whichever app handles ACTION_VIEW, instead of saving
                // it in the WebView.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        NBSWebViewClient qWebViewClient = new NBSWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Shows the page again if an earlier main-frame error hid the refresh layout and
                // WebView, and ends any pull-to-refresh animation.
                if (!refreshLayout.isShown()) {
                    refreshLayout.setVisibility(View.VISIBLE);
                }
                if (!currentWebView.isShown()) {
                    currentWebView.setVisibility(View.VISIBLE);
                }
                refreshLayout.finishRefresh();
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                AppUtils.log("onPageStarted");
                currentUrl = url;
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(0);
            }

            // Swaps the page for the error layout when the page itself fails; the reload button
            // loads the URL again.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Subresource failures are ignored, so a broken image or script does not replace a
                // loaded page with the error layout.
                if (!request.isForMainFrame()) {
                    return;
                }
                refreshLayout.finishRefresh();
                refreshLayout.setVisibility(View.GONE);
                currentWebView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                AppUtils.log("url:" + url);
                if(url != null ){
                    // Hides the error layout one second after any link is followed; the base
                    // client's result decides whether the WebView loads the link itself.
                    errorLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            errorLayout.setVisibility(View.GONE);
                        }
                    },1000);
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        };
        if(!(webView instanceof WebView)){
            webView.setWebViewClient(qWebViewClient);
        }else {
            NBSWebLoadInstrument.setWebViewClient(webView, qWebViewClient);
        } 
        
        WebChromeClient qWebChromeViewClient = new WebChromeClient() {
            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
                currentWebView.stopLoading();
                WebView newWebView = (WebView) webViewParent
                        .getChildAt(webViewParent.getChildCount() - 2);
                newWebView.onResume();
                newWebView.setVisibility(View.VISIBLE);
                currentWebView = newWebView;
                webViewParent.removeView(window);
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog,
                                          boolean isUserGesture, Message resultMsg) {
                // Creates the WebView for a page's window.open. The opener is paused, and a
                // full-size white WebView fades in on top and becomes current with the same
                // settings and clients. It is handed back through the transport message, and
                // returning true tells the WebView that a window was created.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                WebView newWebView = new WebView(getActivity());
                pausedWebView = view;
                pausedWebView.onPause();
                newWebView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

                Animation scaleAnim = AnimationUtils.loadAnimation(
                        getActivity(), android.R.anim.fade_in);

                newWebView.setAnimation(scaleAnim);
                newWebView.setBackgroundColor(Color.WHITE);
                webViewParent.addView(newWebView);
                currentWebView = newWebView;
                configureWebSettings(newWebView);
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();

                return true;
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // Grants the requested resources only to pages whose scheme and host match the
                // configured main URL, and denies every other origin.
                if (isBbsOrigin(request.getOrigin())) {
                    request.grant(request.getResources());
                } else {
                    request.deny();
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At 100 the bar is hidden; below that, it shows the percentage.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.INVISIBLE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }

            // Android 5.0以后的webview会走这个回调
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // Keeps the callback for onActivityResult and returns true, so the request stays
                // pending until the picker returns.
                DiscoverFragment.this.filePathCallback = filePathCallback;
                DiscoverFragment.this.openFileChooser();
                return true;
            }
        };
        webView.setWebChromeClient(qWebChromeViewClient);
    }

    /**
     * Compares only scheme and host, case-insensitively, ignoring port and path. An origin that
     * differs only in host letter case or path matches, while one using http where the config uses
     * https does not. It returns false if the origin, the configured URL, or either host or scheme
     * is missing.
     */
    private boolean isBbsOrigin(Uri origin) {
        String bbsUrl = AppConfigManager.getInstance().getBbsUrl();
        if (origin == null || TextUtils.isEmpty(bbsUrl)) {
            return false;
        }
        Uri home = Uri.parse(bbsUrl);
        return home.getHost() != null && home.getHost().equalsIgnoreCase(origin.getHost())
                && home.getScheme() != null && home.getScheme().equalsIgnoreCase(origin.getScheme());
    }

    @Override
    public void onRefresh(com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
        // Pull-to-refresh reloads whichever WebView is on top; onPageFinished or a main-frame
        // error ends the refresh animation.
        if (currentWebView != null) {
            currentWebView.reload();
            IFWebView.syncCookies();
        }
    }

    /**
     * Stacks a new WebView over the current one and loads url into it, the same way onCreateWindow
     * does, so popWebView can later return to the page below. The call is ignored until the
     * fragment has resumed once.
     */
    public void loadUrlInNewWebView(String url) {
        if (resumed) {
            WebView newWebView = new WebView(getActivity());

            pausedWebView = currentWebView;
            pausedWebView.onPause();

            newWebView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            Animation scaleAnim = AnimationUtils.loadAnimation(
                    getActivity(), android.R.anim.fade_in);

            newWebView.setAnimation(scaleAnim);
            newWebView.setBackgroundColor(Color.WHITE);
            webViewParent.addView(newWebView);
            currentWebView = newWebView;

            configureWebSettings(newWebView);
            newWebView.loadUrl(url);
        }
    }
}
