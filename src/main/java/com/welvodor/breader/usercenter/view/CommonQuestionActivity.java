/*
 * Loads the common questions with CommonQuestionRequest and shows them as an accordion in a
 * RecyclerView. Each question is a title row, and at most one question has its content row
 * inserted directly below it. The click listener and the adapter share the expanded and
 * expandedIndex state: the listener changes it and sends precise insert, remove and change
 * notifications, and the adapter maps adapter positions back to question indices from that same
 * state. If the request fails, an error layout with a reload button is shown instead.
 */
package com.welvodor.breader.usercenter.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrevia.common.b.h.ResultCallback;
import com.welvodor.breader.commonlib.external.FYBaseFragmentActivity;
import com.welvodor.breader.usercenter.R;
import com.welvodor.breader.usercenter.model.CommonQuestionModel;
import com.welvodor.breader.usercenter.request.CommonQuestionRequest;

public class CommonQuestionActivity extends FYBaseFragmentActivity {
    private RecyclerView questionList;
    private QuestionAdapter adapter;
    private CommonQuestionModel model;
    private LayoutInflater inflater;
    /**
     * Together these fields describe the open question. expandedIndex is its question index, or -1
     * when none is open. Title rows above the open one are not shifted, so that index equals its
     * adapter position, and its content row sits at expandedIndex + 1.
     */
    private boolean expanded;
    private int expandedIndex = -1;
    private View errorView;

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.common_question_title_item) {
                // The tag holds the question index set in onBindViewHolder after the shift, not
                // the raw adapter position.
                int titlePos = (Integer)view.getTag();
                if (!expanded) { //新建状态一定没有展开项
                    expanded = true;
                    expandedIndex = titlePos;
                    // Example: opening question 2 inserts row 3 for its content, then rebinds row
                    // 2 so its arrow turns up.
                    adapter.notifyItemInserted(expandedIndex + 1);
                    adapter.notifyItemChanged(expandedIndex);
                } else if (expandedIndex == titlePos) { //点击的就是展开项，需要收起
                    expanded = false;
                    // expandedIndex still points at the old question here, so it locates the row
                    // to remove and the title to rebind. It is cleared only after these
                    // notifications.
                    adapter.notifyItemRemoved(expandedIndex + 1);
                    adapter.notifyItemChanged(expandedIndex);
                    expandedIndex = -1;
                } else { //已经展开了一项，点击又要展开另外一项
                    // Switching happens in two steps, collapse then expand. Example: with question
                    // 1 open, tapping question 4 removes row 2 and rebinds row 1, then inserts row
                    // 5 and rebinds row 4.
                    adapter.notifyItemRemoved(expandedIndex + 1);
                    adapter.notifyItemChanged(expandedIndex);
                    expandedIndex = titlePos;
                    adapter.notifyItemInserted(expandedIndex + 1);
                    adapter.notifyItemChanged(expandedIndex);
                }
            }
            if (id == R.id.common_question_content_item) {
                //content item不处理点击事件
            }
            if (id == R.id.webview_reload_btn) {
                // The reload button lives inside the error layout, so it can only be tapped after
                // a failed load.
                loadQuestions();
            }
            if (id == R.id.nva_back) {
                finish();
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_question_layout;
    }

    @Override
    protected View getCustomTitleView() {
        return null;
    }

    @Override
    protected void initViews() {
        inflater = getLayoutInflater();
        questionList = (RecyclerView)findViewById(R.id.recycler_view);
        questionList.setLayoutManager(new LinearLayoutManager(this));
        questionList.addItemDecoration(new com.welvodor.breader.commonlib.view.widget.DividerItemDecoration(getResources().getDrawable(R.drawable.common_divider)));
        errorView = findViewById(R.id.error_layout);
        findViewById(R.id.webview_reload_btn).setOnClickListener(itemClickListener);
        findViewById(R.id.nva_back).setOnClickListener(itemClickListener);

        loadQuestions();
    }

    private void loadQuestions() {
        // Both views are hidden while the request is in flight, and the callback reveals one of
        // them depending on the outcome.
        questionList.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        new CommonQuestionRequest(this, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // A successful load replaces the model and builds a new adapter for it.
                model = (CommonQuestionModel)result;
                questionList.setVisibility(View.VISIBLE);
                setupAdapter();
            }

            @Override
            public void onFail(String msg) {
                errorView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void setupAdapter() {
        adapter = new QuestionAdapter();
        questionList.setAdapter(adapter);
    }

    private class QuestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // View type 1 is the content row, and every other type is a title row, matching
            // getItemViewType.
            RecyclerView.ViewHolder holder;
            if (i == 1) {
                View v = inflater.inflate(R.layout.common_question_content_layout, viewGroup, false);
                holder = new ContentViewHolder(v);
            } else {
                View v = inflater.inflate(R.layout.common_question_title_layout, viewGroup, false);
                holder = new TitleViewHolder(v);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            // The content row sits directly under its title, so adapter position i shows question
            // i - 1.
            if (getItemViewType(i) == 1) { //该项为展开项
                ((ContentViewHolder)viewHolder).contentText.setText(model.getQuestions().get(i-1).content);
                ((ContentViewHolder)viewHolder).contentItem.setTag(i);
                ((ContentViewHolder)viewHolder).contentItem.setOnClickListener(itemClickListener);
            } else { //收起项
                //如果已经展开，并且该项大于已展开项，则需要对应前一项
                if (expanded && i > expandedIndex) {
                    // Example: with question 2 open, adapter row 4 is title 3. The arrow check
                    // below uses this shifted index, so only the open question shows the up arrow.
                    i--;
                }
                ((TitleViewHolder)viewHolder).titleText.setText(model.getQuestions().get(i).title);
                ((TitleViewHolder)viewHolder).titleItem.setTag(i);
                ((TitleViewHolder)viewHolder).titleItem.setOnClickListener(itemClickListener);
                ((TitleViewHolder)viewHolder).arrowIcon.setImageResource(i == expandedIndex ? R.mipmap.ic_arrow_up : R.mipmap.ic_arrow_down);
            }
        }

        @Override
        public int getItemCount() {
            // Example: five questions with one open produce six rows.
            int count = model.getQuestions().size();
            if (expanded) { //展开会多一项内容项
                count++;
            }
            return count;
        }

        @Override
        public int getItemViewType(int position) {
            // Only the single row right under the open title is a content row, and with nothing
            // open every row is a title.
            return expanded && position == expandedIndex + 1 ? 1 : 0;
        }
    }

    /**
     * Holds the views of a title row. The clickable item carries the question index as its tag.
     */
    private class TitleViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public View titleItem;
        public ImageView arrowIcon;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView)itemView.findViewById(R.id.question_title_tv);
            titleItem = itemView.findViewById(R.id.common_question_title_item);
            arrowIcon = (ImageView)itemView.findViewById(R.id.question_title_arrow_iv);
        }
    }

    /**
     * Holds the views of a content row. Its click listener is registered, but the shared listener
     * does nothing for this id.
     */
    private class ContentViewHolder extends RecyclerView.ViewHolder {
        public TextView contentText;
        public View contentItem;

        public ContentViewHolder(View itemView) {
            super(itemView);
            contentText = (TextView)itemView.findViewById(R.id.question_content_tv);
            contentItem = itemView.findViewById(R.id.common_question_content_item);
        }
    }
}
