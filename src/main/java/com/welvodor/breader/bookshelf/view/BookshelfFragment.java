/*
 * Drives the main bookshelf screen: a three-column grid of shelved books, or recommendations when
 * the shelf is empty, plus a collapsible header banner, a notice strip, a search hint, a sign-in
 * icon and a bottom interactive ad image. The layout and views are built once in onLazyInitView;
 * each onLazyResume reloads shelf books, banner, notice and hint and leaves edit mode. Network
 * callbacks and EventBus events, registered from onAttach to onDetach, feed data back into the
 * adapter and views. Edit mode and the banner are linked: entering edit mode collapses the banner,
 * and leaving it expands the banner again.
 */
package com.welvodor.breader.bookshelf.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.AppUtils;
import com.melrevia.common.util.PrefUtils;
import com.welvodor.breader.bookshelf.R;
import com.welvodor.breader.bookshelf.request.BannerRecommendRequest;
import com.welvodor.breader.bookshelf.request.BookUpdateRequest;
import com.welvodor.breader.bookshelf.request.BookshelfRecommendRequest;
import com.welvodor.breader.bookshelf.request.NoticeRequest;
import com.welvodor.breader.bookshelf.request.PushRecommendRequest;
import com.welvodor.breader.bookshelf.model.BannerRecommendModel;
import com.welvodor.breader.bookshelf.model.BookshelfPushRecommendModel;
import com.welvodor.breader.bookshelf.model.BookshelfRecommendModel;
import com.welvodor.breader.bookshelf.model.NoticeModel;
import com.welvodor.breader.bookshelf.view.adapter.BookshelfAdapter;
import com.welvodor.breader.bookshelf.view.adapter.SelectionListener;
import com.welvodor.breader.bookshelf.view.touch.ItemTouchCallback;
import com.welvodor.breader.bookshelf.view.bannerview.BKExpandableBannerView;
import com.welvodor.breader.bookshelf.view.notice.NoticeClickListener;
import com.welvodor.breader.bookshelf.view.notice.NoticeView;
import com.welvodor.breader.bookshelf.view.widget.OpenBookView;
import com.welvodor.breader.commonlib.InteractADActivity;
import com.welvodor.breader.commonlib.adloader.event.InteractAdLoadedEvent;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigManager;
import com.welvodor.breader.commonlib.advertisement.model.InteractBean;
import com.welvodor.breader.commonlib.event.BindPhoneBottomEntranceEvent;
import com.welvodor.breader.commonlib.event.RecommendWordsEvent;
import com.welvodor.breader.commonlib.event.SwitchAccountEvent;
import com.welvodor.breader.commonlib.business.AppConfigLoader;
import com.welvodor.breader.commonlib.external.GlobalConfig;
import com.welvodor.breader.commonlib.navigation.PageNavigator;
import com.welvodor.breader.commonlib.statistics.EventTracker;
import com.welvodor.breader.commonlib.statistics.SearchStatistics;
import com.welvodor.breader.commonlib.model.read.BookInfo;
import com.welvodor.breader.commonlib.request.UserInfoRequest;
import com.welvodor.breader.commonlib.view.indicator.LazyFragment;
import com.welvodor.breader.bookview.manager.BookManager;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主界面书架相关界面
 * */
@NBSInstrumented
public class BookshelfFragment extends LazyFragment implements View.OnClickListener {
    /**
     * Set INVISIBLE rather than GONE in edit mode, so the action bar keeps its space while the
     * select-all and submit texts show.
     */
    private View actionbarLayout;
    private View historyBtn;

    /**
     * Last list returned by BookManager; starts as an empty list so the adapter has a non-null
     * list before the first load.
     */
    private List<BookInfo> bookInfoList;
    /**
     * Last recommendation page received; loadBookshelfBooks reuses it for an empty shelf instead
     * of fetching again.
     */
    private BookshelfRecommendModel recommendModel;

    private BookshelfAdapter adapter;
    RecyclerView recyclerView;
    private TextView selectAllTv, submitTv;//编辑模式下显示
    private View bottomDeleteLayout;//底部编辑时显示
    private TextView bottomBtnTv;

    ScrollView scrollView;
    private ImageView signIv;//签到

    /**
     * Starts true, so the first showBanner call is an expand; hideBanner and showBanner each
     * return early when the flag already matches their target state.
     */
    private boolean bannerHidden = true;//书架头广告是否收起

    private BKExpandableBannerView bannerView;//可折叠头广告
    private NoticeView noticeView;//公告

    private View maskView; //蒙层
    /**
     * Next recommendation page to request; advanced after every non-empty page and reset to 1
     * after an empty one.
     */
    private int recommendPage = 2;//推荐书籍分页
    private Handler handler = new Handler();

    /**
     * True between onLazyResume and onLazyPause; the banner load and the delayed auto-expand check
     * it so they do nothing while the page is paused.
     */
    private boolean userVisible;

    /**
     * Ad currently shown in bottomInteractIv; a click consumes it by setting it to null.
     */
    private InteractBean interactBean;//实体条广告
    private ImageView bindPhoneIv;
    private ImageView bottomInteractIv;//实体条

    /**
     * Records whether loadInteractAd last put an ad on screen; onLazyResume only requests a fresh
     * ad config while this is false.
     */
    private boolean interactAdShown;

    /**
     * Callbacks from the adapter that turn grid actions into navigation, reloads and edit-mode
     * changes.
     */
    private BookshelfAdapter.BookshelfActionListener adapterListener = new BookshelfAdapter.BookshelfActionListener() {

        @Override
        public void onRecommendClicked(BookInfo bookInfo) {
            //书籍详情展示
            PageNavigator.openBookDetails(bookInfo.getBookId(), "bookshelf", "A1,B10");
        }

        @Override
        public void onHistoryClicked() {
            PageNavigator.openReadHistory("A1");
        }

        // The adapter reports an empty list here, for example after deleting every selected book,
        // and edit mode is left since nothing remains to edit.
        @Override
        public void onBookListEmpty() {
            exitEditMode();
        }

        @Override
        public void onRefreshClicked() {
            loadRecommendBooks();
        }

        @Override
        public void onLeadToStoreClicked() {
            PageNavigator.openBookstoreTab();
        }

        @Override
        public void onBookLongClicked(View card, int position) {
            enterEditMode();
        }

        // After a 600 ms delay the page scrolls back to the top and the clicked book moves from
        // fromPos to index 0, so a book just opened is first on the shelf; for fromPos 4 the book
        // at grid index 4 becomes index 0.
        @Override
        public void onBookClicked(final View card, final int fromPos) {
            card.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //置顶书籍
                    scrollView.smoothScrollTo(0, 0);
                    adapter.reorderBook(fromPos, 0);
                }
            }, 600);
        }
    };

    /**
     * Opens the notice's URL as a deep link and reports the same URL for statistics.
     */
    public NoticeClickListener noticeClickListener = new NoticeClickListener() {
        @Override
        public void onNoticeClicked(int pos, String url) {
            PageNavigator.openDeepLink(url, "");
            SearchStatistics.report(url.toString(), "A1");
        }
    };

    //取消/全选
    private SelectionListener selectAllListener = new SelectionListener() {
        // Keeps the select-all text in step with the adapter's selection, showing "取消" when
        // everything is selected so the next tap clears it.
        @Override
        public void onNotAllSelected() {
            if (selectAllTv != null) {
                selectAllTv.setText("全选");
            }
        }

        @Override
        public void onAllSelected() {
            if (selectAllTv != null) {
                selectAllTv.setText("取消");
            }
        }
    };

    //banner展开收起
    private BKExpandableBannerView.ExpandListener bannerExpandListener = new BKExpandableBannerView.ExpandListener() {
        // The mask only covers the page while the banner is expanded; tapping it collapses the
        // banner through onClick.
        @Override
        public void onExpand() {
            maskView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onCollapse() {
            maskView.setVisibility(View.GONE);
        }
    };

    /**
     * 请求额外的推荐书籍
     * */
    private void loadPushRecommendBooks() {
        // Each pushed book is copied into a new BookInfo marked as recommended to the shelf and
        // time-stamped now, then written through BookManager.
        new PushRecommendRequest(getActivity(), new RequestCallback() {
            @Override
            public void success(Object o) {
                BookshelfPushRecommendModel pushRecommendModel = (BookshelfPushRecommendModel) o;
                // An empty or absent result writes nothing and leaves the shelf unrefreshed.
                if (pushRecommendModel == null || pushRecommendModel.bookInfoList.size() == 0) {
                    return;
                }

                final int count = pushRecommendModel.bookInfoList.size();
                for (int i = 0; i < count; i++) {
                    final BookInfo book = pushRecommendModel.bookInfoList.get(i);
                    if (book == null) {
                        continue;
                    }

                    BookInfo recommendBook = new BookInfo();
                    recommendBook.setBookId(book.bookId);
                    recommendBook.setBookName(book.bookName);
                    recommendBook.setSerial(book.isSerial);
                    recommendBook.setChapterTotalNum(book.chapterTotalNum);
                    recommendBook.setBookCoverUrl(book.bookCoverUrl);
                    recommendBook.setTime(AppUtils.getCurrentTime());
                    // Only the listed fields are copied from the pushed book; other fields of the
                    // new BookInfo keep their defaults.
                    recommendBook.setRecommendToBookshelf(true);
                    final int pos = i;
                    BookManager.getInstance().addBook(recommendBook, new BookManager.Callback() {
                        @Override
                        public void onResult(Object o) {
                            // Only the callback of the last index reloads the shelf, so the grid
                            // is rebuilt once instead of once per book; a null last item is
                            // skipped and then nothing reloads.
                            if (pos == count - 1) {
                                //全部写入完毕后再刷新书架
                                loadBookshelfBooks();
                            }
                        }
                    });
                }
            }

            @Override
            public void fail(String s) {

            }
        });
    }

    /**
     * 底部实体条广告
     * */
    private void loadInteractAd() {
        //实体条广告
        List<InteractBean> interactAdList = AdConfigManager.getAdInteractList();
        // Takes the first ad from the configured list when there is one and the image view exists;
        // otherwise the view is hidden and the shown flag cleared.
        if (interactAdList.size() > 0 && bottomInteractIv != null) {
            interactAdShown = true;

            bottomInteractIv.setVisibility(View.VISIBLE);
            // The shown ad is removed from the returned list, so the next call takes the following
            // one.
            interactBean = interactAdList.remove(0);
            if (interactBean != null) {
                DrawableTypeRequest<String> beanRef = Glide.with(getContext()).load(interactBean.imgUrl);
                // Memory and disk caching are both turned off, so every display fetches the image
                // anew.
                beanRef.skipMemoryCache(true);
                beanRef.diskCacheStrategy(DiskCacheStrategy.NONE);
                beanRef.into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        // Only bitmap drawables are shown; any other drawable type leaves the
                        // image view unchanged.
                        if (resource instanceof GlideBitmapDrawable) {
                            Bitmap bitmap = ((GlideBitmapDrawable) resource).getBitmap();
                            bottomInteractIv.setImageBitmap(bitmap);
                        }
                    }
                });

                //埋点
                EventTracker.onEvent(getActivity(), "AD_INTERACT_SHOW");
            }

            // Checked after the removal: a list of 2 leaves 1, which triggers a new config request
            // so the next ad is ready.
            if (interactAdList.size() <= 1) {
                //列表快用完时请求新的配置
                AdConfigManager.requestInteractAdConfig(false);
            }
        } else if (bottomInteractIv != null) {
            bottomInteractIv.setVisibility(View.GONE);
            interactAdShown = false;
        }
    }

    /**
     * Restores the normal screen: action bar back, edit controls hidden, select-all text reset and
     * the banner expanded again if its data is loaded.
     */
    private void exitEditMode() {
        actionbarLayout.setVisibility(View.VISIBLE);
        selectAllTv.setVisibility(View.GONE);
        submitTv.setVisibility(View.GONE);
        bottomDeleteLayout.setVisibility(View.GONE);
        // The text is only reset when it reads "取消", so the next edit session starts from "全选".
        if (scrollView != null && selectAllTv != null &&
                !TextUtils.isEmpty(selectAllTv.getText()) && selectAllTv.getText().equals("取消")) {
            selectAllTv.setText("全选");
        }
        // Undoes the screen-height minimum that enterEditMode sets.
        recyclerView.setMinimumHeight(0);
        showBanner();
    }


    /**
     * 书架的编辑模式界面
     * */
    private void enterEditMode() {
        // Hides the normal bar and shows the edit controls and bottom delete bar; the banner
        // collapses so the grid moves up.
        actionbarLayout.setVisibility(View.INVISIBLE);
        selectAllTv.setVisibility(View.VISIBLE);
        submitTv.setVisibility(View.VISIBLE);
        bottomDeleteLayout.setVisibility(View.VISIBLE);
        // A minimum of one screen height keeps the grid tall enough while the banner is collapsed;
        // exitEditMode sets it back to 0.
        recyclerView.setMinimumHeight(AppUtils.getScreenHeight());
        hideBanner();
    }

    /**
     * Set true only at the end of onLazyInitView, since the hint view lives in the content view
     * that is created there.
     */
    private boolean searchHintReady;

    private void updateSearchHint() {
        // Guards against RecommendWordsEvent or onLazyResume arriving before the content view
        // exists.
        if (!searchHintReady) {
            return;
        }

        String[] words = AppConfigLoader.getInstance().getCached();
        if (words == null || words.length <= 0) {
            return;
        }

        TextView searchTv = (TextView) getContentView().findViewById(R.id.actionbar_search_hint_tv);
        StringBuilder hintBuilder = new StringBuilder();
        boolean isFirstSetion = true;
        // Joins at most the first three cached words with a tab-bar-tab separator;
        // ["a","b","c","d"] gives "a\t|\tb\t|\tc", and a single word is shown alone.
        for (int i = 0; i < 3 && i < words.length; i++) {
            if (!isFirstSetion) {
                hintBuilder.append("\t|\t");
            }
            hintBuilder.append(words[i]);
            isFirstSetion = false;
        }
        searchTv.setText(hintBuilder.toString());
    }

    /**
     * 书架头广告
     * */
    private void loadBannerRecommend() {
        // Loads only when the page is both the visible tab and resumed, since it is called from
        // setUserVisibleHint as well as onLazyResume.
        if (!getUserVisibleHint() || userVisible == false) {
            return;
        }

        //书架头广告
        new BannerRecommendRequest(getActivity(), new RequestCallback() {
            @Override
            public void success(Object o) {
                // A null model before setRecommendModel means this is the first banner data, so
                // the banner auto-expands after 500 ms; this check must come before setting the
                // model.
                if (bannerView.getBannerRecommendModel() == null) {
                    //第一次请求拿到数据 自动展开
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The page may have paused during the 500 ms delay; then the banner
                            // stays collapsed.
                            if (userVisible == false) {
                                return;
                            }
                            showBanner();
                        }
                    }, 500);
                }
                // Setting the model here, before the delayed task runs, lets showBanner's model
                // check pass when the task fires.
                bannerView.setRecommendModel((BannerRecommendModel)o);
            }

            @Override
            public void fail(String s) {

            }
        });
    }

    /**
     * Fetches the page held in recommendPage and either shows it or resets paging, so repeated
     * refresh clicks walk through the pages and then wrap.
     */
    private void loadRecommendBooks() {
        new BookshelfRecommendRequest(getActivity(), recommendPage, new RequestCallback() {
            @Override
            public void success(Object o) {
                recommendModel = (BookshelfRecommendModel) o;

                // Example: pages 2 and 3 non-empty move recommendPage to 4; an empty page 4 resets
                // it to 1, and the adapter keeps its previous recommendations.
                if (recommendModel != null && !recommendModel.bookInfoList.isEmpty()) {
                    //还存在剩余的分页数据
                    recommendPage++;
                    adapter.setRecommendModel(recommendModel);
                } else {
                    recommendPage = 1;
                    adapter.notifyDataSetChanged();
                }
            }

            // On failure the grid is redrawn with its current data and the error text is shown in
            // a toast.
            @Override
            public void fail(String s) {
                adapter.notifyDataSetChanged();
                AppUtils.showToast(s, false);
            }
        });
    }

    /**
     * Shows the notice strip with its click listener when the response has entries and hides it
     * otherwise.
     */
    private void loadNotice() {
        new NoticeRequest(getActivity(), new RequestCallback() {
            @Override
            public void success(Object o) {
                NoticeModel noticeModel = (NoticeModel) o;
                if (noticeModel.noticeInfoList.size() > 0) {
                    if (noticeView != null) {
                        noticeView.setVisibility(View.VISIBLE);
                        noticeView.setDataAndClickListener(noticeModel, noticeClickListener);
                    }
                } else {
                    noticeView.setVisibility(View.GONE);
                }
            }

            @Override
            public void fail(String s) {
                if (noticeView != null) {
                    noticeView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 加载书架上的所有书籍
     * */
    private void loadBookshelfBooks() {
        // The sign-in icon is refreshed on every shelf load, including each resume and the
        // edit-mode back press.
        updateSignIcon();

        BookManager.getInstance().getAllBooks(new BookManager.Callback() {
            @Override
            public void onResult(Object o) {
                // A null result leaves the adapter and bookInfoList as they were.
                if (o == null) {
                    return;
                }

                bookInfoList = (List<BookInfo>) o;

                // Books on the shelf take priority. With an empty shelf, a cached non-empty
                // recommendation page is reused unless GlobalConfig.shelfRecommendReloadPending is set.
                // Otherwise that flag is cleared and a new page is fetched.
                if (bookInfoList != null && bookInfoList.size() > 0) {
                    adapter.setBookList(bookInfoList);
                } else if (recommendModel != null && (!recommendModel.bookInfoList.isEmpty()) && !GlobalConfig.shelfRecommendReloadPending) {
                    adapter.setRecommendModel(recommendModel);
                } else {
                    GlobalConfig.shelfRecommendReloadPending = false;
                    loadRecommendBooks();
                }
            }
        });
    }

    /**
     * Slides the content layout up by the banner-plus-notice height over 400 ms, then hides the
     * banner and notice.
     */
    private void hideBanner() {
        //已经是收起状态了
        if (bannerHidden) {
            return;
        }

        // Auto-scroll and indicator stop before the animation, so the banner does not keep cycling
        // while it collapses.
        bannerHidden = true;
        bannerView.stopAutoScroll();
        bannerView.hideIndicator();
        noticeView.stopAutoScroll();
        final View bookshelfContentLayout = getContentView().findViewById(R.id.bookshelf_content_layout);
        ObjectAnimator contentXAnimator = ObjectAnimator.ofFloat(bookshelfContentLayout, "translationX", 0F, 0F);
        ObjectAnimator contentYAnimator = ObjectAnimator.ofFloat(bookshelfContentLayout, "translationY",
                0F, -getResources().getDimensionPixelOffset(R.dimen.expandable_banner_notice_hight));

        AnimatorSet set = new AnimatorSet();
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Translation returns to 0 in the same step the banner and notice become GONE; the
                // layout then shrinks by the same height, so the content does not jump.
                bookshelfContentLayout.setTranslationY(0);
                bannerView.setVisibility(View.GONE);
                noticeView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        set.playTogether(contentXAnimator, contentYAnimator);
        set.setDuration(400);
        set.start();
    }

    /**
     * Mirror of hideBanner: shows banner and notice, then slides the content from the negative
     * offset down to 0.
     */
    private void showBanner() {
        // Returns when already expanded, when the fragment is detached, or when no banner data has
        // arrived yet.
        if (!bannerHidden || getActivity() == null || bannerView.getBannerRecommendModel() == null) {
            //不是隐藏状态 banner数据还没有加载
            return;
        }

        bannerHidden = false;

        final View bookshelfContentLayout = getContentView().findViewById(R.id.bookshelf_content_layout);
        ObjectAnimator contentXAnimator = ObjectAnimator.ofFloat(bookshelfContentLayout, "translationX", 0F, 0F);

        ObjectAnimator contentYAnimator = ObjectAnimator.ofFloat(bookshelfContentLayout, "translationY",
                -getResources().getDimensionPixelOffset(R.dimen.expandable_banner_notice_hight), 0);

        AnimatorSet set = new AnimatorSet();
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Making the views visible at the start, while the content starts shifted up, lets
                // the content appear to slide down as the banner opens.
                bannerView.setVisibility(View.VISIBLE);
                noticeView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Auto-scroll and the indicator resume only once the slide has finished.
                bannerView.startAutoScroll();
                bannerView.showIndicator();
                noticeView.startAutoScroll();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        set.playTogether(contentXAnimator, contentYAnimator);
        set.setDuration(400);
        set.start();
    }

    /**
     * If today's date differs from the stored "lastSignKey" value, the plain sign icon shows
     * regardless of "shelf_sign_key"; otherwise that key decides.
     */
    private void updateSignIcon() {
        //签到，判断是否显示
        if (!AppUtils.getCurrentDate().equals(PrefUtils.getString("lastSignKey"))) {
            signIv.setVisibility(View.VISIBLE);
            signIv.setImageResource(R.mipmap.shelf_sign_bg);
        } else if (!TextUtils.isEmpty(PrefUtils.getString("shelf_sign_key")) && PrefUtils.getString("shelf_sign_key").equals("2")) {
            signIv.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(PrefUtils.getString("shelf_sign_key")) && PrefUtils.getString("shelf_sign_key").equals("0")) {
            signIv.setVisibility(View.VISIBLE);
            signIv.setImageResource(R.mipmap.shelf_sign_bg);
        } else if (!TextUtils.isEmpty(PrefUtils.getString("shelf_sign_key")) && PrefUtils.getString("shelf_sign_key").equals("1")) {
            signIv.setVisibility(View.VISIBLE);
            signIv.setImageResource(R.mipmap.shelf_addsign_bg);
        } else if (TextUtils.isEmpty(PrefUtils.getString("shelf_sign_key")) || PrefUtils.getString("shelf_sign_key") == null) {
            signIv.setVisibility(View.VISIBLE);
            signIv.setImageResource(R.mipmap.shelf_sign_bg);
        }
    }

    /**
     * Releases the shared open-book view and the notice view when the lazily created view is
     * destroyed.
     */
    @Override
    protected void onLazyDestroyView() {
        super.onLazyDestroyView();
        if (OpenBookView.current != null) {
            OpenBookView.current.release();
        }
        if (noticeView != null) {
            noticeView.release();
        }
    }

    /**
     * Clearing userVisible stops pending and future banner loads and auto-expands from acting
     * while paused.
     */
    @Override
    public void onLazyPause() {
        super.onLazyPause();
        userVisible = false;
    }

    /**
     * On each resume the shelf reloads, any open-book view closes, edit mode is left and banner,
     * notice and hint refresh.
     */
    @Override
    public void onLazyResume() {
        super.onLazyResume();

        userVisible = true;

        loadBookshelfBooks();

        //有打开中的书籍视图时，定位到第一项的历史入口
        if (OpenBookView.current != null) {
            // If the first grid child holds the history scroll icon, the open-book view closes
            // toward that icon's on-screen position.
            int childCount = recyclerView.getChildCount();
            boolean visibleTrackDone = false;
            if (childCount > 0) {
                View child = recyclerView.getChildAt(0);
                View scrollLayout = child.findViewById(R.id.history_scroll_iv);
                if (scrollLayout != null) {
                    int[] location = new int[2];
                    scrollLayout.getLocationOnScreen(location);
                    OpenBookView.current.closeTo(location[0], location[1]);
                    visibleTrackDone = true;
                }
            }

            // Without that icon, for example with an empty grid, the view closes without a target
            // position.
            if (!visibleTrackDone) {
                OpenBookView.current.close();
            }
        }

        exitEditMode();
        loadBannerRecommend();
        loadNotice();
        updateSearchHint();

        // A new ad config is requested only when no ad is shown; its result returns through
        // InteractAdLoadedEvent, which calls loadInteractAd.
        if (!interactAdShown && AdConfigManager.isGlobalAdAvailable()) {
            AdConfigManager.requestInteractAdConfig(true);
        }
    }

    /**
     * Returns true when the press left edit mode and reloaded the shelf, so the caller does not
     * handle it further; false otherwise.
     */
    public boolean handleBackPressed() {
        if (adapter != null && adapter.isEditMode()) {
            adapter.cancelEditMode();
            exitEditMode();
            loadBookshelfBooks();
            return true;
        }
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        EventBus.getDefault().register(this);
    }

    /**
     * Dispatches taps by view id for the edit controls, action bar, sign icon, mask, bind-phone
     * image and bottom ad image.
     */
    @Override
    public void onClick(View v) {
        // The instrumentation enter call is matched by an exit call on every return path,
        // including the two early returns.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        Activity activity = getActivity();
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            NBSActionInstrumentation.onClickEventExit();
            return;
        }

        int id = v.getId();
        // The select-all text acts as a toggle: "全选" selects every book and switches to "取消", and
        // any other text clears the selection.
        if (v.getId() == R.id.shelf_selectall) {
            //点击全选 or 取消
            if (!TextUtils.isEmpty(selectAllTv.getText()) && selectAllTv.getText().equals("全选")) {
                selectAllTv.setText("取消");
                if (adapter != null) {
                    adapter.selectAll();
                }
            } else {
                selectAllTv.setText("全选");
                if (adapter != null) {
                    adapter.clearSelection();
                }
            }
        } else if (v.getId() == R.id.shelf_submit) {//完成编辑
            if (adapter != null) {
                adapter.cancelEditMode();
            }
            exitEditMode();
        } else if (v.getId() == R.id.home_bottom_tv_btn) {//点击删除
            if (adapter != null) {
                adapter.deleteSelected();
            }
        } else if (v.getId() == R.id.shelf_sign_iv) {//签到
            PageNavigator.openSign();
        } else if (v.getId() == R.id.actionbar_history_btn) {
            PageNavigator.openReadHistory("A1");
        } else if (v.getId() == R.id.actionbar_search_layout) {
            PageNavigator.openSearch("A1");
        } else if (v.getId() == R.id.mask_view) {//折叠
            bannerView.collapseBanner();
        } else if (id == R.id.bottom_bind_phone_iv) {//绑定手机
            PageNavigator.openBindPhoneLogin();
        } else if (id == R.id.bottom_interact_iv) {//实体条
            // An ad without a URL is dropped without opening anything.
            if (interactBean == null || TextUtils.isEmpty(interactBean.url)) {
                interactBean = null;
                NBSActionInstrumentation.onClickEventExit();
                return;
            }

            Intent intent = new Intent(getContext(), InteractADActivity.class);
            intent.putExtra("interactUrl", interactBean.url);
            if (interactBean.url != null) {
                getActivity().startActivity(intent);
            }

            //埋点
            EventTracker.onEvent(getActivity(), "AD_INTERACT_CLICK");

            // The ad is one-shot: after a click the image does nothing until loadInteractAd
            // supplies a new one.
            interactBean = null;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Pairs with the registration in onAttach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBindPhoneBottomEntranceShowEvent(BindPhoneBottomEntranceEvent event) {
    }

    /**
     * Runs on the main thread, since loadInteractAd changes views and starts a Glide load.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecommendInteractEvent(InteractAdLoadedEvent event) {
        //实体条广告配置更新后刷新
        loadInteractAd();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecommendWordsEvent(RecommendWordsEvent event) {
        //更新搜索热词
        updateSearchHint();
    }

    /**
     * After an account switch, the ids of the shelf books in adapter order are sent in a
     * BookUpdateRequest once the user info request succeeds; an empty id string sends nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchAccountUpdateBookEvent(SwitchAccountEvent event) {
        if (adapter != null) {
            final String bookIds = adapter.getBookIdsInOrder();
            if (!TextUtils.isEmpty(bookIds)) {
                new UserInfoRequest(new RequestCallback() {
                    @Override
                    public void success(Object o) {
                        new BookUpdateRequest(bookIds);
                    }

                    @Override
                    public void fail(String s) {

                    }
                });
            }
        }
    }

    /**
     * Becoming the visible tab reloads app config with false and tries the banner;
     * loadBannerRecommend also requires userVisible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            AppConfigLoader.getInstance().load(getActivity(), false);
            loadBannerRecommend();
        }
    }

    /**
     * Builds the content view, wires every view and listener, creates the adapter and starts the
     * pushed-book and ad loads.
     */
    @Override
    protected void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        setContentView(R.layout.bk_bookshelf_fragment);

        View view = getContentView();

        bannerView = (BKExpandableBannerView) getContentView().findViewById(R.id.bookshelf_banner_view);
        bannerView.setExpandListener(bannerExpandListener);
        // Hidden until showBanner runs, which needs banner data first.
        bannerView.setVisibility(View.GONE);

        //编辑模式的全选、完成按钮
        selectAllTv = (TextView) view.findViewById(R.id.shelf_selectall);
        selectAllTv.setOnClickListener(this);
        submitTv = (TextView) view.findViewById(R.id.shelf_submit);
        submitTv.setOnClickListener(this);
        bottomDeleteLayout = view.findViewById(R.id.home_bottom_delete_lay);
        bottomBtnTv = (TextView) view.findViewById(R.id.home_bottom_tv_btn);
        bottomBtnTv.setOnClickListener(this);

        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycleView);
        noticeView = (NoticeView) view.findViewById(R.id.bookshelf_notice);

        // Three columns; the grid never scrolls itself, leaving scrolling to the enclosing
        // ScrollView.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3) {
            @Override
            public boolean canScrollVertically() {
                return false;//recyclerview本身不滚动 与scrollview冲突 scrollview可以滚动
            }
        };
        recyclerView.setLayoutManager(gridLayoutManager);
        //根据数据类型设置gridview每个条目占用格子数
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            // View types 3 to 6 take all three columns and every other type takes one; for example
            // a book cell fills one column and a type-3 item fills the whole row.
            @Override
            public int getSpanSize(int position) {
                int spanSize = 1;
                switch (adapter.getItemViewType(position)) {
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        spanSize = 3;
                        break;
                }
                return spanSize;
            }
        });

        // Keeps an existing list when the view is rebuilt, otherwise starts empty until
        // loadBookshelfBooks fills it.
        if (bookInfoList == null) {
            bookInfoList = new ArrayList<>();
        }

        recyclerView.setLayoutManager(gridLayoutManager);
        //拖动排序
        ItemTouchCallback callback = new ItemTouchCallback();
        // The same helper is passed to the adapter, so drag reordering starts from the adapter's
        // items.
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);
        adapter = new BookshelfAdapter(getActivity(), touchHelper, selectAllListener);

        recyclerView.setAdapter(adapter);
        adapter.setBookList(bookInfoList);
        adapter.setListener(adapterListener);

        //签到 默认状态
        signIv = (ImageView) view.findViewById(R.id.shelf_sign_iv);
        // Hidden until updateSignIcon runs on the first shelf load.
        signIv.setVisibility(View.GONE);//默认隐藏
        signIv.setOnClickListener(this);

        bindPhoneIv = (ImageView) view.findViewById(R.id.bottom_bind_phone_iv);
        bindPhoneIv.setOnClickListener(this);

        maskView = view.findViewById(R.id.mask_view);
        maskView.setOnClickListener(this);

        actionbarLayout = view.findViewById(R.id.actionbar_layout);
        historyBtn = view.findViewById(R.id.actionbar_history_btn);
        historyBtn.setOnClickListener(this);
        view.findViewById(R.id.actionbar_search_layout).setOnClickListener(this);

        bottomInteractIv = (ImageView) view.findViewById(R.id.bottom_interact_iv);
        bottomInteractIv.setOnClickListener(this);

        // Pushed recommendations are written once per view creation; the shelf reloads after the
        // last write's callback.
        loadPushRecommendBooks();

        // From here on updateSearchHint can find its view.
        searchHintReady = true;

        // The bottom ad loads at once only when ads are globally enabled; otherwise
        // bottomInteractIv keeps its layout visibility.
        if (AdConfigManager.isGlobalAdAvailable()) {
            loadInteractAd();
        }
    }
}
