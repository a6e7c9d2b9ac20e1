/*
 * A vertical layout that stacks an inflated title bar over an IFWebView and a progress bar, and
 * serves as the web view's callback. open() sets which title bar shows, syncs cookies, loads the
 * URL and stores the activity that the close and back buttons finish, so it must run before those
 * buttons are used. Page events drive the progress bar, which is shown on start only while a
 * refresh is pending and faded on finish or error. In pop mode the same events also toggle a
 * spinner and a go-back view. Every back button goes through navigateBack.
 */
package com.welvodor.breader.bookstore.view.storecontrol;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrevia.common.view.PullRefresh.PullToRefreshListener;
import com.welvodor.breader.bookstore.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class PbWebViewLay extends LinearLayout implements IFWebView.WebViewCallback {
    private IFWebView webView;
    private TextView titleText;
    private View closeView;

    private ProgressBar progressBar;
    private AlphaAnimation fadeAnimation;

    private Activity activity;

    private View popTitleLayout;
    private View mainTitleLayout;
    private RelativeLayout popCloseButton;
    private View popGoBackView;
    private TextView popTitleText;

    /**
     * DEFAULTTYPE hides both title bars, MainBrowser shows only the main one, and PopBrowser shows
     * only the pop one.
     */
    public enum PBrowserType{
        DEFAULTTYPE,MainBrowser,PopBrowser
    }

    /**
     * Stays DEFAULTTYPE until open() passes a type, so pop-only branches in the callbacks are
     * skipped before then.
     */
    private PBrowserType browserType = PBrowserType.DEFAULTTYPE;

    /**
     * 设置弹窗类型
     * @param type PopBrowser 或 MainBrowser
     */
    private void setType(final PBrowserType type){
        // The type is stored even if the layouts are absent; only the visibility changes depend on
        // them.
        browserType = type;
        if(mainTitleLayout != null && popTitleLayout != null){
            if(type.equals(PBrowserType.DEFAULTTYPE)){
                mainTitleLayout.setVisibility(View.GONE);
                popTitleLayout.setVisibility(View.GONE);
            }
            else if(type.equals(PBrowserType.MainBrowser)){
                mainTitleLayout.setVisibility(View.VISIBLE);
                popTitleLayout.setVisibility(View.GONE);
            }
            else if(type.equals(PBrowserType.PopBrowser)){
                mainTitleLayout.setVisibility(View.GONE);
                popTitleLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    public IFWebView getWebView() {
        return webView;
    }

    /**
     * These setters forward to the web view, which initView assigns in both constructors, so they
     * can be called any time after construction.
     */
    public void setPullToRefresh(PullToRefreshListener listener) {
        webView.setPullToRefreshListener(listener);
    }

    public void setReferer(String referer) {
        webView.setReferer(referer);
    }

    public void setShowProgressWhenRefresh(boolean enable) {
        webView.setShowProgressWhenRefresh(enable);
    }

    public void setShowReloadProgress(boolean enable) {
        webView.setShowReloadProgress(enable);
    }

    public void setUserPath(String userPath) {
        webView.setUserPath(userPath);
    }

    private void initView(Context context, AttributeSet attrs) {

        setOrientation(LinearLayout.VERTICAL);
        // Inflating with a null parent drops the XML root's layout attributes, so addView gives
        // the bar default LinearLayout params.
        LinearLayout navLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.bk_pbwebview_nav_lay, null);
        titleText = (TextView) navLayout.findViewById(R.id.pbwebview_main_title_tv);

        closeView = navLayout.findViewById(R.id.pbwebview_main_title_close_tv);
        closeView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // With close intercepted, the page's own close() script decides what happens;
                // otherwise the activity is finished, which needs open() to have stored it.
                if (webView.getOption().getInterceptClose()) {
                    ((WebView) webView.getRefreshableView()).loadUrl("javascript:close()");
                } else {
                    activity.finish();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        navLayout.findViewById(R.id.pbwebview_main_title_back_tv).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                navigateBack();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        navLayout.findViewById(R.id.pbwebview_refresh).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                webView.refreshPage();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        mainTitleLayout = navLayout.findViewById(R.id.pbwebview_main_title_layout);
        popTitleLayout = navLayout.findViewById(R.id.pbwebview_pop_title_layout);
        popTitleText = (TextView) navLayout.findViewById(R.id.pop_browser_layout_title);
        popCloseButton = (RelativeLayout)navLayout.findViewById(R.id.pop_browser_layout_btn_close);
        // The pop close button, like the pop and main back buttons, runs navigateBack rather than
        // closing directly.
        popCloseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                navigateBack();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        popGoBackView = navLayout.findViewById(R.id.pop_browser_goback);
        popGoBackView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                navigateBack();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // The bar is added before the content, so it sits above the web view in this vertical
        // layout.
        addView(navLayout);

        RelativeLayout content = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.bk_pbwebview_lay, null);
        webView = (IFWebView) content.findViewById(R.id.pbwebview_pull_refresh_webview);
        progressBar = (ProgressBar) content.findViewById(R.id.pbwebview_title_pb);
        addView(content);
    }

    public PbWebViewLay(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public PbWebViewLay(Context context) {
        super(context);
        initView(context, null);
    }

    @Override
    public void onTitleReceived(WebView view, String title) {
        // The main title text is always updated, even while its layout is hidden; the pop title
        // changes only in pop mode.
        titleText.setText(title);
        if(browserType.equals(PBrowserType.PopBrowser)){
            popTitleText.setText(title);
        }
    }

    public void navigateBack() {
        // When handleBack reports true the activity is finished, and the go-back visibility below
        // is still updated afterwards.
        if (webView.handleBack()) {
            activity.finish();
        }
        // The go-back view follows getStepVsReturn in every mode, not only in pop mode.
        if(webView.getStepVsReturn()){
            popGoBackView.setVisibility(VISIBLE);
        }
        else {
            popGoBackView.setVisibility(GONE);
        }
    }

    public AlphaAnimation createFadeOutAnimation() {
        // Fades from fully opaque to transparent over 200 ms.
        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setDuration(200);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // INVISIBLE keeps the bar's space in the layout, unlike the GONE set in
                // onPageStarted when no refresh is pending.
                progressBar.setVisibility(INVISIBLE);

            }
        });
        return fadeOut;
    }

    public void open(Activity activity, String url,PBrowserType type) {
        if (null != webView) {
            // The type is set before loading, so callbacks from this load already see the chosen
            // title bar.
            setType(type);
            // Cookies are synced before webView.open starts the load.
            IFWebView.syncCookies();
            webView.open(activity, url, this);
            // One animation instance is created per open and reused for every later finish and
            // error.
            fadeAnimation = createFadeOutAnimation();

            this.activity = activity;
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap bitmap) {
        // The bar appears only for a pending refresh; a plain load hides it entirely.
        if (webView.isRefreshPending()) {
            progressBar.setVisibility(VISIBLE);
        } else {
            progressBar.setVisibility(GONE);
        }
        // Reset to 0 so the values from onProgressChanged start over for each page.
        progressBar.setProgress(0);

        // In pop mode the go-back view is hidden and the pop spinner shown while loading.
        // onPageFinished reverses both.
        if(browserType.equals(PBrowserType.PopBrowser)){
            popGoBackView.setVisibility(INVISIBLE);
            findViewById(R.id.pop_browser_layout_pb).setVisibility(VISIBLE);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The fade runs only when a refresh is pending, which matches the case where
        // onPageStarted made the bar visible.
        if (webView.isRefreshPending()) {
            progressBar.startAnimation(fadeAnimation);
        }
        if(browserType.equals(PBrowserType.PopBrowser)){
            findViewById(R.id.pop_browser_layout_pb).setVisibility(INVISIBLE);
            // The go-back view reappears only when getStepVsReturn is true; otherwise it stays
            // INVISIBLE from onPageStarted.
            if(webView.getStepVsReturn() ){
                popGoBackView.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Errors get the same fade as a finished page, so the bar shown in onPageStarted does not
        // stay visible after a failed load.
        if (webView.isRefreshPending()) {
            progressBar.startAnimation(fadeAnimation);
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // WebView reports progress from 0 to 100, which is written to the bar as it is.
        progressBar.setProgress(newProgress);
    }

    @Override
    public void onRefreshStart() {
    }

    /**
     * "ifcommonsettitle" comes from goBack with a String param and updates only the main title
     * text.
     */
    @Override
    public void onJsCall(String method, Object param) {
        if (method.equals("ifcommonsettitle")) {
            titleText.setText((String) param);
        }

        // The "ifcommonclosecall" sent by closeAndReset is accepted here but changes nothing.
        if (method.equals("ifcommonclosecall")) {
        }
    }
}
