/*
 * Slides up a bottom sheet listing the monthly charge options of a ChargeInfoMonthlyModel, with
 * the row at selectedIndex marked as selected. Tapping a row moves the selection. Tapping either
 * payment button starts a HuaWeiPay order for the selected row's goodsId, with a CloseHandler as
 * the callback. When payment succeeds, the handler dismisses the dialog and calls
 * OnCloseCallback.onCloseAd; on failure the dialog stays open. The activity is held only through a
 * weak reference, and the handler reaches the dialog through its base class, so the pay click, the
 * row binding and the handler each check for null first.
 */
package com.welvodor.breader.commonlib.view.dialog;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melrevia.common.CommonManager;
import com.melrevia.common.util.PrefUtils;
import com.melrevia.common.view.dialog.CustomDialog;
import com.welvodor.breader.commonlib.R;
import com.welvodor.breader.commonlib.business.HuaWeiPay;
import com.welvodor.breader.commonlib.model.ChargeInfoMonthlyModel;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.lang.ref.WeakReference;

public class BookViewCloseAdDialog extends CustomDialog {
    private WeakReference<Activity> activityRef;
    private ChargeInfoMonthlyModel chargeInfo;
    /**
     * Must stay within chargeInfoList, because the pay buttons index the list with it directly.
     */
    private int selectedIndex;
    private LayoutInflater inflater;
    private RecyclerView recyclerView;
    private ChargeInfoAdapter adapter;
    private OnCloseCallback callback;
    /**
     * One handler is made per dialog and passed to every order it starts.
     */
    private CloseHandler closeHandler;

    public BookViewCloseAdDialog(Activity act, ChargeInfoMonthlyModel model, int index, OnCloseCallback callback) {
        super(act);
        closeHandler = new CloseHandler(this);
        activityRef = new WeakReference<Activity>(act);
        this.chargeInfo = model;
        this.selectedIndex = index;
        this.callback = callback;
        // show() runs onCreate on first display, so the views are built before the constructor
        // returns.
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.bk_dialog_bookview_close_ad_layout);
        // Views are set up before super.onCreate, and afterwards the window is made full-width and
        // anchored to the bottom.
        initViews();
        setCanceledOnTouchOutside(true);
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setWindowAnimations(R.style.DialogBottomInAnim); //设置窗口弹出动画
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    private boolean isNightMode() {
        // Read on every row bind, so a theme change appears the next time rows are rebound.
        return PrefUtils.getBoolean("SettingThemeNight", false);
    }

    private void dismissAndCallback() {
        // Dismisses first, then notifies; with a null callback it only dismisses.
        dismiss();
        if (null != callback) {
            callback.onCloseAd();
        }
    }

    private void initViews() {
        // Called from onCreate during the constructor's show(), while the constructor still holds
        // the activity argument, so the weak reference resolves here.
        Activity act = activityRef.get();
        inflater = act.getLayoutInflater();
        findViewById(R.id.payment_wechat).setOnClickListener(clickListener);
        findViewById(R.id.payment_alipay).setOnClickListener(clickListener);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager lm = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(lm);
        adapter = new ChargeInfoAdapter();
        recyclerView.setAdapter(adapter);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            Activity activity = activityRef.get();
            if (null == activity) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }

            String goodsId;
            int viewId = v.getId();
            // Both payment buttons make the same order call for the selected item, with the same
            // flag.
            if (viewId == R.id.payment_wechat) {
                goodsId = chargeInfo.chargeInfoList.get(selectedIndex).goodsId;
                HuaWeiPay.createOrderAndPay(activity, goodsId, true, closeHandler);
            } else if (viewId == R.id.payment_alipay) {
                goodsId = chargeInfo.chargeInfoList.get(selectedIndex).goodsId;
                HuaWeiPay.createOrderAndPay(activity, goodsId, true, closeHandler);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Implemented by the caller to learn that a purchase went through and the dialog has closed.
     */
    public interface OnCloseCallback {
        public void onCloseAd();
    }

    private class ChargeInfoAdapter extends RecyclerView.Adapter<PaymentViewHolder> {
        @Override
        public PaymentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PaymentViewHolder(inflater.inflate(R.layout.vip_payment_item_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(final PaymentViewHolder holder, int position) {
            Activity activity = activityRef.get();
            if (null == activity) {
                return;
            }

            ChargeInfoMonthlyModel.ChargeInfoItem infoItem = chargeInfo.chargeInfoList.get(position);
            // The selection is drawn through the row's selected state.
            holder.itemView.setSelected(position == selectedIndex);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    // getAdapterPosition is negative (NO_POSITION) when the row is being removed
                    // or is not yet laid out, so such taps are ignored.
                    int pos = holder.getAdapterPosition();
                    if (pos < 0) {
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                    // Both the old and the new row are refreshed. The rebind happens after
                    // selectedIndex is updated, so a move from 0 to 2 redraws row 0 unselected and
                    // row 2 selected.
                    adapter.notifyItemChanged(selectedIndex);
                    selectedIndex = pos;
                    adapter.notifyItemChanged(selectedIndex);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            holder.titleView.setText(infoItem.title);
            // The original price is struck through and padded with spaces, and it sits beside the
            // discount price.
            holder.originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            holder.originalPriceView.setText(" ￥" + infoItem.oldCoin + " ");
            holder.discountPriceView.setText("￥" + infoItem.money);
            if (!TextUtils.isEmpty(infoItem.pic)) {
                holder.picView.setVisibility(View.VISIBLE);
                // Day mode applies a transparent filter, which replaces any dimming left on a
                // recycled row; night mode dims the picture with black65.
                if (!isNightMode()) {
                    holder.picView.setColorFilter(CommonManager.application.getResources().getColor(android.R.color.transparent));
                } else {
                    holder.picView.setColorFilter(CommonManager.application.getResources().getColor(R.color.black65));
                }
                Glide.with(activity)
                        .load(infoItem.pic)
                        .into(holder.picView);
            } else {
                // GONE lets rows without a picture collapse that space.
                holder.picView.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            // A null model gives an empty list; chargeInfoList itself is assumed to be non-null.
            return null == chargeInfo ? 0 : chargeInfo.chargeInfoList.size();
        }
    }

    private static class CloseHandler extends HuaWeiPay.PayCallback<BookViewCloseAdDialog> {

        public CloseHandler(BookViewCloseAdDialog dialog) {
            super(dialog);
        }

        @Override
        public void onSuccess() {
            BookViewCloseAdDialog dialog = getTarget();
            // A null target means the dialog is gone, and the success is then ignored.
            if (null == dialog) {
                return;
            }
            dialog.dismissAndCallback();
        }

        @Override
        public void onFailure() {

        }
    }

    private static class PaymentViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView, originalPriceView, discountPriceView;
        public ImageView picView;

        public PaymentViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.vip_payment_item_title);
            picView = (ImageView) itemView.findViewById(R.id.vip_payment_item_pic);
            originalPriceView = (TextView) itemView.findViewById(R.id.vip_payment_original_price);
            discountPriceView = (TextView) itemView.findViewById(R.id.vip_payment_discount_price);
        }
    }

}
