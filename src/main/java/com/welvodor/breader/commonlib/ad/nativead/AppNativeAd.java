/*
 * Wraps an ad server result as a native ad that reports impressions and clicks by pinging tracking
 * URLs, and on click opens a deep link, opens a browser page, or downloads and installs an app. A
 * click enters onNativeAdClick, which pings the click report URLs once and then opens the deep
 * link if some activity can handle it. Otherwise handleClick uses the action field to choose
 * between the browser path and the app path. The app path launches an installed package or runs
 * ApkDownloadTask, whose listener installs the APK and fires tracking events by numeric type. All
 * instances share one static weak Activity reference, set through setActivity, which the app and
 * deep link paths need.
 */
package com.welvodor.breader.commonlib.ad.nativead;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import com.melrevia.common.CommonManager;
import com.melrevia.common.util.AppUtils;
import com.welvodor.breader.commonlib.adloader.task.BitmapLoadTask;
import com.welvodor.breader.commonlib.navigation.PageNavigator;
import com.welvodor.breader.commonlib.listener.BitmapCallback;
import com.welvodor.breader.commonlib.listener.DownloadListener2;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigModel;
import com.welvodor.breader.commonlib.advertisement.model.ADClickEvent;
import com.welvodor.breader.commonlib.advertisement.model.BaseNativeAd;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class AppNativeAd  extends BaseNativeAd {

    /**
     * Static and weak, so every instance shares one Activity that can still be garbage collected;
     * get() returns null once it is gone.
     */
    private static WeakReference<Activity> activityRef;
    /**
     * Recomputed on every buildClickUrl call and shared by all instances.
     */
    private static int screenHeight;
    private static int screenWidth;
    /**
     * Set after the first click whose report list is non-empty, so click report URLs are pinged at
     * most once per ad.
     */
    private boolean clickReported;
    /**
     * True while an ApkDownloadTask runs; startDownload refuses to start another download until
     * onPostExecute or onComplete clears it.
     */
    private boolean downloading;
    /**
     * Set after the first exposure with a non-empty display report list, so impression pings go
     * out at most once.
     */
    private boolean exposureReported;
    private AdConfigModel.AdApiResult adResult;
    /**
     * Filled in asynchronously by loadLogo; stays null until the bitmap arrives or when no logo
     * URL is given.
     */
    private Bitmap advertiserLogo;

    /**
     * Streams the APK at the given URL to a local file, publishing percentage progress, and hands
     * the file to the listener only on success.
     */
    @NBSInstrumented
    public class ApkDownloadTask extends AsyncTask<String, Float, Integer> {
        /**
         * Fixed file name under the secondary storage path, so each download overwrites the
         * previous APK.
         */
        File apkFile = null;
        private boolean deleteOnFinish;
        /**
         * Highest progress passed to the listener so far; it starts at 0, so negative values never
         * reach the listener.
         */
        private float lastProgress;
        private DownloadListener2 listener;

        public ApkDownloadTask(DownloadListener2 listener) {
            this.listener = listener;
        }

        @Override
        protected Integer doInBackground(String... urls) {
            InputStream inputStream = null;
            OutputStream outputStream = null;
            // Set on the background thread and cleared in onPostExecute on the main thread.
            AppNativeAd.this.downloading = true;
            try {
                String url = urls[0];
                String fileName = File.separator + "bk_ad_download.apk";
                String path = AppUtils.getSecondaryStoragePath();
                this.apkFile = new File(path+fileName);
                URLConnection connection = NBSInstrumentation.openConnection(new URL(url).openConnection());
                connection.setReadTimeout(20000);
                connection.setConnectTimeout(20000);
                connection.setRequestProperty("User-Agent", WebSettings.getDefaultUserAgent(CommonManager.application));
                connection.connect();
                // getContentLength returns -1 when the server sends no length; the percentages
                // then come out negative and onProgressUpdate drops them.
                float contentLength = connection.getContentLength();
                inputStream = connection.getInputStream();
                byte[] buffer = new byte[1024];
                outputStream = new FileOutputStream(this.apkFile);
                float downloaded = 0.0f;
                while (true) {
                    int read = inputStream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    outputStream.write(buffer, 0, read);
                    downloaded += read;
                    // Example: after 2048 of 4096 bytes this publishes 50.0.
                    publishProgress(new Float[]{Float.valueOf((downloaded / contentLength) * 100.0f)});
                }
                // 0 means success and 1 means an I/O failure; onPostExecute notifies the listener
                // only for 0.
                return Integer.valueOf(0);
            } catch (IOException e) {
                e.printStackTrace();
                return Integer.valueOf(1);
            } finally {
                // Runs on both the success and failure paths, so the streams are always closed
                // before the optional delete.
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    if (this.deleteOnFinish && this.apkFile != null) {
                        this.apkFile.delete();
                    }
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }

        @Override
        protected void onProgressUpdate(Float... values) {
            float progress = values[0].floatValue();
            // Passes on only non-decreasing values, so the listener never sees progress go
            // backwards.
            if (progress >= this.lastProgress) {
                this.listener.onProgress(progress);
                this.lastProgress = progress;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Cleared for both results, so a failed download can be started again.
            AppNativeAd.this.downloading = false;
            if (result.intValue() == 0) {
                this.listener.onComplete(this.apkFile);
            }
        }
    }

    @NBSInstrumented
    class UrlPingTask extends AsyncTask<String, Void, String> {
        private HttpURLConnection connection;

        UrlPingTask() {
        }

        @Override
        protected String doInBackground(String... urls) {
            String url = urls[0];
            try {
                this.connection = (HttpURLConnection) NBSInstrumentation.openConnection(new URL(url).openConnection());
                this.connection.setReadTimeout(20000);
                this.connection.setConnectTimeout(20000);
                this.connection.setRequestProperty("User-Agent", WebSettings.getDefaultUserAgent(CommonManager.application));
                this.connection.setRequestMethod("GET");
                this.connection.connect();
                int responseCode = this.connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String valueOf = String.valueOf(responseCode);
                    if (this.connection == null) {
                        return valueOf;
                    }
                    this.connection.disconnect();
                    this.connection = null;
                    return valueOf;
                }
                if (this.connection != null) {
                    this.connection.disconnect();
                    this.connection = null;
                }
                return "-1";
            }
            catch (IOException iOException) {
                iOException.printStackTrace();
            }
            finally {
                if (this.connection != null) {
                    this.connection.disconnect();
                    this.connection = null;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }
    /**
     * Starts the logo download at once, so getAdvertiserLogo returns null until it finishes.
     */
    public AppNativeAd(AdConfigModel.AdApiResult adApiResult) {
        this.adResult = adApiResult;
        loadLogo();
    }

    private void loadLogo() {
        if (this.advertiserLogo == null) {
            String logoUrl = this.adResult.logoUrl;
            // URLs that are null or only whitespace skip the logo load.
            if (logoUrl != null && !TextUtils.isEmpty(logoUrl.trim())) {
                new BitmapLoadTask(new BitmapCallback() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap) {
                        AppNativeAd.this.advertiserLogo = bitmap;
                    }
                }).execute(new String[]{logoUrl});
            }
        }
    }

    private void startDownload() {
        if (!this.downloading) {
            AppUtils.showToast("下载中......", false);
            // Tracking type 1 is reported when a download starts.
            reportTrackingEvents(1, this.adResult.trackingEvents);
            ApkDownloadTask apkDownloadTask = new ApkDownloadTask(new DownloadListener2() {
                @Override
                public void onProgress(float f) {
                    AppUtils.log("=============下载进度：" +f);
                }

                @Override
                public void onComplete(File file) {
                    // The APK is parsed to get its package name, so an already installed app is
                    // launched instead of being installed again.
                    String packageNameFromApk = AppNativeAd.this.getPackageNameFromApk(file);
                    if (packageNameFromApk != null) {
                        Activity activity = AppNativeAd.activityRef.get();
                        if (activity != null) {
                            if (AppNativeAd.this.isPackageInstalled(activity, packageNameFromApk)) {
                                AppNativeAd.this.launchApp(packageNameFromApk);
                            } else {
                                // Cleared before install so the user can download again without
                                // waiting for onPostExecute.
                                AppNativeAd.this.downloading = false;
                                AppNativeAd.this.installApk(file);
                            }
                        }
                    }
                    // Type 2 is reported after every successful download, whether the app is
                    // launched, installed or neither.
                    AppNativeAd.this.reportTrackingEvents(2, AppNativeAd.this.adResult.trackingEvents);
                }
            });
            // Runs on the thread pool, so the download is not queued behind the ping tasks as it
            // would be on the default serial executor.
            apkDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{this.mLinkUrl});
        }
        else {
            AppUtils.showToast("正在下载该应用,请勿重复下载！", false);
        }
    }

    @Override
    public void bindView(ViewGroup viewGroup, final int source) {
        if (viewGroup != null) {
            exposureStatistics(source);
            viewGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    AppNativeAd.this.clickStatistics(source);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    @Override
    public Bitmap getAdvertiserLogo() {
        return this.advertiserLogo;
    }

    @Override
    public boolean isAdAvailable(Context context) {
        // The ad counts as available whenever a result is held; the context is not used.
        return this.adResult != null;
    }

    @Override
    public void onNativeAdClick(View view) {
        AppUtils.log("======dpUrl:" +this.adResult.dpUrl);
        AppUtils.log("=======linkUrl:" +this.mLinkUrl);
        if (this.adResult != null) {
            // The view's tag under key -1 carries the touch coordinates that buildClickUrl writes
            // into placeholders.
            ADClickEvent clickEvent = (ADClickEvent) view.getTag(-1);
            int i;
            int i2;
            List<AdConfigModel.ClickReport> clickReports = this.adResult.clickReport;
            if (!(clickReports == null || clickReports.size() <= 0)) {
                for (i = 0; i < clickReports.size(); i++) {
                    List<String> url = clickReports.get(i).url;
                    for (i2 = 0; i2 < url.size(); i2++) {
                        if (!TextUtils.isEmpty(url.get(i2).trim())) {
                            String buildClickUrl = buildClickUrl(clickEvent, url.get(i2));
                            // Checked per URL, so on later clicks the loops still run but send
                            // nothing.
                            if (!(buildClickUrl == null || this.clickReported)) {
                                UrlPingTask urlPingTask = new UrlPingTask();
                                urlPingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{buildClickUrl});
                            }
                        }
                    }
                }
                this.clickReported = true;
            }
            if (this.adResult.dpUrl != null && !TextUtils.isEmpty(this.adResult.dpUrl.trim())) {
                // The deep link is opened only when an activity is set and some installed app
                // resolves the URI.
                Activity activity = activityRef != null ? activityRef.get() : null;
                if (activity != null && canOpenUrl(activity, this.adResult.dpUrl)) {
                    AppUtils.showToast("应用跳转中......", false);
                    openDeepLink(activity, this.adResult.dpUrl);
                    return;
                }
                // If the deep link cannot be opened, the click falls back to the same handling as
                // an ad without one.
                handleClick(clickEvent);
                return;
            }
            handleClick(clickEvent);
        }
    }

    @Override
    public void onNativeAdExposure(View view) {
        // Impression URLs are pinged only on the first exposure with a non-empty list.
        if (this.adResult != null && !this.exposureReported) {
            List<AdConfigModel.DisplayReport> list = this.adResult.displayReport;
            if (!(list == null || list.size() <= 0 || this.exposureReported)) {
                for (int i = 0; i < list.size(); i++) {
                    List<String> url = list.get(i).url;
                    for (int i2 = 0; i2 < url.size(); i2++) {
                        // Unlike the click path, the URL is not trimmed before the emptiness
                        // check.
                        if (!TextUtils.isEmpty(url.get(i2))) {
                            UrlPingTask urlPingTask = new UrlPingTask();
                            urlPingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{url.get(i2)});
                        }
                    }
                }
                this.exposureReported = true;
            }
        }
    }

    /**
     * Reports type 3 before the install call and type 4 after it, and type 4 only when an activity
     * is available.
     */
    private void installApk(File file) {
        if (file != null) {
            reportTrackingEvents(3, this.adResult.trackingEvents);
            Activity activity = activityRef.get();
            if (activity != null) {
                AppUtils.installApk(activity, file.getPath());
                reportTrackingEvents(4, this.adResult.trackingEvents);
            }
        }
    }

    /**
     * Reports type 5 and then starts the view intent; NEW_TASK lets a non-Activity context start
     * it.
     */
    public void openDeepLink(Context context, String deepLink) {
        reportTrackingEvents(5, this.adResult.trackingEvents);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Replaces the shared reference for all instances at once.
     */
    public static void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Action "2" selects the app path; any other value, or none, opens the click URL in a browser.
     */
    private void handleClick(ADClickEvent clickEvent) {
        String str = this.adResult.action;
        if (str != null && !TextUtils.isEmpty(str.trim()) && this.adResult.action.equals("2")) {
            str = this.adResult.packageName;
            // With a package name, an installed app is launched and a missing one is downloaded;
            // with no activity set, nothing happens.
            if (str != null && !TextUtils.isEmpty(str.trim())) {
                Activity activity = activityRef != null ? activityRef.get() : null;
                if (activity != null) {
                    if (isPackageInstalled(activity, this.adResult.packageName)) {
                        launchApp(this.adResult.packageName);
                    }
                    else {
                        startDownload();
                    }
                }
                return;
            }
            // With no package name, the download runs without checking whether the app is
            // installed.
            startDownload();
            return;
        }
        // Returns null only when buildClickUrl does, and in that case no browser is opened.
        String buildClickUrl = buildClickUrl(clickEvent, this.mLinkUrl);
        if (buildClickUrl != null) {
            PageNavigator.openBrowser(buildClickUrl, "");
        }
    }

    /**
     * A package is installed if the package manager has info for it; NameNotFoundException means
     * false.
     */
    public boolean isPackageInstalled(Context context, String packageName) {
        try {
            if (context.getPackageManager().getPackageInfo(packageName, 0) != null) {
                return true;
            }
            return false;
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    // Fills the click coordinate and ad size placeholders of a report URL.
    private String buildClickUrl(ADClickEvent clickEvent, String url) {
        // Example: width 1080 gives height (int)(1080 × 0.43) = 464.
        screenWidth = AppUtils.getScreenWidth();
        screenHeight = (int) (screenWidth * 0.43d);
        // Only the start X placeholder is checked, so a URL without it is returned unchanged even
        // if it has the other placeholders.
        if (!url.contains("__TSTARTX__")) {
            return url;
        }
        return url.replace("__TSTARTX__", String.valueOf(clickEvent.startX)).replace("__TSTARTY__", String.valueOf(clickEvent.startY)).replace("__TENDX__", String.valueOf(clickEvent.endX)).replace("__TENDY__", String.valueOf(clickEvent.endY)).replace("__WIDTH__", String.valueOf(screenWidth)).replace("__HEIGHT__", String.valueOf(screenHeight));
    }

    /**
     * Pings every URL of every entry whose type matches; a null or empty list sends nothing, and
     * repeated URLs are pinged once per occurrence.
     */
    private void reportTrackingEvents(int trackingType, List<AdConfigModel.Trackingevents> list) {
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).trackingType == trackingType) {
                    List url = list.get(i).url;
                    if (url != null && url.size() > 0) {
                        for (int j = 0; j < url.size(); j++) {
                            UrlPingTask urlPingTask = new UrlPingTask();
                            urlPingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{(String) url.get(j)});
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns an empty string, never null, when there is no activity or the archive cannot be
     * parsed.
     */
    public String getPackageNameFromApk(File file) {
        if (activityRef == null) {
            return "";
        }
        Activity activity = activityRef.get();
        if (activity == null) {
            return "";
        }
        PackageInfo packageArchiveInfo = activity.getPackageManager().getPackageArchiveInfo(file.getPath(), PackageManager.GET_ACTIVITIES);
        if (packageArchiveInfo != null) {
            return packageArchiveInfo.applicationInfo.packageName;
        }
        return "";
    }

    /**
     * True when at least one installed activity resolves a view intent for the URL.
     */
    public boolean canOpenUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (context.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Expects setActivity to have been called first; the launch intent comes from the package
     * manager for the given package.
     */
    private void launchApp(String packageName) {
        Activity activity = activityRef.get();
        if (activity != null) {
            activity.startActivity(activity.getPackageManager().getLaunchIntentForPackage(packageName));
        }
    }
}
