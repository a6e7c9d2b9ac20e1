/*
 * Lists the editors for a user path in a list that grows by load-more paging. initView reads the
 * path from the arguments that newInstance sets, enables load-more only, and requests the first
 * page. Each successful response appends its editors and moves to the next page, and tapping a row
 * opens that editor's recommendations.
 */
package com.welvodor.breader.bookstore.view;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.welvodor.breader.bookstore.request.EditorListRequest;
import com.welvodor.breader.commonlib.model.read.EditorInfo;
import com.welvodor.breader.commonlib.navigation.PageNavigator;
import com.welvodor.breader.commonlib.utils.AvatarTransform;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;

import java.util.ArrayList;
import java.util.List;

public class EditorInfoFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private EditorAdapter adapter;
    /**
     * Editors from every page loaded so far; the adapter reads this list directly.
     */
    private List<EditorInfo> editorList = new ArrayList<>();
    /**
     * Next page to request, starting at 1. It increases after every successful response, even an
     * empty one, and stays the same on failure, so the next load-more asks for the same page.
     */
    private int pageIndex = 1;
    private String userPath;

    private OnLoadMoreListener refreshListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore(RefreshLayout refreshLayout) {
            loadEditors();
        }
    };

    private LayoutInflater layoutInflater;

    /**
     * Requests the page for userPath and ends the load-more animation on both success and failure.
     * The success result is cast to a list of editors, and a null or empty list adds nothing. For
     * example, after pages 1 and 2 arrive, pageIndex is 3.
     */
    private void loadEditors() {
        new EditorListRequest(getActivity(), userPath, pageIndex, new RequestCallback() {
            @Override
            public void fail(String msg) {
                AppUtils.showToast(msg, false);
                refreshLayout.finishLoadMore();
            }

            @Override
            public void success(Object object) {
                refreshLayout.finishLoadMore();
                List<EditorInfo> editors = (List<EditorInfo>)object;
                if (editors != null && editors.size() > 0) {
                    editorList.addAll(editors);
                    adapter.notifyDataSetChanged();
                }
                pageIndex++;
            }
        });
    }

    @Override
    protected void initView() {
        userPath = getArguments().getString("userPath");
        layoutInflater = getLayoutInflater();
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));
        // Pull-down refresh is off, so the list is never reset; only load-more fetches more pages.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnLoadMoreListener(refreshListener);

        adapter = new EditorAdapter();
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        loadEditors();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_editor_info_layout;
    }

    /**
     * Passes userPath through the arguments bundle, which the framework keeps when it recreates
     * the fragment.
     */
    public static EditorInfoFragment newInstance(String userPath) {
        EditorInfoFragment fragment = new EditorInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("userPath", userPath);
        fragment.setArguments(bundle);
        return fragment;
    }

    private static class EditorViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        TextView nameView;
        TextView introView;

        public EditorViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.iv_editor_avatar);
            nameView = itemView.findViewById(R.id.tv_editor_name);
            introView = itemView.findViewById(R.id.tv_editor_intro);
        }
    }

    /**
     * Binds each position in editorList to a row, using the fragment's inflater.
     */
    private class EditorAdapter extends RecyclerView.Adapter<EditorViewHolder> {
        @Override
        public EditorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new EditorViewHolder(layoutInflater.inflate(R.layout.editor_info_item_layout,
                    parent, false));
        }

        @Override
        public void onBindViewHolder(EditorViewHolder holder, int position) {
            final EditorInfo editor = editorList.get(position);
            // Loads the avatar URL with a placeholder, the avatar transform and a center crop.
            DrawableTypeRequest<String> requestBuilder = Glide.with(getActivity()).load(editor.editorIconUrl);
            requestBuilder.placeholder(R.mipmap.default_avater);
            requestBuilder.bitmapTransform(new AvatarTransform(getActivity()));
            requestBuilder.centerCrop();
            requestBuilder.into(holder.avatarView);
            holder.nameView.setText(editor.editorName);
            holder.introView.setText(editor.editorIntro);
            // The listener captures this row's editor, so each bind sets a fresh listener on the
            // recycled row.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    PageNavigator.openEditorRecommend(editor.editorId, userPath);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }

        @Override
        public int getItemCount() {
            return editorList.size();
        }
    }
}
