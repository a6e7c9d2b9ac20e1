/*
 * Draws one native ad as a full-width band on a reading page and turns touches on it into close,
 * click and exposure handling. draw paints the background, ad image, hint icon, notice line,
 * action button, title, advertiser logo and close icon in that order, then a dark overlay in ad
 * night mode. It also records where the close icon landed, so hitCloseButton gives meaningful
 * answers only after a draw. After recycle the ad is gone and draw, expose and handleClick do
 * nothing.
 */
package com.welvodor.breader.bookview.view.element;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.welvodor.breader.bookview.view.control.BookViewManager;
import com.welvodor.breader.commonlib.R;
import com.welvodor.breader.commonlib.adloader.AdManager;
import com.welvodor.breader.commonlib.adloader.AdPosReportBuffer;
import com.welvodor.breader.commonlib.advertisement.model.BaseNativeAd;
import com.melrevia.common.CommonManager;
import com.melrevia.common.util.AppUtils;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class AdElement extends PageElement {

    private BaseNativeAd ad;
    //关闭按钮的范围矩形
    private RectF closeBounds = new RectF();
    /**
     * Decoded once and shared by every instance; loadCloseIcon returns early while it is set, so
     * switching to the other variant means clearing it first.
     */
    private static Bitmap closeIcon;
    private static String noticeText = "写书不易，广告收入将用于支付作者稿费";
    /**
     * Whether this instance loaded the night close bitmap; draw compares it with nightMode to
     * decide on a reload.
     */
    private boolean nightIcon;
    private boolean nightMode;

    public AdElement(BaseNativeAd ad) {
        super();
        this.ad = ad;

        loadCloseIcon();
    }

    /**
     * 加载关闭广告图标
     */
    private void loadCloseIcon() {
        if (closeIcon != null) {
            return;
        }

        if (BookViewManager.isAdNightMode()) {
            closeIcon = NBSBitmapFactoryInstrumentation.decodeResource(CommonManager.application.getResources(), R.mipmap.ic_ad_close_night);
            nightIcon = true;
        } else {
            closeIcon = NBSBitmapFactoryInstrumentation.decodeResource(CommonManager.application.getResources(), R.mipmap.ic_ad_close);
            nightIcon = false;
        }
    }

    @Override
    public PageElement copy() {
        return null;
    }

    @Override
    public void recycle() {
        ad = null;
    }

    /**
     * 绘制广告view，包括图片、文字、按钮以及夜间模式的处理
     */
    @Override
    public void draw(Canvas canvas, Paint bkgPaint) {
        if (ad == null) {
            return;
        }

        int padding = AppUtils.dp2px(8.0f);
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // isAdNightMode() selects the night palette; this paint first fills the background band.
        if (BookViewManager.isAdNightMode()) {
            textPaint.setColor(Color.parseColor("#242424"));
        } else {
            textPaint.setColor(Color.WHITE);
        }

        Paint adPaint = new Paint(bkgPaint);
        adPaint.setAntiAlias(true);

        RectF rcTitle = new RectF();
        rcTitle.left = 0;
        // The background band spans the whole screen width regardless of the element's left and
        // width, matching hitTest.
        rcTitle.top = getTop();
        rcTitle.right = AppUtils.getScreenWidth();
        rcTitle.bottom = getTop() + getHeight();
        canvas.drawRect(rcTitle, textPaint);


        //画广告图
        rcTitle.top = getTop() + AppUtils.dp2px(35.0f);
        rcTitle.bottom = getTop() + getHeight() - AppUtils.dp2px(35.0f);
        rcTitle.left = getLeft() + padding;
        rcTitle.right = getLeft() + getWidth() - padding;
        canvas.drawBitmap(ad.mBitmap, null, rcTitle, adPaint);

        //画广告标识图标
        Bitmap hintImg = NBSBitmapFactoryInstrumentation.decodeResource(CommonManager.application.getResources(), R.mipmap.ic_ad_hint);
        int hintMargin = AppUtils.dp2px(5.0f);
        rcTitle.right -= hintMargin;
        rcTitle.bottom -= hintMargin;
        // The hint icon keeps its natural pixel size and sits in the image's bottom-right corner,
        // 5dp in from both edges.
        rcTitle.left = rcTitle.right - hintImg.getWidth();
        rcTitle.top = rcTitle.bottom - hintImg.getHeight();
        canvas.drawBitmap(hintImg, null, rcTitle, adPaint);

        //画底部提示文本
        textPaint.setTextSize(AppUtils.dp2px(12.0f));
        if (BookViewManager.isAdNightMode()) {
            textPaint.setColor(Color.parseColor("#ACACAC"));
        } else {
            textPaint.setColor(0xFF999999);
        }
        canvas.drawText(noticeText, getLeft() + AppUtils.dp2px(8.0f), getTop() + getHeight() - AppUtils.dp2px(12.0f), textPaint);

        //画按钮
        String text = ad.getBtnDesc();
        textPaint.setTextSize(AppUtils.dp2px(12.0f));//文本大小
        textPaint.setColor(Color.WHITE);//文本颜色白色

        float textWidth = textPaint.measureText(text);//文本宽
        // Button width wraps the label with one padding on each side; for example a 48px label
        // with 16px padding gives an 80px button, right-aligned to the image edge, 24dp tall and
        // ending 5dp above the band's bottom.
        float btnWidth = textWidth + padding * 2;//按钮的宽度
        float btnHeight = AppUtils.dp2px(24.0f);//按钮的高度

        rcTitle.right = getLeft() + getWidth() - padding;//按钮右边
        rcTitle.bottom = getTop() + getHeight() - AppUtils.dp2px(5.0f);
        rcTitle.left = rcTitle.right - btnWidth;//按钮左边
        rcTitle.top = rcTitle.bottom - btnHeight;
        textPaint.setColor(0xFF4A90E2);//按钮蓝色
        canvas.drawRoundRect(rcTitle, 10, 10, textPaint);

        textPaint.setTextSize(AppUtils.dp2px(12.0f));
        textPaint.setColor(Color.WHITE);
        canvas.drawText(text, rcTitle.left + padding, rcTitle.bottom - AppUtils.dp2px(7.0f), textPaint);


        //画广告文本
        String adTitle = ad.mDesc.trim();
        if (TextUtils.isEmpty(adTitle)) {//描述为空就取标题
            adTitle = ad.mTitle.trim();
        }

        // If the title is also empty after trimming, the whole title line is skipped.
        if (!TextUtils.isEmpty(adTitle)) {
            textPaint.setTextSize(AppUtils.dp2px(15.0f));
            if (BookViewManager.isAdNightMode()) {
                textPaint.setColor(Color.parseColor("#ACACAC"));
            } else {
                textPaint.setColor(0xFF333333);
            }
            float width = textPaint.measureText(adTitle);
            // Width available for the title excludes both paddings and the 45dp kept clear at the
            // right for the close icon.
            float maxTextWidth = getWidth() - padding * 2 - AppUtils.dp2px(45.0f);
            if (width > maxTextWidth) {
                // breakText counts how many characters fit in maxTextWidth; two more are then
                // dropped to make room for the ellipsis, so a fit of 20 keeps 18 characters plus
                // "...".
                int textLen = textPaint.breakText(adTitle, 0, adTitle.length(), true, maxTextWidth, null);
                adTitle = adTitle.substring(0, textLen - 2) + "...";
            }
            canvas.drawText(adTitle, getLeft() + AppUtils.dp2px(8.0f), getTop() + AppUtils.dp2px(24.0f), textPaint);
        }


        //画广告主图标
        int logoSize = AppUtils.dp2px(14.0f);//图标大小
        if (ad.getAdvertiserLogo() != null) {
            rcTitle.left = getLeft() + padding + AppUtils.dp2px(4.0f);
            rcTitle.bottom = getTop() + getHeight() - AppUtils.dp2px(35.0f) - AppUtils.dp2px(4.0f);
            rcTitle.right = rcTitle.left + logoSize;
            rcTitle.top = rcTitle.bottom - logoSize;
            canvas.drawBitmap(ad.getAdvertiserLogo(), null, rcTitle, adPaint);
        }

        //画关闭按钮
        if (closeIcon != null) {
            // The icon keeps its natural size, placed 45dp from the element's right edge and 7dp
            // from its top; hitCloseButton reads these bounds later.
            closeBounds.left = getLeft() + getWidth() - AppUtils.dp2px(45.0f);
            closeBounds.right = closeBounds.left + closeIcon.getWidth();
            closeBounds.top = getTop() + AppUtils.dp2px(7.0f);
            closeBounds.bottom = closeBounds.top + closeIcon.getHeight();
            canvas.drawBitmap(closeIcon, null, closeBounds, adPaint);
        }

        if (BookViewManager.isAdNightMode()) {
            // The overlay goes on last so it dims everything already drawn, image and button
            // included.
            drawNightOverlay(canvas, textPaint);
            nightMode = true;
        } else {
            nightMode = false;
        }

        // When night mode is active but the day icon was loaded, the shared icon is cleared and
        // reloaded as the night variant, which shows from the next draw onward.
        if (nightMode && !nightIcon) {
            nightIcon = nightMode;
            closeIcon = null;
            loadCloseIcon();
        }
    }

    /**
     * Tests the touch against the last drawn close-icon rectangle grown by 10dp on every side, so
     * the small icon is easier to hit; draw must have run first.
     */
    public boolean hitCloseButton(float x, float y) {
        int padding = AppUtils.dp2px(10.0f);
        RectF rcx = new RectF();
        rcx.left = closeBounds.left - padding;
        rcx.right = closeBounds.right + padding;
        rcx.top = closeBounds.top - padding;
        rcx.bottom = closeBounds.bottom + padding;
        return rcx.contains(x, y);
    }

    /**
     * Ads from advertiser id 4 are bound to the view through bindView instead of firing the
     * exposure callback and the bookview exposure event; either way the ad's position item is
     * queued in the report buffer.
     */
    public void expose(ViewGroup view) {
        if (ad != null) {
            if (ad.adPosItem.advertiserId == 4) {
                ad.bindView(view, 5);
            } else {
                ad.onNativeAdExposure(view);
                AdManager.reportAdEvent("AD_BOOKVIEW_EXPOSURE", ad.adPosItem);
            }
            AdPosReportBuffer.getInstance().addPosItem(ad.adPosItem);
        }
    }

    /**
     * 广告图片处理夜间
     */
    private void drawNightOverlay(Canvas canvas, Paint paint) {
        // Near-black at alpha 200 of 255 covers the band across the full screen width, dimming the
        // ad rather than hiding it.
        paint.setColor(0xFF0B0B0C);
        paint.setAlpha(200);

        RectF rcNight = new RectF();
        rcNight.left = 0;
        rcNight.top = getTop();
        rcNight.right = AppUtils.getScreenWidth();
        rcNight.bottom = getTop() + getHeight();
        canvas.drawRect(rcNight, paint);
    }

    /**
     * Same advertiser split as expose: id 4 binds the view and then calls performClick on it,
     * others fire the ad's click callback and report the bookview click event; nothing is queued
     * in the report buffer here.
     */
    public void handleClick(ViewGroup view) {//这里处理点击事件，并绑定视图
        if (ad != null) {
            if (ad.adPosItem.advertiserId == 4) {
                ad.bindView(view, 5);
                view.performClick();
            } else {
                ad.onNativeAdClick(view);
                AdManager.reportAdEvent("AD_BOOKVIEW_CLICK", ad.adPosItem);
            }
        }
    }

    @Override
    public boolean hitTest(float x, float y) {
        RectF rect = new RectF(0, getTop(), AppUtils.getScreenWidth(), getTop() + getHeight());
        return rect.contains(x, y);
    }
}
