/*
 * Wraps one ad record as a native ad. Construction starts an async logo fetch, and bindView ties
 * exposure and click statistics to a container. On click, the ad takes one of three routes: it
 * opens a deeplink into an installed app, downloads and installs a package from the link URL, or
 * opens the link in a browser. Each tracker URL is sent as its own GET on the shared thread pool
 * through TrackerReportTask. The Activity used for deeplinks and installs comes from a static weak
 * reference that setActivity fills; without it, deeplink ads fall through to the download route
 * and the install step is skipped.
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

import com.melrevia.common.util.AppUtils;
import com.welvodor.breader.commonlib.listener.BitmapCallback;
import com.welvodor.breader.commonlib.listener.DownloadListener2;
import com.welvodor.breader.commonlib.adloader.task.BitmapLoadTask;
import com.welvodor.breader.commonlib.advertisement.model.BaseNativeAd;
import com.welvodor.breader.commonlib.advertisement.model.YKAdBean;
import com.welvodor.breader.commonlib.navigation.PageNavigator;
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

public class NativeAdImpl extends BaseNativeAd {
    private YKAdBean adBean;
    private Bitmap logo;
    /**
     * Static, so one reference is shared by every instance; being weak, get() can return null once
     * the Activity has been collected.
     */
    private static WeakReference<Activity> activityRef;


    public NativeAdImpl(YKAdBean adData){
        adBean = adData;
        // The logo is filled in later by the async callback, so getAdvertiserLogo returns null
        // until that load finishes or if the URL is blank.
        loadLogo();
    }

    public void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets the intent start from any Context, not only an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void bindView(ViewGroup container, final int source) {
        if (container == null){
            return;
        }

        //曝光埋点
        exposureStatistics(source);
        // The listener only records click statistics for the given source; it does not call
        // onNativeAdClick.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                clickStatistics(source);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @Override
    public Bitmap getAdvertiserLogo() {
        return logo;
    }

    @Override
    public boolean isAdAvailable(Context context) {
        // Availability depends only on the ad data being present; the context is not consulted.
        return adBean != null;
    }

    @Override
    public void onNativeAdClick(View view) {
        if (adBean == null){
            return;
        }

        // With appInfo, the deeplink is used only when the URL is non-null, the Activity is still
        // alive and the package is installed. If any one of these fails, for example when the app
        // is missing, the code takes the download route instead.
        if(adBean.appInfo != null){
            String url = adBean.appInfo.deeplink;
            Activity activity = activityRef != null ? activityRef.get() : null;
            if (url != null && activity != null && isAppInstalled(activity, adBean.appInfo.pkgName)){
                openUrl(activity, url);
            }else {
                // A link that is blank after trimming, such as "   ", shows the error toast and
                // starts no download.
                if (mLinkUrl != null && !TextUtils.isEmpty(mLinkUrl.trim())){
                    // dsul trackers fire before the download starts. dful trackers fire from
                    // onComplete, which runs only after a successful download has gone to
                    // installFile.
                    reportTrackers(adBean.appInfo.dsul);
                    FileDownloadTask fileDownloadTask = new FileDownloadTask(new DownloadListener2() {
                        @Override
                        public void onProgress(float progress) {
                        }

                        @Override
                        public void onComplete(File file) {
                            //called when the download task completes
                            reportTrackers(adBean.appInfo.dful);
                        }
                    });
                    // Runs on the thread pool, so the download does not queue behind other tasks
                    // on the default serial executor.
                    fileDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mLinkUrl);
                }else {
                    AppUtils.showToast("地址错误", false);
                }
            }
        }else {
            // Without appInfo, a blank link does nothing at all, not even a toast.
            if (mLinkUrl != null && !TextUtils.isEmpty(mLinkUrl.trim())){
                PageNavigator.openBrowser(mLinkUrl, "");
            }
        }

        //点击监测
        List<String> clicks = adBean.click_tracker;
        // Click trackers fire on every route past the null check, whether or not the deeplink,
        // download or browser step did anything.
        if (clicks != null && clicks.size() > 0){
            for (int i=0; i<clicks.size(); i++){
                String url = clicks.get(i);

                TrackerReportTask task = new TrackerReportTask();
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
            }
        }

    }

    @Override
    public void onNativeAdExposure(View nativeAdView) {
        if (adBean == null){
            return;
        }

        // Each impression URL gets its own task, so a list of three sends three independent GETs.
        List<String> impressionTracker = adBean.impression_trackers;
        if (impressionTracker != null && impressionTracker.size() > 0){
            for (int i=0; i<impressionTracker.size(); i++){
                String url = impressionTracker.get(i);

                TrackerReportTask task = new TrackerReportTask();
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
            }
        }
    }


    private void loadLogo(){
        // Guards against starting a second fetch when a logo is already present.
        if (logo == null){
            String logoUrl = adBean.logoUrl;
            if (logoUrl != null && !TextUtils.isEmpty(logoUrl.trim())){
                BitmapLoadTask task = new BitmapLoadTask(new BitmapCallback() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap) {
                        logo = bitmap;
                    }
                });
                task.execute(logoUrl);
            }
        }
    }

    /**
     * Replaces the reference for all instances; later clicks and installs use this Activity.
     */
    public static void setActivity(Activity gdtActivity){
        activityRef = new WeakReference<Activity>(gdtActivity);
    }

    /**
     * 上报
     * @param tracks
     */
    private void reportTrackers(List<String> tracks){
        if (tracks != null && tracks.size() > 0){
            for (int i=0; i<tracks.size(); i++){
                if (tracks != null && tracks.size() > 0){
                    new TrackerReportTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tracks.get(i));
                }
            }
        }
    }


    @NBSInstrumented
    class TrackerReportTask extends AsyncTask<String, Void, String>{

        /**
         * Each task sends one URL, so this connection belongs to a single request.
         */
        private HttpURLConnection connection;

        @Override
        protected String doInBackground(String... strings) {
            String urlString = strings[0];
            try {
                connection = (HttpURLConnection) NBSInstrumentation.openConnection(new URL(urlString).openConnection());
                connection.setRequestMethod("GET");

                connection.connect();

                // Only exactly 200 maps to "200". Any other code maps to "-1", and an IOException
                // falls through to null. The result is only logged.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK){
                    return "200";
                }else {
                    return "-1";
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs even after the returns above, so the connection is always released.
                if (connection != null){
                    connection.disconnect();
                    connection = null;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            AppUtils.log("===========上报结果："+s);
        }
    }

    @NBSInstrumented
    public class FileDownloadTask extends AsyncTask<String, Float, Integer> {
        private DownloadListener2 listener;
        private boolean deleteOnFailure;
        /**
         * Starts at 0, so the first progress value is always forwarded.
         */
        private float lastProgress;
        File targetFile = null;

        public FileDownloadTask(DownloadListener2 listener) {
            this.listener = listener;
        }


        @Override
        protected Integer doInBackground(String... fileUrls) {
            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                String fileName = fileUrls[0].substring(fileUrls[0].lastIndexOf("/"));
                String downPath = AppUtils.getSecondaryStoragePath();
                targetFile = new File(downPath + fileName);

                URLConnection conn = NBSInstrumentation.openConnection(new URL(fileUrls[0]).openConnection());//start downloading
                conn.setReadTimeout(20 * 1000);
                conn.setConnectTimeout(20 * 1000);
                conn.connect();

                // Held as a float so the division below is fractional; 512 of 2048 bytes publishes
                // 25.0.
                float fileLength = conn.getContentLength();
                float down = 0;
                inputStream = conn.getInputStream();//get the stream
                byte[] data = new byte[1024];
                outputStream = new FileOutputStream(targetFile);
                int d;
                while ((d = inputStream.read(data)) != -1) {
                    outputStream.write(data, 0, d);
                    down += d;
                    publishProgress((down / fileLength) * 100);
                }

            } catch (IOException e) {
                e.printStackTrace();
                // A failed download returns 1, which onPostExecute ignores, so no install and no
                // completion trackers follow.
                return 1;
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    if (deleteOnFailure && targetFile != null) {
                        targetFile.delete();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return 0;
        }

        @Override
        protected void onProgressUpdate(Float... progress) {
            float currentProgress = progress[0];
            // Values lower than the last forwarded one are dropped, so the listener only sees
            // non-decreasing progress.
            if (currentProgress >= lastProgress) {
                listener.onProgress(currentProgress);
                lastProgress = currentProgress;
            }
        }

        @Override
        protected void onPostExecute(Integer status) {
            // Install is started before the listener is told the download is complete.
            if (status == 0){
                installFile(targetFile);
                listener.onComplete(targetFile);
            }
        }
    }

    /**
     * 安装应用
     * @param targetFile
     */
    private void installFile(File targetFile){
        if (targetFile != null){
            // With no live Activity, the downloaded file stays on disk and no install is started.
            Activity activity = activityRef != null ? activityRef.get() : null;

            if (activity != null){
                AppUtils.installApk(activity, targetFile.getPath());
            }
        }
    }

    /**
     * 判断应用是否安装
     * @param context
     * @param packageName
     * @return
     */
    public boolean isAppInstalled(Context context, String packageName)
    {
        PackageInfo packageInfo;
        try
        {
            // Flag 0 requests no extra details; a missing package throws NameNotFoundException,
            // which is mapped to false below.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            packageInfo = null;
            e.printStackTrace();
        }
        if (packageInfo == null)
        {
            return false;
        }
        else
        {
            return true;
        }
    }

}
