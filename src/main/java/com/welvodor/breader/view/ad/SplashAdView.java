/*
 * Shows a splash ad by inflating a view stub and playing the cached video if a video URL is set,
 * or else the cached image, while a skip countdown runs. The countdown ending, a skip tap or an ad
 * tap each lead to openHome. openHome starts the home activity with an optional bundle and
 * finishes the splash activity. The jumped flag keeps the countdown's onFinish from opening home a
 * second time.
 */
package com.welvodor.breader.view.ad;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.melrevia.common.view.base.BaseFragmentActivity;
import com.melrevia.common.view.counter.CounterListener;
import com.welvodor.breader.R;
import com.welvodor.breader.bookshelf.util.LayoutSizeUtil;
import com.welvodor.breader.model.AdInfo;
import com.welvodor.breader.view.BKHomeActivity;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;

@NBSInstrumented
public class SplashAdView implements View.OnClickListener {

    protected Activity activity = null;
    protected View rootView = null;
    private RelativeLayout container = null;
    private AdCounterButton skipButton = null;

    private VideoView videoView = null;
    private ImageView imageView = null;
    private AdInfo adData = null;
    /**
     * Set before skipButton.stop() in finishAd, because stop calls onFinish right away and that
     * callback checks this flag.
     */
    private boolean jumped = false;

    public SplashAdView(Activity activity, AdInfo adData) {
        this.activity = activity;
        // Inflation replaces the stub, so this constructor works once per activity layout.
        ViewStub viewStub = (ViewStub) activity.findViewById(R.id.view_stub);
        rootView = viewStub.inflate();
        this.adData = adData;

        container = (RelativeLayout) rootView.findViewById(R.id.imageLayout);
        container.setOnClickListener(this);

        skipButton = (AdCounterButton) rootView.findViewById(R.id.button);
        skipButton.setOnClickListener(this);

        // One second is added because the counter ticks at once. A show time of 5 gives 6, so
        // onStart shows 6, the immediate tick shows 5, and onFinish comes about 5 seconds later.
        // Without a show time, a total of 3 ends after about 2 seconds.
        if (this.adData.getShowTime() > 0) {
            skipButton.setTotalTime(this.adData.getShowTime()+1);
        }else {
            skipButton.setTotalTime(3);
        }

        skipButton.setOnTickListener(new CounterListener() {
            @Override
            public void onTick(int remainingTime) {
                skipButton.setText(remainingTime + "  跳过");
            }

            @Override
            public void onStart(int remainingTime) {
                skipButton.setText(remainingTime + "  跳过");
            }

            @Override
            public void onFinish() {
                skipButton.setVisibility(View.GONE);
                if (!jumped) {
                    openHome(null);
                }
            }
        });
        // The countdown starts before media is chosen, so it runs even when neither URL is set.
        skipButton.start();

        videoView = (VideoView) rootView.findViewById(R.id.videoView);
        imageView = (ImageView) rootView.findViewById(R.id.imageView);

        if (!TextUtils.isEmpty(this.adData.getVideoUrl())) {
            playVideo();
        } else if (!TextUtils.isEmpty(this.adData.getImageUrl())) {
            showImage();
        }
    }

    private void playVideo() {
        videoView.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        videoView.setLayoutParams(params);

        imageView.setVisibility(View.GONE);
        setupVideo();
    }

    /**
     * The external link wins over the link URL and carries a fixed user path; with neither set,
     * the tap does nothing.
     */
    private void onAdClicked() {
        if (adData != null && !TextUtils.isEmpty(adData.getExtLinkUrl())) {
            Bundle bundle = new Bundle();
            bundle.putString("ad_bundle_ext", adData.getExtLinkUrl());
            bundle.putString("userPath", "A6");
            openHome(bundle);
        } else if (adData != null && !TextUtils.isEmpty(adData.getLinkUrl())) {
            Bundle bundle = new Bundle();
            bundle.putString("scheme", adData.getLinkUrl());
            openHome(bundle);
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.imageLayout:
                onAdClicked();
                break;
            case R.id.button:
                openHome(null);
                break;
            default:
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void showImage() {
        videoView.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);

        // The image is read only from the cache path derived from its URL; a missing file leaves
        // the view empty.
        File file = new File(LayoutSizeUtil.getCachePath(adData.getImageUrl()));
        if (file.exists()) {
            Glide.with(activity).load(file).into(imageView);
        }
    }

    private void setupVideo() {
        Uri uri = Uri.parse(LayoutSizeUtil.getCachePath(adData.getVideoUrl()));
        videoView.setVideoURI(uri);
        videoView.start();
        // An error hides the video and skip button and is marked handled, but the hidden counter
        // keeps running and its onFinish still opens home.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                videoView.setVisibility(View.GONE);
                skipButton.setVisibility(View.GONE);
                return true;
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

            }
        });
    }

    /**
     * activity must be a BaseFragmentActivity or the cast throws; home starts before the splash
     * activity finishes.
     */
    private void openHome(Bundle bundle) {
        Intent intent = new Intent(activity, BKHomeActivity.class);
        if (bundle != null) {
            intent.putExtra("home_bundle_key", bundle);
        }
        ((BaseFragmentActivity)activity).startActivityWithAnim(intent, true, BaseFragmentActivity.AnimType.ANIM_LEFT_TO_RIGHT);
        finishAd();
    }

    private void finishAd() {
        if (videoView.isPlaying()) {
            videoView.pause();
        }
        jumped = true;
        // stop is called only while the button is not clickable; stop returns at once if the
        // countdown already ended.
        if (!skipButton.isClickable()) {
            skipButton.stop();
        }
        activity.finish();
    }
}
