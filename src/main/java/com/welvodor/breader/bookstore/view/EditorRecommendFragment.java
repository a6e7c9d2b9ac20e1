/*
 * Shows a paged list of editor recommendations. Each row pairs an editor's avatar, name, intro and
 * quoted comment with a book card that opens the book's details when tapped. newInstance stores
 * editorId and userPath as arguments, and initView reads them back, sets up a load-more-only
 * refresh layout and requests the first page. Each successful non-empty page is appended to
 * recommendList and advances pageIndex, and the adapter binds straight from that shared list. An
 * empty page turns load-more off, and the empty view appears only when nothing has been loaded at
 * all.
 */
package com.welvodor.breader.bookstore.view;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.AppUtils;
import com.melrevia.common.view.base.BaseFragment;
import com.welvodor.breader.bookstore.R;
import com.welvodor.breader.bookstore.model.EditorRecommendModel;
import com.welvodor.breader.bookstore.request.EditorRecommendRequest;
import com.welvodor.breader.commonlib.navigation.PageNavigator;
import com.welvodor.breader.commonlib.utils.AvatarTransform;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EditorRecommendFragment extends BaseFragment {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private RecommendAdapter adapter;
    private LayoutInflater layoutInflater;

    /**
     * Grows across pages and is never cleared here; the adapter's count and positions come from
     * it.
     */
    private List<EditorRecommendModel.EditorRecommend> recommendList = new ArrayList<>();
    /**
     * One-based page number for the next request; it only advances after a non-empty successful
     * page.
     */
    private int pageIndex = 1;

    private String editorId;
    private String userPath;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_editor_recommend_layout;
    }

    @Override
    protected void initView() {
        if (getArguments() != null) {
            // Missing keys default to "", but with no arguments bundle at all both fields stay
            // null.
            editorId = getArguments().getString("editorId", "");
            userPath = getArguments().getString("userPath", "");
        }
        layoutInflater = getLayoutInflater();
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));
        // Pull-to-refresh is off, so data only ever grows by appending later pages through the
        // footer.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnLoadMoreListener(loadMoreListener);
        adapter = new RecommendAdapter();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        loadData();
    }

    public static EditorRecommendFragment newInstance(String editorId, String userPath) {
        // Passing values through the arguments Bundle lets the fragment read them again in
        // initView, including after recreation by the framework.
        EditorRecommendFragment fragment = new EditorRecommendFragment();
        Bundle bundle = new Bundle();
        bundle.putString("editorId", editorId);
        bundle.putString("userPath", userPath);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Each call requests the page at the current pageIndex. It runs once from initView and again
     * on every load-more gesture.
     */
    private void loadData() {
        new EditorRecommendRequest(getActivity(), userPath,
                editorId, pageIndex, new RequestCallback() {
            @Override
            public void success(Object o) {
                // The footer's loading state is ended on every outcome, including the empty-page
                // case.
                refreshLayout.finishLoadMore();
                EditorRecommendModel model = (EditorRecommendModel) o;
                // Example: page 1 returns 10 items, so the list holds 10 and pageIndex becomes 2.
                // If page 2 then returns 0 items, load-more is disabled, and the empty view stays
                // hidden because the list is not empty.
                if (model == null || model.editorRecommendList.size() == 0) {
                    refreshLayout.setEnableLoadMore(false);
                    showEmptyView();
                } else {
                    recommendList.addAll(model.editorRecommendList);
                    adapter.notifyDataSetChanged();
                    pageIndex += 1;
                }
            }

            @Override
            public void fail(String s) {
                // pageIndex is unchanged and load-more stays enabled, so the next pull asks for
                // the same page again.
                AppUtils.showToast(s, false);
                refreshLayout.finishLoadMore();
                showEmptyView();
            }
        });
    }

    private void showEmptyView() {
        // The empty layout is shown only when no rows exist, so a failure after earlier pages
        // keeps the list visible.
        if (recommendList.isEmpty()) {
            rootView.findViewById(R.id.empty_layout).setVisibility(View.VISIBLE);
        }
    }

    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore(RefreshLayout layout) {
            loadData();
        }
    };

    private class RecommendAdapter extends RecyclerView.Adapter<RecommendViewHolder> {

        @Override
        public RecommendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecommendViewHolder(layoutInflater.inflate(R.layout.editor_recommend_item_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(RecommendViewHolder holder, int position) {
            // Positions index directly into recommendList, which getItemCount also sizes from.
            final EditorRecommendModel.EditorRecommend recommend = recommendList.get(position);
            final Activity activity = getActivity();
            // Binding needs the Activity for Glide and resources, so a detached fragment or a null
            // entry returns without touching the holder.
            if (recommend == null || activity == null) {
                return;
            }
            if (recommend.editorInfo != null) {
                DrawableTypeRequest<String> avatarRequest = Glide.with(activity).load(recommend.editorInfo.editorIconUrl);
                avatarRequest.placeholder(R.mipmap.default_avater);
                avatarRequest.bitmapTransform(new AvatarTransform(activity));
                avatarRequest.centerCrop();
                avatarRequest.into(holder.avatarView);
                holder.nameView.setText(recommend.editorInfo.editorName);
                holder.introView.setText(recommend.editorInfo.editorIntro);
            } else {
                // Without editor info, the default avatar is loaded directly and skips the
                // AvatarTransform used for real avatars.
                DrawableTypeRequest<Integer> avatarRequest = Glide.with(activity).load(Integer.valueOf(R.mipmap.default_avater));
                avatarRequest.centerCrop();
                avatarRequest.into(holder.avatarView);
            }
            if (!TextUtils.isEmpty(recommend.editorRecommend)) {
                // The leading space is a placeholder character that the quote icon replaces, and
                // the tab separates the icon from the text.
                SpannableString spannableString = new SpannableString(" \t" + recommend.editorRecommend);
                Drawable drawable = activity.getResources().getDrawable(R.mipmap.ic_editor_recommend_quot);
                // Fixes the icon at 14dp square so the ImageSpan has a size to draw at.
                drawable.setBounds(0, 0, AppUtils.dp2px(14.0F), AppUtils.dp2px(14.0F));
                ImageSpan imageSpan = new ImageSpan(drawable);
                // Covers only index 0, the space, so the icon appears in front of the comment
                // text.
                spannableString.setSpan(imageSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.recommendView.setText(spannableString);
            }

            if (recommend.bookInfo != null) {
                //加载图片
                DrawableTypeRequest<String> coverRequest = Glide.with(activity).load(recommend.bookInfo.bookCoverUrl);
                coverRequest.placeholder(R.mipmap.placeholder_book_cover_vertical);
                coverRequest.centerCrop();
                coverRequest.into(holder.coverView);
                holder.bookNameView.setText(recommend.bookInfo.bookName);
                holder.authorView.setText(recommend.bookInfo.author);
                holder.bookIntroView.setText(recommend.bookInfo.intro);
                // Each tag is hidden when its text is empty, so a missing classify or popularity
                // leaves no blank chip.
                holder.tag1View.setVisibility(TextUtils.isEmpty(recommend.bookInfo.classify) ? View.GONE : View.VISIBLE);
                holder.tag1View.setText(recommend.bookInfo.classify);
                holder.tag2View.setVisibility(TextUtils.isEmpty(recommend.bookInfo.popularity) ? View.GONE : View.VISIBLE);
                holder.tag2View.setText(recommend.bookInfo.popularity);
                // recommendTime is treated as epoch milliseconds by formatDate.
                holder.dateView.setText(formatDate(recommend.recommendTime));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        // The book id, the source label "editor_recommend" and this fragment's
                        // userPath are passed to the book-details page.
                        PageNavigator.openBookDetails(recommend.bookInfo.bookId, "editor_recommend", userPath);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            } else {
                // Recycled holders may carry an earlier book, so every book field, both tags and
                // the click listener are reset when bookInfo is absent.
                DrawableTypeRequest<Integer> coverRequest = Glide.with(activity).load(Integer.valueOf(R.mipmap.placeholder_book_cover_vertical));
                coverRequest.centerCrop();
                coverRequest.into(holder.coverView);
                holder.bookNameView.setText("");
                holder.authorView.setText("");
                holder.bookIntroView.setText("");
                holder.tag1View.setVisibility(View.GONE);
                holder.tag2View.setVisibility(View.GONE);
                holder.dateView.setText("");
                holder.itemView.setOnClickListener(null);
            }
        }

        @Override
        public int getItemCount() {
            return recommendList.size();
        }
    }

    private String formatDate(long timeStamp) {
        Date date = new Date(timeStamp);
        // Builds a new formatter on each call with a pattern of year, month and day separated by
        // Chinese characters, in the device's default locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
        return simpleDateFormat.format(date);
    }

    /**
     * Looks up every row view once in the constructor so that binding does no findViewById calls.
     */
    private static class RecommendViewHolder extends RecyclerView.ViewHolder {

        ImageView avatarView;
        TextView nameView, introView, recommendView;
        TextView tag1View, tag2View, dateView;
        ImageView coverView;
        TextView bookNameView, authorView;
        TextView bookIntroView;

        public RecommendViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_editor_avatar);
            nameView = (TextView) itemView.findViewById(R.id.tv_editor_name);
            introView = (TextView) itemView.findViewById(R.id.tv_editor_intro);
            recommendView = (TextView) itemView.findViewById(R.id.tv_editor_recommend_comment);

            coverView = (ImageView) itemView.findViewById(R.id.iv_book_cover);
            bookNameView = (TextView) itemView.findViewById(R.id.tv_book_name);
            authorView = (TextView) itemView.findViewById(R.id.tv_book_author);
            bookIntroView = (TextView) itemView.findViewById(R.id.tv_book_intro);
            tag1View = (TextView) itemView.findViewById(R.id.tv_tag1);
            tag2View = (TextView) itemView.findViewById(R.id.tv_tag2);
            dateView = (TextView) itemView.findViewById(R.id.tv_editor_recommend_date);
        }
    }
}
