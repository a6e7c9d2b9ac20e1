/*
 * Serves as the SDK's entry point: init must run once before newClient, whose Builder collects
 * either a single position (mid, pid and sized templates) or a multi-position list, and create
 * turns that into one AdRequest. Each with call asks ViewRequestManager for an AdRequestSender,
 * optionally bound to an activity, and hands it that request plus the static event tracker. The
 * static onTouch and onScroll methods feed the same tracker, so touch and scroll data are shared
 * by every client and sender in the process.
 */
package com.evrovan.feedads.api;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import com.evrovan.feedads.Keep;
import com.evrovan.feedads.event.AdEventTracker;
import com.evrovan.feedads.core.AdSdkManager;
import com.evrovan.feedads.setup.SdkInitializer;
import com.evrovan.feedads.data.AppContextHolder;
import com.evrovan.feedads.data.entity.Action;
import com.evrovan.feedads.data.entity.AdTemplate;
import com.evrovan.feedads.data.entity.request.AdRequest;
import com.evrovan.feedads.data.entity.request.Muti;
import com.evrovan.feedads.data.entity.request.TplInfo;
import com.evrovan.feedads.data.net.AdRequestSender;
import com.evrovan.feedads.lifecycle.ViewRequestManager;
import com.evrovan.feedads.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 创建Client
 */
public class AdClient {

    /**
     * One tracker for the whole process; every sender built by with receives this instance, and
     * all static onTouch and onScroll calls write into it.
     */
    private static AdEventTracker adListener = new AdEventTracker();//通用的监听器

    public static String sdkVersion = "2.3.7";

    public static int sdkVersionCode = 237;

    /**
     * Set only after both managers finish init, so an init that throws leaves it false and a later
     * init call retries.
     */
    private static boolean isInit = false; //避免反复初始化

    /**
     * Releases ViewRequestManager state only; isInit is not reset, so a later init call returns
     * early and does nothing.
     */
    public static void destroy() {
        ViewRequestManager.getInstance().release();
    }

    /**
     * 初始化sdk组件
     */
    public static void init(Context context) {
        try {
            // Keeping only the application context avoids holding an Activity; a null context
            // throws here and is only logged, leaving the SDK uninitialised.
            Context appContext = context.getApplicationContext();
            init4Once(appContext);
            Logger.log("AdClient version: " + sdkVersion);
        } catch (Exception ex) {
            Logger.log(ex);
        }
    }

    private static void init4Once(Context context) {
        if (isInit)
            return;
        // AdSdkManager is initialised before SdkInitializer; if either throws, isInit stays false.
        AdSdkManager.getInstance().init(context);
        SdkInitializer.getInstance().init(context);
        isInit = true;
    }

    /**
     * 使用全局context创建Builder
     */
    public static Builder newClient() {
        // Routes through newClient(Context), so the init check still applies.
        return newClient(AppContextHolder.getContext());
    }

    /**
     * Collects request settings; nothing is validated until create runs the AdClient constructor.
     */
    @Keep
    public final static class Builder {
        Context appContext;

        //多组模板
        Map<Integer, TplInfo> templateMap;
        String pid;
        String mid;

        ArrayList<Muti> mutis;

        private Builder(Context context) {
            appContext = context.getApplicationContext();
        }

        public AdClient create() {
            return new AdClient(this);
        }

        /**
         * 添加不同模板信息，并设置模板id-宽-高
         * <b>注意：相同模板id只保留最后一次设置</b>
         *
         * @param tplId 模板id
         * @param w     模板宽
         * @param h     模板高
         */
        public Builder addAdTemplate(@AdTemplate.TemplateId int tplId, int w, int h) {
            // The map is created on first use and keyed by template id, so adding id 3 twice keeps
            // only the second width and height.
            if (templateMap == null) {
                templateMap = new HashMap<>();
            }
            TplInfo info = new TplInfo(tplId, w, h);
            templateMap.put(tplId, info);
            return this;
        }

        /**
         * 设置pid
         */
        public Builder pid(String pid) {
            this.pid = pid;
            return this;
        }

        /**
         * 设置mid
         */
        public Builder mid(String mid) {
            this.mid = mid;
            return this;
        }

        /**
         * 设置debug状态
         */
        public Builder debug(boolean debug) {
            // Sets Logger's global debug flag, affecting every client rather than just this
            // builder.
            Logger.setDebug(debug);
            return this;
        }

        /**
         * 设置多位置请求参数，设置后忽略mid、pid及模板设置
         *
         * @param mutis 不能为null或空
         */
        public Builder muti(ArrayList<Muti> mutis) {
            // Throws at call time rather than at create, so an invalid list is never stored in the
            // builder.
            if (mutis == null) {
                throw new IllegalStateException("mutis can't be null");
            }
            if (mutis.size() == 0) {
                throw new IllegalStateException("mutis.size() can't be 0");
            }
            this.mutis = mutis;
            return this;
        }

    }

    private AdRequest adRequest;

    private AdClient() {}

    private AdClient(Builder builder) {
        // mid and pid are only required when no multi-position list was given; with mutis set,
        // both may be null.
        if (builder.mutis == null && builder.mid == null)
            throw new IllegalStateException("mid未设置");
        if (builder.mutis == null && builder.pid == null)
            throw new IllegalStateException("pid未设置");
        adRequest = new AdRequest(builder.appContext);

        //多位置请求
        ArrayList<Muti> mutis = builder.mutis;
        // Multi-position mode ignores mid, pid and every template added to the builder.
        if (mutis != null) {//设置多位置
            adRequest.setMutis(mutis);
        } else {//设置单位置模板
            adRequest.setMid(builder.mid);
            adRequest.setPid(builder.pid);
            Map<Integer, TplInfo> tplInfos = builder.templateMap;
            if (tplInfos != null) {
                // Templates are added in HashMap iteration order, not the order addAdTemplate was
                // called.
                for (TplInfo info : tplInfos.values()) {
                    adRequest.addTemplates(info);
                }
            }
        }
        try {
            // A failure here is logged and does not stop the client from being created.
            AdSdkManager.getInstance().setAppContext(AppContextHolder.getContext());
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    @Deprecated
    public static void onScroll() {
        // Forwards with no view and scroll state 0.
        adListener.onScroll(null, 0);
    }

    public static void onScrollStateChanged(View view, int scrollState) {
        adListener.onScroll(view, scrollState);
        Logger.log("onScrollStateChanged");
    }

    @Deprecated
    public static void onTouch(View view, MotionEvent event) {
        try {
            adListener.onTouch(view, event);
        } catch (Exception e) {
            Logger.logError(e.getMessage());
        }
    }

    /**
     * 采集防作弊参数所需的触摸数据
     */
    public static void onTouch(MotionEvent event) {
        try {
            adListener.onTouch(null, event);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * @param action 页面动作
     */
    @Deprecated
    public static void onTouch(Action action) {
        try {
            adListener.onTouch(action);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * @param activity 需要进行生命周期管理的activity
     */
    public AdRequestSender with(Activity activity) {
        try {
            // If requestFor or binding throws, the fallback returns a sender with no activity
            // bound.
            AdRequestSender sender = ViewRequestManager.getInstance().requestFor(activity);
            prepareRequestWithLifecycle(activity, sender);
            return sender;
        } catch (Exception e) {
            return with();
        }
    }

    /**
     * @param activity 需要进行生命周期管理的activity
     */
    public AdRequestSender with(FragmentActivity activity) {
        try {
            AdRequestSender sender = ViewRequestManager.getInstance().requestFor(activity);
            prepareRequestWithLifecycle(activity, sender);
            return sender;
        } catch (Exception e) {
            return with();
        }
    }

    public AdRequestSender with() {
        // No activity is bound here, so the sender is not tied to any activity's lifecycle.
        AdRequestSender sender = ViewRequestManager.getInstance().requestFor();
        prepareRequestWithLifecycle(null, sender);
        return sender;
    }

    private void prepareRequestWithLifecycle(Activity activity, AdRequestSender sender) {
        // Every sender from this client shares the same AdRequest object and the static tracker;
        // activity may be null.
        sender.bindActivity(activity);
        sender.setAdRequest(adRequest);
        sender.setListener(adListener);
    }

    /**
     * 必须先调用{@link #init(android.content.Context)}
     */
    public static Builder newClient(Context context) {
        // Without a prior init this throws IllegalStateException; the builder then keeps only the
        // application context of the argument.
        if (!isInit) {
            throw new IllegalStateException("未调用init");
        }
        return new Builder(context);
    }

}
