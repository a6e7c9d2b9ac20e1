/*
 * Static network helper that runs every request on a shared pool of three threads and posts
 * results to the main looper through deliver. A caller's requests are marked by a tag: cancel adds
 * the tag to a set that deliver checks, so work already running still finishes but its result is
 * dropped. get is for fire-and-forget pings, and loadBitmap and loadGif fetch images. execute,
 * deliver and read let AdFetcher in this package build its own requests.
 */
package com.evrovan.feedads.data.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.evrovan.feedads.data.net.loader.GifResponse;
import com.evrovan.feedads.data.net.loader.ImageError;
import com.evrovan.feedads.data.net.loader.ImageLoader;
import com.evrovan.feedads.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * SDK 的网络请求：后台线程收发，结果回到主线程。带 tag 的请求可用 cancel(tag) 丢弃未送达的结果。
 */
public class HttpClient {
    /**
     * At most three requests run at once, and further tasks queue in order.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The set is synchronized because cancel may be called from any thread while deliver reads it
     * on the main thread. Tags are never removed, so a cancelled tag stays cancelled.
     */
    private static final Set<String> cancelledTags = Collections.synchronizedSet(new HashSet<String>());

    /**
     * 打点请求：只发送，不关心返回。
     */
    public static void get(final String url) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Ping failures, including non-2xx codes, are only logged. Nothing is retried
                    // or cached here.
                    read(url, null);
                } catch (IOException e) {
                    Logger.logError(e);
                }
            }
        });
    }

    public static void loadBitmap(final String url, final ImageLoader.SuccessListener<Bitmap> success,
                                  final ImageLoader.ErrorListener error, final String tag) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] bytes = read(url, null);
                    // decodeByteArray returns null for data that is not an image. That case is
                    // turned into an IOException so it reaches the error listener like a network
                    // failure.
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    if (bitmap == null) {
                        throw new IOException("not an image: " + url);
                    }
                    deliver(tag, new Runnable() {
                        @Override
                        public void run() {
                            success.onSuccess(bitmap);
                        }
                    });
                } catch (IOException e) {
                    fail(tag, error, e);
                }
            }
        });
    }

    public static void loadGif(final String url, final ImageLoader.SuccessListener<GifResponse> success,
                               final ImageLoader.ErrorListener error, final String tag) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The bytes are passed on without checking that they are a gif; decoding is
                    // left to the receiver.
                    final GifResponse response = new GifResponse(read(url, null));
                    deliver(tag, new Runnable() {
                        @Override
                        public void run() {
                            success.onSuccess(response);
                        }
                    });
                } catch (IOException e) {
                    fail(tag, error, e);
                }
            }
        });
    }

    public static void cancel(String tag) {
        cancelledTags.add(tag);
    }

    static void execute(Runnable task) {
        executor.execute(task);
    }

    static void deliver(final String tag, final Runnable result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The check runs on the main thread when the post executes, not when it was
                // queued, so a cancel issued in between still suppresses the result. A null tag
                // can never be cancelled.
                if (tag == null || !cancelledTags.contains(tag)) {
                    result.run();
                }
            }
        });
    }

    private static void fail(String tag, final ImageLoader.ErrorListener error, final IOException e) {
        deliver(tag, new Runnable() {
            @Override
            public void run() {
                // String.valueOf turns a null message into the text "null".
                error.onError(new ImageError(String.valueOf(e.getMessage())));
            }
        });
    }

    /**
     * GET，或 postJson 不为空时 POST 该 JSON；返回响应体，非 2xx 时抛出 IOException。
     */
    static byte[] read(String url, String postJson) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Ten-second limits apply to connecting and to each read.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            if (postJson != null) {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                out.write(postJson.getBytes("UTF-8"));
                // The request body is written and closed before the response code is requested.
                out.close();
            }
            int code = conn.getResponseCode();
            // Only codes 200 to 299 pass. A 204 returns an empty array, and a 404 throws with the
            // code and URL in the message.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            // The loop ends at the first read that returns 0 or less, since -1 marks the end of
            // the stream.
            for (int n; (n = in.read(chunk)) > 0; ) {
                buffer.write(chunk, 0, n);
            }
            in.close();
            return buffer.toByteArray();
        } finally {
            // disconnect runs on both success and failure, including failures while writing or
            // reading.
            conn.disconnect();
        }
    }
}
