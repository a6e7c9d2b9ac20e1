/*
 * Shows a banner ad inside AbsADView's container. initViews builds a RelativeLayout holding a
 * full-size image view, used for one static or GIF image and opening the ad link on tap, and a 20
 * dp close button pinned top-right that calls release. bindData then picks a ViewPager carousel
 * when the ad has more than one image, or loads the single image as GIF or bitmap, and reports
 * onContentLoaded or onLoadError back to the base class. The isGif flag and pagerAdapter set
 * during binding tell release what to stop.
 */
package com.evrovan.feedads.api.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.evrovan.feedads.Keep;
import com.evrovan.feedads.R;
import com.evrovan.feedads.common.AbsADView;
import com.evrovan.feedads.common.AdContent;
import com.evrovan.feedads.common.ImagePagerBase;
import com.evrovan.feedads.common.gifimageview.GifImageView;
import com.evrovan.feedads.data.net.HttpClient;
import com.evrovan.feedads.data.net.loader.GifResponse;
import com.evrovan.feedads.data.net.loader.ImageError;
import com.evrovan.feedads.data.net.loader.ImageLoader;
import com.evrovan.feedads.util.DisplayUtils;

import java.util.ArrayList;

/**
 * 横幅广告控件
 */
public class BannerADView extends AbsADView {

    /**
     * Despite the type, it also displays static bitmaps and is the tap target for the link.
     */
    private GifImageView gifView;
    private ImageView closeButton;
    private RelativeLayout layout;
    /**
     * Set only in the single-image branch; stays false for carousels.
     */
    private boolean isGif;
    /**
     * Non-null only after a multi-image bind.
     */
    private ImagePagerAdapter pagerAdapter;

    public BannerADView(Context context) {
        super(context);
    }

    public BannerADView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerADView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BannerADView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Keep
    @Override
    public BannerADView cancelable(boolean cancelable) {
        super.cancelable(cancelable);
        // Relies on initViews having created closeButton; true shows it, false removes it from
        // layout (GONE), unlike the INVISIBLE state it starts in.
        if (cancelable) {
            closeButton.setVisibility(VISIBLE);
        } else {
            closeButton.setVisibility(GONE);
        }
        return this;
    }

    /**
     * 控件初始化，初始化控件中的内嵌控件
     */
    @Override
    protected void initViews(Context context) {
        super.initViews(context);
        layout = new RelativeLayout(context);
        gifView = new GifImageView(context);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // 20 dp converted to pixels, used below as the close button's square size.
        int size = DisplayUtils.dpToPx(context, 20);
        gifView.setLayoutParams(lp);
        gifView.setScaleType(ImageView.ScaleType.FIT_XY);
        gifView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Instrumentation hooks wrap the click; the ad action itself is openLink with the
                // current adContent's link.
                CrashTrail.getInstance().onClickEventEnter(v, BannerADView.class);
                NBSActionInstrumentation.onClickEventEnter(v, this);
                openLink(adContent.getLink());
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        closeButton = new ImageView(context);
        // Starts INVISIBLE: it keeps its space but is not shown until cancelable(true).
        closeButton.setVisibility(View.INVISIBLE);
        lp = new RelativeLayout.LayoutParams(size, size);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeButton.setLayoutParams(lp);
        closeButton.setImageResource(R.drawable.sg_close);
        closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, BannerADView.class);
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Closing releases the whole view through release below.
                release();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // Order matters: the close button is added last so it draws above the image view.
        layout.addView(gifView);
        layout.addView(closeButton);
        this.addView(layout);
    }

    /**
     * 将请求得到的图片链接数组数据绑定到控件中
     */
    @Override
    protected void bindData(final AdContent adContent) {
        super.bindData(adContent);
        // More than one URL selects the carousel; an empty array falls to the single-image branch,
        // where indexing element 0 throws.
        if (adContent.getImgs().length > 1) {
            //多张图使用，viewpager方式轮播多张
            ViewPager vp = new ViewPager(getContext());
            ArrayList<String> urls = new ArrayList<>();
            for (String url : adContent.getImgs()) {
                urls.add(url);
            }
            pagerAdapter = new ImagePagerAdapter(getContext(), urls, vp);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Index 0 inserts the pager beneath the existing children, keeping the close button on
            // top.
            layout.addView(vp, 0, lp);
            // Reported as loaded immediately; the pager's images load later, each one in
            // createView.
            onContentLoaded();
        } else {
            //单张图
            isGif = adContent.isGif();
            if (isGif) {
                //gif广告
                HttpClient.loadGif(adContent.getImgs()[0], new ImageLoader.SuccessListener<GifResponse>() {
                    @Override
                    public void onSuccess(GifResponse response) {
                        gifView.setBytes(response.data);
                        gifView.start();
                        onContentLoaded();
                    }
                }, new ImageLoader.ErrorListener() {
                    @Override
                    public void onError(ImageError error) {
                        onLoadError(error);
                    }
                }, requestTag);
            } else {
                //static非gif
                HttpClient.loadBitmap(adContent.getImgs()[0], new ImageLoader.SuccessListener<Bitmap>() {
                    @Override
                    public void onSuccess(Bitmap response) {
                        gifView.setImageBitmap(response);
                        onContentLoaded();
                    }
                }, new ImageLoader.ErrorListener() {
                    @Override
                    public void onError(ImageError error) {
                        onLoadError(error);
                    }
                }, requestTag);
            }
        }
    }

    /**
     * 释放横幅广告资源，包括内部gif view和轮播组件
     */
    @Override
    protected void release() {
        // Animation is stopped only when a GIF was bound; the pager adapter is released before the
        // base class release.
        if (isGif) {
            gifView.stop();
        }
        if (pagerAdapter != null) {
            pagerAdapter.release();
        }
        super.release();
    }

    class ImagePagerAdapter extends ImagePagerBase<String> {
        public ImagePagerAdapter(Context context, ArrayList<String> adUrlList, ViewPager viewPager) {
            super(context, adUrlList, viewPager);
        }

        @Override
        protected View createView(String adUrl) {
            final ImageView imageView = new ImageView(BannerADView.this.getContext());
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(lp);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            HttpClient.loadBitmap(adUrl, new ImageLoader.SuccessListener<Bitmap>() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    imageView.setImageBitmap(bitmap);
                }
            }, new ImageLoader.ErrorListener() {
                @Override
                public void onError(ImageError error) {

                }
            }, BannerADView.this.requestTag);
            return imageView;
        }

        /**
         * Empty override: scrolling between pages needs no extra handling here.
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }
    }

}
