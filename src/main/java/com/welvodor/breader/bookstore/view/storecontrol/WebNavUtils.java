/*
 * Static helpers that keep an IFWebView's step counter and title list in line with its
 * back-forward history. goBack lowers the step, trims the titles, reports the restored title
 * through onJsCall("ifcommonsettitle"), then moves back in history. closeAndReset clears both and
 * sends "ifcommonclosecall". handleUrlLoading chooses among these, or reloads oldUrl, by URL
 * substrings. Title tracking runs only on API 19 and up, as read by getSdkVersion.
 */
package com.welvodor.breader.bookstore.view.storecontrol;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebBackForwardList;

import java.util.ArrayList;
import java.util.List;

public class WebNavUtils {

    public static  boolean closeAndReset(IFWebView webView, IFWebView.WebViewCallback callback){
        try {
            // The step goes to 0 and the list is both emptied and dropped; any exception is
            // printed, and the method returns true in every case.
            webView.setStep(0);
            if(webView.getTitles() != null){
                webView.getTitles().clear();
                webView.setTitles(null);
            }
            if(callback != null){
                callback.onJsCall("ifcommonclosecall",null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public static void goBack(IFWebView webView,IFWebView.WebViewCallback callback) {
        // The step never goes below 0.
        if (webView.getStep()>0) {
            webView.setStep(webView.getStep()-1);
        }
        if (getSdkVersion() >= 19) {
            if(webView.getTitles() != null && webView.getStep() > 0){
                // Clamps a step past the list's end; for example step 5 with 3 titles becomes step
                // 2.
                if(webView.getStep()>webView.getTitles().size() && webView.getTitles().size() > 0){
                    webView.setStep(webView.getTitles().size()-1);
                }
                String title = "";
                if(webView.getStep()>0 && webView.getTitles().size() > 0){
                    // The title shown for step n is at index n-1; for example titles [A, B, C] at
                    // step 2 give B, and the loop below leaves [A, B].
                    title = webView.getTitles().get(webView.getStep()-1);
                }
                // drop every title from the current step on, last first so indices stay valid
                for (int i = webView.getTitles().size() - 1; i >= webView.getStep(); i--) {
                    webView.getTitles().remove(i);
                }
                callback.onJsCall("ifcommonsettitle", title);
            }
        }
        WebBackForwardList webBackForwardList = webView.getRefreshableView().copyBackForwardList();
        if (webBackForwardList.getCurrentIndex() > 0) {
            if (webBackForwardList.getItemAtIndex(webBackForwardList.getCurrentIndex()) != null && !TextUtils.isEmpty(webBackForwardList.getItemAtIndex(webBackForwardList.getCurrentIndex()).getUrl())) {
                for (int i = webBackForwardList.getCurrentIndex(); i >= 0; i--) {
                    if (!TextUtils.isEmpty(webBackForwardList.getItemAtIndex(i).getUrl())) {
                        webView.getRefreshableView().goBackOrForward(i - webBackForwardList.getCurrentIndex() - 1);
                        return;
                    }
                }
            }
        }
        // Reached when history is at index 0 or the current entry has an empty URL.
        webView.getRefreshableView().goBack();
    }

    /**
     * Returns true only for the login-success URL with a non-null oldUrl; about:blank also resets
     * but returns false.
     */
    public static boolean handleUrlLoading(IFWebView webView,String url,String oldUrl,IFWebView.WebViewCallback callback){
        if (url != null && url.contains("android/loginsuccess/") && oldUrl != null) {
            return closeAndReset(webView,callback);
        }
        if (url != null && url.contains("xui.ptlogin2.qq.com")  && oldUrl != null) {
            webView.loadPage(oldUrl, true);
        } else if (url != null && url.contains("api.weibo.com")  && oldUrl != null) {
            webView.loadPage(oldUrl, true);
        } else if(url != null && url.contains("about:blank")){
            closeAndReset(webView,callback);
        }else {
            // Any other URL, null included, is treated as a back step.
            goBack(webView,callback);
        }
        return false;
    }

    /**
     * Below API 19 the list comes back untouched, possibly null; otherwise a null list is created
     * before the append, so callers must keep the returned list.
     */
    public static List<String> addTitle(List<String> titles, String title) {
        if (getSdkVersion() >= 19) {
            if (titles == null) {
                titles = new ArrayList<String>();
            }
            titles.add(title);
        }
        return titles;
    }

    public static int getSdkVersion() {
        int version = 0;

        try {
            // Build.VERSION.SDK is a string; if parsing fails the version stays 0, and every API
            // 19 check then fails.
            version = Integer.parseInt(Build.VERSION.SDK);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }
}
