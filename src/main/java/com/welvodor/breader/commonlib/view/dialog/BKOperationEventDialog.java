/*
 * Pops up an operation image as soon as it is built, unless the activity is null, finishing or
 * destroyed. In that case nothing is stored or shown. onCreate loads the image with Glide, and
 * after repeated failures it shows the fallback text and a bundled background instead. Tapping the
 * image dismisses the dialog and opens the target as a deep link, while the close button only
 * dismisses. Back and outside touches cannot cancel it, so with the close button hidden the image
 * is the only way out.
 */
package com.welvodor.breader.commonlib.view.dialog;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.melrevia.common.view.dialog.CustomDialog;
import com.welvodor.breader.commonlib.R;
import com.welvodor.breader.commonlib.navigation.PageNavigator;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class BKOperationEventDialog extends CustomDialog {

    private Activity activity;
    private String imageUrl;
    private String targetUrl;
    private String failoverText;
    /**
     * Counts load attempts, not retries; loadImage increments it before each request.
     */
    private int retryCount;
    private TextView descText;
    private boolean hideClose;
    private ImageView imageView;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int clickId = v.getId();
            if (clickId == R.id.iv_operation_event_close) {
                dismiss();
            }
            if (clickId == R.id.iv_operation_event_img) {
                dismiss();
                if (!TextUtils.isEmpty(targetUrl)) {
                    // Book-detail links get "source=operation" appended as a query parameter.
                    if(targetUrl.contains("bookDetails")){
                        // The separator depends on the URL: "bookDetails?id=7" becomes
                        // "bookDetails?id=7&source=operation", and "bookDetails" becomes
                        // "bookDetails?source=operation". The field itself is rewritten.
                        targetUrl += (targetUrl.contains("?") ? "&" : "?") + "source=operation";
                    }
                    PageNavigator.openDeepLink(targetUrl, "dialog");
                }
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    public BKOperationEventDialog(Activity activity, String imageUrl, String targetUrl, String failoverText) {
        this(activity, imageUrl, targetUrl, failoverText, false);
    }

    public BKOperationEventDialog(Activity activity, String imageUrl, String targetUrl,
                                  String failoverText, boolean hideClose) {
        super(activity);
        // Returning here leaves every field unset, and the constructor never calls show().
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        this.activity = activity;
        this.imageUrl = imageUrl;
        this.targetUrl = targetUrl;
        this.failoverText = failoverText;
        this.hideClose = hideClose;

        // show() triggers onCreate on first display, which loads the image and wires the buttons.
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.bk_dialog_operation_event_layout);
        imageView = (ImageView) findViewById(R.id.iv_operation_event_img);
        View closeBtn = findViewById(R.id.iv_operation_event_close);
        descText = (TextView) findViewById(R.id.tv_operatin_event_desc);
        // imageView and descText must be found before this call, because the Glide callbacks write
        // to both.
        loadImage();
        if (hideClose) {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            closeBtn.setVisibility(View.INVISIBLE);
        }
        imageView.setOnClickListener(clickListener);
        closeBtn.setOnClickListener(clickListener);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        super.onCreate(savedInstanceState);
        getWindow().setWindowAnimations(R.style.PopuAnimationDown);
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setAttributes(lp);
    }

    // Loads the event image, retrying up to three times before showing the fallback
    private void loadImage() {
        retryCount++;
        DrawableRequestBuilder<String> request = Glide.with(activity).load(imageUrl);
        request.crossFade();
        request.centerCrop();
        request.into(new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                // The drawable is set as the view's background, not its image source.
                imageView.setBackground(resource);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                // Trace: the first call sets the count to 1, failures at 1 and 2 retry, and the
                // failure at 3 falls back, so three attempts are made in total.
                if (retryCount < 3) {
                    loadImage();
                } else {
                    descText.setVisibility(View.VISIBLE);
                    descText.setText(failoverText);
                    imageView.setBackgroundResource(R.mipmap.bk_operation_dialog_failover_bg);
                }
            }
        });
    }
}
