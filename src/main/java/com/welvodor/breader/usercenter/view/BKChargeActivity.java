/*
 * Shows the top-up options returned by ChargeInfoRequest in a two-column grid below a title row,
 * lets the user pick one, and starts payment for the picked item's goods id through
 * HuaWeiPay.createOrderAndPay. The adapter and startCharge share chargeInfos and selectedIndex.
 * The paying flag blocks a second payment until the pay callback answers or ChargeHandler clears
 * it 10 seconds later. initView must run first, because it creates the adapter and handler that
 * the request callback and click paths use. Pressing back fires a discount request whose dialog is
 * shown over the activity beneath this one, tinted when the sticky night-mode event said so.
 */
package com.welvodor.breader.usercenter.view;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.AppUtils;
import com.welvodor.breader.commonlib.business.HuaWeiPay;
import com.welvodor.breader.commonlib.bean.FlagHolder;
import com.welvodor.breader.commonlib.external.ActivityStack;
import com.welvodor.breader.commonlib.external.BKBaseFragmentActivity;
import com.welvodor.breader.commonlib.statistics.EventTracker;
import com.welvodor.breader.commonlib.utils.WeakHandler;
import com.welvodor.breader.usercenter.R;
import com.welvodor.breader.usercenter.model.HuaWeiChargeModel;
import com.welvodor.breader.usercenter.model.HuaWeiDiscountInfoModel;
import com.welvodor.breader.usercenter.request.ChargeInfoRequest;
import com.welvodor.breader.usercenter.request.DiscountInfoRequest;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/usercenter/charge")
@NBSInstrumented
public class BKChargeActivity extends BKBaseFragmentActivity {

    /**
     * Serves the back button, the charge button and the help button in the grid's title row, which
     * is wired in onCreateViewHolder. The charge button is debounced: clickLocked is set and
     * cleared 800 ms later via the handler, so repeat taps within that window are dropped before
     * reaching startCharge.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            if (v.getId() == R.id.actionbar_back) {
                onBackPressed();
            } else if (v.getId() == R.id.charge_btn) {
                if (clickLocked) {
                    // The early return must still call the exit hook so every enter call stays
                    // paired with an exit.
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                clickLocked = true;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clickLocked = false;
                    }
                }, 800);

                startCharge();
                EventTracker.onEvent(BKChargeActivity.this, "CHARGE_BTN_CLICK");
            } else if (v.getId() == R.id.bk_charge_help_btn) {
                new ChargeHelpDialog(BKChargeActivity.this);
                EventTracker.onEvent(BKChargeActivity.this, "CHARGE_HELP_BTN_CLICK");
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    private RecyclerView recyclerView;
    private ChargeAdapter adapter;
    private ScrollView scrollView;
    private HuaWeiChargeModel chargeModel;
    /**
     * True from startCharge until a pay callback result arrives or the handler's message 1 fires,
     * whichever comes first.
     */
    private boolean paying;
    private Handler handler;
    private boolean clickLocked;
    private LayoutInflater inflater;
    /**
     * Created once by ensurePayCallback and reused for every later payment.
     */
    private HuaWeiPay.PayCallback payCallback;
    /**
     * Holds the flag from the last sticky FlagHolder event; only loadDiscount reads it.
     */
    private boolean nightMode;
    private boolean topIsCharge;

    /**
     * 获取优惠信息
     */
    private void loadDiscount() {
        // On success the dialog's host is taken from ActivityStack. This runs after
        // super.onBackPressed, so this activity may still be on top; in that case the entry below
        // it is used. With only one entry there is nothing beneath it and no dialog is shown.
        // Example: stack [Main, Charge] gives size 2, so element 0 (Main) hosts the dialog and
        // topIsCharge becomes true. Failures are ignored.
        new DiscountInfoRequest(new RequestCallback() {
            @Override
            public void success(Object object) {

                Stack<Activity> activityStack = ActivityStack.getActivityStack();
                if (object instanceof HuaWeiDiscountInfoModel && !activityStack.empty()) {

                    Activity topActivity;
                    if (activityStack.peek() instanceof BKChargeActivity) {
                        if (activityStack.size() < 2) {
                            return;
                        }
                        topActivity = activityStack.elementAt(activityStack.size() - 2);
                        topIsCharge = true;
                    } else {
                        topActivity = activityStack.peek();
                        topIsCharge = false;
                    }

                    BKDiscountDialog dialog = new BKDiscountDialog(topActivity,
                            (HuaWeiDiscountInfoModel) object);

                    // The mask is restyled only when the dialog sits under this closing screen and
                    // night mode is on.
                    if (topIsCharge) {
                        if (nightMode) {
                            dialog.updateMaskBackground();

                        }
                    }
                }
            }

            @Override
            public void fail(String err) {

            }
        });
    }

    private void showHelp() {
        // Guards dialog creation because the pay failure callback can arrive after this window has
        // started finishing or is destroyed.
        if (isDestroyed() || isFinishing()) {
            return;
        }

        new ChargeHelpDialog(BKChargeActivity.this);
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        // Runs after the super call, so the discount lookup happens as the screen closes.
        loadDiscount();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters only if registered, matching the conditional register in initView.
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Being sticky, the last posted FlagHolder is delivered as soon as initView registers, so
     * nightMode reflects a theme change posted before this screen opened; delivery is on the main
     * thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onReceiveChangeTheme(FlagHolder nightMode) {

        this.nightMode = nightMode.getFlag();
    }

    /**
     * A static class, so it holds no implicit reference to the activity and reaches it only
     * through getTarget. A null target means the activity is gone and the result is dropped.
     * Success clears paying and closes the screen; failure clears paying and opens the help
     * dialog.
     */
    private static class ChargePayCallback extends HuaWeiPay.PayCallback<BKChargeActivity> {

        public ChargePayCallback(BKChargeActivity activity) {
            super(activity);
        }

        @Override
        public void onSuccess() {
            BKChargeActivity activity = getTarget();
            if (activity == null) {
                return;
            }

            activity.paying = false;
            activity.finish();
        }

        @Override
        public void onFailure() {
            BKChargeActivity activity = getTarget();
            if (activity == null) {
                return;
            }

            activity.paying = false;
            activity.showHelp();
        }
    }

    /**
     * Message 1 is the 10-second timeout queued by startCharge. Clearing paying there lets the
     * user try again even if no pay callback ever came. Other message codes are ignored, and a
     * missing activity makes the message a no-op.
     */
    private static class ChargeHandler extends WeakHandler<BKChargeActivity> {

        public ChargeHandler(BKChargeActivity target) {
            super(target);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            BKChargeActivity activity = reference.get();
            if (activity == null) {
                return;
            }

            int what = msg.what;
            if (what == 1) {
                activity.paying = false;
            }
        }
    }

    private void ensurePayCallback() {
        if (payCallback == null) {
            payCallback = new BKChargeActivity.ChargePayCallback(this);
        }
    }

    private void loadChargeInfo() {
        // The list stays hidden until a non-null result arrives; on failure it stays hidden and
        // the error text is toasted.
        scrollView.setVisibility(View.INVISIBLE);
        new ChargeInfoRequest(this, new RequestCallback() {
            @Override
            public void success(Object object) {
                if (object == null) {
                    return;
                }
                chargeModel = (HuaWeiChargeModel) object;
                List<HuaWeiChargeModel.ChargeInfoModel> infoModels = chargeModel.chargeInfoList;
                if (infoModels != null && !infoModels.isEmpty()) {
                    // Runs before the items are appended, so selectedIndex (an index into
                    // infoModels) matches chargeInfos, which is empty on the single call from
                    // initView. Example: a default at index 2 gives selectedIndex 2, highlighted
                    // at grid position 3 after the title row.
                    selectDefault(infoModels);

                    chargeInfos.addAll(infoModels);
                    adapter.notifyDataSetChanged();
                }

                scrollView.setVisibility(View.VISIBLE);
            }

            @Override
            public void fail(String err) {
                AppUtils.showToast(err, false);
            }
        });
    }

    private void startCharge() {
        // The flag is set before any order is created, so a second call during payment returns at
        // once.
        if (paying) {
            return;
        }
        paying = true;

        // release the pay lock if no result arrives within 10 seconds
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 10000);

        // When no item exists at selectedIndex, for example before data loads, no order is made
        // and paying stays true until the timeout message clears it.
        if (selectedIndex >= chargeInfos.size()) {
            return;
        }

        HuaWeiChargeModel.ChargeInfoModel item = chargeInfos.get(selectedIndex);
        ensurePayCallback();
        HuaWeiPay.createOrderAndPay(this, item.huaweiGoodsId, false, payCallback);
    }

    /**
     * The first item with isDefault == 1 wins. If none has it, selectedIndex keeps its value,
     * which is 0 at first.
     */
    private void selectDefault(List<HuaWeiChargeModel.ChargeInfoModel> infoModels) {
        for (int i = 0; i < infoModels.size(); i++) {
            HuaWeiChargeModel.ChargeInfoModel infoModel = infoModels.get(i);
            if (infoModel.isDefault == 1) {
                selectedIndex = i;
                return;
            }
        }
    }

    /**
     * The adapter reads these with a one-row offset for the title.
     */
    private List<HuaWeiChargeModel.ChargeInfoModel> chargeInfos = new ArrayList<>();
    /**
     * Index into chargeInfos, not an adapter position.
     */
    private int selectedIndex = 0;

    @Override
    protected void initView() {
        // Registration delivers the sticky theme event right away.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.charge_activity_title);
        findViewById(R.id.actionbar_back).setOnClickListener(clickListener);
        findViewById(R.id.charge_btn).setOnClickListener(clickListener);
        scrollView = (ScrollView) findViewById(R.id.charge_scrollview);
        inflater = getLayoutInflater();

        adapter = new ChargeAdapter();
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        // The grid has 2 spans. Charge items (type 1) take 1 span so two fit per row, and the
        // title row takes both.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                if (adapter.getItemViewType(position) == 1) {
                    return 1;
                }

                return 2;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.getItemAnimator().setChangeDuration(0);
        // With nested scrolling off, the grid inside the ScrollView does not take scroll gestures,
        // so the outer view scrolls as one page.
        recyclerView.setNestedScrollingEnabled(false);
        // Created before loadChargeInfo so the handler exists when the charge button can first be
        // pressed.
        handler = new ChargeHandler(this);
        loadChargeInfo();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_charge_layout;
    }

    @Override
    protected View getHeaderView() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This and the lifecycle overrides below wrap the super call in the tracing begin and end
        // hooks.
        NBSTraceEngine.startTracing(BKChargeActivity.class.getName());
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, BKChargeActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(BKChargeActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(BKChargeActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(BKChargeActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(BKChargeActivity.class.getName());
        super.onStop();
    }

    private static class TitleViewHolder extends RecyclerView.ViewHolder {
        public TitleViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class ChargeViewHolder extends RecyclerView.ViewHolder {

        public TextView subtitleView, priceView;
        public ImageView markView;

        public ChargeViewHolder(View view) {
            super(view);
            subtitleView = (TextView) view.findViewById(R.id.tv_charge_info_subtitle);
            priceView = (TextView) view.findViewById(R.id.tv_charge_info_price);
            markView = (ImageView) view.findViewById(R.id.iv_charge_mark);
        }
    }

    /**
     * Position 0 is the title row and positions 1..n show chargeInfos[position - 1]. getItemCount
     * returns 0 while the list is empty, so the title is hidden until data arrives; 4 items give a
     * count of 5.
     */
    private class ChargeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Applied when a view is created. setItemWidth then reassigns the width at every bind
         * using a 20 dp margin, so bound items end up with that width. If dp2px(20) is 60 px on a
         * 1080 px screen, the width is (1080 - 60) / 2 = 510.
         */
        private int itemWidth = (AppUtils.getScreenWidth() - AppUtils.dp2px(55)) / 2;

        public ChargeAdapter() {

        }

        private void setItemWidth(ChargeViewHolder viewHolder) {

            int width = (AppUtils.getScreenWidth() - AppUtils.dp2px(20)) / 2;
            ViewGroup.LayoutParams layoutParams =
                    viewHolder.itemView.getLayoutParams();
            layoutParams.width = width;
            viewHolder.itemView.setLayoutParams(layoutParams);
        }

        @Override
        public int getItemCount() {
            return chargeInfos.isEmpty() ? 0 : chargeInfos.size() + 1;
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
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof ChargeViewHolder) {
                ChargeViewHolder viewHolder = (ChargeViewHolder) holder;
                final HuaWeiChargeModel.ChargeInfoModel infoModel =
                        chargeInfos.get(position - 1);
                // A tap sets selectedIndex and rebinds every row, so the old item loses its
                // selected state and the new one gains it.
                viewHolder.itemView.setSelected(selectedIndex == position - 1);
                // Subtitles are parsed as HTML markup before display.
                viewHolder.subtitleView.setText(Html.fromHtml(infoModel.subtitle));
                viewHolder.priceView.setText(infoModel.money);

                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        selectedIndex = position - 1;
                        adapter.notifyDataSetChanged();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });


                // Hidden when no picture is given, so a recycled holder doesn't keep showing the
                // previous item's mark.
                if (!TextUtils.isEmpty(infoModel.pic)) {
                    viewHolder.markView.setVisibility(View.VISIBLE);
                    Glide.with(BKChargeActivity.this).load(infoModel.pic)
                            .into(viewHolder.markView);
                } else {
                    viewHolder.markView.setVisibility(View.GONE);
                }

                setItemWidth(viewHolder);
            }
            if (holder instanceof TitleViewHolder) {
                TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 1 inflates a charge item and sets its width. Type 0 inflates the title and
            // wires its help button to the shared click listener. getItemViewType yields only
            // these two types.
            if (viewType == 1) {
                View view = inflater.inflate(R.layout.charge_activity_charge_item_layout, parent, false);
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.width = itemWidth;
                view.setLayoutParams(layoutParams);
                return new ChargeViewHolder(view);
            } else if (viewType == 0) {
                View view = inflater.inflate(R.layout.charge_activity_charge_title_layout, parent, false);
                view.findViewById(R.id.bk_charge_help_btn).setOnClickListener(clickListener);
                return new TitleViewHolder(view);
            }

            return null;
        }
    }

}
