/*
 * Draws book pages into bitmaps on a Canvas and shows them through an OpenGL page-turn animation
 * driven by touch. A PageNavigator supplies the current, next and previous ChapterPage.
 * drawPageBitmap layers background, text lines, chapter title, status bar, battery and bookmark
 * into one screen-sized bitmap, and three such bitmaps are cached and handed to a FlipPage, which
 * draws them on three PageMesh objects in onDrawFrame. Touch input must arrive as onTouchDown,
 * onTouchMove, onTouchUp: touch down picks a direction and checks that the needed neighbour bitmap
 * exists, and a completed flip calls back into onPageSwap, which rotates the cache and draws the
 * new neighbour. The static lock guards the cache and the FlipPage replacement across
 * createFlipPage, onPageSwap, refreshPages and renderSnapshot.
 */
package com.welvodor.breader.bookview.view.bookView.pageView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.melrevia.common.util.AppUtils;
import com.melrevia.common.util.PrefUtils;
import com.welvodor.breader.bookview.R;
import com.welvodor.breader.bookview.theme.BookViewThemeManager;
import com.welvodor.breader.bookview.view.control.BookViewManager;
import com.welvodor.breader.bookview.view.element.AdElement;
import com.welvodor.breader.bookview.view.element.ChapterPage;
import com.welvodor.breader.bookview.view.element.LineLayout;
import com.welvodor.breader.bookview.view.bookView.flipAnim.CurlFlipPage;
import com.welvodor.breader.bookview.view.bookView.flipAnim.FlipPage;
import com.welvodor.breader.bookview.view.bookView.flipAnim.FlipPageListener;
import com.welvodor.breader.bookview.view.bookView.flipAnim.HorizontalFlipPageAnim;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 翻页动画
 */
@NBSInstrumented
public class PageView extends GLSurfaceView implements GLSurfaceView.Renderer {

    /**
     * Being static, this lock is shared by every PageView instance, so a refresh on one view waits
     * for a swap or refresh running on any other.
     */
    private static final byte[] lock = new byte[]{};

    protected PageLayout paint;
    private Bitmap bookmarkBitmap = null;
    /**
     * Page cache owned by this view. A null prev or next means there is no neighbour page, and
     * startFlip reads exactly that to decide whether a flip may begin, while the FlipPage gets the
     * background bitmap in that slot instead. Each bitmap is recycled when it is replaced or on
     * release.
     */
    private Bitmap prevPageBitmap, nextPageBitmap, currentPageBitmap;
    private RectF menuIconRect;
    private Bitmap menuIconBitmap;

    /**
     * Formats the status-bar clock as 24-hour hours and minutes, for example 21:05.
     */
    public SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");;

    /**
     * flipping is set by startFlip when a flip begins and cleared on every touch down; while it is
     * true, handleSwipe starts no other flip.
     */
    public boolean flipping = false; //翻页中
    /**
     * dragging is set on touch up when a neighbour exists, and cleared on pause, when no neighbour
     * is found, and 100 ms after a flip finishes.
     */
    public boolean dragging = false; //拖动
    public boolean noAdjacentPage = false; //没有相邻页
    /**
     * forward is written only when startFlip finds no neighbour; onTouchUp then passes it to
     * openAdjacentChapter to choose which chapter to open.
     */
    public boolean forward = true; //前翻(下一页/true,上一页/false)
    public FlipPage flipPage = null;
    /**
     * Replaced from the stored preference in createFlipPage; handleSwipe branches on it to map a
     * touch to a direction.
     */
    private FlipPage.FlipPageMode flipMode = FlipPage.FlipPageMode.SimulationFlipPage; //翻页动画模式
    private PageMesh pageMeshPrev, pageMeshCurrent, pageMeshNext;
    private GL10 gl = null;

    /**
     * When true, onDrawFrame asks for one more frame and clears the flag, so requestFrame(true)
     * yields two frames and requestFrame(false) one.
     */
    private boolean renderPending = false;
    /**
     * Horizontal distance from touchDownX beyond which handleSwipe treats the touch as a swipe
     * rather than a tap on one half of the screen.
     */
    private final int touchSlop = AppUtils.dp2px(10);
    private float touchDownX = 0;
    private ViewGroup adContainer;
    protected PageNavigator listener;


    /**
     * RENDERMODE_WHEN_DIRTY means frames are drawn only after requestRender. All three meshes
     * start in the layout's background colour. createFlipPage comes last because it reads paint's
     * screen size and hands over the meshes, both of which would still be null earlier.
     */
    public PageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setRenderer(this);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        paint = new PageLayout(context);
        menuIconRect = new RectF();
        // Decoded once and drawn by drawBookmark on every bookmarked page.
        bookmarkBitmap = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.mipmap.bk_book_mark_icon_h);
        pageMeshPrev = new PageMesh(20);
        pageMeshCurrent = new PageMesh(20);
        pageMeshNext = new PageMesh(20);
        pageMeshNext.setColor(paint.bgColor);
        pageMeshCurrent.setColor(paint.bgColor);
        pageMeshPrev.setColor(paint.bgColor);
        createFlipPage();
    }

    public PageLayout getPaint() {
        return paint;
    }

    /**
     * Clears to paint.bgColor, scaling each 0–255 channel to 0–1 (a channel of 245 becomes about
     * 0.96), resets the modelview matrix and lets the FlipPage draw its meshes. Exceptions are
     * caught and printed rather than propagated out of the renderer.
     */
    @Override
    public void onDrawFrame(GL10 gl) {

        if (gl == null) {
            return;
        }
        try {
            //背景色
            int renderBgColor = paint.bgColor;
            gl.glClearColor(Color.red(renderBgColor) / 255F, Color.green(renderBgColor) / 255F,
                    Color.blue(renderBgColor) / 255F, Color.alpha(renderBgColor) / 255F);
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
            gl.glLoadIdentity();
            //draw page
            if (flipPage != null) {
                flipPage.draw(gl);
            }
            if (renderPending) {
                requestFrame(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears dragging, then queues onto the GL thread a task that hands the stored gl to each
     * mesh. The task is queued before super.onPause pauses the render thread.
     */
    @Override
    public void onPause() {
        if (dragging) {
            dragging = false;
        }
        queueEvent(new Runnable() {
            @Override
            public synchronized void run() {
                try {
                    if (gl != null) {
                        if (pageMeshNext != null) {
                            pageMeshNext.setGl(gl);
                        }
                        if (pageMeshCurrent != null) {
                            pageMeshCurrent.setGl(gl);
                        }
                        if (pageMeshPrev != null) {
                            pageMeshPrev.setGl(gl);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        super.onPause();
    }

    /**
     * The width and height arguments are not used; viewport and projection come from the full
     * device screen size that AppUtils reports. After setting up the matrices, the meshes get the
     * new gl, the layout size is updated when it changed, and the FlipPage is resized.
     */
    @Override
    public synchronized void onSurfaceChanged(GL10 gl, int width, int height) {
        try {
            this.gl = gl;
            int w = AppUtils.getScreenWidth();
            int h = AppUtils.getScreenHeight();
            gl.glViewport(0, 0, w, h);

            // For a 1080×2340 screen the ratio is about 0.46, so x spans −0.46 to 0.46 and y spans
            // −1 to 1, giving one unit the same pixel length on both axes.
            float ratio = (float) w / h;
            gl.glMatrixMode(GL10.GL_PROJECTION);
            gl.glLoadIdentity();
            GLU.gluOrtho2D(gl, -ratio, ratio, -1, 1);

            gl.glMatrixMode(GL10.GL_MODELVIEW);
            gl.glLoadIdentity();
            try {
                if (pageMeshNext != null) {//前翻页网格
                    pageMeshNext.setGl(gl);
                }
                if (pageMeshCurrent != null) {//当前页网格
                    pageMeshCurrent.setGl(gl);
                }
                if (pageMeshPrev != null) {//回翻页网格
                    pageMeshPrev.setGl(gl);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A background bitmap whose size differs from the screen, or a changed layout size,
            // makes the navigator refresh, since cached page bitmaps were drawn at the old
            // screenWidth and screenHeight.
            Bitmap bg=paint.getBackgroundBitmap();
            boolean isBackgroundResize=false;
            if(bg!=null){
                isBackgroundResize=w!=bg.getWidth()||h!=bg.getHeight();
            }
            if (isBackgroundResize||w != paint.screenWidth || h != paint.screenHeight) {
                paint.screenWidth = w;
                paint.screenHeight = h;
                try {
                    listener.requestRefresh(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (flipPage != null) {
                flipPage.resize(w, h);
            }
            // Makes the next drawn frame be followed by one more.
            this.renderPending = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets fixed GL state for each new surface. Depth testing and face culling are off, so meshes
     * overwrite each other in draw order and both faces of every triangle are drawn.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glClearColor(0, 0, 0, 1);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
        gl.glHint(GL10.GL_LINE_SMOOTH_HINT, GL10.GL_NICEST);
        gl.glHint(GL10.GL_POLYGON_SMOOTH_HINT, GL10.GL_NICEST);
        gl.glEnable(GL10.GL_LINE_SMOOTH);
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glDisable(GL10.GL_CULL_FACE);
    }

    /**
     * 设置广告容器
     * @param adContainer
     */
    public void setAdContainer(ViewGroup adContainer) {
        this.adContainer = adContainer;
    }

    /**
     * 设置字号、行距
     *
     * @param textSize 字体大小
     * @param lineSize 行间距
     */
    public void setFontLine(float textSize, float lineSize) {
        if (paint != null) {
            paint.setFontSize(textSize, lineSize);
        }
    }

    /**
     * 设置监听
     *
     * @param listener 翻页监听
     */
    public void setListener(PageNavigator listener) {
        this.listener = listener;
    }

    /**
     * 更改主题
     *
     * @param textColor      文本颜色
     * @param textBackground 文本背景
     * @param bgPosition
     */
    public void setTheme(int textColor, int textBackground, int bgPosition) {
        paint.setTheme(textColor, textBackground, bgPosition);
        pageMeshNext.setColor(textBackground);
        pageMeshCurrent.setColor(textBackground);
        pageMeshPrev.setColor(textBackground);
    }

    // 翻页动画

    /**
     * 创建翻页动画
     */
    public void createFlipPage() {
        synchronized (lock) {
            if (flipPage != null) {
                flipPage.release();
                flipPage = null;
            }
            // A stored value of 1 selects the horizontal slide; any other value, including the
            // default 0 when nothing is stored, selects the curl animation.
            flipMode = PrefUtils.getInt("KeyFlipPageMode", 0
                    ) == 1 ? FlipPage.FlipPageMode.HorizontalFlipPage : FlipPage.FlipPageMode.SimulationFlipPage;
            switch (flipMode) {
                case SimulationFlipPage: //仿真动画
                    flipPage = new CurlFlipPage(paint.screenWidth, paint.screenHeight,
                            pageMeshNext, pageMeshCurrent, pageMeshPrev);
                    break;
                case HorizontalFlipPage: //水平动画
                    flipPage = new HorizontalFlipPageAnim(paint.screenWidth, paint.screenHeight,
                            pageMeshNext, pageMeshCurrent, pageMeshPrev);
                    break;
                default:
                    break;
            }
            // All three slots share the background bitmap until real pages are drawn.
            flipPage.setBitmaps(paint.getBackgroundBitmap(), paint.getBackgroundBitmap(),
                    paint.getBackgroundBitmap());
            flipPage.setListener(new FlipPageListener() {
                @Override
                public void onFlipReset() {
                    try {
                        requestFrame(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                /**
                 * 翻页动画结束
                 * 延迟解锁滑动监听
                 */
                @Override
                public void onFlipFinished() {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dragging = false;
                        }
                    }, 100);
                }

                /**
                 * 后翻页(动画)
                 * @param forward 前翻
                 */
                @Override
                public void onPageRequest(boolean forward) {
                    PageNavigator listener= PageView.this.listener;
                    if(listener!=null){
                            listener.onFlipStart(forward);
                    }
                }

                /**
                 * 开始执行翻页
                 * @param swapped 翻页完成
                 * @param forward 前翻
                 */
                @Override
                public void onPageSwap(boolean swapped, boolean forward) {
                    // Only completed swaps do anything; a call with swapped false leaves the bitmaps
                    // and the navigator untouched.
                    synchronized (lock) {
                        if (swapped) {
                            // 更新下一页
                            try {
                                // With forward true the cache rotates one step (prev takes current,
                                // current takes next) and the old prev is recycled; the new next
                                // page is then drawn into the empty slot.
                                if (forward) {
                                    Bitmap temp = prevPageBitmap;
                                    prevPageBitmap = currentPageBitmap;
                                    currentPageBitmap = nextPageBitmap;
                                    nextPageBitmap = null;
                                    // 释放上一页缓存图片
                                    if (temp != null) {
                                        try {
                                            if (!temp.isRecycled()) {
                                                temp.recycle();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // moveToNext must come before getNextPage, because once the
                                    // navigator has advanced, its next page is the one after the
                                    // new current page. If either call throws, refreshPages
                                    // rebuilds all three bitmaps from the navigator's state;
                                    // synchronized is reentrant, so taking the lock again here
                                    // does not block.
                                    try {
                                        PageView.this.listener.moveToNext();
                                        nextPageBitmap = drawPageBitmap(PageView.this.listener.getNextPage(), true);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        nextPageBitmap = null;
                                        refreshPages();
                                    }
                                    //左右翻页动画处理
                                    if (nextPageBitmap != null) {
                                        flipPage.setBitmaps(null, null, nextPageBitmap);
                                    } else {
                                        flipPage.setBitmaps(null, null, paint.getBackgroundBitmap());
                                    }
                                } else {    // 重置下一页
                                    // Mirror of the forward case: next takes current, current
                                    // takes prev, the old next is recycled, and after
                                    // moveToPrevious the new previous page is drawn into the prev
                                    // slot.
                                    Bitmap temp = nextPageBitmap;
                                    nextPageBitmap = currentPageBitmap;
                                    currentPageBitmap = prevPageBitmap;
                                    prevPageBitmap = null;
                                    //  释放缓存图片
                                    if (temp != null) {
                                        try {
                                            if (!temp.isRecycled()) {
                                                temp.recycle();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    try {
                                        PageView.this.listener.moveToPrevious();
                                        prevPageBitmap = drawPageBitmap(PageView.this.listener.getPrevPage(), true);
                                    } catch (Exception e) {
                                        prevPageBitmap = null;
                                        refreshPages();
                                    }
                                    // 动画处理
                                    if (prevPageBitmap != null) {
                                        flipPage.setBitmaps(null, prevPageBitmap, null);
                                    } else {
                                        flipPage.setBitmaps(null, paint.getBackgroundBitmap(), null);
                                    }
                                }
                                //当前页的广告数据获取
                                ChapterPage page = listener.getCurrentPage();
                                if (page != null) {
                                    int len = page.getValidLineCount();
                                    for (int i = 0; i < len; i++) {
                                        LineLayout line = page.getLine(i);
                                        if (line != null) {
                                            triggerElementAnimation(line);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                refreshPages();//更新
                            }
                        }
                    }
                }
            });

        }
    }


    /**
     * 更新页数
     * @return boolean
     */
    public boolean refreshPages() {
        synchronized (lock) {
            boolean b = false;
            ChapterPage page = listener.getCurrentPage();
            if(page != null) {
                b = true;
                //当前
                if (currentPageBitmap != null && !currentPageBitmap.isRecycled()) {
                    currentPageBitmap.recycle();
                    currentPageBitmap = null;
                }
                Bitmap current;
                currentPageBitmap = drawPageBitmap(page, true);
                if (currentPageBitmap == null) {
                    current = paint.getBackgroundBitmap();
                } else {
                    page.getProgressPercent();
                    current = currentPageBitmap;
                }
                //下一页
                Bitmap next;
                try {
                    if (nextPageBitmap != null && !nextPageBitmap.isRecycled()) {
                        nextPageBitmap.recycle();
                        nextPageBitmap = null;
                    }
                    // getNextPage may throw; the failure leaves next null, and the background is
                    // used instead.
                    next = drawPageBitmap(listener.getNextPage(), true);
                    nextPageBitmap = next;
                } catch (Exception e) {
                    e.printStackTrace();
                    next = null;
                }
                if (next == null) {
                    next = paint.getBackgroundBitmap();
                }
                //回翻页
                Bitmap prev = null;
                try {
                    if (prevPageBitmap != null && !prevPageBitmap.isRecycled()) {
                        prevPageBitmap.recycle();
                        prevPageBitmap = null;
                    }
                    prev = prevPageBitmap = drawPageBitmap(listener.getPrevPage(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (prev == null) {
                    prev = paint.getBackgroundBitmap();
                }
                // Arguments are in the order current, prev, next; requestFrame(true) draws two
                // frames.
                flipPage.setBitmaps(current, prev, next);
                requestFrame(true);
            }
            return b;
        }
    }
    /**
     * 绘制快照
     */
    public void renderSnapshot() {
        synchronized (lock) {
            pageMeshCurrent.setColor(paint.bgColor);
            try{
                Bitmap bitmap = Bitmap.createBitmap(paint.screenWidth, paint.screenHeight, Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(bitmap);
                drawBackground(canvas);
                flipPage.setBitmaps(bitmap, bitmap, bitmap);
                requestRender();
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }
    /**
     * 绘制页数
     * @param page ChapterPage 绘制主体
     * @param withBookmark 绘制书签
     * @return Bitmap
     */
    public Bitmap drawPageBitmap(ChapterPage page, boolean withBookmark) {
        Bitmap bitmap = null;
        if (page == null) {
            return bitmap;
        }
        try {
            // RGB_565 uses 2 bytes per pixel: a 1080×2340 page takes 5,054,400 bytes, and the
            // three cached pages about 15 MB.
            Bitmap pageBitmap = Bitmap.createBitmap(paint.screenWidth, paint.screenHeight, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(pageBitmap);
            canvas.drawColor(paint.bgColor, PorterDuff.Mode.CLEAR);
            //绘制背景
            drawBackground(canvas);
            //绘制元素
            drawElements(canvas, page);
            //绘制章节名
            drawChapterName(canvas, page);
            //底部时间、进度
            drawStatusBar(canvas, page);
            //电池
            drawBattery(canvas);
            if (withBookmark) {
                //书签
                drawBookmark(canvas, page);
            }
            bitmap = pageBitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
    //绘制底部时间、进度
    private void drawStatusBar(Canvas canvas, ChapterPage page) {

        PageLayout paint = this.paint;
        paint.footPaint.setTextAlign(Paint.Align.LEFT);

        String time = timeFormat.format(new Date());
        // The battery occupies marginLeft to marginLeft + 28 dp (26 dp body plus 2 dp head), so
        // starting the clock at 32 dp leaves a 4 dp gap.
        canvas.drawText(time, paint.marginLeft+AppUtils.dp2px(32),  paint.screenHeight - paint.footTopSpace, paint.footPaint);


        paint.footPaint.setTextAlign(Paint.Align.RIGHT);
        String progress = page.getProgressPercent();//读书进度
        // The right inset uses marginTop, not a right margin.
        canvas.drawText(progress, paint.screenWidth - paint.marginTop, paint.screenHeight - paint.footTopSpace, paint.footPaint);
        //菜单按钮
        if (BookViewThemeManager.isNightMode()) {
            // The icon is decoded again on every page draw, picking the night variant when the
            // theme is in night mode, and replaces the previous reference.
            menuIconBitmap = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.mipmap.book_view_menu_icon_night);
        } else {
            menuIconBitmap = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.mipmap.book_view_menu_icon);
        }
        if (menuIconRect != null && menuIconBitmap != null) {
            // The icon is centred on the full screen width: with a 1080 px screen and a 60 px icon
            // it spans x 510 to 570. Vertically it is centred on the footer baseline, raised by 3
            // dp.
            menuIconRect.left = AppUtils.getScreenWidth() / 2 - menuIconBitmap.getWidth() / 2;
            menuIconRect.top = paint.screenHeight - paint.footTopSpace - menuIconBitmap.getHeight() / 2 - AppUtils.dp2px(3);
            menuIconRect.right = AppUtils.getScreenWidth() / 2 + menuIconBitmap.getWidth() / 2;
            menuIconRect.bottom = paint.screenHeight - paint.footTopSpace + menuIconBitmap.getHeight() / 2 - AppUtils.dp2px(3);
            canvas.drawBitmap(menuIconBitmap, null, menuIconRect, paint.footPaint);
        }
    }
    //绘制章节名
    private void drawChapterName(Canvas canvas, ChapterPage page) {
        String title = page.getChapter().getChapterName();
        if(title.length()>paint.screenWidth/paint.titleGap)
        {
            title=title.substring(0,paint.screenWidth/paint.titleGap)+"...";
        }
        paint.subPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(title, paint.marginLeft, paint.titleTopSpace + paint.titleGap, paint.subPaint);
    }

    //绘制元素
    private void drawElements(Canvas canvas, ChapterPage page) {
        int len = page.getValidLineCount();
        for (int i = 0; i < len; i++) {
            LineLayout line = page.getLine(i);
            if (line != null) {
                line.draw(canvas, paint.textPaint);
            }
        }
    }

    /**
     * Only a line's first element is checked for an ad. Exposure is posted to the view's UI
     * thread, and the element list is read again when the post runs.
     */
    private void triggerElementAnimation(LineLayout line) {
        if (line.getElements() != null && !line.getElements().isEmpty()) {
            if (line.getElements().get(0) instanceof AdElement) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        ((AdElement) line.getElements().get(0)).expose(adContainer);
                    }
                });
            }
        }
    }

    /**
     * Maps a touch to a flip direction by mode. Returns false only when startFlip found no
     * neighbour; it returns true when a flip is already running, a flip started, or the touch
     * matched no case.
     */
    private boolean handleSwipe(float x, float y) {
        try {
            if (flipping) {
                return true;
            }
            switch (flipMode) {
                case SimulationFlipPage: {
                    // The left half gives 0 and the right half 1: with width 1080, x = 300 gives
                    // 0.55 → 0 and x = 800 gives 1.48 → 1. x equal to the width gives 2 and starts
                    // nothing.
                    int section = (int) (2 * x / getWidth());
                    switch (section) {
                        // In curl mode the left half flips backward on a rightward drag or a tap
                        // and forward on a leftward drag; the right half always flips forward.
                        case 0: {
                            float curDis = x - touchDownX;
                            if (curDis > touchSlop) {
                                if (!startFlip(false)) {
                                    return false;
                                }
                            } else if (curDis < -touchSlop) {
                                if (!startFlip(true)) {
                                    return false;
                                }
                            } else {
                                if (!startFlip(false)) {
                                    return false;
                                }
                            }
                            break;
                        }
                        case 1: {
                            if (!startFlip(true)) {
                                return false;
                            }
                            break;
                        }

                    }
                    break;
                }
                // In horizontal mode the drag direction decides first; only a movement within
                // touchSlop falls back to which half was touched.
                case HorizontalFlipPage: {
                    float curDis = x - touchDownX;
                    if (curDis > touchSlop) {
                        if (!startFlip(false)) {
                            return false;
                        }
                    } else if (curDis < -touchSlop) {

                        if (!startFlip(true)) {
                            return false;
                        }
                    } else {
                        int section = (int) (2 * x / getWidth());
                        switch (section) {
                            case 0: {
                                if (!startFlip(false)) {
                                    return false;
                                }
                                break;
                            }
                            case 1: {
                                if (!startFlip(true)) {
                                    return false;
                                }
                                break;
                            }

                        }
                    }
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    //绘制电池
    private void drawBattery(Canvas canvas){
        int batteryWidth = AppUtils.dp2px(26);
        int batteryHeight = AppUtils.dp2px(12);
        int radius = AppUtils.dp2px(2);
        RectF battery = new RectF(paint.marginLeft, paint.screenHeight - paint.footTopSpace - paint.footGap
                , paint.marginLeft + batteryWidth, paint.screenHeight - paint.footTopSpace - paint.footGap + batteryHeight);

        paint.accentPaint.setStyle(Paint.Style.STROKE);
        paint.accentPaint.setStrokeWidth(AppUtils.dp2px(1));
        canvas.drawRoundRect(battery, radius, radius, paint.accentPaint);


        //电池头部
        RectF batteryHead = new RectF(paint.marginLeft + batteryWidth, paint.screenHeight - paint.footTopSpace - paint.footGap + batteryHeight / 3
                , paint.marginLeft + batteryWidth + AppUtils.dp2px(2), paint.screenHeight - paint.footTopSpace - paint.footGap + batteryHeight * 2 / 3);
        paint.accentPaint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(batteryHead, radius, radius, paint.accentPaint);

        //电池电量
        float p = AppUtils.getBatteryLevel(getContext());//0-1
        int margin = AppUtils.dp2px(2);

        // The fill spans the inner width, the outline width minus two margins. At 3 px per dp that
        // is 78 − 12 = 66 px, so a level of 0.5 fills 33 px.
        RectF rect = new RectF(battery.left + margin
                , battery.top + margin
                , battery.left + margin + (battery.right - margin - (battery.left + margin)) * p
                , battery.bottom - margin);
        canvas.drawRect(rect, paint.accentPaint);
    }

    /**
     * With a neighbour, the animation finishes the gesture and dragging stays set until
     * onFlipFinished clears it. Without one, the navigator opens the adjacent chapter in the
     * direction startFlip recorded.
     */
    public void onTouchUp(float pointX, float pointY) {
        try {
            if (!noAdjacentPage) { //有相邻页
                dragging = true;
                flipPage.onTouchUp(pointX, pointY);
            } else { //没有相邻页(禁用)
                dragging = false;
                listener.openAdjacentChapter(PageView.this.forward); //执行自动翻页
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Fills the layout area with the solid background colour, then stretches the background bitmap
     * over the full device screen size from AppUtils. The local Paint hides the field of the same
     * name, so this.paint is used for the layout.
     */
    private void drawBackground(Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setColor(this.paint.bgColor); //设置背景色
        //绘制全屏
        canvas.drawRect(0, 0, this.paint.screenWidth,
                this.paint.screenHeight, paint);
        //绘制背景
        Bitmap bitmap = this.paint.getBackgroundBitmap();
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, null
                    , new Rect(0,
                            0, AppUtils.getScreenWidth(), AppUtils.getScreenHeight()), null);
        }
    }

    /**
     * 触屏按下页面动画
     *
     * @param pointX 横坐标
     * @param pointY 纵坐标
     */
    public void onTouchDown(float pointX, float pointY) {
        try {
            touchDownX = pointX;
            dragging = false;
            this.flipping = false;//当前是否翻页
            this.noAdjacentPage = false;//相邻页
            flipPage.onTouchDown(pointX, pointY);
            handleSwipe(pointX, pointY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //绘制书签
    private void drawBookmark(Canvas canvas, ChapterPage page){
        try {
            if (listener.hasBookmark(page)) {
                if (bookmarkBitmap != null && !bookmarkBitmap.isRecycled()) {
                    canvas.drawBitmap(bookmarkBitmap,
                            AppUtils.getScreenWidth() - bookmarkBitmap.getWidth() - AppUtils.dp2px(50), 0, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onTouchMove(float pointX, float pointY) {
        try {
            // A move is not passed to the animation when no adjacent page was found on touch
            // down.
            if (!noAdjacentPage) {
                flipPage.onTouchMove(pointX, pointY);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delegates to the current page's click handling with the ad container; returns false when
     * there is no current page.
     */
    public boolean handleElementTouch(MotionEvent event, BookViewManager.TouchCallback callback) {
        ChapterPage page = listener.getCurrentPage();
        return page != null && page.handleClick(event, adContainer, callback);
    }
    /**
     * Starts the animation only when the cached bitmap for that direction is non-null. Otherwise
     * it records the direction, marks noAdjacentPage and clears dragging, so onTouchMove ignores
     * the gesture and onTouchUp opens the adjacent chapter.
     */
    private boolean startFlip(boolean forward) {
        if (forward) {
            if (nextPageBitmap != null) {
                this.flipping = true;
                this.noAdjacentPage = false;
                flipPage.startFlip(forward);
                return true;
            } else {
                this.forward = true;
                this.noAdjacentPage = true;

                dragging = false;
            }
        } else {
            if (prevPageBitmap != null) {
                this.flipping = true;
                this.noAdjacentPage = false;
                flipPage.startFlip(forward);
                return true;
            } else {
                this.forward = false;
                this.noAdjacentPage = true;
                dragging = false;
            }
        }
        return false;
    }
    /**
     * Stores whether onDrawFrame should follow this frame with one more, then asks for a frame.
     */
    private void requestFrame(boolean render) {
        renderPending = render;
        requestRender();
    }
    /**
     * Recycles the layout background, the three cached pages and the menu icon, and sets paint to
     * null, so drawing and setup calls that dereference paint no longer work afterwards.
     * Exceptions are caught and printed.
     */
    public void release() {
        try {
            if (paint != null) {
                paint.recycleBackground();
                paint = null;
            }
            if (prevPageBitmap != null && !prevPageBitmap.isRecycled()) {
                prevPageBitmap.recycle();
                prevPageBitmap = null;
            }
            if (nextPageBitmap != null && !nextPageBitmap.isRecycled()) {
                nextPageBitmap.recycle();
                nextPageBitmap = null;
            }
            if (currentPageBitmap != null && !currentPageBitmap.isRecycled()) {
                currentPageBitmap.recycle();
                currentPageBitmap = null;
            }
            if (menuIconBitmap != null && !menuIconBitmap.isRecycled()) {
                menuIconBitmap.recycle();
                menuIconBitmap = null;
            }
            adContainer = null;
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
