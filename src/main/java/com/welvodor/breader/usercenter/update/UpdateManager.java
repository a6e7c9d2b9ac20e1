/*
 * Decides on each update click whether to install an APK already downloaded or to start a
 * download, and runs at most one download at a time through the static downloadTask. download
 * writes the url to preferences only on success. isUpdatingUrl checks that entry together with the
 * file, so a later prompt or background check skips the download. Both the download and apkFile
 * use the name from apkName(url). showUpdate starts a silent download, while the dialog's update
 * button either installs or starts a download that installs when it is done.
 */
package com.welvodor.breader.usercenter.update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.melrevia.common.b.h.DownloadProgressListener;
import com.melrevia.common.util.AppUtils;
import com.melrevia.common.util.PrefUtils;
import com.welvodor.breader.usercenter.R;
import com.welvodor.breader.usercenter.model.UpdateInfo;
import com.welvodor.breader.usercenter.task.update.DownloadTask;
import com.welvodor.breader.usercenter.view.update.BKUpdateDialog;

import java.io.File;

/**
 * The app update: the prompt (BKUpdateDialog), the APK download (DownloadTask, one at a time) and
 * its install. A finished download is remembered by url (pref "updateApkUrl"), so the next prompt
 * for the same url installs at once.
 */
public class UpdateManager {
    /**
     * Static, so every UpdateManager instance shares it; it is non-null from download until
     * success, fail or stopUpdate clears it.
     */
    private static DownloadTask downloadTask;

    /** True while an APK download runs. */
    public static boolean isUpdating() {
        return downloadTask != null;
    }

    /** True when the APK at url has been downloaded completely and is still there. */
    public static boolean isUpdatingUrl(String url) {
        // Both checks are needed: the pref is written only in success, so a file with no matching
        // pref is not treated as ready, and a pref whose file was removed isn't either.
        return url != null && url.equals(PrefUtils.getString("updateApkUrl")) && apkFile(url).exists();
    }

    /**
     * Shows the update prompt. A forced update can't be put off: its other button leaves the app.
     * apkReady: the APK is already downloaded, so the update button installs it.
     */
    public void showUpdateDialog(final Activity activity, final UpdateInfo info, boolean manual, final boolean apkReady) {
        // Nothing is shown for a finishing activity or without info.
        if (activity == null || activity.isFinishing() || info == null) {
            return;
        }
        final BKUpdateDialog dialog = new BKUpdateDialog(activity);
        // A forced update can't be dismissed by back or by an outside touch.
        dialog.setCancelable(!info.isForce());
        dialog.showTitle(info.getTitle());
        dialog.setContent(info.getContent());
        dialog.setButton1(info.isForce() ? R.string.update_dialog_exit : R.string.update_dialog_later, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (info.isForce()) {
                    activity.finish();
                }
            }
        });
        dialog.setButton2Listener(info.getUrl(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apkReady comes from the caller; isUpdatingUrl also catches a download that
                // finished after the dialog appeared.
                if (apkReady || isUpdatingUrl(info.getUrl())) {
                    install(activity, info.getUrl());
                } else {
                    AppUtils.showToast("正在下载最新版本", false);
                    // A click while any download runs, for whatever url, only shows the toast, so
                    // a second task is never started here.
                    if (!isUpdating()) {
                        download(activity, info.getUrl(), true);
                    }
                }
                // A forced dialog stays open after the click, so its buttons remain the only way
                // on.
                if (!info.isForce()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /** Downloads the APK in the background, without a prompt; the next check finds it ready. */
    public void showUpdate(Activity activity, UpdateInfo info) {
        if (info != null && !isUpdating() && !isUpdatingUrl(info.getUrl())) {
            download(activity, info.getUrl(), false);
        }
    }

    /** Stops a running download (a partial file is not remembered as ready). */
    public void stopUpdate() {
        if (downloadTask != null) {
            downloadTask.cancelDownload();
            downloadTask = null;
        }
    }

    private static void download(final Activity activity, final String url, final boolean installWhenDone) {
        // Replaces the static task; both callers check isUpdating first, so a running task is not
        // overwritten.
        downloadTask = new DownloadTask(url, apkName(url), new DownloadProgressListener() {
            @Override
            public void fail(String msg) {
                // A failure only frees the slot; no pref is written, so the url is not counted as
                // ready.
                downloadTask = null;
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
            }

            @Override
            public void success(Object o) {
                downloadTask = null;
                // Marks this url as fully downloaded for isUpdatingUrl.
                PrefUtils.putString("updateApkUrl", url);
                if (installWhenDone) {
                    install(activity, url);
                }
            }
        });
        downloadTask.execute();
    }

    private static void install(Activity activity, String url) {
        try {
            File apk = apkFile(url);
            Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apk)
                    : Uri.fromFile(apk);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // NEW_TASK starts the installer in its own task; the read grant lets it open the
            // content URI.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String apkName(String url) {
        // Example: a url whose hashCode is 255 gives update_ff.apk; a negative hash gives eight
        // hex digits, since toHexString treats the int as unsigned.
        return "update_" + Integer.toHexString(url.hashCode()) + ".apk";
    }

    private static File apkFile(String url) {
        return new File(AppUtils.getStoragePath() + "/breader/" + apkName(url));
    }
}
