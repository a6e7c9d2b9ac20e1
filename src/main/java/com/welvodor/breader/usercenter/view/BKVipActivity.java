/*
 * Shows the monthly VIP purchase screen. initView wires the buttons, builds a vertical
 * RecyclerView of payment options and requests the charge info. The request's success callback
 * stores chargeInfo, moves selectedIndex to the item flagged isDefault == 1, refreshes the list
 * and restyles the header when the user is already a VIP. Tapping an option moves selectedIndex,
 * and the pay button passes that option's goodsId to HuaWeiPay.createOrderAndPay with a
 * VipPayCallback. A successful payment reloads the charge info and sets RESULT_OK, while a failed
 * one opens ChargeHelpDialog, as the feedback button does.
 */
package com.welvodor.breader.usercenter.view;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.app.Activity;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.AppUtils;
import com.welvodor.breader.commonlib.business.HuaWeiPay;
import com.welvodor.breader.commonlib.external.BKBaseFragmentActivity;
import com.welvodor.breader.commonlib.model.ChargeInfoMonthlyModel;
import com.welvodor.breader.commonlib.request.MonthlyChargeInfoRequest;
import com.welvodor.breader.usercenter.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

@Route(path = "/usercenter/vip")
@NBSInstrumented
public class BKVipActivity extends BKBaseFragmentActivity {

    private RecyclerView recyclerView;

    /**
     * Passes payment results back to the activity, and both callbacks return early when
     * getTarget() yields null, so nothing touches the UI without an activity.
     */
    private static class VipPayCallback extends HuaWeiPay.PayCallback<BKVipActivity> {

        public VipPayCallback(BKVipActivity target) {
            super(target);
        }

        @Override
        public void onSuccess() {
            BKVipActivity target = getTarget();
            if (target == null) {
                return;
            }

            target.onRechargeSuccess();
        }

        @Override
        public void onFailure() {
            BKVipActivity target = getTarget();
            if (target == null) {
                return;
            }

            // The help dialog's constructor calls show() itself, so the new instance does not need
            // to be kept.
            new ChargeHelpDialog(target);
        }
    }

    /**
     * Caches the four views of one payment row from vip_payment_item_layout, so binding does not
     * search the view tree again.
     */
    private static class PaymentViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;

        public ImageView picView;

        public TextView originalPriceView;

        public TextView discountPriceView;

        /**
         * Constructor
         *
         * @param itemView item view
         */
        public PaymentViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.vip_payment_item_title);
            picView = itemView.findViewById(R.id.vip_payment_item_pic);
            originalPriceView = itemView.findViewById(R.id.vip_payment_original_price);
            discountPriceView = itemView.findViewById(R.id.vip_payment_discount_price);
        }
    }

    /**
     * Binds one row per entry of chargeInfo.chargeInfoList, and getItemCount returns 0 while
     * chargeInfo is null, so onBindViewHolder is not reached before data arrives.
     */
    private class PaymentAdapter extends RecyclerView.Adapter<PaymentViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull final PaymentViewHolder holder, int position) {
            final ChargeInfoMonthlyModel.ChargeInfoItem info = chargeInfo.chargeInfoList.get(position);
            // The selected state drives the row highlight, and only the row whose position equals
            // selectedIndex is selected.
            holder.itemView.setSelected(position == selectedIndex);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    // The position is read at click time rather than taken from the bind-time
                    // position, because the row may have moved since binding. It is negative when
                    // the holder no longer has an adapter position, and the click is then ignored.
                    int index = holder.getAdapterPosition();
                    if (index < 0) {
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                    // Both the old and the new row are rebound, so one loses its highlight and the
                    // other gains it. For example, moving from 0 to 2 rebinds rows 0 and 2 only.
                    adapter.notifyItemChanged(selectedIndex);
                    selectedIndex = index;
                    adapter.notifyItemChanged(selectedIndex);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            holder.titleView.setText(info.title);
            // The strike-through paint flag draws the old price crossed out, and the spaces around
            // it stretch the line slightly past the digits.
            holder.originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            holder.originalPriceView.setText(" ￥" + info.oldCoin + " ");
            holder.discountPriceView.setText("￥" + info.money);
            // Rows without a picture URL set the image view to GONE, so a recycled holder keeps
            // neither an earlier row's image nor its space.
            if (!TextUtils.isEmpty(info.pic)) {
                holder.picView.setVisibility(View.VISIBLE);
                // 加载图片
                com.bumptech.glide.DrawableTypeRequest<String> requestBuilder = Glide.with(BKVipActivity.this)
                        .load(info.pic);
                requestBuilder.centerCrop();
                requestBuilder.into(holder.picView);
            } else {
                holder.picView.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return chargeInfo == null ? 0 : chargeInfo.chargeInfoList.size();
        }

        @NonNull
        @Override
        public PaymentViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            return new PaymentViewHolder(inflater.inflate(R.layout.vip_payment_item_layout, viewGroup, false));
        }
    }

    private PaymentAdapter adapter;

    /**
     * Serves the back, pay and feedback buttons registered in initView and tells them apart by
     * view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int id = v.getId();
            if (id == R.id.actionbar_back) {
                finish();
            } else if (id == R.id.vip_pay_right_night_btn) {
                // Paying needs loaded data and a selectedIndex inside the list. With no data, an
                // empty list or a null goodsId, the tap does nothing.
                if (chargeInfo != null && selectedIndex < chargeInfo.chargeInfoList.size()) {
                    String productId = chargeInfo.chargeInfoList.get(selectedIndex).goodsId;
                    if (productId != null) {
                        HuaWeiPay.createOrderAndPay(BKVipActivity.this, productId, true, payCallback);
                    }
                }
            } else if (id == R.id.vip_feedback_btn) {
                new ChargeHelpDialog(BKVipActivity.this);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    private LayoutInflater inflater;

    /**
     * Stays null until the first successful request and is replaced on each reload after a
     * payment.
     */
    private ChargeInfoMonthlyModel chargeInfo;

    /**
     * Holds the index into chargeInfo.chargeInfoList of the chosen option. It starts at 0, and
     * each load sets it to the first item with isDefault == 1, or leaves it unchanged when no item
     * has that flag.
     */
    private int selectedIndex;

    /**
     * Picks the first default option on success. For example, flags 0, 1, 1 select index 1. It
     * then rebinds the list and updates the header. A null model causes no redraw, and a failure
     * only shows the reason as a toast.
     */
    private void loadChargeInfo() {
        new MonthlyChargeInfoRequest(this, new RequestCallback() {
            @Override
            public void success(Object model) {
                chargeInfo = (ChargeInfoMonthlyModel) model;
                if (chargeInfo != null) {
                    for (int index = 0; index < chargeInfo.chargeInfoList.size(); index++) {
                        if (chargeInfo.chargeInfoList.get(index).isDefault == 1) {
                            selectedIndex = index;
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                    updateVipHeader();
                }
            }

            @Override
            public void fail(String reason) {
                AppUtils.showToast(reason, false);
            }
        });
    }

    private VipPayCallback payCallback;

    /**
     * Reloading brings the header into the VIP state, and RESULT_OK tells a caller that started
     * this screen for a result that a purchase went through.
     */
    private void onRechargeSuccess() {
        loadChargeInfo();
        setResult(Activity.RESULT_OK);

        AppUtils.showToast("会员充值成功", false);
    }

    /**
     * Changes the header only for a VIP, so other users keep the layout's default header.
     */
    private void updateVipHeader() {
        if (chargeInfo == null) {
            return;
        }

        if (chargeInfo.isVip()) {
            TextView headerTitle = findViewById(R.id.vip_header_title);
            TextView headerSubTitle = findViewById(R.id.vip_header_subtitle);
            ImageView headerBg = findViewById(R.id.vip_header_bg);

            headerBg.setImageResource(R.mipmap.vip_activity_vip_bg);
            Drawable vipIcon = getResources().getDrawable(R.mipmap.vip_crown);
            // The crown needs explicit bounds because setCompoundDrawables, unlike its
            // WithIntrinsicBounds variant, does not size the drawable itself.
            vipIcon.setBounds(0, 0, AppUtils.dp2px(34.0F), AppUtils.dp2px(25.0F));
            headerTitle.setCompoundDrawables(null, null, vipIcon, null);
            headerTitle.setText("您已开通VIP会员");

            int textColor = getResources().getColor(R.color.vip_activity_text_color);
            headerTitle.setTextColor(textColor);
            // Without an expiry date the subtitle keeps the text and colour from the layout.
            if (!TextUtils.isEmpty(chargeInfo.getExpireDate())) {
                headerSubTitle.setText("有效期至：" + chargeInfo.getExpireDate());
                headerSubTitle.setTextColor(textColor);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(BKVipActivity.class.getName());
        skipStatusBarSetup();
        super.onCreate(savedInstanceState);

        // status bar style
        com.gyf.immersionbar.ImmersionBar immersionBar = com.gyf.immersionbar.ImmersionBar.with(this);
        // Gives the status bar the header colour with light icons and pads the content below it
        // through fitsSystemWindows. init() applies all the preceding settings, so it must come
        // last.
        immersionBar.statusBarColor(R.color.vip_activity_header_bg_color);
        immersionBar.statusBarAlpha(0f);
        immersionBar.statusBarDarkFont(false, 0.2f);
        immersionBar.keyboardEnable(false, 32);
        immersionBar.fitsSystemWindows(true);
        immersionBar.init();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected int getLayoutId() {
        // Sets the day theme as a side effect of supplying the layout id.
        setTheme(R.style.BKBookViewTHeme_Day);
        return R.layout.activity_vip_activity_layout;
    }

    @Override
    protected View getHeaderView() {
        return null;
    }

    @Override
    protected void initView() {
        // All three buttons share clickListener, which dispatches on the view id.
        findViewById(R.id.actionbar_back).setOnClickListener(clickListener);
        findViewById(R.id.vip_feedback_btn).setOnClickListener(clickListener);
        findViewById(R.id.vip_pay_right_night_btn).setOnClickListener(clickListener);

        // 特权
        View rightLayout0 = findViewById(R.id.ll_vip_right0);
        TextView rightText1 = (TextView) findViewById(R.id.tv_vip_desc);
        rightLayout0.setVisibility(View.VISIBLE);
        rightText1.setText(R.string.vip_desc);

        inflater = getLayoutInflater();
        // recycler view
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setNestedScrollingEnabled(false);

        adapter = new PaymentAdapter();
        recyclerView.setAdapter(adapter);

        // adapter and payCallback are created before loadChargeInfo because its success callback
        // and the pay button use them.
        payCallback = new VipPayCallback(this);

        loadChargeInfo();
    }

    /**
     * This override and the lifecycle overrides below only wrap the super call with NBS
     * instrumentation calls.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, BKVipActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(BKVipActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(BKVipActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(BKVipActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(BKVipActivity.class.getName());
        super.onStop();
    }
}
