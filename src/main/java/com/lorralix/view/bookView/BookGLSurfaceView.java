/*
 * Displays a paged book on an OpenGL surface: three page slots (previous, current, next) are
 * filled from a lazily created EngineManager, and their content is handed to a FlipAnimation that
 * draws every frame. setup must run first, because it creates the PageStyle and the listener that
 * nearly every method uses. openChapter then creates the engine, whose EngineInf callbacks measure
 * text and push the first page into refreshPageState. Touches pass through onTouchEvent, canFlipAt
 * and startFlip to the animation, and a completed flip makes flipPage shift the slots. Paragraph
 * text can also be extracted, and one paragraph marked through isListenFocus.
 */
package com.lorralix.view.bookView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.melrevia.common.util.AppUtils;
import com.melrevia.common.util.ImageLoader;
import com.lorralix.ctrl.Ctrl;
import com.lorralix.ctrl.CtrlAudio;
import com.lorralix.ctrl.CtrlImage;
import com.lorralix.ctrl.CtrlLayout;
import com.lorralix.ctrl.CtrlText;
import com.lorralix.ctrl.CtrlVideo;
import com.lorralix.manager.EngineInf;
import com.lorralix.manager.EngineManager;
import com.lorralix.model.FontInfo;
import com.lorralix.model.LineInfo;
import com.lorralix.model.MyRect;
import com.lorralix.model.PageInfo;
import com.lorralix.model.StringBlock;
import com.lorralix.model.StringInfo;
import com.lorralix.view.bookView.page.BookEventListener;
import com.lorralix.view.bookView.page.PageSlot;
import com.lorralix.view.bookView.page.PageStyle;
import com.lorralix.view.bookView.flipAnim.FlipAnimation;
import com.lorralix.view.bookView.flipAnim.FlipAnimationListener;
import com.lorralix.view.bookView.flipAnim.FlipFrame;
import com.lorralix.view.bookView.flipAnim.FlipPage;
import com.lorralix.view.bookView.flipAnim.HorizontalFlipAnimation;
import com.lorralix.view.bookView.flipAnim.SimulationFlipAnimation;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Acts as its own GLSurfaceView.Renderer, so the three GL callbacks near the end just forward to
 * whichever FlipAnimation is current.
 */
public class BookGLSurfaceView extends GLSurfaceView implements
		GLSurfaceView.Renderer {

	// 电子书翻页动画
	public FlipAnimation flipAnimation = null;
	/**
	 * Created in setup from the screen size. It holds the theme, paints and page size, and must
	 * exist before setFlipPageAnim or ensureEngine run. release sets it back to null.
	 */
	public PageStyle pageStyle = null;

	/**
	 * Stays null until the first openChapter, which is why several getters fall back to null or
	 * false.
	 */
	private EngineManager engine = null;
	// 监听活动操作
	private BookViewListener bookListener = null;
	// 当前翻页模式
	private FlipPage.FlipPageMode flipMode = FlipPage.FlipPageMode.SimulationFlipPage;
	/**
	 * Sliding window of pages. After a forward flip, prevPage takes curPage's content and curPage
	 * takes nextPage's; a backward flip does the reverse. A slot whose pageContent is null has no
	 * page loaded.
	 */
	private PageSlot prevPage, curPage, nextPage;
	/**
	 * Created once in the constructor and passed to every animation that setFlipPageAnim builds,
	 * so switching the flip mode reuses the same frame objects.
	 */
	private FlipFrame frontFrame, backFrame, tempFrame;

	// 翻阅页事件的最小判定值，不能让立即点击也认为是翻页事件
	private final int flipThreshold = AppUtils.dp2px(5f);
	// 记录按下时的坐标点
	private float downX = 0, downY = 0;
	// 记录当前是否是按下事件还是拖动
	private boolean touchActive = false;
	// 当前不能翻页状态
	private boolean cornerTouched = false, pageTouched = false;
	// 当前移动滑动
	private boolean moveTracking = false;
	// 当前是横向移动还是纵向？
	private boolean horizontalMoved = false;

	// 是否还在动画过程
	private boolean animating = false;
	// 是否检测到没有下一页或者上一页图片于是就退出当前的翻页
	private boolean cancelled = false;
	// 当前是否在翻页
	private boolean flipping = false;
	// 无法翻页时尝试的翻页方向
	private boolean flipAllowed = true;
	// 从左向右翻还是从右向左翻页
	private boolean flipForward = true;

	/**
	 * Shared by every loadPageImages call, which cancels any pending work on it before starting a
	 * new batch.
	 */
	private ImageLoader imageLoader = new ImageLoader();
	/**
	 * Given to each PageSlot so that taps on links, audio, video, notes and images inside a page
	 * reach bookListener. Every method here dereferences bookListener, so page events require
	 * setup to have run.
	 */
	private BookEventListener bridge = new BookEventListener() {
		@Override
		public String getBookPath() {
			return bookListener.getBookPath();
		}

		@Override
		public void openUrl(String url) {
			bookListener.openUrl(url);
		}

		@Override
		public void playAudio(MyRect rect, String url) {
			bookListener.playAudio(rect, url);
		}

		@Override
		public void stopAudio(MyRect rect, String url) {
			bookListener.stopAudio(rect, url);
		}

		@Override
		public void playVideo(String url) {
			bookListener.playVideo(url);
		}

		@Override
		public void showNote(MyRect rect, String note) {
			bookListener.showNote(rect, note);
		}

		@Override
		public void showImage(MyRect rect, String imgPath) {
			bookListener.showImage(rect, imgPath);
		}
	};

	/**
	 * Only the page slots and frames are built here; the style and animation come from setup, and
	 * the engine from openChapter.
	 */
	public BookGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Clears the will-not-draw flag that SurfaceView sets by default, so the view's own
		// drawing pass is not skipped.
		setWillNotDraw(false);
		setRenderer(this);
		// In WHEN_DIRTY mode a frame is drawn only after requestRender, which is why every page
		// change below ends in requestRender or goes through refreshPageState.
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		prevPage = new PageSlot(context, bridge);
		curPage = new PageSlot(context, bridge);
		nextPage = new PageSlot(context, bridge);
		frontFrame = new FlipFrame();
		backFrame = new FlipFrame();
		tempFrame = new FlipFrame();
	}

	/**
	 * Order matters: bookListener and pageStyle are set before setFlipPageAnim, which reads the
	 * page size and background colour from pageStyle. A flipMode of 0 selects the curl animation,
	 * 1 the horizontal slide, and any other value falls back to the curl.
	 */
	public final void setup(BookViewListener bookViewListener, int flipMode,
			boolean isTheme, int color, int bgcolor, Bitmap bmp,
			float fontSize, float spacing) {
		bookListener = bookViewListener;
		pageStyle = new PageStyle(AppUtils.getScreenWidth(), AppUtils.getScreenHeight());
		pageStyle.setTheme(isTheme, color, bgcolor, bmp);
		pageStyle.setTextScale(fontSize, spacing);
		setFlipPageAnim(flipMode);
	}

	public final void openChapter(int chapterNum, int elementNum,
			int elementOffset, boolean isToLastPage) {

		// The opened page is not returned here; it reaches the view through the EngineInf
		// callbacks installed by ensureEngine.
		ensureEngine();
		if (engine != null) {
			engine.openChapter(chapterNum, elementNum, elementOffset,
					isToLastPage);
		}
		bookListener.dismissPopup();

	}

	public void setFlipPageAnim(int flipPageMode) {

		// The old animation is released before its replacement is built, so only one animation
		// holds the shared frames at a time.
		if (flipAnimation != null) {
			flipAnimation.release();
			flipAnimation = null;
		}

		switch (flipPageMode) {
		case 0:
			flipMode = FlipPage.FlipPageMode.SimulationFlipPage;
			flipAnimation = new SimulationFlipAnimation(pageStyle.getWidth(),
					pageStyle.getHeight(), frontFrame, backFrame, tempFrame);
			break;
		case 1:
			flipMode = FlipPage.FlipPageMode.HorizontalFlipPage;
			flipAnimation = new HorizontalFlipAnimation(pageStyle.getWidth(),
					pageStyle.getHeight(), frontFrame, backFrame, tempFrame);
			break;

		default:
			flipMode = FlipPage.FlipPageMode.SimulationFlipPage;
			flipAnimation = new SimulationFlipAnimation(pageStyle.getWidth(),
					pageStyle.getHeight(), frontFrame, backFrame, tempFrame);
			break;
		}

		// The background colour is copied into the animation at construction, so setTheme has to
		// push later colour changes again.
		flipAnimation.setBgColor(pageStyle.getBgColor());
		flipAnimation.setListener(new FlipAnimationListener() {
			@Override
			public void onRequestRender() {
				requestRender();
			}

			@Override
			public void onFlipFinished(boolean flipped) {
				// A false value means the drag was released without turning, so the slots keep
				// their content.
				if (flipped) {
					try {
						flipPage(flipForward);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onAnimationEnd() {
				// Clearing flipping lets ACTION_DOWN accept touches again, and images are then
				// loaded for the page that is now current.
				flipping = false;
				loadPageImages();
			}
		});
	}

	/**
	 * Commits a finished turn. Going forward, the engine is first called with getNextPage(false),
	 * whose result is unused. The slots then rotate: prev is recycled, prev takes cur, and cur
	 * takes next. Finally, getNextPage(true) fills the new next slot. Going backward mirrors this
	 * with getPrePage and the opposite slots.
	 */
	private void flipPage(boolean flipForward) {
		if (flipForward) {
			engine.getNextPage(false);
			prevPage.recycle();
			prevPage.copyFrom(curPage);
			curPage.copyFrom(nextPage);
			PageInfo nextPageInfo = engine.getNextPage(true);
			if (nextPageInfo != null && nextPageInfo.chapterInfo != null)
				AppUtils.log("BookView:自动获取下一页:"
						+ nextPageInfo.chapterInfo.chaperNum+ ":" + nextPageInfo.pageNum);
			else
				AppUtils.log("BookView:自动获取下一页为空");
			// Clearing pageContent first lets the check after setPage tell whether a page was
			// actually produced. If none was, the animation gets only a blank page on that side
			// and null elsewhere.
			nextPage.pageContent = null;
			nextPage.setPage(nextPageInfo, pageStyle, isPageMarked(nextPageInfo));
			if (nextPage.pageContent != null)
				flipAnimation.setPages(prevPage.pageContent, curPage.pageContent, nextPage.pageContent);
			else
				flipAnimation.setPages(null, null, pageStyle.getBlankPage());
		} else {
			engine.getPrePage(false);
			nextPage.recycle();
			nextPage.copyFrom(curPage);
			curPage.copyFrom(prevPage);
			PageInfo preInfo = engine.getPrePage(true);
			if (preInfo != null && preInfo.chapterInfo != null)
				AppUtils.log("BookView:2.自动获取上一页:"
						+ preInfo.chapterInfo.chaperNum
						+ ":" + preInfo.pageNum);
			else
				AppUtils.log("BookView:2.自动获取上一页为空");
			prevPage.pageContent = null;
			prevPage.setPage(preInfo, pageStyle, isPageMarked(preInfo));
			if (prevPage.pageContent != null)
				flipAnimation.setPages(prevPage.pageContent, curPage.pageContent,
						nextPage.pageContent);
			else
				flipAnimation.setPages(pageStyle.getBlankPage(), null, null);
		}
		if (bookListener != null)
			bookListener.dismissPopup();
	}

	/**
	 * Creates the engine once, with the current paint info and a callback object. The callbacks
	 * read pageStyle and the page slots, so they rely on setup having run and on release not
	 * having cleared those fields.
	 */
	private void ensureEngine() {
		if (engine == null) {
			engine = new EngineManager();
			engine.setPaintInfo(pageStyle.getPaintInfo());
			engine.setmEngineInf(new EngineInf() {

				@Override
				public StringInfo getStringInfo(String str, String style,
						float textSize) {
					StringInfo stringInfo = null;
					// Null or empty text yields null rather than a zero-size StringInfo. The
					// height spans the font's top-to-bottom extent, not the bounds of these
					// particular glyphs.
					if (str != null && str.length() > 0) {
						Paint paint = pageStyle.getPaint(style, textSize);
						stringInfo = new StringInfo();
						stringInfo.width = paint.measureText(str);
						stringInfo.height = paint.getFontMetrics().bottom
								- paint.getFontMetrics().top;
					}

					return stringInfo;
				}

				@Override
				public FontInfo getFontInfo(String style, float textSize) {
					FontInfo fontInfo = new FontInfo();
					Paint paint = pageStyle.getPaint(style, textSize);
					Paint.FontMetrics fm = paint.getFontMetrics();
					// The int casts truncate toward zero: an ascent of -27.8 becomes -27, and a
					// descent of 7.6 becomes 7.
					fontInfo.top = (int) fm.top;
					fontInfo.ascent = (int) fm.ascent;
					fontInfo.descent = (int) fm.descent;
					fontInfo.bottom = (int) fm.bottom;
					return fontInfo;
				}

				@Override
				public void returnFirstPageInfo(PageInfo page) {
					if (page != null) {
						// The page size adopts the chapter's dimensions. Both neighbour slots are
						// recycled because they came from the earlier layout, and only the current
						// page is drawn.
						pageStyle.setPageSize(page.chapterInfo.width,
								page.chapterInfo.height);
						prevPage.recycle();
						nextPage.recycle();
						refreshPageState(page);
					}
				}

				@Override
				public void updateCurrentPageInfo(PageInfo page) {
					// Redraws only while neither neighbour slot holds content; once a neighbour is
					// loaded, this callback leaves the slots alone.
					if (nextPage != null && nextPage.pageContent == null
							&& prevPage != null
							&& prevPage.pageContent == null)
						refreshCurrentPage();
				}

				@Override
				public String getBookPath() {
					return bookListener.getBookPath();
				}

				@Override
				public String getChapterPath(int chapterId) {
					return bookListener.getChapterPath(chapterId);
				}

				@Override
				public String getKey(int chapterId) {
					return bookListener.getKey();
				}

				@Override
				public String getChapterName(int chapterId) {
					return bookListener.getChapterName(chapterId);
				}

			});
		}
	}

	/**
	 * Requires setup to have run. All three slots are redrawn through refreshCurrentPage so their
	 * rendered content picks up the new colours.
	 */
	public void setTheme(boolean isTheme, int color, int bgcolor, Bitmap bmp) {
		pageStyle.setTheme(isTheme, color, bgcolor, bmp);
		flipAnimation.setBgColor(bgcolor);
		refreshCurrentPage();
	}

	/**
	 * Returns false when setup or openChapter has not run, or when the engine has no current page.
	 * Otherwise it reopens the current chapter at the same element and offset, so the text is
	 * repaginated with the new paints while the reading position stays on that element.
	 */
	public boolean changeFontScale(float fontSize, float spacing) {

		if (pageStyle != null && engine != null) {
			pageStyle.setTextScale(fontSize, spacing);
			engine.setPaintInfo(pageStyle.getPaintInfo());
			PageInfo currentPage = getCurrentPageInfo();

			if (currentPage != null) {
				int chapterId = currentPage.chapterInfo.chaperNum;
				int position = currentPage.elementNum;
				int positionOffset = currentPage.elementOffset;
				engine.openChapter(chapterId, position, positionOffset, false);
				return true;
			}

		}

		return false;
	}

	private boolean refreshPageState(PageInfo page) {
		// The bookmark indicator is suppressed while turnPending is set during a pull-down. The
		// animation receives only the current page, with null on both sides; then images are
		// requested and a frame is scheduled. The method always returns true.
		curPage.setPage(
				page,
				pageStyle,
				turnPending ? false
						: isPageMarked(page));

		flipAnimation.setPages(null, curPage.pageContent, null);
		loadPageImages();
		requestRender();
		return true;
	}

	/**
	 * 刷新当前页面
	 */
	public boolean refreshCurrentPage() {
		// Needs the engine, so it must not be called before openChapter.
		return refreshPage(engine.getCurrentPage());
	}

	public boolean refreshPage(PageInfo currentPageInfo) {
		// Returns false without drawing when the page or its chapter is missing. The current slot
		// is always redrawn. A neighbour the engine cannot supply leaves that slot's earlier
		// content unchanged, and all three slots then go to the animation.
		if (currentPageInfo == null || currentPageInfo.chapterInfo == null)
			return false;

		AppUtils.log("BookView:刷新当前页:" + currentPageInfo.chapterInfo.chaperNum
				+ "-" + currentPageInfo.pageNum);
		curPage.setPage(currentPageInfo, pageStyle,
				isPageMarked(currentPageInfo));
		PageInfo nextPageInfo = engine.getNextPage(true);
		if (nextPageInfo != null) {
			AppUtils.log("BookView:刷新下一页:" + nextPageInfo.chapterInfo.chaperNum + "-"
					+ nextPageInfo.pageNum);
			nextPage.setPage(nextPageInfo, pageStyle, isPageMarked(nextPageInfo));
		} else {
			AppUtils.log("BookView:刷新下一页为空");
		}
		PageInfo prePageInfo = engine.getPrePage(true);
		if (prePageInfo != null) {
			AppUtils.log("BookView:刷新上一页:" + prePageInfo.chapterInfo.chaperNum + "-"
					+ prePageInfo.pageNum);
			prevPage.setPage(prePageInfo, pageStyle, isPageMarked(prePageInfo));
		} else {
			AppUtils.log("BookView:刷新上一页为空");
		}
		flipAnimation.setPages(prevPage.pageContent, curPage.pageContent, nextPage.pageContent);
		requestRender();
		return true;
	}

	private void loadPageImages() {
		// There are two image sources. A single image control is handed to bookListener together
		// with its rect. The picture URL list is loaded relative to the book path. Load failures
		// are ignored.
		CtrlImage ctrlImage = curPage.imageCtrl;
		if (ctrlImage != null) {
			bookListener.showPageImage(ctrlImage.rect.rectI,
					ctrlImage.imgPath);
		}
		List<String> imagePaths = curPage.picUrlList;
		if (imagePaths != null && imagePaths.size() > 0) {
			imageLoader.cancel();
			imageLoader.load(imagePaths, bookListener.getBookPath(),
					new ImageLoader.ImageLoadCallback() {

						@Override
						public void onFailed() {

						}

						@Override
						public void onLoaded(
								Bitmap bitmap) {
							// Redraws the page cached by getCurrentPageParagraphList when there is
							// one, so a focused paragraph keeps its state; otherwise it redraws
							// the engine's current page.
							if (currentPageInfo != null) {
								refreshPage(currentPageInfo);
							} else {
								refreshCurrentPage();
							}
						}
					});
		}
	}

	/**
	 * Always returns true, so the view consumes the whole gesture. Exceptions are caught and
	 * printed so that one bad event does not abort the event stream.
	 */
	@Override
	public final boolean onTouchEvent(MotionEvent eventAction) {

		try {
			switch (eventAction.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// While a flip is animating or the engine is laying out, the press is ignored.
				// Setting touchActive to false makes the following MOVE and UP events do nothing
				// as well.
				if (flipping || isRendering()) {
					touchActive = false;
					AppUtils.log("BookView:onTouchEvent:翻页:" + flipping + ";渲染:"
							+ isRendering());
					break;
				}

				touchActive = true;
				AppUtils.log("BookView:ACTION_DOWN");
				downX = eventAction.getX();
				downY = eventAction.getY();

				// Priority order: an interactive element inside the page wins, then the centre
				// zone. Otherwise any popup is dismissed and the page is redrawn with its audio
				// display turned off.
				if (curPage != null && curPage.onTouch(eventAction, getCurrentPageInfo())) {
					pageTouched = true;
					cornerTouched = false;
				} else if (inCornerZone(eventAction.getX(), eventAction.getY())) {
					cornerTouched = true;
					pageTouched = false;
				} else {
					pageTouched = false;
					cornerTouched = false;
					bookListener.dismissPopup();

					curPage.isPlayAudio = false;
					refreshPageState(engine
							.getCurrentPage());
				}
				// Every gesture starts with no prepared animation, no cancellation and no
				// horizontal lock.
				moveTracking = true;
				horizontalMoved = false;
				flipping = false;
				animating = false;
				cancelled = false;

				flipAnimation.onTouchDown(eventAction.getX(), eventAction.getY());
				break;
			case MotionEvent.ACTION_MOVE:
				// This is the total distance from the press point in raw pixels, compared with a
				// fixed 10 rather than with flipThreshold.
				double dy = Math.hypot(Math.abs(downX - eventAction.getX()),
						Math.abs(downY - eventAction.getY()));
				if (dy > 10) {
					bookListener.dismissPopup();
				}
				if (touchActive) {
					float distance = (float) Math.hypot(eventAction.getX()
							- downX, eventAction.getY() - downY);
					// A centre press or element press turns into a drag only after moving more
					// than flipThreshold; until then, UP still treats it as a tap.
					if (cornerTouched) {
						if (distance > flipThreshold) {
							cornerTouched = false;
							moveTracking = true;
						} else {
							cornerTouched = true;
						}
					} else if (bookListener
							.isPullDownTouch(eventAction)) {
						// turnStarted limits the unmarked redraw to once per pull-down gesture; UP
						// clears both flags.
						if (!turnStarted) {
							turnPending = true;
							refreshPageState(engine
									.getCurrentPage());
							turnStarted = true;
						}

					} else {
						if (pageTouched) {
							if (distance > flipThreshold) {
								pageTouched = false;
								moveTracking = true;
							} else {
								pageTouched = true;
							}
						} else {
							if (moveTracking) {
								float x = Math.abs(eventAction.getX() - downX);
								float y = eventAction.getY() - downY;
								// Example with flipThreshold at 15 px: a move of 4 px sideways and
								// 30 px down reports onPullDown. A move of 20 px sideways instead
								// locks horizontalMoved and tries to start the flip.
								if (!horizontalMoved && x <= flipThreshold
										&& y >= flipThreshold) {
									bookListener
											.onPullDown(curPage.pageContent,
													isPageMarked(getCurrentPageInfo()),
													eventAction.getY());
								} else if (!horizontalMoved) {
									if (x > flipThreshold) {
										horizontalMoved = true;
										// The first qualifying move makes canFlipAt prepare the
										// flip. Once a failed start sets cancelled, later moves
										// are ignored until the next press.
										if (!cancelled
												&& canFlipAt(
														eventAction.getX(),
														eventAction.getY())) {

											flipAnimation.onTouchMove(
													eventAction.getX(),
													eventAction.getY());

										}
									}
								} else {
									if (!cancelled
											&& canFlipAt(
													eventAction.getX(),
													eventAction.getY())) {

										flipAnimation.onTouchMove(
												eventAction.getX(),
												eventAction.getY());
									}
								}
							}
						}
					}
				}

				break;
			case MotionEvent.ACTION_UP:
				if (touchActive) {
					AppUtils.log("BookView:ACTION_UP");
					turnPending = false;
					turnStarted = false;
					// An element tap passes UP to the page with null page info, and a centre tap
					// opens the centre action. Any other release either completes the flip,
					// setting flipping to block new presses until onAnimationEnd, or reports
					// onNoMorePage with the direction stored by startFlip.
					if (pageTouched) {
						curPage.onTouch(
								eventAction, null);

					} else if (cornerTouched) {
						bookListener.onCenterClick();
					} else if (!bookListener.isPullDownTouch(eventAction)) {
						if (moveTracking) {
							if (!cancelled
									&& canFlipAt(eventAction.getX(),
											eventAction.getY())) {
								flipping = true;
								flipAnimation.onTouchUp(
										eventAction.getX(),
										eventAction.getY());
							} else {
								flipping = false;
								bookListener
										.onNoMorePage(flipAllowed);
							}
						}
					}
				}
				break;

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * 判断触摸点是否位于屏幕中间区域（横向三等分的中间，纵向五等分的第三份）
	 */
	private boolean inCornerZone(float x, float y) {
		// Example: with a 1080x1920 screen and a touch at (540, 960), 3*540/1080 = 1.5 becomes 1
		// and 5*960/1920 = 2.5 becomes 2, so the result is true. At y = 1200, 5*1200/1920 = 3.125
		// becomes 3, so the result is false.
		int horizontal = (int) (3 * x / AppUtils.getScreenWidth());
		int vertical = (int) (5 * y / AppUtils.getScreenHeight());
		return (horizontal == 1) && (vertical == 2);
	}

	/**
	 * 通过确定滑动的X方向来确定是否播放页面翻页的动画
	 */
	private boolean canFlipAt(float x, float y) {

		// Returns false only when startFlip finds no page in the needed direction. If an animation
		// is already prepared, or an exception occurs, it returns true so the caller keeps feeding
		// moves to the animation.
		try {
			if (!animating) {

				switch (flipMode) {

				case SimulationFlipPage: {
					// Curl mode decides by which half of the page holds the finger. The right half
					// (index 1) always turns forward. The left half turns backward unless the
					// finger has moved left by more than flipThreshold. For example, with a width
					// of 1080, x = 300 gives 0.55, which becomes 0. An x at or beyond the full
					// width gives 2, matching no case, so no flip starts.
					switch ((int) (2 * x / pageStyle.getWidth())) {
					case 0: {
						float distance = x - downX;
						if (distance > flipThreshold) {
							if (!startFlip(false)) {
								return false;
							}
						}

						else if (distance < -flipThreshold) {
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

				case HorizontalFlipPage: {
					// Slide mode uses drag direction first: a rightward move beyond the threshold
					// turns back, and a leftward one turns forward. Within the threshold, the half
					// of the view decides: left turns back, right turns forward.
					float distance = x - downX;
					if (distance > flipThreshold) {
						if (!startFlip(false)) {
							return false;
						}
					} else if (distance < -flipThreshold) {
						if (!startFlip(true)) {
							return false;
						}
					} else {
						switch ((int) (2 * x / this.getWidth())) {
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

				}
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
		return true;
	}

	private boolean startFlip(boolean isNext) {
		// Stores the direction for onFlipFinished. If the neighbour slot is empty, the engine is
		// asked for that page, and the slot and the animation's pages are updated before
		// preparing. If no page exists, flipAllowed takes the direction, so onNoMorePage receives
		// true for a missing next page and false for a missing previous one.
		flipForward = isNext;

		if (isNext) {
			if (nextPage.pageContent != null) {
				animating = true;
				flipAnimation.prepareFlip(isNext);
				AppUtils.log("BookView:向下翻页");
			} else if (engine != null) {

				PageInfo nextPageInfo = engine.getNextPage(true);
				if (nextPageInfo != null) {
					nextPage.setPage(nextPageInfo,
							pageStyle, isPageMarked(nextPageInfo));
					flipAnimation.setPages(prevPage.pageContent,
							curPage.pageContent, nextPage.pageContent);
					animating = true;
					flipAnimation.prepareFlip(isNext);
					AppUtils.log("BookView:向下翻页");
				} else {
					flipAllowed = isNext;
					cancelled = true;
					flipping = false;
					AppUtils.log("BookView:向下翻页为空");
					return false;
				}
			} else {
				flipAllowed = isNext;
				cancelled = true;
				flipping = false;
				AppUtils.log("BookView:向下翻页为空");
				return false;
			}
		} else {
			if (prevPage.pageContent != null) {
				animating = true;
				flipAnimation.prepareFlip(isNext);
				AppUtils.log("BookView:1.向上翻页");
			} else if (engine != null) {

				PageInfo prePageInfo = engine.getPrePage(true);

				if (prePageInfo != null) {
					prevPage.setPage(prePageInfo,
							pageStyle, isPageMarked(prePageInfo));
					flipAnimation.setPages(prevPage.pageContent,
							curPage.pageContent, nextPage.pageContent);
					animating = true;
					flipAnimation.prepareFlip(isNext);
					AppUtils.log("BookView:1.向上翻页");
				} else {
					flipAllowed = isNext;
					cancelled = true;
					flipping = false;
					AppUtils.log("BookView:1.向上翻页为空");
					return false;
				}
			} else {
				flipAllowed = isNext;
				cancelled = true;
				flipping = false;
				AppUtils.log("BookView:1.向上翻页为空");
				return false;
			}
		}
		return true;
	}

	private boolean isPageMarked(PageInfo pageInfo) {
		// A null page counts as unmarked. Otherwise the listener judges the page's whole range,
		// from start element and offset to end element and offset, which requires chapterInfo to
		// be set.
		if (pageInfo != null)
			return bookListener.isMarked(
					pageInfo.chapterInfo.chaperNum,
					pageInfo.elementNum, pageInfo.elementOffset,
					pageInfo.elementNumEnd, pageInfo.elementOffsetEnd);
		else
			return false;
	}

	@Override
	public final void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
		// These run on the GLSurfaceView render thread, and each is skipped while no animation
		// exists, for example after release.
		if (flipAnimation != null)
			flipAnimation.onSurfaceCreated(gl10, eglConfig);
	}

	@Override
	public final void onSurfaceChanged(GL10 gl10, int w, int h) {
		if (flipAnimation != null)
			flipAnimation.onSurfaceChanged(gl10, w, h);
	}

	@Override
	public final void onDrawFrame(GL10 gl10) {
		if (flipAnimation != null)
			flipAnimation.onDrawFrame(gl10);
	}

	public PageInfo getCurrentPageInfo() {

		return (engine != null) ? engine.getCurrentPage() : null;
	}

	public boolean isRendering() {
		// Reports false before the engine exists, so touches are accepted before any chapter is
		// opened.
		return (engine != null) ? engine.getIsRendering() : false;
	}

	public String getFirstLine() {
		return (curPage != null) ? curPage.getFirstLine() : "";
	}

	public void refreshWithAudio(boolean isShow) {
		// Only the current slot is redrawn with the new audio display state.
		curPage.isPlayAudio = isShow;
		refreshPageState(engine.getCurrentPage());
	}

	/**
	 * <br>
	 * 功能简述: 释放翻页所用的资源
	 */
	public void release() {
		// Releases the style, the animation and the page slots, then drops the engine reference.
		// setup does not recreate the slots, so the view must not be used for pages after this.
		try {
			if (pageStyle != null) {
				pageStyle.release();
				pageStyle = null;
			}
			if (flipAnimation != null) {
				flipAnimation.release();
				flipAnimation = null;
			}
			releasePages();

			if (engine != null) {
				engine = null;
			}
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * <br>
	 * 功能简述: 释放当前页 上一页 下一页资源
	 */
	private void releasePages() {
		if (prevPage != null) {
			prevPage.recycle();
			prevPage = null;
		}
		if (nextPage != null) {
			nextPage.recycle();
			nextPage = null;
		}
		if (curPage != null) {
			curPage.recycle();
			curPage = null;
		}
	}

	/**
	 * Walks the control tree depth first. For a layout, controls on its lines come before its
	 * child controls. Text controls contribute their block list; image, video and audio controls
	 * contribute nothing. The result is never null, though it may be empty.
	 */
	private List<StringBlock> collectBlocks(Ctrl ctrl) {
		List<StringBlock> blocks = new ArrayList<StringBlock>();

		if (ctrl != null) {
			if (ctrl instanceof CtrlLayout) {
				CtrlLayout ctrlLayout = ((CtrlLayout) ctrl);
				List<LineInfo> lines = ctrlLayout.line;
				if (lines != null && lines.size() > 0) {
					for (LineInfo lineInfo : lines) {
						for (Ctrl ctrlt : lineInfo.ctrlList) {
							List<StringBlock> t = collectBlocks(ctrlt);

							if (t != null) {
								blocks.addAll(t);
							}
						}
					}
				}
				List<Ctrl> childCtrls = ctrlLayout.childCtrl;
				if (childCtrls != null && childCtrls.size() > 0) {
					for (Ctrl ctrlt : childCtrls) {
						List<StringBlock> t = collectBlocks(ctrlt);

						if (t != null) {
							blocks.addAll(t);
						}
					}
				}
			} else if (ctrl instanceof CtrlText) {
				CtrlText ctrlText = (CtrlText) ctrl;
				ArrayList<StringBlock> textList = ctrlText.textArrayList;
				if (textList != null) {

					blocks.addAll(textList);
				}

			} else if (ctrl instanceof CtrlImage) {

			} else if (ctrl instanceof CtrlVideo) {

			} else if (ctrl instanceof CtrlAudio) {

			}
		}
		return blocks;
	}

	private List<List<StringBlock>> splitParagraphs(PageInfo pageInfo) {// 根据ParagraphEnd断句
		List<List<StringBlock>> paragraphs = new ArrayList<List<StringBlock>>();
		if (pageInfo != null && pageInfo.bodyInfo != null) {
			List<StringBlock> blocks = collectBlocks(pageInfo.bodyInfo);

			// Blank blocks are skipped. A block closes its paragraph when it is the last block or
			// when isParagraphEnd reports a break before the next block; the index check
			// short-circuits so get(i + 1) never runs past the end. Example: blocks A, B, C with a
			// break after B give [A, B], [C] and a trailing empty list, which callers turn into an
			// empty string.
			if (blocks != null && blocks.size() > 0) {
				paragraphs.add(new ArrayList<StringBlock>());
				for (int i = 0; i < blocks.size(); i++) {
					if ("".equals(blocks.get(i).str.trim())
							|| isBlankText(blocks.get(i).str)) {
						continue;
					}
					List<StringBlock> paragraph = paragraphs
							.get(paragraphs.size() - 1);
					paragraph.add(blocks.get(i));
					if (i == blocks.size() - 1
							|| blocks.get(i).isParagraphEnd(blocks.get(i + 1))) {
						paragraphs.add(new ArrayList<StringBlock>());
					}
				}
			}
		}

		return paragraphs;
	}

	/**
	 * isSpaceChar also matches Unicode space separators, such as the no-break and ideographic
	 * spaces that trim leaves in place. An empty string counts as blank.
	 */
	private static boolean isBlankText(final String str) {
		boolean flag = true;
		for (final char ch : str.toCharArray()) {
			if (!Character.isSpaceChar(ch)) {
				flag = false;
				break;
			}
		}
		return flag;
	}

	/**
	 * Returns null while the engine is laying out or when there is no next page; otherwise returns
	 * one string per paragraph, with blocks joined without separators. Nothing is cached, so
	 * focusParagraph cannot target these paragraphs.
	 */
	public List<String> getNextPageParagraphList() {
		if (engine.getIsRendering()) {
			return null;
		}

		PageInfo nextPageInfo = engine.getNextPage(true);
		if (nextPageInfo == null) {
			return null;
		}

		List<String> strings = new ArrayList<String>();
		List<List<StringBlock>> paragraphs = splitParagraphs(nextPageInfo);

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < paragraphs.size(); i++) {
			List<StringBlock> paragraph = paragraphs.get(i);
			sb.delete(0, sb.length());
			for (StringBlock t : paragraph) {
				sb.append(t.str);
			}
			strings.add(sb.toString());
		}
		return strings;
	}

	// 下拉手势期间置为true，此时刷新当前页不带标记状态
	private boolean turnPending = false;
	/**
	 * Set by the first pull-down move so the unmarked redraw is not repeated; cleared on UP.
	 */
	private boolean turnStarted = false;

	/**
	 * Filled by getCurrentPageParagraphList, with indexes matching its returned strings.
	 * focusParagraph and clearFocus read it, and image-load redraws use currentPageInfo.
	 */
	private List<List<StringBlock>> paragraphs;
	private PageInfo currentPageInfo;
	private int focusParagraphIndex;

	public List<String> getCurrentPageParagraphList() {
		if (engine.getIsRendering()) {
			return null;
		}

		List<String> strings = new ArrayList<String>();

		// The page and its paragraphs are cached here so that a later focusParagraph flags the
		// same StringBlock objects that refreshPageState will draw.
		currentPageInfo = engine.getCurrentPage();

		paragraphs = splitParagraphs(currentPageInfo);

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < paragraphs.size(); i++) {
			List<StringBlock> paragraph = paragraphs.get(i);
			sb.delete(0, sb.length());
			for (StringBlock t : paragraph) {
				sb.append(t.str);
			}
			strings.add(sb.toString());
		}
		return strings;
	}

	public void focusParagraph(int index) {
		// Example: with three cached paragraphs, focusParagraph(1) unflags paragraph
		// focusParagraphIndex, flags the second, and redraws; focusParagraph(3) or
		// focusParagraph(-1) clears the focus instead. The bound check on the old index keeps a
		// rebuilt, shorter cache from being indexed past its end.
		if (paragraphs != null && index < paragraphs.size() && index >= 0) {
			if (focusParagraphIndex < paragraphs.size()) {
				List<StringBlock> paragraph = paragraphs
						.get(focusParagraphIndex);
				for (StringBlock t : paragraph) {
					t.isListenFocus = false;
				}
			}

			List<StringBlock> paragraph = paragraphs.get(index);
			for (StringBlock t : paragraph) {
				t.isListenFocus = true;
			}
			focusParagraphIndex = index;
			refreshPageState(currentPageInfo);
		} else {
			clearFocus();
		}
	}

	public void clearFocus() {
		// Does nothing when no paragraphs are cached. Otherwise it unflags the focused paragraph,
		// redraws, and discards the cache, so further focusing needs a fresh
		// getCurrentPageParagraphList.
		if (paragraphs == null || paragraphs.size() == 0) {
			return;
		}
		List<StringBlock> paragraph = paragraphs.get(focusParagraphIndex);

		for (StringBlock t : paragraph) {
			t.isListenFocus = false;
		}

		refreshPageState(currentPageInfo);

		focusParagraphIndex = 0;
		paragraphs.clear();
		paragraphs = null;
		currentPageInfo = null;
	}

	public void flipToNext() {
		// Turns forward immediately through flipPage, without an animation, and does nothing while
		// the engine is laying out.
		if (isRendering()) {
			return;
		}
		flipPage(true);
		requestRender();
	}
}
