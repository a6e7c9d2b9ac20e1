/*
 * A WebChromeClient that passes each callback it overrides to a delegate held in field a, and uses
 * the WebChromeClient default only when that delegate is null. A package-private setter can
 * replace the delegate at any time, and the next callback uses the new one. Most methods run
 * exactly one handler and return early after delegating. onProgressChanged is the exception: it
 * always runs the default and then also calls the delegate. Boolean results come unchanged from
 * whichever handler ran, so the delegate alone decides whether the page's dialogs, windows and
 * file choosers count as handled.
 */
package com.just.agentweb;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

public class v0 extends WebChromeClient {

    /**
     * Current delegate. It may be null, and it is protected so subclasses can call it directly
     * without going through these forwarding methods.
     */
    protected WebChromeClient a;

    /**
     * Accepts null, which makes every callback fall back to the WebChromeClient defaults until a
     * delegate is set.
     */
    public v0(WebChromeClient delegate){
        this.a = delegate;
    }

    /**
     * Package-private replacement for the delegate; passing null turns delegation off for all
     * later callbacks.
     */
    void a(WebChromeClient delegate){
        this.a = delegate;
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        // The null check is on the delegate, not on its result. A delegate that returns a null
        // poster is passed through as is, and the default is not asked instead.
        if (a != null){
            return a.getDefaultVideoPoster();
        }
        return super.getDefaultVideoPoster();
    }

    @Override
    public View getVideoLoadingProgressView() {
        // As with the poster, a null view from the delegate is returned as is rather than replaced
        // by the default.
        if (a != null){
            return a.getVideoLoadingProgressView();
        }
        return super.getVideoLoadingProgressView();
    }

    @Override
    public void getVisitedHistory(ValueCallback<String[]> callback) {
        if (a != null){
            a.getVisitedHistory(callback);
            // The early return stops super from also running, so only one handler ever receives
            // the callback; the void forwarders below follow the same pattern.
            return;
        }
        super.getVisitedHistory(callback);
    }

    @Override
    public void onCloseWindow(WebView window) {
        if (a != null){
            a.onCloseWindow(window);
            return;
        }
        super.onCloseWindow(window);
    }

    /**
     *  注意：此方法已作废，请使用 onConsoleMessage(ConsoleMessage consoleMessage)
     **/
    @Override
    @Deprecated
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        if (a != null){
            a.onConsoleMessage(message, lineNumber, sourceID);
            return;
        }
        super.onConsoleMessage(message, lineNumber, sourceID);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        if (a != null){
            return a.onConsoleMessage(consoleMessage);
        }
        return super.onConsoleMessage(consoleMessage);
    }

    /**
     * By the WebView contract, a true result means the handler takes responsibility for sending
     * resultMsg with the new WebView. The delegate's answer is returned unchanged.
     */
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

        if (a != null){
            return a.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    @Override
    @Deprecated
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
        if (a != null){
            a.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);
            return;
        }
        super.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        if (a != null){
            a.onGeolocationPermissionsHidePrompt();
            return;
        }
        super.onGeolocationPermissionsHidePrompt();
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        if (a != null){
            a.onGeolocationPermissionsShowPrompt(origin, callback);
            return;
        }
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    @Override
    public void onHideCustomView() {
        if (a != null){
            a.onHideCustomView();
            return;
        }
        super.onHideCustomView();
    }

    /**
     * Returning true tells WebView the handler will show its own dialog and must confirm or cancel
     * the JsResult. Returning false lets WebView apply its default behaviour for the alert.
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        if (a != null){
            return a.onJsAlert(view, url, message, result);
        }
        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        if (a != null){
            return a.onJsBeforeUnload(view, url, message, result);
        }
        return super.onJsBeforeUnload(view, url, message, result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        if (a != null){
            return a.onJsConfirm(view, url, message, result);
        }
        return super.onJsConfirm(view, url, message, result);
    }

    /**
     * Same contract as the alert: a true result means the delegate must later complete the
     * JsPromptResult, either with a value or by cancelling.
     */
    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        if (a != null){
            return a.onJsPrompt(view, url, message, defaultValue, result);
        }
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public boolean onJsTimeout() {
        if (a != null){
            return a.onJsTimeout();
        }
        return super.onJsTimeout();
    }

    /**
     * With no delegate, the request goes to the superclass default; otherwise only the delegate
     * decides whether to grant or deny it.
     */
    @Override
    public void onPermissionRequest(PermissionRequest request) {
        if (a != null) {
            a.onPermissionRequest(request);
            return;
        }
        super.onPermissionRequest(request);
    }

    @Override
    public void onPermissionRequestCanceled(PermissionRequest request) {
        if (a != null) {
            a.onPermissionRequestCanceled(request);
            return;
        }
        super.onPermissionRequestCanceled(request);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        //先执行自身默认逻辑，再回调委托
        super.onProgressChanged(view, newProgress);
        // Both handlers see every progress value from 0 to 100, in the same order. With no
        // delegate, only the default runs.
        if (a!=null){
            a.onProgressChanged(view, newProgress);
        }

    }

    @Override
    @Deprecated
    public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
        if (a != null){
            a.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
            return;
        }
        super.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        if (a != null){
            a.onReceivedIcon(view, icon);
            return;
        }
        super.onReceivedIcon(view, icon);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (a != null){
            a.onReceivedTitle(view, title);
            return;
        }
        super.onReceivedTitle(view, title);
    }

    @Override
    public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        if (a != null){
            a.onReceivedTouchIconUrl(view, url, precomposed);
            return;
        }
        super.onReceivedTouchIconUrl(view, url, precomposed);
    }

    @Override
    public void onRequestFocus(WebView view) {
        if (a != null){
            a.onRequestFocus(view);
            return;
        }
        super.onRequestFocus(view);
    }

    /**
     * Like the two-argument overload below, it forwards the callback object untouched, so
     * whichever handler runs owns calling onCustomViewHidden on it.
     */
    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        if (a != null){
            a.onShowCustomView(view, requestedOrientation, callback);
            return;
        }
        super.onShowCustomView(view, requestedOrientation, callback);

    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        if (a != null){
            a.onShowCustomView(view, callback);
            return;
        }
        super.onShowCustomView(view, callback);
    }

    /**
     * A true result means the handler keeps filePathCallback and must invoke it later, even with
     * null on cancel. The delegate's answer is passed back unchanged.
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        if (a != null){
            return a.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }
        return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
    }

}
