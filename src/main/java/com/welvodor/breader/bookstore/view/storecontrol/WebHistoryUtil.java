/*
 * Keeps an IFWebView's step counter and title list in line with the native WebView back history.
 * handleUrlLoading routes each URL by substring: the QQ and Weibo login hosts reopen the second
 * URL, login success and about:blank reset through clearHistory, and anything else steps back
 * through goBack2. addTitle grows the title list that goBack2 trims, and both touch titles only on
 * SDK 19 and up.
 */
package com.welvodor.breader.bookstore.view.storecontrol;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebBackForwardList;

import java.util.ArrayList;
import java.util.List;

/**
 * @class web history管理工具
 */
public class WebHistoryUtil {
    public static boolean clearHistory(IFWebView webView, IFWebView.WebViewListener wvlis) {
        try {
            // Resets the step to zero and drops the titles, then fires ifcommonclosecall; true is
            // returned even if an exception was caught.
            webView.setStep(0);
            if (webView.getTitles() != null) {
                webView.getTitles().clear();
                webView.setTitles(null);
            }
            if (wvlis != null) {
                wvlis.onCustomEvent("ifcommonclosecall", null);
            }
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return true;
    }

    public static void goBack2(IFWebView webView, IFWebView.WebViewListener paramWebViewListener) {
        String str = "";
        if (webView.getStep() > 0) {
            webView.setStep(webView.getStep() - 1);
        }
        if ((getSdkVersion() >= 19) && (webView.getTitles() != null) && (webView.getStep() > 0)) {
            // Clamps a step that outruns the titles, e.g. step 5 with 3 titles becomes 2, so the
            // title read is index 1 and the list is trimmed to 2 entries.
            if ((webView.getStep() > webView.getTitles().size()) && (webView.getTitles().size() > 0)) {
                webView.setStep(webView.getTitles().size() - 1);
            }
            if ((webView.getStep() > 0) && (webView.getTitles().size() > 0)) {
                str = (String) webView.getTitles().get(-1 + webView.getStep());
            }
            // drop every title past the current step
            while (webView.getTitles().size() > webView.getStep()) {
                webView.getTitles().remove(webView.getStep());
            }
            paramWebViewListener.onCustomEvent("ifcommonsettitle", str);
        }

        WebBackForwardList bfl = webView.getRefreshableView().copyBackForwardList();
        if ((bfl.getCurrentIndex() > 0)
                && (bfl.getItemAtIndex(bfl.getCurrentIndex()) != null)
                && (!TextUtils.isEmpty(bfl.getItemAtIndex(bfl.getCurrentIndex()).getUrl()))) {
            // The current entry's URL was checked non-empty above, so the scan stops at i equal to
            // the current index and moves by -1.
            for (int i = bfl.getCurrentIndex() ; i >= 0 ; i--) {
                if (TextUtils.isEmpty(bfl.getItemAtIndex(i).getUrl())) {
                    continue;
                }
                webView.getRefreshableView().goBackOrForward(i - bfl.getCurrentIndex() -1);
                return;
            }
        }
        // Reached when the history is at index 0 or the current entry has no URL.
        webView.getRefreshableView().goBack();
    }

    /**
     * handleUrlLoading:( url跳转处理 ). <br/>
     */
    public static boolean handleUrlLoading(IFWebView webView, String s, String f, IFWebView.WebViewListener wvlis) {
        // Only this branch returns true; every other path returns false.
        if ((s != null) && (s.contains("android/loginsuccess/"))
                && (f != null)) {
            return clearHistory(webView, wvlis);
        }

        if ((s != null) && (s.contains("xui.ptlogin2.qq.com"))
                && (f != null)) {
            webView.openUrl(f, true);
        } else if ((s != null) && (s.contains("api.weibo.com"))
                && (f != null)) {
            webView.openUrl(f, true);
        } else if ((s != null) && (s.contains("about:blank"))) {
            clearHistory(webView, wvlis);
        } else {
            goBack2(webView, wvlis);
        }

        return false;
    }

    public static List<String> addTitle(List<String> paramList, String paramString) {
        if (getSdkVersion() >= 19) {
            if (paramList == null) {
                // A new list may be created here, so callers must keep the returned reference.
                paramList = new ArrayList();
            }
            paramList.add(paramString);
        }
        return paramList;
    }

    public static int getSdkVersion() {
        int i = 0;
        try {
            // If parsing fails the version stays 0, so every SDK 19 check fails and titles are
            // never tracked.
            i = Integer.parseInt(Build.VERSION.SDK);
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return i;
    }
}
