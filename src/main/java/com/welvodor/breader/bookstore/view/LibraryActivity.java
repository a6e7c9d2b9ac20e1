/*
 * Shows book categories as a vertical tag list beside a two-column grid holding the selected
 * category's promoted covers followed by its sub-categories. initView sets up both RecyclerViews
 * and starts one ClassifyListRequest; on success the model is stored and both adapters refresh,
 * and on failure a tap-to-retry empty view is shown. selectedTagIndex is the state both adapters
 * share: the tag adapter picks the selected layout from it, the grid adapter reads that category's
 * lists through it, and a tag click changes it and refreshes both.
 */
package com.welvodor.breader.bookstore.view;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.AppUtils;
import com.welvodor.breader.bookstore.R;
import com.welvodor.breader.bookstore.request.ClassifyListRequest;
import com.welvodor.breader.bookstore.model.ClassifyListModel;
import com.welvodor.breader.commonlib.external.BKBaseFragmentActivity;
import com.welvodor.breader.commonlib.navigation.PageNavigator;

/**
 * 分类
 */

@Route(path = "/bookstore/library")
public class LibraryActivity extends BKBaseFragmentActivity {
    /**
     * Shared by both adapters; set in initView before either adapter is attached, so it is
     * non-null whenever holders are created.
     */
    private LayoutInflater inflater;

    //tag栏
    private RecyclerView tagRecyclerView;
    private RankTagAdapter tagAdapter;
    /**
     * Index into classifyListModel.classifyList of the category shown in the grid. It starts at 0,
     * so the first category is shown once data arrives.
     */
    private int selectedTagIndex = 0;

    //分类列表
    private RecyclerView classifyRecyclerView;
    private ClassifyAdapter classifyAdapter;

    //分类列表数据
    private ClassifyListModel classifyListModel;

    /**
     * Stays null until the first failure with no data inflates the ViewStub; later calls reuse the
     * inflated view.
     */
    private View emptyView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_library_layout;
    }

    @Override
    protected void initView() {
        // Must be set before the adapters are attached, because both adapters' onCreateViewHolder
        // inflate through it.
        inflater = getLayoutInflater();

        findViewById(R.id.actionbar_divider).setVisibility(View.GONE);
        TextView titleView = findViewById(R.id.actionbar_title);
        titleView.setText(R.string.library_activity_title);

        // The back button shares the tag items' listener, which dispatches on the clicked view's
        // id.
        findViewById(R.id.actionbar_back).setOnClickListener(tagClickListener);

        tagAdapter = new RankTagAdapter();
        tagRecyclerView = (RecyclerView) findViewById(R.id.library_tag_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        tagRecyclerView.setLayoutManager(layoutManager);
        tagRecyclerView.setAdapter(tagAdapter);

        classifyAdapter = new ClassifyAdapter();
        // Every position spans one of the two columns, so covers and sub-categories flow together.
        // With 3 covers and 4 sub-categories the 7 cells fill 4 rows, and the third cover shares
        // its row with the first sub-category.
        GridLayoutManager gridLayoutManager =new GridLayoutManager(this,2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        classifyRecyclerView = (RecyclerView) findViewById(R.id.classify_list_recycler_view);
        classifyRecyclerView.setLayoutManager(gridLayoutManager);
        classifyRecyclerView.setAdapter(classifyAdapter);
        loadClassifyList();
    }

    private void loadClassifyList() {
        // Hides the empty view left by an earlier failure so it is not shown while the retry runs.
        if(emptyView!=null){
            emptyView.setVisibility(View.GONE);
        }
        new ClassifyListRequest(this, getPageInfo(), new RequestCallback() {
            @Override
            public void fail(String msg) {
                // updateEmptyView shows the retry view only when no model has ever loaded. Data
                // from an earlier success stays on screen.
                updateEmptyView();
                AppUtils.showToast(msg, false);
            }

            @Override
            public void success(Object object) {
                // Both adapters refresh because the tag count and the grid contents both come from
                // this model.
                classifyListModel = (ClassifyListModel) object;
                tagAdapter.notifyDataSetChanged();
                classifyAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected View getHeaderView() {
        return null;
    }

    @Override
    public String getExtraInfo() {
        return "B1";
    }

    /**
     * Handles the back button and tag items. Tag rows carry their adapter position under
     * R.id.tag_position.
     */
    private View.OnClickListener tagClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.actionbar_back) {
                finish();
            }
            if (id == R.id.rank_list_tag_item_layout) {
                // Reads the position stored by RankTagAdapter.onBindViewHolder.
                selectedTagIndex = (int) v.getTag(R.id.tag_position);
                // The tag adapter must refresh so view types are recomputed: the old selected row
                // rebinds with the unselected layout and the new one with the selected layout. The
                // grid refreshes to the new category's lists.
                tagAdapter.notifyDataSetChanged();
                classifyAdapter.notifyDataSetChanged();
            }

        }
    };

    //分类tag的adapter
    private class RankTagAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemViewType(int position) {
            // View type 1 marks the selected row and 0 marks every other row, so each kind gets
            // its own layout and holder class.
            if (selectedTagIndex == position)
                return 1;
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new RankTagUnselectedHolder(inflater.inflate(R.layout.rank_list_tag_item_unselect_layout, parent, false));
            }
            return new RankTagSelectedHolder(inflater.inflate(R.layout.rank_list_tag_item_selected_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof RankTagUnselectedHolder) {
                RankTagUnselectedHolder unselectedHolder = (RankTagUnselectedHolder) holder;
                unselectedHolder.tagText.setText(classifyListModel.classifyList.get(position).classifyName);
                unselectedHolder.itemView.setOnClickListener(tagClickListener);
                unselectedHolder.itemView.setTag(R.id.tag_position, position);
                if (position == selectedTagIndex - 1) {
                    unselectedHolder.dividerView.setVisibility(View.INVISIBLE);
                } else {
                    unselectedHolder.dividerView.setVisibility(View.INVISIBLE);
                }
                unselectedHolder.itemView.setOnClickListener(tagClickListener);
            }

            if (holder instanceof RankTagSelectedHolder) {
                RankTagSelectedHolder selectedHolder = (RankTagSelectedHolder) holder;
                selectedHolder.tagText.setText(classifyListModel.classifyList.get(position).classifyName);
                selectedHolder.itemView.setOnClickListener(tagClickListener);
                selectedHolder.itemView.setTag(R.id.tag_position, position);
                selectedHolder.itemView.setOnClickListener(tagClickListener);
            }
        }

        @Override
        public int getItemCount() {
            // Returns 0 until the request succeeds, so no bind ever reads a null model.
            return null == classifyListModel ? 0 : classifyListModel.classifyList.size();
        }
    }

    //未被选中的item
    private class RankTagUnselectedHolder extends RecyclerView.ViewHolder {
        public TextView tagText;
        public View dividerView;

        public RankTagUnselectedHolder(View itemView) {
            super(itemView);
            // The unselected layout also has a bottom divider; the selected layout only has the
            // text.
            tagText = (TextView) itemView.findViewById(R.id.tv_rank_tag);
            dividerView = itemView.findViewById(R.id.divider_bottom);
        }
    }

    //被选中的item
    private class RankTagSelectedHolder extends RecyclerView.ViewHolder {
        public TextView tagText;

        public RankTagSelectedHolder(View itemView) {
            super(itemView);
            tagText = (TextView) itemView.findViewById(R.id.tv_rank_tag);
        }
    }


    //分类adapter
    private class ClassifyAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemViewType(int position) {
            // Covers come first. With 3 operations, positions 0–2 are type 0 (cover) and 3 onward
            // are type 1 (sub-category).
            if (position < classifyListModel.classifyList.get(selectedTagIndex).operationList.size()) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Maps view type 2 to the header layout, 0 to an operation cover and 1 to a
            // sub-category item.
            if(viewType == 2){
                return new ClassifyHeaderHolder(inflater.inflate(R.layout.subclassify_header_layout,parent,false));
            }else if (viewType==0) {
                return new OperationCoverHolder(inflater.inflate(R.layout.subclassify_operation_list_layout, parent, false));
            } else if (viewType==1) {
                return new ClassifyItemHolder(inflater.inflate(R.layout.subclassify_subclassify_item_layout, parent, false));
            }
            return null;
        }

        @Override
        public int getItemCount() {
            // Returning 0 before data arrives keeps getItemViewType and onBindViewHolder from
            // reading the null model.
            if (classifyListModel == null) {
                return 0;
            }
            ClassifyListModel.Classify classify = classifyListModel.classifyList.get(selectedTagIndex);
            // The grid length is covers plus sub-categories of the selected category. For example,
            // 3 + 4 gives 7 cells.
            return classify.operationList.size() + classify.subClassifyList.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The category is looked up on every bind, so after a tag click the rebind shows the
            // new selection.
            final ClassifyListModel.Classify classify = classifyListModel.classifyList.get(selectedTagIndex);

            if (holder instanceof ClassifyHeaderHolder){
                ClassifyHeaderHolder headerHolder = (ClassifyHeaderHolder) holder;
                // The string resource is filled with the total and new counts, then rendered as
                // HTML for its markup.
                String text = getString(R.string.classify_header_text, classify.totalNum, classify.newlyNum);
                headerHolder.headerText.setText(Html.fromHtml(text));
            }
            if (holder instanceof OperationCoverHolder) {
                OperationCoverHolder coverHolder = (OperationCoverHolder) holder;
                final ClassifyListModel.OperationList operation = classify.operationList.get(position);
                // Glide shows the landscape placeholder while loading and if the load fails, and
                // centre-crops the image into the cover.
                DrawableTypeRequest<String> builder = Glide.with(LibraryActivity.this).load(operation.picUrl);
                builder.placeholder(R.mipmap.placeholder_bg_landscape);
                builder.error(R.mipmap.placeholder_bg_landscape);
                builder.centerCrop();
                builder.into(coverHolder.coverImage);
                coverHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the book list for this cover's bookListId. The operation is
                        // captured per bind, so recycled views open their current item.
                        PageNavigator.openBookList(operation.bookListId, getPageInfo());
                    }
                });
            }

            if (holder instanceof ClassifyItemHolder) {
                ClassifyItemHolder itemHolder = (ClassifyItemHolder) holder;
                // Shifts past the covers. At position 5 with 3 operations, this reads
                // subClassifyList index 2.
                final ClassifyListModel.SubClassify subClassify = classify.subClassifyList.get(position - classify.operationList.size());
                DrawableTypeRequest<String> builder = Glide.with(LibraryActivity.this).load(subClassify.picUrl);
                builder.placeholder(R.mipmap.placeholder_book_cover_vertical);
                builder.error(R.mipmap.placeholder_book_cover_vertical);
                builder.centerCrop();
                builder.into(itemHolder.coverImage);
                itemHolder.titleView.setText(subClassify.subClassifyName);
                itemHolder.numView.setText(subClassify.totalNum);
                itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the list for the tapped sub-category by its id.
                        PageNavigator.openSubClassifyList(subClassify.subClassifyId, getPageInfo());
                    }
                });
            }
        }

    }

    //标题 HEADER
    public static class ClassifyHeaderHolder extends RecyclerView.ViewHolder {
        TextView headerText;
        public ClassifyHeaderHolder(View itemView) {
            super(itemView);
            headerText = (TextView) itemView.findViewById(R.id.tv_classify_header);
        }
    }
    //运营位的 holder
    public static class OperationCoverHolder extends RecyclerView.ViewHolder {
        public ImageView coverImage;

        public OperationCoverHolder(View itemView) {
            super(itemView);
            coverImage = (ImageView) itemView.findViewById(R.id.iv_cover);
        }
    }

    //分类用的 holder
    public static class ClassifyItemHolder extends RecyclerView.ViewHolder {
        public ImageView coverImage;
        public TextView titleView;
        public TextView numView;

        public ClassifyItemHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.iv_classify_cover);
            titleView = itemView.findViewById(R.id.tv_classify_title);
            numView = (TextView) itemView.findViewById(R.id.tv_classify_num);
        }
    }

    private void updateEmptyView() {
        // Once a model has loaded, the empty view is only hidden and no retry view is set up.
        if (classifyListModel != null) {
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
            return;
        }

        if (emptyView == null) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.viewstub_empty_layout);
            // A ViewStub can be inflated only once, so the inflated view is kept in emptyView and
            // reused on later failures.
            emptyView = viewStub.inflate();
        }
        emptyView.setVisibility(View.VISIBLE);
        // Tapping the empty view reloads. loadClassifyList hides the empty view again before
        // requesting.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadClassifyList();
            }
        });
    }
}
