// Stand-in for AgentWeb (a WebView wrapper library), which no registry serves: a WebView with a progress bar, back within the page, lifecycle, and file downloads reported to the listener.
package com.just.agentweb;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the AgentWeb library (not served): a WebView put into a parent view, with an
 * optional top progress bar, in-page back navigation, lifecycle forwarding, and downloads of files
 * the page links to, saved under the app's download folder and reported to a listener.
 */
public class AgentWeb {
    private static final ExecutorService SERIAL_DOWNLOADS = Executors.newSingleThreadExecutor();
    private final WebView webView;

    private AgentWeb(final CommonBuilder builder, String url) {
        Activity activity = builder.activity;
        FrameLayout frame = new FrameLayout(activity);
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        frame.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (builder.indicator) {
            final ProgressBar progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setMax(100);
            frame.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (3 * activity.getResources().getDisplayMetrics().density)));
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    progressBar.setProgress(newProgress);
                    progressBar.setVisibility(newProgress >= 100 ? ProgressBar.GONE : ProgressBar.VISIBLE);
                }
            });
        }
        if (builder.downLoadResultListener != null) {
            webView.setDownloadListener((downloadUrl, userAgent, contentDisposition, mimetype, contentLength) ->
                    download(builder, downloadUrl, URLUtil.guessFileName(downloadUrl, contentDisposition, mimetype)));
        }
        builder.parent.addView(frame, builder.layoutParams);
        webView.loadUrl(url);
    }

    private static void download(final CommonBuilder builder, final String url, final String fileName) {
        final Handler main = new Handler(Looper.getMainLooper());
        final File dir = builder.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) != null
                ? builder.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) : builder.activity.getFilesDir();
        final File file = new File(dir, fileName);
        Runnable worker = () -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    connection.disconnect();
                }
                main.post(() -> builder.downLoadResultListener.success(file.getAbsolutePath()));
            } catch (final Exception e) {
                main.post(() -> builder.downLoadResultListener.error(file.getAbsolutePath(), url, String.valueOf(e.getMessage()), e));
            }
        };
        if (builder.parallelDownload) {
            new Thread(worker).start();
        } else {
            SERIAL_DOWNLOADS.execute(worker);
        }
    }

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    public WebLifeCycle getWebLifeCycle() {
        return new WebLifeCycle() {
            @Override
            public void onResume() {
                webView.onResume();
                webView.resumeTimers();
            }

            @Override
            public void onPause() {
                webView.onPause();
                webView.pauseTimers();
            }

            @Override
            public void onDestroy() {
                if (webView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) webView.getParent()).removeView(webView);
                }
                webView.destroy();
            }
        };
    }

    public IEventHandler getIEventHandler() {
        return new IEventHandler() {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK && back();
            }

            @Override
            public boolean back() {
                if (webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
                return false;
            }
        };
    }

    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        return getIEventHandler().onKeyDown(keyCode, event);
    }

    public static class AgentBuilder {
        private final Activity activity;

        AgentBuilder(Activity activity) {
            this.activity = activity;
        }

        public IndicatorBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            CommonBuilder builder = new CommonBuilder(activity);
            builder.parent = parent;
            builder.layoutParams = layoutParams;
            return new IndicatorBuilder(builder);
        }
    }

    public static class IndicatorBuilder {
        private final CommonBuilder builder;

        IndicatorBuilder(CommonBuilder builder) {
            this.builder = builder;
        }

        public IndicatorBuilder useDefaultIndicator() {
            builder.indicator = true;
            return this;
        }

        /**
         * No color is applied here, so the bar keeps the theme's horizontal progress style, while
         * AgentWeb sets its own default indicator color.
         */
        public CommonBuilder defaultProgressBarColor() {
            return builder;
        }
    }

    public static class CommonBuilder {
        private final Activity activity;
        private ViewGroup parent;
        private ViewGroup.LayoutParams layoutParams;
        private boolean indicator;
        private boolean parallelDownload;
        private DownLoadResultListener downLoadResultListener;

        CommonBuilder(Activity activity) {
            this.activity = activity;
        }

        public CommonBuilder addDownLoadResultListener(DownLoadResultListener listener) {
            downLoadResultListener = listener;
            return this;
        }

        public CommonBuilder openParallelDownload() {
            parallelDownload = true;
            return this;
        }

        /** The stand-in posts no download notification, so the icon is not used. */
        public CommonBuilder setNotifyIcon(int iconRes) {
            return this;
        }

        public PreAgentWeb createAgentWeb() {
            return new PreAgentWeb(this);
        }
    }

    public static class PreAgentWeb {
        private final CommonBuilder builder;
        private boolean ready;

        PreAgentWeb(CommonBuilder builder) {
            this.builder = builder;
        }

        /**
         * Only a flag is set; the WebView is built and added to the parent in go, not here as in
         * AgentWeb.
         */
        public PreAgentWeb ready() {
            ready = true;
            return this;
        }

        public AgentWeb go(String url) {
            if (!ready) {
                ready();
            }
            return new AgentWeb(builder, url);
        }
    }
}
