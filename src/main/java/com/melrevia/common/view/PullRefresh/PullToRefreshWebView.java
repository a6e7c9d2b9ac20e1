/*
 * Supplies a WebView as the wrapped view and keeps a second reference to it for subclasses.
 * Readiness to pull comes from the WebView's vertical scroll offset compared with its top or its
 * scaled content height.
 */
package com.melrevia.common.view.PullRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Pull-to-refresh around a WebView, which subclasses also reach as refreshableWebView.
 */
public class PullToRefreshWebView extends PullToRefreshBase<WebView> {

    /** Set by createRefreshableView during the super constructor; so no initializer here. */
    protected WebView refreshableWebView;

    public PullToRefreshWebView(Context context) {
        super(context);
    }

    public PullToRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected WebView createRefreshableView(Context context, AttributeSet attrs) {
        refreshableWebView = new WebView(context);
        return refreshableWebView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        // A pull may begin only when the page is scrolled fully to its top.
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        WebView web = getRefreshableView();
        // getContentHeight is in unscaled page units. Multiplying by the scale gives pixels,
        // comparable with scrollY and height.
        float contentHeight = web.getContentHeight() * web.getScale();
        // The 1px allowance absorbs rounding. For example, content 1000.4px, scrollY 200 and
        // height 800 give 1000 >= 999.4, which counts as the end.
        return web.getScrollY() + web.getHeight() >= contentHeight - 1;
    }
}
