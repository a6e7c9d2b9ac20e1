/*
 * Shows a list of common questions fetched by CommonQuestionLoader, where tapping a title opens
 * that question's answer as an extra row directly below it. initView wires the list and the reload
 * and back buttons, then calls loadQuestions. loadQuestions hides both the list and the error view
 * until its callback either shows the list with a freshly attached QuestionAdapter or shows the
 * error view. The adapter reads questionModel together with the shared expanded and
 * expandedPosition fields. itemClickListener changes those fields and then sends matching insert,
 * remove and change notifications, so only the affected rows are rebound.
 */
package com.welvodor.breader.usercenter.view;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrevia.common.b.h.RequestCallback;
import com.welvodor.breader.commonlib.external.BKBaseFragmentActivity;
import com.welvodor.breader.commonlib.view.widget.DividerItemDecoration;
import com.welvodor.breader.usercenter.R;
import com.welvodor.breader.usercenter.model.CommonQuestionModel;
import com.welvodor.breader.usercenter.request.CommonQuestionLoader;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

@Route(path = "/usercenter/commonQuestion")
@NBSInstrumented
public class BKCommonQuestionActivity extends BKBaseFragmentActivity {

    private RecyclerView recyclerView;
    private LayoutInflater inflater;
    private View errorLayout;
    private QuestionAdapter adapter;
    private CommonQuestionModel questionModel;
    /**
     * True while one answer row is in the list; it makes the adapter report one more item than
     * there are questions.
     */
    private boolean expanded;
    /**
     * Question index (not adapter position) of the opened title, or -1 when none is open; while
     * expanded, the answer row sits at adapter position expandedPosition + 1.
     */
    private int expandedPosition = -1;

    @Override
    protected View getHeaderView() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_question_layout;
    }

    @Override
    protected void initView() {
        inflater = getLayoutInflater();
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(getResources().getDrawable(R.drawable.common_divider)));
        errorLayout = findViewById(R.id.error_layout);
        // Both buttons share itemClickListener, which tells them apart by view id.
        findViewById(R.id.webview_reload_btn).setOnClickListener(itemClickListener);
        findViewById(R.id.nva_back).setOnClickListener(itemClickListener);
        loadQuestions();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tracing calls bracket the superclass call so that its setup work falls inside the
        // traced span.
        NBSTraceEngine.startTracing(BKCommonQuestionActivity.class.getName());
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, BKCommonQuestionActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(BKCommonQuestionActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(BKCommonQuestionActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(BKCommonQuestionActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(BKCommonQuestionActivity.class.getName());
        super.onStop();
    }

    /**
     * A new adapter is built on each successful load, so a reload replaces the old adapter rather
     * than notifying it.
     */
    private void attachAdapter() {
        adapter = new QuestionAdapter();
        recyclerView.setAdapter(adapter);
    }

    private void loadQuestions() {
        // Both views stay hidden while the request runs, so a reload from the error screen shows
        // neither list nor error until the callback decides which one to show.
        recyclerView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        new CommonQuestionLoader(BKCommonQuestionActivity.this, new RequestCallback() {
            @Override
            public void success(Object object) {
                // The adapter is attached only after questionModel is set, which keeps
                // getItemCount from ever reading a null model.
                questionModel = (CommonQuestionModel) object;
                recyclerView.setVisibility(View.VISIBLE);
                attachAdapter();
            }

            @Override
            public void fail(String errResult) {
                errorLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private class QuestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            // With 5 questions and one answer open this returns 6; with none open it returns 5.
            int count = questionModel.getQuestions().size();
            return expanded ? count + 1 : count;
        }

        // the row right after the expanded title shows that question's answer
        @Override
        public int getItemViewType(int position) {
            // For example, with expandedPosition 2 the answer row is at position 3 and every other
            // position is a title.
            if (expanded && position == expandedPosition + 1) {
                return 1;
            }
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            if (i == 1) {
                View view = inflater.inflate(R.layout.common_question_content_layout, viewGroup, false);
                return new QuestionContentViewHolder(view);
            }
            View view = inflater.inflate(R.layout.common_question_title_layout, viewGroup, false);
            return new QuestionTitleViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            int type = getItemViewType(position);
            if (type == 1) {
                // position - 1 equals expandedPosition here, because the answer row directly
                // follows its title.
                CommonQuestionModel.Question question = (CommonQuestionModel.Question) questionModel.getQuestions().get(position - 1);
                QuestionContentViewHolder holder = (QuestionContentViewHolder) viewHolder;
                holder.questionContentTv.setText(question.content);
                // This tag is set but the click handler acts only on title ids, so tapping the
                // answer row does nothing.
                holder.contentItem.setTag(position);
                holder.contentItem.setOnClickListener(itemClickListener);
            } else {
                // titles below the answer row are shifted by one
                if (expanded && position > expandedPosition) {
                    // With question 2 open, adapter position 4 maps back to question 3, while
                    // positions 0 to 2 are used unchanged.
                    position--;
                }
                CommonQuestionModel.Question question = (CommonQuestionModel.Question) questionModel.getQuestions().get(position);
                QuestionTitleViewHolder holder = (QuestionTitleViewHolder) viewHolder;
                holder.questionTitleTv.setText(question.title);
                // The tag holds the question index after the shift, which is the value the click
                // handler compares with expandedPosition.
                holder.titleItem.setTag(position);
                holder.titleItem.setOnClickListener(itemClickListener);
                // Only the open question's title shows the up arrow, so every branch of the click
                // handler rebinds the affected titles.
                holder.arrowIv.setImageResource(position == expandedPosition ? R.mipmap.ic_arrow_up : R.mipmap.ic_arrow_down);
            }
        }
    }

    private class QuestionTitleViewHolder extends RecyclerView.ViewHolder {

        public View titleItem;
        public TextView questionTitleTv;
        public ImageView arrowIv;

        public QuestionTitleViewHolder(View itemView) {
            super(itemView);
            questionTitleTv = itemView.findViewById(R.id.question_title_tv);
            titleItem = itemView.findViewById(R.id.common_question_title_item);
            arrowIv = itemView.findViewById(R.id.question_title_arrow_iv);
        }
    }

    private class QuestionContentViewHolder extends RecyclerView.ViewHolder {

        public View contentItem;
        public TextView questionContentTv;

        public QuestionContentViewHolder(View itemView) {
            super(itemView);
            questionContentTv = itemView.findViewById(R.id.question_content_tv);
            contentItem = itemView.findViewById(R.id.common_question_content_item);
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            NBSActionInstrumentation.onClickEventEnter(view, this);
            int id = view.getId();
            if (id == R.id.common_question_title_item){
                // The tag is the question index stored by onBindViewHolder, not the adapter
                // position.
                int position = (int) view.getTag();
                // only one answer is expanded at a time
                if (!expanded){
                    expanded = true;
                    expandedPosition = position;
                    // The answer row is inserted first, then the title is rebound so that its
                    // arrow flips up.
                    adapter.notifyItemInserted(expandedPosition + 1);
                    adapter.notifyItemChanged(expandedPosition);
                }else if (expandedPosition == position){
                    expanded = false;
                    adapter.notifyItemRemoved(expandedPosition + 1);
                    adapter.notifyItemChanged(expandedPosition);
                    expandedPosition = -1;
                }else {
                    // Switching from question a to question b removes a's answer row first. a's
                    // title keeps its adapter position because it sits above the removed row, and
                    // b's title is now at adapter position b. The new answer row is then inserted
                    // at b + 1.
                    adapter.notifyItemRemoved(expandedPosition + 1);
                    adapter.notifyItemChanged(expandedPosition);
                    expandedPosition = position;
                    adapter.notifyItemInserted(expandedPosition + 1);
                    adapter.notifyItemChanged(expandedPosition);
                }
            }
            if (id == R.id.webview_reload_btn){
                // Retrying hides the error view again and starts a new request.
                loadQuestions();
            }
            if (id == R.id.nva_back){
                finish();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };
}
