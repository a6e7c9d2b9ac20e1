/*
 * Holds the content of one native ad, meaning its image, texts, link and slot config, plus the
 * statistics logic shared by subclasses for each ad SDK. Subclasses implement availability, view
 * binding and the exposure, click and logo hooks. bindView implementations can call
 * bindStatistics, which reports an exposure at once and installs a container click listener that
 * reports the click and then calls onNativeAdClick. Both reports map an integer source code to an
 * event id and send it with adPosItem through AdManager.reportAdEvent. calculateInsertPosition
 * turns the slot's configured fraction into a position among a book's chapters.
 */
package com.welvodor.breader.commonlib.advertisement.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.welvodor.breader.commonlib.adloader.AdManager;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigModel;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public abstract class BaseNativeAd {

    public Bitmap mBitmap;
    public String mTitle;
    public String mDesc;
    public String mBtnDesc;
    public String mLinkUrl;
    public String mContentImg;
    /**
     * Slot config for this ad. It is sent with every exposure and click report, and
     * calculateInsertPosition reads it; null there means the fallback position.
     */
    public AdConfigModel.AdPosItem adPosItem;
    public List<String> mMultiImg;
    private static final String DEFAULT_BTN_DESC = "查看详情";

    /**
     * Returns the ad's own button text when it is non-null and non-empty, otherwise the default
     * label, so an empty string counts as missing.
     */
    public String getBtnDesc() {
        if (!TextUtils.isEmpty(mBtnDesc)) {
            return mBtnDesc;
        }
        return DEFAULT_BTN_DESC;
    }

    public abstract boolean isAdAvailable(Context context);
    public abstract void bindView(ViewGroup container, int source);

    /**
     * Maps the source code to a per-screen exposure event id. Codes 2 to 9 have names; any other
     * code is reported as its decimal text, so source 11 sends the event id "11".
     */
    protected void exposureStatistics(int source) {
        String eventId;
        switch (source) {
            case 4:
                eventId = "AD_RECOMMEND_EXPOSURE";
                break;
            case 5:
                eventId = "AD_BOOKVIEW_EXPOSURE";
                break;
            case 6:
                eventId = "AD_DISCOVER_EXPOSURE";
                break;
            case 3:
                eventId = "AD_CATALOG_EXPOSURE";
                break;
            case 2:
                eventId = "AD_DETAIL_EXPOSURE";
                break;
            case 8:
                eventId = "AD_SIGN_EXPOSURE";
                break;
            case 7:
                eventId = "AD_SEARCH_EXPOSURE";
                break;
            case 9:
                eventId = "AD_COMMENT_EXPOSURE";
                break;
            default:
                eventId = String.valueOf(source);
                break;

        }
        AdManager.reportAdEvent(eventId, this.adPosItem);

    }

    /**
     * Uses the same source-to-event mapping as exposureStatistics, but with click event ids; keep
     * the two switches in step when a source is added.
     */
    protected void clickStatistics(int source) {
        String eventId;
        switch (source) {
            case 4:
                eventId = "AD_RECOMMEND_CLICK";
                break;
            case 5:
                eventId = "AD_BOOKVIEW_CLICK";
                break;
            case 6:
                eventId = "AD_DISCOVER_CLICK";
                break;
            case 3:
                eventId = "AD_CATALOG_CLICK";
                break;
            case 2:
                eventId = "AD_DETAIL_CLICK";
                break;
            case 8:
                eventId = "AD_SIGN_CLICK";
                break;
            case 7:
                eventId = "AD_SEARCH_CLICK";
                break;
            case 9:
                eventId = "AD_COMMENT_CLICK";
                break;
            default:
                eventId = String.valueOf(source);
                break;
        }
        AdManager.reportAdEvent(eventId, this.adPosItem);

    }

    /**
     * For the ad SDKs' native ads: reports the exposure for source and, when the container is
     * tapped, the click, which then goes to onNativeAdClick.
     */
    protected void bindStatistics(ViewGroup container, final int source) {
        // The exposure is counted when the view is bound, not when it becomes visible on screen.
        exposureStatistics(source);
        // setOnClickListener replaces any listener already on the container, so the last bind on a
        // container decides what a tap reports.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // The click is reported before the subclass handles it, so it is recorded even if
                // onNativeAdClick throws.
                clickStatistics(source);
                onNativeAdClick(v);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    public abstract void onNativeAdExposure(View adView);

    public abstract void onNativeAdClick(View adView);

    public abstract Bitmap getAdvertiserLogo();

    /**
     * 插入位置计算：优先使用配置中的 0-1 百分比；无效时降级为第4位
     *
     * @param bookChapterCount 当前章节数
     * @return 要插入的位置
     */
    public int calculateInsertPosition(int bookChapterCount) {
        // Only a non-null offset from 0 to 1 inclusive is used. For example, 20 chapters at 0.5
        // gives (int)10.0 + 1 = 11, at 1.0 gives 21 (chapter count + 1) and at 0 gives 1.
        // Otherwise, for a null item, a null offset or an offset like 1.5, it returns 4, which is
        // not capped by the chapter count, so 2 chapters still give 4.
        if (this.adPosItem != null && this.adPosItem.adOffset != null
                && this.adPosItem.adOffset >= 0 && this.adPosItem.adOffset <= 1) {
            int position = (int) (bookChapterCount * adPosItem.adOffset) + 1;
            return Math.min(position, bookChapterCount + 1);
        }
        // 降级：固定插入第4位
        return 4;
    }
}
