/*
 * Shows a chapter-head ad panel over the reader activity, using the ad configuration from
 * AdConfigManager. Ad type 4 is handed straight to AdManager without the panel. Other types
 * inflate the panel from a ViewStub once, theme it, bind a native or template ad and slide it in
 * from the right. Swipes or taps on the panel, or dismissToLeft and dismissToRight, slide it out
 * again. The shared animating flag blocks new slides and touch handling while an animation runs,
 * and release clears the activity, view and listener, after which showChapterHead returns at once.
 */
package com.welvodor.breader.bookview.view.chapterhead;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrevia.common.util.AppUtils;
import com.melrevia.common.util.PrefUtils;
import com.welvodor.breader.bookview.R;
import com.welvodor.breader.bookview.view.menuView.ReaderThemeConfig;
import com.welvodor.breader.commonlib.adloader.AdManager;
import com.welvodor.breader.commonlib.listener.ClickCallback;
import com.welvodor.breader.commonlib.listener.DismissCallback;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigManager;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigModel;

public class ChapterHeadAd {

    private View contentView;
    private Activity activity;
    private boolean animating;

    private ChapterHeadListener listener;

    public ChapterHeadAd(Activity activity, ChapterHeadListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * 显示
     */
    public void showChapterHead(String chapterName) {
        if (activity == null)
            return;
        AdConfigModel.AdPosItem adPosItem = AdConfigManager.getAvailableAdPosItemAndSupplement(13);
        // Returns without showing anything when no ad position item is available.
        if (adPosItem == null)
            return;
        // For ad type 4, AdManager shows the ad and an event is reported; the panel is neither
        // inflated nor animated.
        if (adPosItem.adType == 4) {
            AdManager.getInstance().showAd(activity, adPosItem, 0, null);
            AdManager.reportAdEvent("AD_CHAPTER_HEAD_SHOW", adPosItem);
            return;
        }
        ensureView();
        int bg = ReaderThemeConfig.getThemeBackground();
        // -1 means the theme has no background resource, so a plain theme color is used instead.
        if (bg != -1) {
            contentView.setBackgroundResource(bg);
        } else {
            contentView.setBackgroundColor(ReaderThemeConfig.getBackgroundColor());
        }
        // In night mode the mask overlay is shown and both texts are white, whatever the theme
        // font color.
        final boolean isNight = PrefUtils.getBoolean("SettingThemeNight", false);
        contentView.findViewById(R.id.night_mask).setVisibility(isNight ? View.VISIBLE : View.GONE);
        TextView chapterNameView = (TextView) contentView.findViewById(R.id.chapter_name);
        chapterNameView.setText(chapterName);
        chapterNameView.setTextColor(isNight ? Color.WHITE : ReaderThemeConfig.getFontColor());
        TextView descView = (TextView) contentView.findViewById(R.id.ad_desc);
        descView.setTextColor(isNight ? Color.WHITE : ReaderThemeConfig.getFontColor());
        bindAd(adPosItem);
        slideIn();
    }

    private void slideIn() {
        // A show call during an animation still rebinds the views but starts no new slide.
        if (contentView == null || animating)
            return;
        // Moves the panel from one screen width to the right onto its layout position in 100 ms.
        // animating stays true until the end, so touches and dismiss calls are ignored meanwhile.
        final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(contentView, "translationX", AppUtils.getScreenWidth(), 0);
        objectAnimator.setDuration(100L);
        objectAnimator.setInterpolator(new DecelerateInterpolator());
        objectAnimator.start();
        contentView.setVisibility(View.VISIBLE);
        animating = true;
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void slideOut(final boolean toRight) {
        if (contentView == null || animating)
            return;
        // onHidden fires only for toRight, which moves the panel to the right. It fires before the
        // slide starts, not when it ends.
        if (toRight) {
            if (listener != null) {
                listener.onHidden();
            }
        }
        // Slides a full screen width right or left in 200 ms, speeding up as it goes.
        final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(contentView, "translationX", 0, toRight ? AppUtils.getScreenWidth() : -AppUtils.getScreenWidth());
        objectAnimator.setDuration(200L);
        objectAnimator.setInterpolator(new AccelerateInterpolator());
        objectAnimator.start();
        animating = true;
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (contentView != null) {
                    // After the slide the panel is hidden and its offset reset, so it sits at its
                    // layout position for the next show.
                    contentView.setVisibility(View.GONE);
                    contentView.setTranslationX(0);
                }
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void ensureView() {
        // The stub can be inflated only once; the cached contentView prevents a second inflate,
        // and after release the null activity blocks it.
        if (activity == null || contentView != null) {
            return;
        }
        // Every touch on the panel is consumed, so touches never reach the reader views beneath
        // it.
        contentView = ((ViewStub) activity.findViewById(R.id.chapter_head_ad_container_layout)).inflate();
        contentView.setOnTouchListener(new View.OnTouchListener() {

            private float downX;
            private boolean isMove;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches during a slide are swallowed without updating the gesture state.
                if (animating)
                    return true;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        isMove = false;
                        downX = event.getX();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        isMove = true;
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // A move of more than 50 px decides the direction, for example down at 300
                        // and up at 400 gives dX 100 and slides right. Otherwise the tap position
                        // decides: on a 1080 px wide screen, a tap at x 200 slides right and a tap
                        // at 700 slides left.
                        float dX = event.getX() - downX;
                        if (isMove && Math.abs(dX) > 50) {
                            if (dX > 0) {
                                slideOut(true);
                            } else {
                                slideOut(false);
                            }
                        } else if (event.getX() < AppUtils.getScreenWidth() / 2) {
                            slideOut(true);
                        } else {
                            slideOut(false);
                        }
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        isMove = false;
                        break;
                    }
                    default:
                        break;
                }
                return true;
            }
        });
    }

    /**
     * 绑定广告
     */
    private void bindAd(AdConfigModel.AdPosItem adPosItem) {
        final RelativeLayout nativeTemplateAdContainer = (RelativeLayout) contentView.findViewById(R.id.native_template_ad_container);
        LinearLayout nativeAdContainer = (LinearLayout) contentView.findViewById(R.id.native_ad_container);
        // Type 5 uses the template container, which is emptied first so repeated shows do not
        // stack views. Type 2 hides the template container and leaves the native container as it
        // is. Other types change neither container.
        if (adPosItem.adType == 5) {
            // 模板广告
            nativeTemplateAdContainer.setVisibility(View.VISIBLE);
            nativeAdContainer.setVisibility(View.GONE);
            nativeTemplateAdContainer.removeAllViews();
            AdManager.getInstance().showNativeTemplateAd(activity, adPosItem, nativeTemplateAdContainer, new ClickCallback() {
                @Override
                public void onClick() {

                }
            });
        } else if (adPosItem.adType == 2) {
            nativeTemplateAdContainer.setVisibility(View.GONE);
            AdManager.getInstance().showNativeAd(activity, adPosItem, new DismissCallback() {
                @Override
                public void onDismiss() {

                }
            });
        }
    }

    /**
     * 关闭
     */
    public boolean dismissToLeft() {
        // Returns true when the panel was animating or visible, so the caller treats the event as
        // consumed; returns false when no panel is showing. A left slide does not call onHidden.
        if (animating)
            return true;
        if (contentView != null && contentView.getVisibility() == View.VISIBLE) {
            slideOut(false);
            return true;
        }
        return false;
    }

    /**
     * 关闭广告
     */
    public boolean dismissToRight() {
        // Same return rule as dismissToLeft, but the rightward slide notifies the listener.
        if (animating)
            return true;
        if (contentView != null && contentView.getVisibility() == View.VISIBLE) {
            slideOut(true);
            return true;
        }
        return false;
    }

    /**
     * After this, show and dismiss calls do nothing, because both the activity and the view are
     * null.
     */
    public void release() {
        activity = null;
        contentView = null;
        listener = null;
    }

    /**
     * onHidden is called only for rightward dismissals, when the slide starts.
     */
    public interface ChapterHeadListener {
        void onHidden();
    }
}
