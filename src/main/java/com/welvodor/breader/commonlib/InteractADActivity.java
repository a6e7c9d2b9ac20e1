/*
 * Hosts an interactive ad page in an embedded AgentWeb browser and loads the address passed in the
 * "interactUrl" intent extra. initInteractPage runs from initView. It wires the two header
 * buttons, attaches the browser to the container layout and registers a download listener that
 * installs each finished download. The lifecycle callbacks forward pause, resume and destroy to
 * the browser, and key presses reach the browser before the activity.
 */
package com.welvodor.breader.commonlib;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melrevia.common.util.AppUtils;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.DownLoadResultListener;
import com.welvodor.breader.commonlib.adloader.event.InteractAdCloseEvent;
import com.welvodor.breader.commonlib.external.BKBaseFragmentActivity;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import org.greenrobot.eventbus.EventBus;

@NBSInstrumented
public class InteractADActivity extends BKBaseFragmentActivity {

	private ImageView backButton;
	private ImageView finishButton;
    private LinearLayout container;
	private String interactUrl;
	/**
	 * Set only at the end of initInteractPage, and onPause, onResume, onDestroy and onKeyDown use
	 * it without a null check, so the page must be built before any of them runs.
	 */
	private AgentWeb agentWeb;

    @Override
    protected void initView() {
		initInteractPage();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(InteractADActivity.class.getName());
		super.onCreate(savedInstanceState);
		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
    protected View getHeaderView() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_interact_ad;
    }

	@Override
	protected void onDestroy() {
		// Subscribers get InteractAdCloseEvent on every destroy, whether the page closed through a
		// button, the back key or the system finishing the activity.
		super.onDestroy();
		EventBus.getDefault().post(new InteractAdCloseEvent());
		agentWeb.getWebLifeCycle().onDestroy();
	}

	@Override
	protected void onPause() {
		// The browser pauses before the base class does, and in onResume it resumes before the
		// base class does.
		agentWeb.getWebLifeCycle().onPause();
		super.onPause();

	}

	@Override
	protected void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(InteractADActivity.class.getName());
		agentWeb.getWebLifeCycle().onResume();//恢复
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	/**
	 * 初始化视图并加载互动广告页面
	 */
	private void initInteractPage() {
		interactUrl = getIntent().getStringExtra("interactUrl");
		backButton = findViewById(R.id.iv_back);
		finishButton = findViewById(R.id.iv_finish);
		container = findViewById(R.id.container);
		// iv_back closes the whole activity, while iv_finish below only steps the web page back
		// one entry in its history.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NBSActionInstrumentation.onClickEventEnter(view, this);
				finish();
				NBSActionInstrumentation.onClickEventExit();
			}
		});

		finishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NBSActionInstrumentation.onClickEventEnter(view, this);
				agentWeb.getIEventHandler().back();
				NBSActionInstrumentation.onClickEventExit();
			}
		});

		AgentWeb.CommonBuilder agentWebBuilder = AgentWeb.with(this)
											.setAgentWebParent(container, new LinearLayout.LayoutParams(
												ViewGroup.LayoutParams.MATCH_PARENT,
												ViewGroup.LayoutParams.MATCH_PARENT))//以 container 作为网页的父布局
											.useDefaultIndicator()
											.defaultProgressBarColor();

		agentWebBuilder.addDownLoadResultListener(new DownLoadResultListener() {
			@Override
			public void success(String url) {
				AppUtils.showToast("下载成功");
				// The string reported for the finished download goes straight to the installer, so
				// every successful download leads to an install attempt.
				AppUtils.installApk(InteractADActivity.this,url);
			}
			@Override
			public void error(String url, String successMessage, String errMessage, Throwable e) {
				AppUtils.showToast("下载错误");
			}
		});

		// Parallel downloads and the notification icon are set on the builder before
		// createAgentWeb, because the browser is built from these settings.
		agentWebBuilder.openParallelDownload();

		agentWebBuilder.setNotifyIcon(R.mipmap.interact_download);
		AgentWeb.PreAgentWeb progressiveBuilder = agentWebBuilder.createAgentWeb();
		progressiveBuilder.ready();
		agentWeb = progressiveBuilder.go(interactUrl);
	}

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, InteractADActivity.class.getName());
		// When the browser consumes the key, for example back while it still has page history,
		// returning true keeps the activity from also handling it; otherwise the default handling
		// runs.
		if (agentWeb.handleKeyEvent(keyCode,event)){
			return true;
		}
        return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(InteractADActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	protected void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(InteractADActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	protected void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(InteractADActivity.class.getName());
		super.onStop();
	}

}
