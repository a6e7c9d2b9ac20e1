/*
 * load copies the path list and hands it to a single background thread, which resolves each path
 * to a local file through fileFor, downloads it first if it is an uncached URL, then decodes it. A
 * generation counter ties every posted callback to the load that made it. Starting a new load or
 * calling cancel bumps the counter, so the older load stops between images and its pending
 * main-thread callbacks are dropped. Downloads go to a ".part" file first and are renamed on
 * completion, so a cached file is only ever a finished download.
 */
package com.melrevia.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.melrevia.common.CommonManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the images of a book page off the main thread. A path is an http(s) URL (downloaded once
 * into the app's cache folder "book_images"), an absolute file path, or a path relative to the
 * folder of the book file. For each image that decodes, onLoaded(bitmap) runs on the main thread;
 * if any fails, onFailed() runs once at the end. cancel() drops the callbacks of the running load.
 */
public class ImageLoader {
    /**
     * A single thread, shared by every ImageLoader, decodes images one at a time in list order.
     * Loads from different instances queue behind each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface ImageLoadCallback {
        void onFailed();

        void onLoaded(Bitmap bitmap);
    }

    /**
     * Written on the main thread by load and cancel and read on the worker thread, hence volatile.
     * Each load keeps the value it set as its own id.
     */
    private volatile int generation;

    public void cancel() {
        generation++;
    }

    public void load(List<String> paths, final String bookPath, final ImageLoadCallback callback) {
        // For example, with generation at 3, this load becomes 4. A later load or cancel makes it
        // 5, and every check against 4 then fails.
        final int gen = ++generation;
        // This copy means the caller may change its list after this call without affecting the
        // running load.
        final List<String> todo = new ArrayList<String>(paths);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                boolean failed = false;
                for (String path : todo) {
                    // Checked before each image, so a cancelled load can still finish the image it
                    // is decoding, but posts nothing for it.
                    if (gen != generation) {
                        return;
                    }
                    final Bitmap bitmap = decode(path, bookPath);
                    if (bitmap == null) {
                        // A failed image does not stop the loop. Later images still load, and the
                        // failure is reported once after the loop.
                        failed = true;
                        continue;
                    }
                    post(gen, new Runnable() {
                        @Override
                        public void run() {
                            callback.onLoaded(bitmap);
                        }
                    });
                }
                if (failed) {
                    post(gen, new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailed();
                        }
                    });
                }
            }
        });
    }

    /**
     * The generation is checked again on the main thread, because a cancel can happen after the
     * post but before the Runnable runs.
     */
    private void post(final int gen, final Runnable r) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (gen == generation) {
                    r.run();
                }
            }
        });
    }

    /** The local file for path: the cached download of a URL, or the file itself. */
    public static File fileFor(String path, String bookPath) {
        // A URL maps to a cache file named by AppUtils.digest of the full URL, so the same URL
        // always reuses the same download.
        if (path.startsWith("http://") || path.startsWith("https://")) {
            File dir = new File(CommonManager.application.getCacheDir(), "book_images");
            return new File(dir, AppUtils.digest(path));
        }
        File file = new File(path);
        // A relative path is taken relative to the book file's folder. With no bookPath, or a book
        // path with no parent, it stays relative to the process's working directory.
        if (!file.isAbsolute() && bookPath != null) {
            File parent = new File(bookPath).getParentFile();
            if (parent != null) {
                file = new File(parent, path);
            }
        }
        return file;
    }

    private static Bitmap decode(String path, String bookPath) {
        try {
            File file = fileFor(path, bookPath);
            // Only URLs are fetched, and only when no cached file exists yet. A missing local file
            // just yields null.
            if (!file.exists() && (path.startsWith("http://") || path.startsWith("https://"))) {
                download(path, file);
            }
            // BitmapFactory.decodeFile returns null for a file it cannot decode. Null from any
            // branch makes the caller count a failure.
            return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
        } catch (Exception e) {
            AppUtils.log("ImageLoader: " + path + " " + e);
            return null;
        }
    }

    private static void download(String url, File file) throws Exception {
        // getParentFile is the book_images folder here, since download is only called with files
        // from the URL branch of fileFor.
        file.getParentFile().mkdirs();
        File part = new File(file.getPath() + ".part");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        try {
            // A non-200 status returns without writing anything. decode then finds no file and
            // reports the image as failed.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
                in.close();
            }
            // The rename happens only after the whole body is written. An interrupted download
            // leaves just the ".part" file, which fileFor never returns.
            part.renameTo(file);
        } finally {
            conn.disconnect();
        }
    }
}
