/*
 * Holds the reader's page metrics and paints: the constructor loads font size, line-spacing ratio
 * and colours from preferences, reserves a title block at the top and a footer block at the bottom
 * of the screen, and derives the text area, the gap between characters and the page capacity from
 * them. setFontSize repeats that derivation for a new size, and setTheme recolours the four
 * paints. The background bitmap is decoded lazily by getBackgroundBitmap and cached until setTheme
 * or recycleBackground recycles it, so a bitmap already handed out is recycled by those calls.
 */
package com.welvodor.breader.bookview.view.bookView.pageView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.melrevia.common.util.AppUtils;
import com.melrevia.common.util.PrefUtils;
import com.welvodor.breader.bookview.R;
import com.welvodor.breader.bookview.view.menuView.ReaderThemeConfig;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 用于管理整个页面呈现效果
 */

@NBSInstrumented
public class PageLayout {
    /**
     * 字体大小
     */
    public float fontSize = AppUtils.dp2px(20);
    /**
     * 间距大小
     */
    public float lineSpacing = AppUtils.dp2px(10);
    /**
     * 文字横向之间的间距
     */
    public float pageGap = 0;
    /**
     * 字体颜色
     */
    public int fontColor = 0;
    /**
     * 背景颜色
     */
    public int bgColor = 0;

    /**
     * -1 means no background image, in which case getBackgroundBitmap decodes nothing.
     */
    public int bgIndex = -1;

    /**
     * Cache owned by this object: filled by getBackgroundBitmap, then recycled and cleared by
     * setTheme and recycleBackground.
     */
    private Bitmap bgBitmap = null;

    //文字画笔
    public Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    //副标题画笔
    public Paint subPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    //页脚
    public Paint footPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    //着重标记画笔
    public Paint accentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    //屏幕宽
    public int screenWidth;
    //屏幕高
    public int screenHeight;
    //页边距
    public float marginLeft = 0 , marginTop = 0;
    //内容左上角坐标位置
    public float contentX , contentY , lastColumnX = 0;
    //内容宽度
    public float contentWidth;
    //内容高度
    public float contentHeight;
    //当前页面可阅读的内容最大值
    public int charsPerPage = 0;
    /**
     * Kept only to reach resources when the background bitmap is decoded.
     */
    private Context context;

    //标题高度相关
    public int titleBlockHeight = 0;
    /**
     * With titleTextHeight and titleGap this sums to titleBlockHeight, 16 + 26 + 10 = 52 dp, which
     * becomes contentY.
     */
    public int titleTopSpace = 0;
    public int titleTextHeight = 0;
    //标题底部间距
    public int titleGap = 0;

    //页脚高度相关
    public int footBlockHeight = 0;
    /**
     * footBlockHeight is 14 + 14 + 10 = 38 dp; together with the 52 dp title block it is taken off
     * the screen height to give contentHeight.
     */
    public int footTopSpace = 0;
    public int footTextHeight = 0;
    public int footGap = 0;

    public PageLayout(Context context) {
        // Any exception is only printed, so the fields set before it and the initialisers'
        // defaults stay in place.
        try {
            this.context = context;
            fontSize = AppUtils.dp2px(PrefUtils.getInt("KeyFontSize2", 20));
            // The stored line spacing is a ratio of the font size, so 20 dp text with the default
            // 0.8 gets 16 dp of spacing.
            lineSpacing = fontSize * PrefUtils.getFloat("KeyLineSpace", 0.8f);
            fontColor = PrefUtils.getInt("KeyFontColor", 0xFF543723);
            bgColor = PrefUtils.getInt("KeyBgColor", 0xFFF8E6C4);

            bgIndex = ReaderThemeConfig.getThemeBackground();

            screenWidth = AppUtils.getScreenWidth();
            screenHeight = AppUtils.getScreenHeight();

            titleTopSpace = AppUtils.dp2px(16);
            titleTextHeight = AppUtils.dp2px(26);
            titleGap = AppUtils.dp2px(10);
            titleBlockHeight = titleTopSpace + titleGap + titleTextHeight;

            footTopSpace = AppUtils.dp2px(14);
            footTextHeight = AppUtils.dp2px(14);
            footGap = AppUtils.dp2px(10);
            footBlockHeight = footTopSpace + footGap + footTextHeight;

            marginLeft = AppUtils.dp2px(20);
            marginTop = AppUtils.dp2px(20);

            contentX = marginLeft;
            contentY = titleBlockHeight;
            contentWidth = screenWidth - marginLeft - marginTop;
            contentHeight = screenHeight - titleBlockHeight - footBlockHeight;

            textPaint.setTextSize(fontSize);
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setColor(fontColor);
            textPaint.setTypeface(Typeface.DEFAULT);

            subPaint.setTextSize(titleGap);
            subPaint.setColor(fontColor);

            footPaint.setTextSize(footGap);
            footPaint.setColor(fontColor);

            accentPaint.setColor(fontColor);

            // 一行一行计算文字间距
            int charsPerLine = (int)(contentWidth / fontSize - 1);
            // charsPerLine is one less than what fits, and the leftover width is spread over the
            // charsPerLine - 1 gaps so the first and last columns reach both edges. Example:
            // contentWidth 1000 px and fontSize 60 px give 1000 / 60 - 1 = 15.67, so 15 columns,
            // pageGap (1000 - 900) / 14 ≈ 7.14 px and lastColumnX 940.
            pageGap = (contentWidth - charsPerLine * fontSize) / (charsPerLine - 1);
            lastColumnX = contentWidth - fontSize;

            // n lines need n * fontSize + (n - 1) * lineSpacing, so adding one lineSpacing to the
            // height counts whole lines: a height of 1600 px with a 60 px font and 48 px spacing
            // gives 1648 / 108 = 15 lines. charsPerPage uses the whole width / font quotient, 16
            // in that example, so the page holds 240.
            int linesPerPage = (int)((contentHeight + lineSpacing) / (fontSize + lineSpacing));
            charsPerPage =  linesPerPage * (int)(contentWidth / fontSize);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化需要更换的一些参数，如：背景颜色、文字颜色等等
     * @param fontColor
     * @param bgColor
     */
    public void setTheme(int fontColor, int bgColor, int bgIndex)
    {
        // bgColor is only stored here, and no paint uses it; recycling the cached bitmap makes the
        // next getBackgroundBitmap call decode a fresh one.
        try {

            this.bgColor = bgColor;
            this.bgIndex = bgIndex;
            if (this.bgBitmap != null && !bgBitmap.isRecycled()) {
                this.bgBitmap.recycle();
                this.bgBitmap = null;
            }

            this.fontColor = fontColor;
            textPaint.setColor(this.fontColor);
            subPaint.setColor(this.fontColor);
            footPaint.setColor(this.fontColor);
            accentPaint.setColor(this.fontColor);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calling this again does nothing, because the null and isRecycled checks skip a bitmap that
     * is already freed.
     */
    public void recycleBackground() {
        if (this.bgBitmap != null && !bgBitmap.isRecycled()) {
            this.bgBitmap.recycle();
            this.bgBitmap = null;
        }
    }

    /**
     * 初始化字体大小，行响应的调整为同等的比例间隔
     * @param fontSize
     * @param lineSpacing
     */
    public void setFontSize(float fontSize, float lineSpacing)
    {
        // fontSize is in dp and lineSpacing is a multiple of the new size; contentWidth and
        // contentHeight are not recomputed, so the values the constructor derived from the screen
        // are reused.
        try {
            this.fontSize = AppUtils.dp2px(fontSize);
            this.lineSpacing = lineSpacing * this.fontSize;
            textPaint.setTextSize(this.fontSize);

            int charsPerLine = (int)(contentWidth / this.fontSize - 1);
            pageGap = (contentWidth - charsPerLine * this.fontSize) / (charsPerLine - 1);
            lastColumnX = contentWidth - this.fontSize;
            int linesPerPage = (int)((contentHeight + this.lineSpacing) / (this.fontSize + this.lineSpacing));
            charsPerPage = linesPerPage * (int)(contentWidth / this.fontSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Bitmap getBackgroundBitmap()
    {
        // Decodes the reader_bg_one resource whatever the bgIndex value and scales it to the full
        // screen size; later calls return the cached bitmap until it is recycled.
        if (bgIndex != -1 && bgBitmap == null) {
            Bitmap temp = NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(), R.mipmap.reader_bg_one);
            bgBitmap = AppUtils.scaleBitmap(temp, screenWidth, screenHeight);
        }

        return bgBitmap;
    }
}
