/*
 * A book search screen with two search modes that share one result list. Typing runs a fuzzy
 * search on each text change through searchOnTyping. Submitting runs a full search through
 * searchKeyword and fetchBooks; the search button, the keyboard search action, a history tag or a
 * recommended word all submit. Both modes write into searchResult and pageIndex, and they cancel
 * any request still in flight before starting their own. fuzzyMode tells SearchResultAdapter how
 * to lay out rows and tells load-more which request to continue. Recommended words come from the
 * AppConfigLoader cache and are reloaded on each RecommendWordsEvent received between onStart and
 * onStop.
 */
package com.welvodor.breader.bookstore.view;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.DrawableTypeRequest;
import com.melrevia.common.util.AppUtils;
import com.welvodor.breader.bookstore.R;
import com.welvodor.breader.bookstore.request.BookSearchRequest;
import com.welvodor.breader.bookstore.request.FuzzySearchRequest;
import com.welvodor.breader.bookstore.model.SearchResultModel;
import com.welvodor.breader.commonlib.adloader.AdManager;
import com.welvodor.breader.commonlib.listener.DismissCallback;
import com.welvodor.breader.commonlib.listener.ShowCallback;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigManager;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigModel;
import com.welvodor.breader.commonlib.business.AppConfigLoader;
import com.welvodor.breader.commonlib.event.RecommendWordsEvent;
import com.welvodor.breader.commonlib.external.BKBaseFragmentActivity;
import com.welvodor.breader.commonlib.history.SearchHistory;
import com.welvodor.breader.commonlib.model.read.BookInfo;
import com.welvodor.breader.commonlib.navigation.PageNavigator;
import com.welvodor.breader.commonlib.view.widget.TagGroup;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/bookstore/search")
@NBSInstrumented
public class SearchActivity extends BKBaseFragmentActivity {

    /**
     * Set true by fetchFuzzyBooks and false by fetchBooks before each request. The adapter reads
     * it to choose a header-less list of fuzzy rows or a header row plus book rows, and onLoadMore
     * reads it to pick which request to repeat.
     */
    private boolean fuzzyMode;
    /**
     * Set just before the code itself changes the input text, in fetchBooks and the delete button.
     * onTextChanged then skips one fuzzy search and clears the flag, so a submitted keyword is not
     * searched again as typing.
     */
    private boolean ignoreTextChange;
    private boolean historyExpanded;
    /**
     * Next page to request. searchKeyword and searchOnTyping reset it to 1, and each non-empty
     * page adds 1. Example: the first search succeeds, so it becomes 2; load-more then asks for
     * page 2, appends it, and it becomes 3.
     */
    private int pageIndex = 1;
    /**
     * Starts as an empty array so the index checks in the recommend click branches work before
     * loadRecommendWords replaces it with the cached words.
     */
    private String[] recommendWords = new String[0];
    /**
     * Created with the activity on the main thread; resetResults posts to it, so the clearing runs
     * after the current callback returns.
     */
    private Handler handler = new Handler();
    private LayoutInflater layoutInflater;
    private EditText searchInput;
    private View deleteInputButton;
    private View recommendLayout;
    private View expandRecommendButton;
    private ImageView expandHistoryIcon;
    private View historyLayout;
    private TagGroup historyTagGroup;
    private TagGroup recommendTagGroup;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView resultRecyclerView;
    private SearchResultAdapter resultAdapter;
    /**
     * Null means there are no results to show: the adapter then reports zero rows, and
     * refreshResultView hides the list.
     */
    private SearchResultModel searchResult;
    /**
     * Requests in flight, kept only so cancelRequests can cancel them before a new search or when
     * the input is cleared.
     */
    private BookSearchRequest searchRequest;
    private FuzzySearchRequest fuzzyRequest;
    /**
     * Once set, loadAd returns at once. The ad is therefore set up at most once per activity,
     * although onResume calls loadAd every time.
     */
    private AdConfigModel.AdPosItem adPosItem;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_layout;
    }

    @Override
    protected View getHeaderView() {
        return null;
    }

    @Override
    public String getExtraInfo() {
        return "B7";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // NBS instrumentation calls wrap super.onCreate, so the trace covers the base class's
        // setup.
        NBSTraceEngine.startTracing(SearchActivity.class.getName());
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, SearchActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 如果正在展示搜索结果，则回退到展示搜索历史和推荐词
     */
    @Override
    public void onBackPressed() {
        // The null check covers a call made before refreshLayout is bound in initView. Unlike the
        // toolbar back branch, this path does not hide the keyboard.
        if (refreshLayout != null && refreshLayout.isShown()) {
            refreshLayout.setVisibility(View.GONE);
            resetResults();
            return;
        }

        super.onBackPressed();
    }

    /**
     * Runs on the main thread because it touches views. It is only delivered while registered,
     * between onStart and onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecommendWordsEvent(RecommendWordsEvent event) {
        loadRecommendWords();
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(SearchActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(SearchActivity.class.getName());
        super.onResume();
        // Called on every resume; the adPosItem check inside loadAd stops repeat setup.
        loadAd();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(SearchActivity.class.getName());
        super.onStart();
        // Paired with the unregister in onStop, so the subscriber is registered once per start.
        EventBus.getDefault().register(this);
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(SearchActivity.class.getName());
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Header row for view type 3, used when a full search reports a total of zero.
     */
    private class FailedHeaderHolder extends RecyclerView.ViewHolder {
        public TextView failedTitle;

        public FailedHeaderHolder(View view) {
            super(view);
            failedTitle = view.findViewById(R.id.tv_search_failed_title);
        }
    }

    /**
     * Header row for view type 2, showing the total count of a full search.
     */
    private class ResultCountHolder extends RecyclerView.ViewHolder {
        public TextView resultCountText;

        public ResultCountHolder(View view) {
            super(view);
            resultCountText = view.findViewById(R.id.tv_search_result_count);
        }
    }

    /**
     * Row for one book in full-search results, with up to three tag labels.
     */
    private class BookItemHolder extends RecyclerView.ViewHolder {
        public ImageView coverView;
        public TextView titleView;
        public TextView authorView;
        public TextView introView;
        public TextView tag1View;
        public TextView tag2View;
        public TextView tag3View;

        public BookItemHolder(View view) {
            super(view);

            coverView = view.findViewById(R.id.iv_cover);
            titleView = view.findViewById(R.id.tv_title);
            authorView = view.findViewById(R.id.tv_author);
            introView = view.findViewById(R.id.tv_intro);
            tag1View = view.findViewById(R.id.tv_tag1);
            tag2View = view.findViewById(R.id.tv_tag2);
            tag3View = view.findViewById(R.id.tv_tag3);
        }
    }

    /**
     * Compact row for fuzzy results, showing only the cover and title.
     */
    private class FuzzyItemHolder extends RecyclerView.ViewHolder {
        public ImageView coverView;
        public TextView titleView;

        public FuzzyItemHolder(View view) {
            super(view);

            coverView = view.findViewById(R.id.iv_cover);
            titleView = view.findViewById(R.id.tv_title);
        }
    }

    /**
     * Reads the activity's searchResult and fuzzyMode directly. Callers must call
     * notifyDataSetChanged after changing either of them.
     */
    private class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            // Fuzzy mode has one row per book. Full mode adds one header row at position 0: for
            // example, 5 books give 6 rows, and book i sits at position i+1.
            if (fuzzyMode) {
                return (null == searchResult) ? 0 : searchResult.bookInfoList.size();
            } else {
                return (null == searchResult) ? 0 : 1 + searchResult.bookInfoList.size();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View types: 0 is a fuzzy row, 1 a book row, 2 the count header, and 3 the failed
            // header, matching getItemViewType.
            if (0 == viewType) {
                View itemView = layoutInflater.inflate(R.layout.search_result_fuzzy_item_layout, parent, false);
                return new FuzzyItemHolder(itemView);
            } else if (1 == viewType) {
                View itemView = layoutInflater.inflate(R.layout.bookinfo_list_item_layout, parent, false);
                return new BookItemHolder(itemView);
            } else if (2 == viewType) {
                View itemView = layoutInflater.inflate(R.layout.search_result_success_header_layout, parent, false);
                return new ResultCountHolder(itemView);
            } else if (3 == viewType) {
                View itemView = layoutInflater.inflate(R.layout.search_result_failed_header_layout, parent, false);
                return new FailedHeaderHolder(itemView);
            }

            return null;
        }

        @Override
        public int getItemViewType(int position) {
            if (fuzzyMode) {
                return 0;
            } else {
                if (0 == position) {
                    // searchResult is non-null here, because getItemCount returns 0 rows when it
                    // is null. A total of 0 selects the failed header.
                    return (0 == searchResult.totalNum) ? 3 : 2;
                } else {
                    return 1;
                }
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof FuzzyItemHolder) {
                FuzzyItemHolder fuzzyHolder = (FuzzyItemHolder) holder;
                // Fuzzy rows have no header, so the position indexes the book list directly.
                BookInfo bookInfo = searchResult.bookInfoList.get(position);
                DrawableTypeRequest<String> request = Glide.with(SearchActivity.this).load(bookInfo.bookCoverUrl);
                request.placeholder(R.mipmap.placeholder_book_cover_vertical);
                request.error(R.mipmap.placeholder_book_cover_vertical);
                request.centerCrop();
                request.into(fuzzyHolder.coverView);
                // Titles are rendered as HTML. The raw name, tags included, is kept under
                // tag_bookname so the click handler can strip it before saving it to history.
                fuzzyHolder.titleView.setText(Html.fromHtml(bookInfo.bookName));
                fuzzyHolder.itemView.setTag(R.id.tag_bookid, bookInfo.bookId);
                fuzzyHolder.itemView.setTag(R.id.tag_bookname, bookInfo.bookName);
                fuzzyHolder.itemView.setOnClickListener(clickListener);
            }

            if (holder instanceof BookItemHolder) {
                BookItemHolder bookHolder = (BookItemHolder) holder;
                // Subtracts 1 to skip the header row at position 0.
                BookInfo bookInfo = searchResult.bookInfoList.get(position - 1);
                DrawableTypeRequest<String> request = Glide.with(SearchActivity.this).load(bookInfo.bookCoverUrl);
                request.placeholder(R.mipmap.placeholder_book_cover_vertical);
                request.error(R.mipmap.placeholder_book_cover_vertical);
                request.centerCrop();
                request.into(bookHolder.coverView);
                bookHolder.titleView.setText(Html.fromHtml(bookInfo.bookName));
                bookHolder.authorView.setText(Html.fromHtml(bookInfo.author));
                bookHolder.introView.setText(Html.fromHtml(bookInfo.intro));

                // Each tag label is hidden when its field is empty, so the remaining labels close
                // up instead of leaving blank chips.
                boolean tagVisible = !TextUtils.isEmpty(bookInfo.classify);
                bookHolder.tag1View.setVisibility(tagVisible ? View.VISIBLE : View.GONE);
                bookHolder.tag1View.setText(bookInfo.classify);

                tagVisible = !TextUtils.isEmpty(bookInfo.popularity);
                bookHolder.tag2View.setVisibility(tagVisible ? View.VISIBLE : View.GONE);
                bookHolder.tag2View.setText(bookInfo.popularity);

                tagVisible = !TextUtils.isEmpty(bookInfo.retention);
                bookHolder.tag3View.setVisibility(tagVisible ? View.VISIBLE : View.GONE);
                bookHolder.tag3View.setText(bookInfo.retention);

                bookHolder.itemView.setTag(R.id.tag_bookid, bookInfo.bookId);
                bookHolder.itemView.setOnClickListener(clickListener);
            }

            if (holder instanceof ResultCountHolder) {
                TextView textView = ((ResultCountHolder) holder).resultCountText;
                textView.setText(Html.fromHtml(getString(R.string.search_result_count, String.valueOf(searchResult.totalNum))));
            }

            if (holder instanceof FailedHeaderHolder) {
                TextView textView = ((FailedHeaderHolder) holder).failedTitle;
                // Shows the current input text. fetchBooks has already set the input to the
                // trimmed keyword, so it matches what was searched.
                textView.setText(Html.fromHtml(getString(R.string.search_result_failed, searchInput.getText().toString())));
            }
        }
    }

    /**
     * One listener serves every clickable view and dispatches on the view id; rows find their book
     * through the view tags set in onBindViewHolder.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            NBSActionInstrumentation.onClickEventEnter(view, this);
            int viewId = view.getId();
            if (viewId == R.id.bookinfo_item_layout) {
                String bookId = (String) view.getTag(R.id.tag_bookid);
                PageNavigator.openBookDetails(bookId, "search", getPageInfo());
            } else if (viewId == R.id.search_result_fuzzy_item_layout) {
                String bookId = (String) view.getTag(R.id.tag_bookid);
                String bookName = (String) view.getTag(R.id.tag_bookname);
                bookName = stripTags(bookName);

                saveHistory(bookName);
                PageNavigator.openBookDetails(bookId, "search", getPageInfo());
            } else if (viewId == R.id.actionbar_back) {
                // Back from a result list returns to the history and recommend view. It clears the
                // results instead of closing the screen, and only finishes the activity when no
                // results are shown.
                if (refreshLayout != null && refreshLayout.isShown()) {
                    refreshLayout.setVisibility(View.GONE);
                    hideKeyboard();
                    resetResults();
                } else {
                    finish();
                }
            } else if (viewId == R.id.tv_search_btn) {
                String keyword = searchInput.getText().toString();
                searchKeyword(keyword);
                hideKeyboard();
            } else if (viewId == R.id.search_history_title || viewId == R.id.tv_expand_history) {
                // Collapsed history is fixed at 56 dp, and expanded history wraps its content; the
                // flag flips after the height is applied.
                if (historyExpanded) {
                    expandHistoryIcon.setImageResource(R.mipmap.ic_expand_history);
                    ViewGroup.LayoutParams params = historyTagGroup.getLayoutParams();
                    params.height = AppUtils.dp2px(56.0F);
                    historyTagGroup.setLayoutParams(params);
                } else {
                    expandHistoryIcon.setImageResource(R.mipmap.ic_collapse_history);
                    ViewGroup.LayoutParams params = historyTagGroup.getLayoutParams();
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    historyTagGroup.setLayoutParams(params);
                }

                historyExpanded = historyExpanded ? false : true;
            } else if (viewId == R.id.delete_search_history_btn) {
                clearSearchHistory();
            } else if (viewId == R.id.expand_recommend_btn) {
                expandRecommendButton.setVisibility(View.GONE);
                recommendLayout.setVisibility(View.VISIBLE);

                // The first three words already sit in the top recommend views, so the tag group
                // gets the rest. Example: 5 words put words 3 and 4 in the tags. With three or
                // fewer words, every word goes to the tags.
                String[] words = recommendWords;
                if (recommendWords.length > 3) {
                    words = Arrays.copyOfRange(recommendWords, 3, recommendWords.length);
                }

                recommendTagGroup.setTags(words);
                recommendTagGroup.setOnTagClickListener(new TagGroup.OnTagClickListener() {
                    @Override
                    public void onTagClick(TagGroup group, int position, String name) {
                        searchKeyword(name);
                    }
                });
            } else if (viewId == R.id.collapse_recommend_btn) {
                expandRecommendButton.setVisibility(View.VISIBLE);
                recommendLayout.setVisibility(View.GONE);
            } else if (viewId == R.id.search_top_recommend1) {
                // Each top slot searches only if a word exists for it, since there may be fewer
                // than three words.
                if (recommendWords.length > 0) {
                    searchKeyword(recommendWords[0]);
                }
            } else if (viewId == R.id.search_top_recommend2) {
                if (recommendWords.length > 1) {
                    searchKeyword(recommendWords[1]);
                }
            } else if (viewId == R.id.search_top_recommend3) {
                if (recommendWords.length > 2) {
                    searchKeyword(recommendWords[2]);
                }
            } else if (viewId == R.id.delete_input_btn) {
                // The flag is set before clearing the text. onTextChanged sees an empty input,
                // clears the flag and hides the list, and cancelling the requests keeps a late
                // response from filling it again.
                ignoreTextChange = true;
                searchInput.setText("");
                cancelRequests();
                resetResults();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the input field rather than s; both hold the same new text.
            String keyword = searchInput.getText().toString();
            // Empty input hides the delete button and the results. The flag is cleared here too,
            // so a programmatic clear never leaves it set.
            if (TextUtils.isEmpty(keyword)) {
                ignoreTextChange = false;
                deleteInputButton.setVisibility(View.INVISIBLE);
                refreshLayout.setVisibility(View.GONE);
            } else {
                deleteInputButton.setVisibility(View.VISIBLE);

                if (ignoreTextChange) {
                    ignoreTextChange = false;
                    return;
                }

                // Every typed change that is not skipped starts a new fuzzy search from page 1,
                // cancelling the previous one.
                searchOnTyping(keyword);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    // 加载下一页
    private OnLoadMoreListener refreshListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore(RefreshLayout refreshLayout) {
            // Continues whichever mode produced the current list, using pageIndex as already
            // advanced by the last successful page.
            if (fuzzyMode) {
                fetchFuzzyBooks(searchInput.getText().toString(), pageIndex);
            } else {
                fetchBooks(searchInput.getText().toString(), pageIndex);
            }
        }
    };

    /**
     * Cancels and drops both kinds of request, so at most one search is in flight after any new
     * fetch starts.
     */
    private void cancelRequests() {
        if (null != searchRequest) {
            searchRequest.cancleRequest();
            searchRequest = null;
        }

        if (null != fuzzyRequest) {
            fuzzyRequest.cancleRequest();
            fuzzyRequest = null;
        }
    }

    private void clearSearchHistory() {
        // Clears the stored history and hides the section; the tag group keeps its old tags until
        // showHistory runs again.
        SearchHistory history = new SearchHistory();
        history.clear();

        historyLayout.setVisibility(View.GONE);
    }

    private void resetResults() {
        // The clearing is posted rather than run inline, so it runs after the current callback. It
        // empties the list but leaves refreshLayout's visibility as it is.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // resultAdapter is assigned in initView, so a call made before then does nothing.
                if (null != resultAdapter) {
                    searchResult = null;
                    resultAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void loadSearchHistory() {
        SearchHistory history = new SearchHistory();
        // Reads the stored words and hands them to showHistory, which hides the section when there
        // are none.
        String[] words = history.load();
        showHistory(words);
    }

    /**
     * Views used here must already be bound, so this runs after the lookups in initView and again
     * on each RecommendWordsEvent.
     */
    private void loadRecommendWords() {
        // The cached array may be null or empty. In that case nothing below runs, and the views
        // keep whatever they showed before.
        recommendWords = AppConfigLoader.getInstance().getCached();

        if (recommendWords != null && recommendWords.length > 0) {
            expandRecommendButton.setVisibility(View.VISIBLE);
            findViewById(R.id.search_top_recommend_layout).setVisibility(View.VISIBLE);
            bindRecommendViews();
            // Clicking the expand button runs the expand branch of clickListener. That shows the
            // recommend layout and fills the tag group with the words after the first three.
            expandRecommendButton.performClick();
        }
    }

    private void loadAd() {
        if (null != adPosItem) {
            return;
        }

        // May return null, and then nothing is shown and adPosItem stays null, so the next resume
        // tries again.
        AdConfigModel.AdPosItem p = AdConfigManager.getAvailableAdPosItemAndSupplement(7);
        if (null == p) {
            return;
        }

        adPosItem = p;
        // A ViewStub can be inflated only once; the adPosItem check above keeps this path from
        // running a second time.
        ViewStub viewStub = (ViewStub) findViewById(R.id.viewstub_search_ad);
        final RelativeLayout adFrame = (RelativeLayout) viewStub.inflate();
        // adType 3 shows a banner inside the inflated frame, and adType 2 loads a splash ad that
        // does not use the frame. Other types inflate the frame and show nothing.
        if (3 == adPosItem.adType) {
            AdManager.getInstance().showBannerAd(this, p, adFrame, new ShowCallback() {
                @Override
                public void onShow() {
                }
            });
        } else if (2 == adPosItem.adType) {
            AdManager.getInstance().loadSplashAd(this, p, new DismissCallback() {
                @Override
                public void onDismiss() {
                }
            });
        }
    }

    private void refreshResultView() {
        // A null result hides the list. Otherwise the list is shown and redrawn, and
        // finishLoadMore ends any footer loading state.
        if (null == searchResult) {
            refreshLayout.setVisibility(View.GONE);
        } else {
            refreshLayout.setVisibility(View.VISIBLE);
            resultAdapter.notifyDataSetChanged();
            refreshLayout.finishLoadMore();
        }
    }

    private void bindRecommendViews() {
        // Sets the listener again on each call, which replaces the previous one.
        TextView w1 = (TextView) findViewById(R.id.search_top_recommend1);
        TextView w2 = (TextView) findViewById(R.id.search_top_recommend2);
        TextView w3 = (TextView) findViewById(R.id.search_top_recommend3);
        w1.setOnClickListener(clickListener);
        w2.setOnClickListener(clickListener);
        w3.setOnClickListener(clickListener);

        // Fills at most three slots; with fewer words, the remaining views keep their existing
        // text. Example: 2 words set w1 and w2 and leave w3 unchanged.
        for (int i = 0; i < 3; i++) {
            if (i >= recommendWords.length) {
                break;
            }

            if (i == 0) {
                w1.setText(recommendWords[i]);
            }
            if (i == 1) {
                w2.setText(recommendWords[i]);
            }
            if (i == 2) {
                w3.setText(recommendWords[i]);
            }
        }
    }

    @Override
    protected void initView() {
        // Binds every view before anything can read it; the adapter, click listener and loaders
        // below all use these fields.
        layoutInflater = getLayoutInflater();

        historyLayout = findViewById(R.id.search_history_layout);
        historyTagGroup = findViewById(R.id.search_history_tag_group);
        expandHistoryIcon = findViewById(R.id.tv_expand_history);
        expandHistoryIcon.setOnClickListener(clickListener);

        recommendTagGroup = findViewById(R.id.recommend_tag_group);
        recommendLayout = findViewById(R.id.search_recommend_layout);
        expandRecommendButton = findViewById(R.id.expand_recommend_btn);
        expandRecommendButton.setOnClickListener(clickListener);

        // 搜索框
        searchInput = findViewById(R.id.et_search_input);
        searchInput.addTextChangedListener(textWatcher);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = searchInput.getText().toString();
                    searchKeyword(keyword);
                    hideKeyboard();
                }
                // Returns true for every editor action, so the action is consumed even when it is
                // not a search.
                return true;
            }
        });
        // Runs 500 ms later on the input's message queue, after initView has returned.
        searchInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard();
            }
        }, 500);

        deleteInputButton = findViewById(R.id.delete_input_btn);
        deleteInputButton.setOnClickListener(clickListener);

        // 搜索结果
        resultRecyclerView = (RecyclerView) findViewById(R.id.search_result_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        resultRecyclerView.setLayoutManager(layoutManager);
        resultAdapter = new SearchResultAdapter();
        resultRecyclerView.setAdapter(resultAdapter);
        refreshLayout = findViewById(R.id.search_refresh_layout);
        // Header and footer are set here; only load-more has a listener, so paging happens through
        // the footer.
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setOnLoadMoreListener(refreshListener);

        findViewById(R.id.collapse_recommend_btn).setOnClickListener(clickListener);
        findViewById(R.id.tv_search_btn).setOnClickListener(clickListener);
        findViewById(R.id.search_history_title).setOnClickListener(clickListener);
        findViewById(R.id.delete_search_history_btn).setOnClickListener(clickListener);
        findViewById(R.id.actionbar_back).setOnClickListener(clickListener);

        // History and cached recommend words are shown first. load then requests fresh config, and
        // onRecommendWordsEvent reloads the words whenever that event is posted.
        loadSearchHistory();
        loadRecommendWords();
        AppConfigLoader.getInstance().load(this, true);
    }

    public void hideKeyboard() {
        if (searchInput != null) {
            //搜索框失去焦点,关闭软件盘
            searchInput.clearFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null && inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(searchInput.getApplicationWindowToken(), 0);
            }
        }
    }

    public void showKeyboard() {
        if (searchInput != null) {
            //设置可获得焦点
            searchInput.setFocusable(true);
            searchInput.requestFocus();
            //打开软键盘
            InputMethodManager inputManager = (InputMethodManager)
                    searchInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(searchInput, 0);
        }
    }

    private void searchKeyword(String keyword) {
        // Every full search starts at page 1 with load-more enabled again, undoing the disable
        // that fetchBooks applies after an empty page.
        pageIndex = 1;
        refreshLayout.setEnableLoadMore(true);
        fetchBooks(keyword, pageIndex);
    }

    private void saveHistory(String keyword) {
        SearchHistory history = new SearchHistory();
        history.save(keyword);
        // Reloads the history right after saving so the tag group shows the new word.
        loadSearchHistory();
    }

    /**
     * Removes each span from the first '<' to the first '>' until none is left; replace drops
     * every copy of that span. Example: "<em>Sea</em> Wolf" becomes "Sea</em> Wolf", then "Sea
     * Wolf". It stops as soon as the first '>' comes before the first '<', so "x>y<b>" is returned
     * unchanged.
     */
    private String stripTags(String str) {
        while (true) {
            int p1 = str.indexOf("<");
            int p2 = str.indexOf(">");
            if (p1 == -1 || p2 == -1 || p1 > p2) {
                break;
            }
            str = str.replace(str.substring(p1, 1 + p2), "");
        }

        return str;
    }

    private void showHistory(String[] words) {
        // Null or empty history hides the whole section; a tapped tag starts a full search.
        if (null == words || 0 == words.length) {
            historyLayout.setVisibility(View.GONE);
        } else {
            historyLayout.setVisibility(View.VISIBLE);
            TagGroup group = (TagGroup) findViewById(R.id.search_history_tag_group);
            group.setTags(words);
            group.setOnTagClickListener(new TagGroup.OnTagClickListener() {
                @Override
                public void onTagClick(TagGroup group, int position, String name) {
                    searchKeyword(name);
                }
            });
        }
    }

    private void fetchBooks(String keyword, final int pageIdx) {
        // Only surrounding spaces are trimmed; a blank keyword returns before the input, the
        // history or the current request is touched.
        String withoutTags = keyword.trim();
        if (TextUtils.isEmpty(withoutTags)) {
            return;
        }

        // Rewriting the input with the trimmed keyword would fire onTextChanged. The flag makes
        // that call skip its fuzzy search, and the cursor is then moved to the end.
        ignoreTextChange = true;
        searchInput.setText(withoutTags);
        searchInput.setSelection(withoutTags.length());
        // Saved on every call, including load-more pages, which save the same keyword again.
        saveHistory(withoutTags);

        cancelRequests();

        // Cleared before the request so that, when results arrive, the adapter lays them out with
        // a header row.
        fuzzyMode = false;
        searchRequest = new BookSearchRequest(this, withoutTags, pageIdx, "请稍后...", getPageInfo(), new BookSearchRequest.Callback() {
            @Override
            public void onStart() {
                // only a new search drops the rows shown: a later page is added to them
                if (pageIdx == 1) {
                    resetResults();
                }
            }

            @Override
            public void success(Object result) {
                SearchResultModel model = (SearchResultModel) result;
                // An empty first page is still stored, so the list shows a header. The failed
                // header appears when the total is 0. Any empty page also ends loading and turns
                // load-more off.
                if (model.bookInfoList.size() == 0) {
                    if (pageIdx == 1) {
                        searchResult = model;
                        refreshResultView();
                    }
                    refreshLayout.finishLoadMore();
                    refreshLayout.setEnableLoadMore(false);
                } else {
                    // Uses the field pageIndex, not pageIdx. It appends after the first page and
                    // replaces on page 1, then advances pageIndex only when rows arrived.
                    if (null != searchResult && pageIndex != 1) {
                        searchResult.bookInfoList.addAll(model.bookInfoList);
                    } else {
                        searchResult = model;
                    }

                    refreshResultView();
                    pageIndex += 1;
                }
            }

            @Override
            public void fail(String error) {
                // pageIndex is not advanced on failure, so the next load-more asks for the same
                // page again.
                AppUtils.showToast(error, false);
                refreshResultView();
            }
        });
    }

    private void searchOnTyping(String keyword) {
        pageIndex = 1;
        // Resets paging the same way searchKeyword does, but starts the fuzzy request instead.
        refreshLayout.setEnableLoadMore(true);
        fetchFuzzyBooks(keyword, pageIndex);
    }

    private void fetchFuzzyBooks(String keyword, final int pageIdx) {
        String withoutTags = keyword.trim();
        if (TextUtils.isEmpty(withoutTags)) {
            return;
        }

        // Unlike fetchBooks, this neither rewrites the input nor saves history, since the text
        // here came from typing.
        cancelRequests();

        // Set before the request so the adapter drops the header row for fuzzy results.
        fuzzyMode = true;
        fuzzyRequest = new FuzzySearchRequest(this, withoutTags, pageIdx, "", getPageInfo(), new FuzzySearchRequest.Callback() {
            @Override
            public void onStart() {
                // only a new search drops the rows shown: a later page is added to them
                if (pageIdx == 1) {
                    resetResults();
                }
            }

            @Override
            public void success(Object result) {
                SearchResultModel model = (SearchResultModel) result;
                // An empty page stores nothing, unlike fetchBooks, so fuzzy mode never shows a
                // failed header; it only ends loading and disables load-more.
                if (model.bookInfoList.size() == 0) {
                    refreshLayout.finishLoadMore();
                    refreshLayout.setEnableLoadMore(false);
                } else {
                    // Same append-or-replace rule as fetchBooks: append when results exist and
                    // pageIndex is past 1, then advance pageIndex.
                    if (null != searchResult && pageIndex != 1) {
                        searchResult.bookInfoList.addAll(model.bookInfoList);
                    } else {
                        searchResult = model;
                    }

                    refreshResultView();
                    pageIndex += 1;
                }
            }

            @Override
            public void fail(String error) {
                // Shows the error and redraws the current results; pageIndex is unchanged, so a
                // later load-more retries the same page.
                AppUtils.showToast(error, false);
                refreshResultView();
            }
        });
    }
}
