/*
 * Turns ratios into pixel sizes taken from the display width. It also builds the local path a
 * downloaded URL is stored under, from the storage directory and the URL's last path segment.
 */
package com.welvodor.breader.bookshelf.util;

import android.content.Context;

import com.melrevia.common.util.AppUtils;

/**
 * Sizes as a share of the screen width (both, so a cover keeps its shape on any screen).
 */
public class LayoutSizeUtil {

    public static int getScaledWidth(Context context, float ratio) {
        // The cast truncates: a ratio of 0.33 on a 1080-px-wide screen gives 356, not 356.4.
        return (int) (context.getResources().getDisplayMetrics().widthPixels * ratio);
    }

    public static int getScaledHeight(Context context, float ratio) {
        // Uses widthPixels, the same as getScaledWidth, so a ratio of 0.4 on a 1080-px-wide screen
        // gives 432 whatever the screen height is.
        return (int) (context.getResources().getDisplayMetrics().widthPixels * ratio);
    }

    /** Where DownloadTask saves (storage path + "/breader/"); ends with "/" for FileUtils.fileExists. */
    public static String getDownloadDir() {
        return AppUtils.getStoragePath() + "/breader/";
    }

    /** The file name a downloaded URL is saved under: the text after its last "/". */
    public static String getFileName(String url) {
        // A URL without '/' comes back whole, because lastIndexOf gives -1 and substring then
        // starts at 0; a trailing '/' gives an empty name.
        return url.substring(url.lastIndexOf('/') + 1);
    }

    public static String getCachePath(String url) {
        // Joins the download directory and the file name; for example, ".../x/a.epub" maps to the
        // download directory followed by "a.epub".
        return getDownloadDir() + getFileName(url);
    }
}
