/*
 * Adapts the ad SDK to the app's AdProvider interface. init configures the SDK, which the other
 * methods then reach through TTAdSdk.getAdManager(). Each attach or fetch method builds an AdSlot
 * from the position's adCodeId, creates a TTAdNative for the given context, and passes results on
 * to the caller's callback. Banner and splash loads go through BannerLoadListener and
 * SplashLoadListener, which add the ad view to the caller's container. Reward video and feed loads
 * are handled by anonymous listeners here. Reward videos also run a 60-second watchdog on the main
 * thread, shared by every reward request on the instance, that reports failure if the ad never
 * shows or ends.
 */
package com.welvodor.breader.csjad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.activity.TTRewardVideoActivity;
import com.melrevia.common.util.AppUtils;
import com.welvodor.breader.commonlib.ad.callback.BannerAdCallback;
import com.welvodor.breader.commonlib.ad.callback.NativeAdCallback;
import com.welvodor.breader.commonlib.ad.callback.NativeTemplateAdCallback;
import com.welvodor.breader.commonlib.ad.callback.RewardVideoAdCallback;
import com.welvodor.breader.commonlib.ad.callback.SplashAdCallback;
import com.welvodor.breader.commonlib.adloader.AdProvider;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigModel;
import com.welvodor.breader.commonlib.external.ActivityStack;
import com.welvodor.breader.commonlib.external.UserInfoManager;

import java.util.List;

@Keep
public class BKAdImpl implements AdProvider{

    /**
     * Returns true only when TTAdSdk.init completes without throwing. Any Throwable, including one
     * raised while reading the user's sex from UserInfoManager, is printed and turns into false.
     */
    @Override
    public boolean init(Context ctx, String appId) {
        try{
            // Gender is 1 when the stored sex is the string "1", and 2 for any other value.
            int gender = UserInfoManager.getInstance().getUserInfo().sex.equals("1") ? 1 : 2;
            TTAdSdk.init(ctx,
                    new TTAdConfig.Builder()
                            .appId(appId)
                            .useTextureView(true) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                            .appName("必看小说")
                            .gender(gender)
                            .titleBarTheme(0)
                            .allowShowNotify(true)
                            .allowShowPageWhenScreenLock(false)
                            .debug(false)  //测试阶段打开，可以通过日志排查问题
                            .globalDownloadListener(new GlobalDownloadListener()) //下载监听
                            .directDownloadNetworkType(4, 3)
                            .supportMultiProcess(false)
                            .build());

        }catch (Throwable t){
            t.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public void attachBannerView(Activity activity, AdConfigModel.AdPosItem item,final ViewGroup parent, final BannerAdCallback listener) {
        int width = AppUtils.getScreenWidth();
        // The banner keeps a 20:3 width-to-height ratio based on the screen width. For example, a
        // 1080 px wide screen gives 1080 / 20 * 3 = 162 px. The same width and height are later
        // used to size the view added to parent.
        int height = (int)(((float)AppUtils.getScreenWidth())/20 * 3);

        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        AdSlot mAdSlot = new AdSlot.Builder()
                .setCodeId(item.adCodeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(width,height)
                .build();
        // BannerLoadListener adds the loaded banner to parent and forwards load failure, show and
        // click events to listener.
        mTTAdNative.loadBannerAd(mAdSlot, new BannerLoadListener(this,listener,width,height,parent));
    }

    /**
     * Bound to the main looper, so the watchdog runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * One watchdog per BKAdImpl, so a new reward request replaces the callback set by an earlier
     * request that is still pending.
     */
    private RewardVideoWatchDog mRewardVideoWatchDogRunnable = new RewardVideoWatchDog();

    /**
     * Runs when a reward video has not shown, closed, errored or verified within the delay. If the
     * video activity is on top of ActivityStack, it is popped and finished, and then the callback
     * gets onFailed.
     */
    private static class RewardVideoWatchDog implements Runnable {
        private RewardVideoAdCallback callback;
        public void setCallback(RewardVideoAdCallback callback) {
            this.callback = callback;
        }
        @Override
        public void run() {
            Activity topActivity = ActivityStack.getActivityStack().peek();
            if(topActivity instanceof TTRewardVideoActivity){
                //关闭激励视频
                ActivityStack.getActivityStack().pop();
                topActivity.finish();
            }
            if(callback != null){
                callback.onFailed();
                // Cleared after use, so onFailed reaches a callback at most once per setCallback.
                callback = null;
            }
        }
    }

    private void startWatchDog(RewardVideoAdCallback listener){
        mRewardVideoWatchDogRunnable.setCallback(listener);
        // 60000 ms is 60 s. The show, close, error and verify callbacks below call stopWatchDog,
        // which cancels this pending run.
        mHandler.postDelayed(mRewardVideoWatchDogRunnable,60000);
    }

    private void stopWatchDog(){
        // removeCallbacks drops every pending post of this runnable, including duplicates left by
        // repeated startWatchDog calls.
        mRewardVideoWatchDogRunnable.setCallback(null);
        mHandler.removeCallbacks(mRewardVideoWatchDogRunnable);
    }

    @Override
    public void attachRewardVideoView(final Activity activity, AdConfigModel.AdPosItem adPosItem, int reward, final RewardVideoAdCallback listener) {
        // Started before the request, so the 60 s limit covers loading as well as showing.
        startWatchDog(listener);
        AdSlot adSlot = new AdSlot.Builder()
                //广告位id
                .setCodeId(adPosItem.adCodeId)
                .setSupportDeepLink(false)
                .setAdCount(1)
                .setImageAcceptedSize(AppUtils.getScreenWidth(), AppUtils.getScreenHeight())
                .setRewardName("书券") //奖励的名称
                .setRewardAmount(reward)   //设置奖励的数量
                .setUserID("") //用户id
                .setOrientation(1)
                .setMediaExtra("") //用户透传的信息
                .build();
        //创建TTAdNative对象,用于调用广告请求接口
        TTAdManager ttAdManager = TTAdSdk.getAdManager();
        ttAdManager.requestPermissionIfNecessary(activity);
        // The native object is created from the application context, while the activity itself is
        // kept for showRewardVideoAd.
        TTAdNative mTTAdNative = ttAdManager.createAdNative(activity.getApplicationContext());
        mTTAdNative.loadRewardVideoAd(adSlot,new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                if(listener != null){
                    listener.onFailed();
                }
                // On a load error the listener hears onFailed first, then the watchdog is stopped
                // so it cannot report a second failure.
                stopWatchDog();
            }

            //视频广告素材加载到内存后的回调，播放前的准备工作可在此时进行
            @Override
            public void onRewardVideoCached() {
            }

            //视频广告和素材（title、icon、视频等）加载完成的回调，接下来可直接调用showRewardVideoAd进行广告展示
            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                ttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        if(listener != null){
                            listener.onShow();
                        }
                        // Once the video shows, the watchdog stops, so playback longer than 60 s
                        // is not cut off.
                        stopWatchDog();
                    }

                    @Override
                    public void onAdVideoBarClick() {
                    }

                    @Override
                    public void onAdClose() {
                        if(listener != null){
                            listener.onClose();
                        }
                        stopWatchDog();
                    }

                    @Override
                    public void onVideoComplete() {
                    }

                    @Override
                    public void onVideoError() {
                        if(listener != null){
                            listener.onFailed();
                        }
                        stopWatchDog();
                    }

                    //视频播放结束后，奖励校验回调，rewardVerify：是否有效，rewardAmount：奖励数量，rewardName：奖励名称
                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        // onRewardVerified is sent only when the SDK marks the reward valid; the
                        // watchdog stops either way.
                        if(rewardVerify && listener != null){
                            listener.onRewardVerified();
                        }
                        stopWatchDog();
                    }
                });
                // The ad is shown as soon as it loads, on the activity passed to
                // attachRewardVideoView.
                ttRewardVideoAd.showRewardVideoAd(activity);
            }
        });
    }

    @Override
    public void attachSplashView(Activity activity, AdConfigModel.AdPosItem item, final ViewGroup container, String adInfo, final SplashAdCallback listener) {
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        // The requested size is the screen size capped at 1080 x 1920. For example, a 1440 x 2560
        // screen asks for 1080 x 1920, while a 720 x 1280 screen keeps 720 x 1280.
        AdSlot mAdSlot = new AdSlot.Builder()
                .setCodeId(item.adCodeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(Math.min(1080,AppUtils.getScreenWidth()), Math.min(1920,AppUtils.getScreenHeight()))
                .build();
        // SplashLoadListener adds the splash view to container and reports each failure path to
        // listener as onAdClose.
        mTTAdNative.loadSplashAd(mAdSlot,new SplashLoadListener(this,listener,container));
    }

    @Override
    public void onAppExit() {

    }

    @Override
    public void fetchNativeAd(Context ctx, final AdConfigModel.AdPosItem adPosItem, final NativeAdCallback listener) {
        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(ctx);
        // adCount is raised to at least 1, so a zero or negative adCount from the config still
        // requests one ad.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adPosItem.adCodeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(640,320)
                .setAdCount(Math.max(1, adPosItem.adCount))
                .build();
        adNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                if(listener != null){
                    listener.onFetchFail();
                }
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> list) {
                // Each non-null ad is delivered by its own onFetchSuccess call. A null or empty
                // list gives one onFetchFail.
                if(list != null && !list.isEmpty()){
                    for (TTFeedAd ad: list){
                        if(ad != null && listener != null){
                            // Each ad is wrapped in a CsjNativeAd together with its position item.
                            listener.onFetchSuccess(new CsjNativeAd(ad,adPosItem));
                        }
                    }
                }else{
                    if(listener != null){
                        listener.onFetchFail();
                    }
                }
            }
        });
    }
    

    @Override
    public void attachNativeTemplateAd(Activity activity, AdConfigModel.AdPosItem item, ViewGroup parent, NativeTemplateAdCallback listener) {
        //暂未实现
        if(listener != null){
            listener.onFetchFail();
        }
    }
}
