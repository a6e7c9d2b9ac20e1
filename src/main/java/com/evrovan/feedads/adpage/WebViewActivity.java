package com.evrovan.feedads.adpage;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welvilio.agent.android.harvest.ActivityInfo;
import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.welvilio.agent.android.instrumentation.WebViewInstrumentation;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;
import com.evrovan.feedads.R;
import com.evrovan.feedads.data.entity.request.NetworkType;
import com.evrovan.feedads.util.NetworkUtils;
import com.evrovan.feedads.util.Logger;

@Instrumented
@NBSInstrumented
public class WebViewActivity extends Activity {
    public NBSTraceUnit _nbs_trace;

    private Context appContext;
    private LinearLayout container;
    private WebView webView;
    private ImageView backButton;
    private TextView titleView;
    private ProgressBar progressBar;

    private String url;
    private Intent launchIntent;

    private Messenger messenger;
    private String pageId;
    private String account;
    private String positionId;
    ClipboardManager clipboardManager;
    ClipboardManager.OnPrimaryClipChangedListener clipboardListener;
    String clipboardText;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            messenger = new Messenger(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            messenger = null;
        }
    };

    private long adId = 0;
    private int clickCount = 0;
    private long startTime = System.currentTimeMillis();
    private boolean trackingEnabled = false; // 是否上报剪贴板、下载等事件

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            // 有传入的 Intent 时跳转过去
            if (null != launchIntent) {
                startActivity(launchIntent);
                finish();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityInfo.startTraceActivity(WebViewActivity.class.getName());
        NBSTraceEngine.startTracing(WebViewActivity.class.getName());
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        setContentView(R.layout.layout_webview_sg);

        try {
            initViews();

            // 读取传入参数
            Intent intent = getIntent();
            launchIntent = intent.getParcelableExtra("intent");

            url = intent.getStringExtra("url");
            adId = intent.getLongExtra("adid", 0);
            webView.loadUrl(url);

            bindMessengerService();

        } catch (Exception e) {
            Logger.logError(e);
        }
        NBSAppInstrumentation.activityCreateEndIns();
        ActivityInfo.endTraceActivity(WebViewActivity.class.getName());
    }

    @Override
    public void onDestroy() {
        long endTime = System.currentTimeMillis();
        // 停留时间，单位秒
        int lastTime = (int) ((endTime - startTime) / 1000);

        Message message = Message.obtain();
        message.what = 200; // 行为统计
        Bundle data = new Bundle();
        data.putString("adid",""+adId);
        data.putString("url", url);
        data.putString("inTime", startTime+"");
        data.putString("outTime", endTime+"");
        data.putString("ml", clickCount+"");
        data.putString("lastTime", lastTime+"");
        message.setData(data);
        try {
            if (null != messenger) messenger.send(message);
        } catch (RemoteException e) {
            Logger.logException(e);
        }

        unregisterClipboardListener();
        unbindService(serviceConnection);
        super.onDestroy();

        // 清理内存
        container.removeView(webView);
        webView.removeAllViews();
        webView.destroy();
    }

    private void openUnknownSourcesSettings() {
        Uri packageUri = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
        startActivityForResult(intent, 100);
    }

    private void bindMessengerService() {
        Intent intent = new Intent(this, MessengerService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void registerClipboardListener() {
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (null == clipboardManager) return;
        clipboardListener = new ClipboardManager.OnPrimaryClipChangedListener() {

            @Override
            public void onPrimaryClipChanged() {
                if (!trackingEnabled) return;
                // 处理剪贴板变化
                if (clipboardManager.hasPrimaryClip()) {
                    if (clipboardManager.getPrimaryClip().getItemCount() > 0) {
                        CharSequence content = clipboardManager.getPrimaryClip().getItemAt(0).getText();
                        if (null != content && !content.toString().equals(clipboardText)) {
                            clipboardText = content.toString();
                            sendAdEvent(AdPageReporter.ACTION_CLIPBOARD_PASTE);
                        }
                    }
                }
            }
        };
        clipboardManager.addPrimaryClipChangedListener(clipboardListener);
    }

    private void unregisterClipboardListener() {
        if (null != clipboardManager && null != clipboardListener) {
            clipboardManager.removePrimaryClipChangedListener(clipboardListener);
            clipboardListener = null;
        }
    }

    private void injectScript(WebView webView) {
        StringBuilder script = new StringBuilder();
        script.append("javascript:");
        script.append("var script = document.createElement('script');");
        script.append("script.src = 'https://cdn.ads.example/wap/js/uic.js';");
        script.append("document.getElementsByTagName('head')[0].appendChild(script);");
        webView.loadUrl(script.toString());
    }

    private void initViews() {
        container = (LinearLayout) findViewById(R.id.ll_adpage);
        webView = new WebView(getApplicationContext());

        // 允许第三方 Cookie
        if (android.os.Build.VERSION.SDK_INT>=21){
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }

        container.addView(this.webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        backButton = (ImageView) findViewById(R.id.iv_sgad_back);
        titleView = (TextView) findViewById(R.id.tv_sgad_title);
        progressBar = (ProgressBar) findViewById(R.id.pb_sgad_progress);

        // 监听触摸事件，统计点击次数
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    clickCount++;
                }
                return false;
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, WebViewActivity.class);
                NBSActionInstrumentation.onClickEventEnter(v, this);
                onBackPressed();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        configureWebView(webView);
    }

    private void sendAdEvent(String... action) {
        Message message = Message.obtain();
        message.what = 100; // 广告行为上报
        Bundle data = new Bundle();

        data.putString("sgacc", account);
        data.putString("sgpv", pageId);
        data.putString("sgpid", positionId);

        data.putString("action", action[0]);
        if (action.length > 1) data.putString("downloadId", action[1]);

        message.setData(data);
        try {
            messenger.send(message);
        } catch (RemoteException e) {
            Logger.logException(e);
        }
    }

    private void configureWebView(WebView webView) {
        webView.requestFocusFromTouch();
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.supportMultipleWindows();

        settings.setSupportMultipleWindows(false);
        settings.setAllowFileAccess(true);
        settings.setNeedInitialFocus(true);
        settings.setLoadsImagesAutomatically(true);

        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAppCacheEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        WebChromeClient webChromeClient = new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                WebViewInstrumentation.setProgressChanged(webView,newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(webView, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                updateTitle(title);
            }
        };
        webView.setWebChromeClient(webChromeClient);

        DownloadListener downloadListener = new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Logger.log("下载：" + url+"; contentDisposition:"+contentDisposition+"; mimetype:"+mimetype);
                try {
                    if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(appContext, "没有储存卡读写权限", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    final Uri downloadUri = Uri.parse(url);
                    DownloadManager.Request request = new DownloadManager.Request(downloadUri);
                    request.setMimeType(mimetype);
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    final DownloadManager downloadManager = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
                    request.setDestinationInExternalPublicDir("SGDOWNLOAD", System.currentTimeMillis()+".apk");

                    int netType= NetworkUtils.getNetworkType(appContext);
                    if(NetworkType.WIFI==netType){
                        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                        startDownload(downloadManager, request);
                    }else if(netType== NetworkType.UNKNOWN){
                        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                        startDownload(downloadManager, request);
                    }else{
                        confirmMobileDownload(appContext,downloadManager,request);
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        };
        webView.setDownloadListener(downloadListener);

        NBSWebViewClient wcViewClient = new NBSWebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                if (trackingEnabled) {
                    injectScript(webView);
                    return;
                }
                Uri uri = Uri.parse(url);
                String pageId = uri.getQueryParameter("sgpv");
                String account = uri.getQueryParameter("sgacc");
                String positionId = uri.getQueryParameter("sgpid");
                if (!TextUtils.isEmpty(pageId) && !TextUtils.isEmpty(account) && !TextUtils.isEmpty(positionId)) {
                    WebViewActivity.this.pageId = pageId;
                    WebViewActivity.this.account = account;
                    WebViewActivity.this.positionId = positionId;
                    registerClipboardListener();
                    trackingEnabled = true;
                    injectScript(webView);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Logger.log("-MyWebViewClient->onReceivedError()--"
                        + "\n errorCode=" + errorCode + " \ndescription="
                        + description + " \nfailingUrl=" + failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // 证书校验失败时取消加载
                sslErrorHandler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                if (url.startsWith("http") || url.startsWith("ftp")) {
                    return false;
                }

                if (url.startsWith("intent://")) {
                    try {
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.setComponent(null);
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            intent.setSelector(null);
                        }
                        startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    Logger.logException(e);
                }
                return true;
            }
        };

        if ((webView instanceof WebView)) {
            NBSWebLoadInstrument.setWebViewClient(webView, wcViewClient);
        }else {
            if (!(webView instanceof WebView)) {
                webView.setWebViewClient(wcViewClient);
            } else {
                WebViewInstrumentation.setsetWebViewClient(webView, wcViewClient);
            }
        }
    }

    private void updateTitle(String title) {
        if (!TextUtils.isEmpty(title) && !title.startsWith("http") && !title.startsWith("www.")) {
            titleView.setText(title);
        } else {
            titleView.setText("");
        }
    }

    private void startDownload(final DownloadManager downloadManager, DownloadManager.Request request) {
        Logger.log("targetSdkVersion:"+getApplicationInfo().targetSdkVersion);
        if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.O && getApplicationInfo().targetSdkVersion >= 26 && !appContext.getPackageManager().canRequestPackageInstalls()) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setMessage("没有安装权限");
            alertDialog.setTitle("提示");
            alertDialog.setPositiveButton("打开权限", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openUnknownSourcesSettings();
                }
            });
            alertDialog.setNegativeButton("返回", null);
            alertDialog.create().show();
            return;
        }

        Toast.makeText(this, "开始下载。。。", Toast.LENGTH_SHORT).show();
        long downloadId = downloadManager.enqueue(request);
        if (trackingEnabled) {
            sendAdEvent(AdPageReporter.ACTION_DOWNLOAD_START, downloadId + "");
        }
    }

    private void confirmMobileDownload(Context context, final DownloadManager downloadManager, final DownloadManager.Request request) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage("您当前处于非WiFi网络环境，是否确认下载");
        alertDialog.setTitle("提示");
        alertDialog.setPositiveButton("下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startDownload(downloadManager,request);
            }
        });
        alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.create().show();
    }

    private void showNoNetworkDialog(Context context) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage("您当前处于无网络环境，无法下载，请检查网络");
        alertDialog.setTitle("提示");
        alertDialog.setNegativeButton("返回", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.create().show();
    }

    @Override
    public void finish() {
        super.finish();
        ActivityInfo.finishActivity("com.evrovan.feedads.adpage.WebViewActivity");
    }

    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event){
        NBSActionInstrumentation.onKeyDownAction(keyCode,"com.evrovan.feedads.adpage.WebViewActivity");
        return super.onKeyDown(keyCode,event);
    }

    @Override
    public void onPause() {
    	ActivityInfo.pauseActivity("com.evrovan.feedads.adpage.WebViewActivity");
        super.onPause();
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns("com.evrovan.feedads.adpage.WebViewActivity");
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        ActivityInfo.resumeActivity("com.evrovan.feedads.adpage.WebViewActivity","android.app.Activity");
        NBSAppInstrumentation.activityResumeBeginIns("com.evrovan.feedads.adpage.WebViewActivity");
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
        ActivityInfo.endResumeTrace("com.evrovan.feedads.adpage.WebViewActivity");
    }

    @Override
    protected void onStart() {
        ActivityInfo.onStartTrace("com.evrovan.feedads.adpage.WebViewActivity");
        com.networkbench.agent.impl.background.NBSApplicationStateMonitor NBSAppAgent = com.networkbench.agent.impl.background.NBSApplicationStateMonitor.getInstance();
        NBSAppAgent.activityStarted("com.evrovan.feedads.adpage.WebViewActivity");
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
        ActivityInfo.endStartTrace("com.evrovan.feedads.adpage.WebViewActivity");
    }

    @Override
    protected void onStop() {
        ActivityInfo.stopActivity();
        NBSApplicationStateMonitor NBSAppAgent = NBSApplicationStateMonitor.getInstance();
        NBSAppAgent.activityStopped("com.evrovan.feedads.adpage.WebViewActivity");
        super.onStop();
    }
}
