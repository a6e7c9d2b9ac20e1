/*
 * Shows one book comment with its replies page by page and lets the user post a reply. initView
 * wires the views, starts the first loadReplies and then watches the keyboard. loadReplies and the
 * refresh listener share the page counter and replyList, and ReplyAdapter draws them below a
 * header row built from the comment field. The comment field must be filled before initView runs,
 * because both requests and the header read it. Sending a reply needs a bound phone number and
 * non-empty text, and the screen closes once the reply is sent.
 */
package com.welvodor.breader.bookstore.view;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.AppUtils;
import com.melrevia.common.view.dialog.CustomTextViewDialog;
import com.welvodor.breader.bookstore.R;
import com.welvodor.breader.bookstore.request.CommentReplyListRequest;
import com.welvodor.breader.bookstore.request.CommentReplyRequest;
import com.welvodor.breader.bookstore.model.BookCommentReplyModel;
import com.welvodor.breader.commonlib.external.BKBaseFragmentActivity;
import com.welvodor.breader.commonlib.external.UserInfoManager;
import com.welvodor.breader.commonlib.navigation.PageNavigator;
import com.welvodor.breader.commonlib.model.BookCommentModel;
import com.welvodor.breader.commonlib.utils.AvatarTransform;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/bookstore/bookCommentReply")
@NBSInstrumented
public class BookCommentReplyActivity extends BKBaseFragmentActivity {

    /**
     * Filled from the "commentModel" intent extra by the matching ARouter injector. It is replaced
     * by commentInfo whenever a loaded page carries one, and the header row and both requests read
     * it.
     */
    public BookCommentModel comment;

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;

    private LayoutInflater inflater;
    /**
     * Replies loaded so far, in page order; adapter position p shows element p - 1.
     */
    private List<BookCommentReplyModel.BookCommentReplyItemModel> replyList = new ArrayList<>();
    /**
     * Next page to request. It starts at 1, grows by one after each successful load and is set
     * back to 1 by a pull-to-refresh.
     */
    private int page = 1;
    private ReplyAdapter adapter;

    private EditText replyEditText;
    private View replyIcon;
    private View maskView;

    /**
     * One listener serves both the back button and the send button, told apart by view id. Every
     * exit path calls onClickEventExit, so each onClickEventEnter at the top stays paired with an
     * exit.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int viewId = v.getId();
            if (viewId == R.id.actionbar_back) {
                finish();
            }
            if (viewId == R.id.tv_comment_reply_btn) {
                // A user with no phone number on record gets a dialog instead of a send. Its
                // confirm button opens the bind-phone page and its cancel button only dismisses.
                if (TextUtils.isEmpty(UserInfoManager.getInstance().getUserInfo().getPhoneNum())) {
                    final CustomTextViewDialog dialog = new CustomTextViewDialog(BookCommentReplyActivity.this);
                    dialog.setMessage(R.string.bind_phone_before_comment);
                    dialog.setConfirmButton(R.string.bind_phone_before_comment_confirm, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            PageNavigator.openBindPhoneLogin();
                            dialog.dismiss();
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                    dialog.setCancelButton(R.string.bind_phone_before_comment_cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            dialog.dismiss();
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                    dialog.show();
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }

                // Text is trimmed, so whitespace-only input counts as empty and is ignored without
                // any message.
                String content = replyEditText.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                // On success a toast shows and the screen closes, so the new reply is never added
                // to replyList here. On failure the server message is toasted and the typed text
                // stays in the field.
                new CommentReplyRequest(BookCommentReplyActivity.this, comment.commentId, content, new RequestCallback() {
                    @Override
                    public void fail(String message) {
                        AppUtils.showToast(message, false);
                    }

                    @Override
                    public void success(Object o) {
                        AppUtils.showToast(getString(R.string.book_comment_toast_send_success), false);

                        finish();
                    }
                });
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

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The reply icon shows only while the field is empty: typing "a" hides it, and
            // deleting it shows the icon again.
            String content = replyEditText.getText().toString();
            boolean showHint = TextUtils.isEmpty(content);

            replyIcon.setVisibility(showHint ? View.VISIBLE : View.GONE);
        }
    };

    private OnRefreshLoadMoreListener refreshListener = new OnRefreshLoadMoreListener() {

        @Override
        public void onRefresh(RefreshLayout refreshLayout) {
            // With page at 1, the next successful load clears replyList before adding, so a
            // refresh replaces the list instead of appending to it.
            page = 1;
            loadReplies();
        }

        @Override
        public void onLoadMore(RefreshLayout refreshLayout) {
            // Requests whatever page the last success left behind; after the first load that is
            // page 2.
            loadReplies();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_book_comment_reply_layout;
    }

    @Override
    protected void initView() {
        inflater = getLayoutInflater();
        findViewById(R.id.actionbar_back).setOnClickListener(clickListener);

        TextView title = (TextView) findViewById(R.id.actionbar_title);
        title.setText(R.string.book_comment_activity_title);

        maskView = findViewById(R.id.mask_view);
        // The mask consumes every touch while it is visible (see listenKeyboard), so views beneath
        // it do not react while the keyboard is up.
        maskView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        replyIcon = findViewById(R.id.tv_reply_comment_icon);

        replyEditText = (EditText) findViewById(R.id.et_reply_comment);
        replyEditText.addTextChangedListener(textWatcher);
        findViewById(R.id.tv_comment_reply_btn).setOnClickListener(clickListener);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshLoadMoreListener(refreshListener);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));

        adapter = new ReplyAdapter();
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // First page load. listenKeyboard is called afterwards and hooks the root layout's global
        // layout events.
        loadReplies();

        listenKeyboard();
    }

    private void loadReplies() {
        // Both outcomes stop the refresh and load-more indicators. Only success advances page, so
        // a failed load-more asks for the same page next time.
        new CommentReplyListRequest(this, comment.commentId, page, new RequestCallback() {
            @Override
            public void fail(String message) {
                AppUtils.showToast(message, false);
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
            }

            @Override
            public void success(Object o) {
                BookCommentReplyModel data = (BookCommentReplyModel) o;

                // Trace: the first load with page 1 clears the empty list, appends page 1 and sets
                // page to 2. A load-more appends page 2 and sets page to 3. A refresh sets page to
                // 1, and the list is cleared again.
                if (page == 1) {
                    replyList.clear();
                }

                replyList.addAll(data.replyList);
                if (data.commentInfo != null) {
                    comment = data.commentInfo;
                }

                // A full rebind also redraws the header row, which picks up an updated comment and
                // switches the empty and title views by list size.
                adapter.notifyDataSetChanged();
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();

                page++;
            }
        });
    }

    @Override
    protected View getHeaderView() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each lifecycle override below wraps the superclass call with instrumentation calls and
        // adds no other behavior.
        NBSTraceEngine.startTracing(BookCommentReplyActivity.class.getName());
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, BookCommentReplyActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(BookCommentReplyActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(BookCommentReplyActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(BookCommentReplyActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(BookCommentReplyActivity.class.getName());
        super.onStop();
    }


    /**
     * Views of the header row at position 0, which shows the comment itself with its reply count
     * and rating.
     */
    private static class HeaderViewHolder extends RecyclerView.ViewHolder {

        ImageView avatar;
        TextView name, date, count, content;
        RatingBar ratingBar;
        View emptyView, titleView;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            avatar = (ImageView) itemView.findViewById(R.id.iv_avater);
            name = (TextView) itemView.findViewById(R.id.tv_name);
            date = (TextView) itemView.findViewById(R.id.tv_comment_date);
            count = (TextView) itemView.findViewById(R.id.tv_comment_count);
            content = (TextView) itemView.findViewById(R.id.tv_comment_content);
            ratingBar = (RatingBar) itemView.findViewById(R.id.rb);
            emptyView = itemView.findViewById(R.id.tv_book_comment_reply_empty);
            titleView = itemView.findViewById(R.id.tv_book_comment_reply_title);
        }
    }

    /**
     * Reuses the book-detail comment item layout for one reply. It adds 20dp padding on the left,
     * top and right and hides the reply count and rating bar, which the reply binding never fills.
     */
    private static class CommentViewHolder extends RecyclerView.ViewHolder {

        ImageView avatar;
        TextView name, date, content;

        public CommentViewHolder(View itemView) {
            super(itemView);

            int margin = AppUtils.dp2px(20.0F);
            itemView.setPadding(margin, margin, margin, 0);

            itemView.findViewById(R.id.tv_comment_count).setVisibility(View.GONE);
            itemView.findViewById(R.id.rb).setVisibility(View.GONE);

            avatar = (ImageView) itemView.findViewById(R.id.iv_avater);
            name = (TextView) itemView.findViewById(R.id.tv_name);
            date = (TextView) itemView.findViewById(R.id.tv_comment_date);
            content = (TextView) itemView.findViewById(R.id.tv_comment_content);
        }
    }

    // Position 0 shows the original comment, the rest are its replies
    private class ReplyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // getItemViewType returns 0 only for position 0, so exactly one row uses the header
            // layout.
            if (viewType == 0) {
                return new HeaderViewHolder(inflater.inflate(R.layout.comment_reply_header_item_layout, parent, false));
            }

            return new CommentViewHolder(inflater.inflate(R.layout.book_detail_comment_item_layout, parent, false));
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof HeaderViewHolder) {
                HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
                String url = comment.headUrl;
                com.bumptech.glide.DrawableTypeRequest<String> builder = com.bumptech.glide.Glide.with(BookCommentReplyActivity.this).load(url);
                builder.bitmapTransform(new AvatarTransform(BookCommentReplyActivity.this));
                builder.placeholder(R.mipmap.default_avater).centerCrop().into(viewHolder.avatar);

                viewHolder.name.setText(comment.name);
                viewHolder.date.setText(AppUtils.formatTime(comment.time, System.currentTimeMillis()));
                viewHolder.content.setText(comment.content);

                viewHolder.count.setText(String.valueOf(comment.replyNum));
                // grade is halved for the rating bar, so a grade of 7 shows 3.5 stars.
                // BookCommentWriteActivity doubles the rating when it posts.
                viewHolder.ratingBar.setRating(((float) comment.grade / 2));

                // With no replies, the header shows the empty text and hides the replies title;
                // otherwise the reverse.
                viewHolder.emptyView.setVisibility(replyList.size() == 0 ? View.VISIBLE : View.GONE);
                viewHolder.titleView.setVisibility(replyList.size() == 0 ? View.GONE : View.VISIBLE);
            }
            if (holder instanceof CommentViewHolder) {
                CommentViewHolder viewHolder = (CommentViewHolder) holder;
                // Position p maps to replyList index p - 1. With 3 replies the adapter has 4 rows,
                // and row 3 shows index 2. A null entry returns early and leaves the recycled
                // row's old contents in place.
                BookCommentReplyModel.BookCommentReplyItemModel item = replyList.get(position - 1);
                if (item == null) {
                    return;
                }

                String url = item.headUrl;
                com.bumptech.glide.DrawableTypeRequest<String> builder = com.bumptech.glide.Glide.with(BookCommentReplyActivity.this).load(url);
                builder.bitmapTransform(new AvatarTransform(BookCommentReplyActivity.this));
                builder.placeholder(R.mipmap.default_avater).centerCrop().into(viewHolder.avatar);

                viewHolder.name.setText(item.name);
                viewHolder.date.setText(AppUtils.formatTime(item.time, System.currentTimeMillis()));
                viewHolder.content.setText(item.content);
            }
        }

        @Override
        public int getItemCount() {
            // The extra row is the comment header, so the count is at least 1 even with no
            // replies.
            return replyList.size() + 1;
        }
    }

    private void listenKeyboard() {
        // The listener fires on every layout pass of the root layout and sets the mask's
        // visibility again each time.
        final View rootView = findViewById(R.id.book_comment_reply_root_layout);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();//获取程序显示的区域
                rootView.getWindowVisibleDisplayFrame(rect);

                int totalHeight = rootView.getRootView().getHeight();
                // Example: a window height of 2000 and a visible frame bottom of 1200 give 800.
                // That is above 2000 * 0.15 = 300, so the mask shows.
                double keyboardHeight = totalHeight - rect.bottom;

                // The keyboard counts as shown when it hides more than 15% of the window
                if (keyboardHeight > totalHeight * 0.15) {
                    maskView.setVisibility(View.VISIBLE);
                } else {
                    maskView.setVisibility(View.GONE);
                }
            }
        });
    }
}
