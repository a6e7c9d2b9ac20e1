/*
 * A stateless singleton: getCacheSize sums file lengths under the cache directory recursively, and
 * clearCache deletes its contents depth first.
 */
package com.welvodor.breader.usercenter.helper;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * The app's cache directory (downloaded images and the like): its size for the settings screen,
 * and clearing it.
 */
public class CacheManager {
    private static final CacheManager INSTANCE = new CacheManager();

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    /** The size as "512K" or "1.5MB"; "" when the cache is empty. */
    public String getCacheSize(Context context) {
        long size = size(context.getCacheDir());
        if (size == 0) {
            return "";
        }
        // Below 1 MiB the size is whole KiB rounded down (524288 bytes gives 512K, 500 bytes gives
        // 0K); from 1 MiB up it is MiB to one decimal (1572864 bytes gives 1.5MB).
        return size < 1024 * 1024 ? size / 1024 + "K" : String.format(Locale.US, "%.1fMB", size / (1024f * 1024f));
    }

    /** Deletes everything in the cache directory, keeping the directory itself. */
    public void clearCache(Context context) {
        File[] files = context.getCacheDir().listFiles();
        // listFiles is null when the directory is missing or unreadable, and in that case nothing
        // is deleted.
        for (File file : files == null ? new File[0] : files) {
            delete(file);
        }
    }

    private static long size(File file) {
        File[] children = file.listFiles();
        // A null listing means a plain file or an unreadable directory, whose length is counted; a
        // directory adds only its children's lengths.
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += size(child);
        }
        return size;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        // Children are deleted first because File.delete fails on a directory that still has
        // entries; its result is ignored, so anything that cannot be deleted is left in place
        // without notice.
        for (File child : children == null ? new File[0] : children) {
            delete(child);
        }
        file.delete();
    }
}
