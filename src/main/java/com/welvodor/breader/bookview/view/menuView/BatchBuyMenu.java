/*
 * Drives a bottom sheet for buying a run of chapters in one request. The constructor inflates the
 * layout from a ViewStub in the activity and wires the blank area and close button to dismiss().
 * show() fills six fixed option slots and the balance from a BatchListInfo, and selectBatch()
 * records the current option. Clicks on the six option rows and on the buy button all come back
 * through onClick(). For buy, it looks up the selected option's batch id and sends a
 * BatchBuyRequest with the book id and chapter number saved by show(). show() must run before any
 * click or selection, since the text views, the charge button and batchListInfo are only assigned
 * there.
 */
package com.welvodor.breader.bookview.view.menuView;

import android.app.Activity;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvodor.breader.bookview.R;
import com.welvodor.breader.bookview.request.BatchBuyRequest;
import com.welvodor.breader.bookview.model.BatchInfo;
import com.welvodor.breader.bookview.model.BatchListInfo;
import com.welvodor.breader.bookview.theme.BookViewThemeManager;
import com.welvodor.breader.commonlib.bean.FlagHolder;
import com.welvodor.breader.commonlib.navigation.PageNavigator;
import com.melrevia.common.util.AppUtils;

import org.greenrobot.eventbus.EventBus;

public class BatchBuyMenu implements View.OnClickListener {

    /**
     * Callbacks from the menu. onBuySuccess runs after a successful batch purchase, before the
     * sheet is dismissed. onDismiss is asked on every dismiss, and returning true leaves the view
     * visible so the caller handles closing itself.
     */
    public interface BatchBuyListener {
        public void onBuySuccess();
        public boolean onDismiss();
    }

    /**
     * Root of the inflated layout; isShowing() and dismiss() work on its visibility.
     */
    public View view;
    protected Activity activity;
    private TextView priceText;
    private Button chargeButton;
    private TextView balanceText;
    /**
     * Six option rows fixed in the layout; row N is tied to position N of the batch info list.
     */
    private LinearLayout batchLayout0;
    private LinearLayout batchLayout1;
    private LinearLayout batchLayout2;
    private LinearLayout batchLayout3;
    private LinearLayout batchLayout4;
    private LinearLayout batchLayout5;
    private TextView title0Text;
    private TextView title1Text;
    private TextView title2Text;
    private TextView title3Text;
    private TextView title4Text;
    private TextView title5Text;
    private TextView subtitle0Text;
    private TextView subtitle1Text;
    private TextView subtitle2Text;
    private TextView subtitle3Text;
    private TextView subtitle4Text;
    private TextView subtitle5Text;
    private TextView selectedCountText;
    /**
     * Data from the last show() call; every option slot and the price check read from it, so its
     * list must hold at least six entries.
     */
    private BatchListInfo batchListInfo;

    /**
     * Index into batchListInfo's list of the option the buy button purchases; each show() resets
     * it to 0.
     */
    private int selectedIndex;
    /**
     * bookId and chapterNum are stored by show() and passed unchanged to BatchBuyRequest when
     * buying.
     */
    private String bookId;
    private int chapterNum;

    private BatchBuyListener listener;

    public BatchBuyMenu(Activity activity) {
        super();
        this.activity = activity;
        // Inflating replaces the stub in the hierarchy with its layout; a ViewStub can be inflated
        // only once.
        ViewStub buyViewStub = (ViewStub) activity.findViewById(R.id.fy_buy_batch_view);
        this.view = buyViewStub.inflate();
        // 点击空白区域隐藏界面
        view.findViewById(R.id.fy_buy_chapter_layout_btn_blank).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The close button shares the blank area's behaviour, so both go through the listener's
        // onDismiss().
        view.findViewById(R.id.buy_batch_view_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * 隐藏空白的 button
     */
    public void hideBlankButton() {
        // INVISIBLE keeps the blank area's space in the layout, but it no longer shows or takes
        // taps; show() makes it visible again.
        view.findViewById(R.id.fy_buy_chapter_layout_btn_blank).setVisibility(View.INVISIBLE);
    }

    public boolean isShowing() {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    public void release() {
        // Only the activity reference is dropped; the inflated view and the listener stay held by
        // this object.
        activity = null;
    }

    @Override
    public void onClick(View v) {
        // Each option row id maps to its slot index; the buy button id is handled by the purchase
        // branch.
        if (v.getId() == R.id.fy_buy_batch_layout_ll0) {
            selectBatch(0);
        } else if (v.getId() == R.id.fy_buy_batch_layout_ll1) {
            selectBatch(1);
        } else if (v.getId() == R.id.fy_buy_batch_layout_ll2) {
            selectBatch(2);
        } else if (v.getId() == R.id.fy_buy_batch_layout_ll3) {
            selectBatch(3);
        } else if (v.getId() == R.id.fy_buy_batch_layout_ll4) {
            selectBatch(4);
        } else if (v.getId() == R.id.fy_buy_batch_layout_ll5) {
            selectBatch(5);
        } else if (v.getId() == R.id.fy_buy_batch_layout_btn_buy) {
            // Uses the option last chosen by selectBatch(); show() selects 0, so buying without
            // tapping a row buys the first option.
            String batchId = batchListInfo.getBatchInfoList().get(selectedIndex).getBatchId();
            // The request object is not kept; results arrive only through the callback below.
            new BatchBuyRequest(
                bookId,
                batchId,
                chapterNum,
                activity,
                new BatchBuyRequest.Callback() {

                    @Override
                    public void success(Object object) {
                        AppUtils.showToast("购买成功！", false);
                        // 发送通知
                        if (listener != null) {
                            listener.onBuySuccess();
                        }
                        // The listener is notified first, then dismiss(), which consults the
                        // listener's onDismiss() again.
                        dismiss();
                    }

                    @Override
                    public void onChargeRequired(String errorMessageInfo) {
                        // When the balance is too low, the server's message is shown. The same
                        // flag event as the charge button is posted before the charge page opens,
                        // and the sheet stays open.
                        AppUtils.showToast(errorMessageInfo, false);
                        FlagHolder holder = new FlagHolder();
                        holder.setFlag(true);
                        EventBus.getDefault().post(holder);
                        // 进入充值界面
                        PageNavigator.openCharge();
                    }

                    @Override
                    public void fail(String errorMessageInfo) {
                        // Failure only shows a toast; the sheet stays open with the same
                        // selection, so the user can retry.
                        AppUtils.showToast("购买失败：" + errorMessageInfo, false);
                    }
                }
            );
        }
    }

    /**
     * 设置结果回调
     *
     * @param l 结果回调的监听器
     */
    public void setListener(BatchBuyListener l) {
        listener = l;
    }

    /**
     * 显示 view
     *
     * @param info 显示的数据
     */
    public void show(
        BatchListInfo info,
        String bookId,
        int chapterNum
    ) {
        // Both the sheet and the blank area are made visible, undoing any earlier
        // hideBlankButton().
        view.setVisibility(View.VISIBLE);
        view.findViewById(R.id.fy_buy_chapter_layout_btn_blank).setVisibility(View.VISIBLE);
        // 读取数据
        batchListInfo = info;
        this.bookId = bookId;
        this.chapterNum = chapterNum;
        // Views are looked up on each show() rather than in the constructor, so setBalanceText()
        // and selectBatch() need show() to have run first.
        selectedCountText = view.findViewById(R.id.fy_buy_batch_layout_tv_title);
        priceText = view.findViewById(R.id.fy_buy_chapter_layout_tv_price);
        balanceText = view.findViewById(R.id.fy_buy_chapter_layout_tv_balance);
        // Balance and coupons (getScrolls) are turned into strings for setBalanceText().
        setBalanceText(String.valueOf(info.getAccountInfo().getBalance()), String.valueOf(info.getAccountInfo().getScrolls()));
        chargeButton = view.findViewById(R.id.fy_buy_batch_layout_btn_charge);
        // Charge posts a FlagHolder with flag true on the default EventBus before opening the
        // charge page; it does not dismiss the sheet.
        chargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 发送通知
                FlagHolder holder = new FlagHolder();
                holder.setFlag(true);
                EventBus.getDefault().post(holder);

                // 进入充值界面
                PageNavigator.openCharge();
            }
        });
        // Listeners are set again on every show(); setOnClickListener replaces the previous one,
        // so repeated calls do not stack handlers.
        batchLayout0 = view.findViewById(R.id.fy_buy_batch_layout_ll0);
        batchLayout0.setOnClickListener(this);
        batchLayout1 = view.findViewById(R.id.fy_buy_batch_layout_ll1);
        batchLayout1.setOnClickListener(this);
        batchLayout2 = view.findViewById(R.id.fy_buy_batch_layout_ll2);
        batchLayout2.setOnClickListener(this);
        batchLayout3 = view.findViewById(R.id.fy_buy_batch_layout_ll3);
        batchLayout3.setOnClickListener(this);
        batchLayout4 = view.findViewById(R.id.fy_buy_batch_layout_ll4);
        batchLayout4.setOnClickListener(this);
        batchLayout5 = view.findViewById(R.id.fy_buy_batch_layout_ll5);
        batchLayout5.setOnClickListener(this);
        // 设置文本
        title0Text = view.findViewById(R.id.fy_buy_batch_layout_tv0_title);
        // Slots 0 to 5 read fixed list positions, so a list with fewer than six entries throws
        // IndexOutOfBoundsException here.
        title0Text.setText(batchListInfo.getBatchInfoList().get(0).getTitle());
        subtitle0Text = view.findViewById(R.id.fy_buy_batch_layout_tv0_subtitle);
        subtitle0Text.setText(batchListInfo.getBatchInfoList().get(0).getSubTitle());
        title1Text = view.findViewById(R.id.fy_buy_batch_layout_tv1_title);
        title1Text.setText(batchListInfo.getBatchInfoList().get(1).getTitle());
        subtitle1Text = view.findViewById(R.id.fy_buy_batch_layout_tv1_subtitle);
        subtitle1Text.setText(batchListInfo.getBatchInfoList().get(1).getSubTitle());
        title2Text = view.findViewById(R.id.fy_buy_batch_layout_tv2_title);
        title2Text.setText(batchListInfo.getBatchInfoList().get(2).getTitle());
        subtitle2Text = view.findViewById(R.id.fy_buy_batch_layout_tv2_subtitle);
        subtitle2Text.setText(batchListInfo.getBatchInfoList().get(2).getSubTitle());
        title3Text = view.findViewById(R.id.fy_buy_batch_layout_tv3_title);
        title3Text.setText(batchListInfo.getBatchInfoList().get(3).getTitle());
        subtitle3Text = view.findViewById(R.id.fy_buy_batch_layout_tv3_subtitle);
        subtitle3Text.setText(batchListInfo.getBatchInfoList().get(3).getSubTitle());
        title4Text = view.findViewById(R.id.fy_buy_batch_layout_tv4_title);
        title4Text.setText(batchListInfo.getBatchInfoList().get(4).getTitle());
        subtitle4Text = view.findViewById(R.id.fy_buy_batch_layout_tv4_subtitle);
        subtitle4Text.setText(batchListInfo.getBatchInfoList().get(4).getSubTitle());
        title5Text = view.findViewById(R.id.fy_buy_batch_layout_tv5_title);
        title5Text.setText(batchListInfo.getBatchInfoList().get(5).getTitle());
        subtitle5Text = view.findViewById(R.id.fy_buy_batch_layout_tv5_subtitle);
        subtitle5Text.setText(batchListInfo.getBatchInfoList().get(5).getSubTitle());
        view.findViewById(R.id.fy_buy_batch_layout_btn_buy).setOnClickListener(this);
        // 默认选择第一个
        selectBatch(0);
    }

    /**
     * 关闭 view
     */
    public void dismiss() {
        // If onDismiss() returns true the listener has taken over and the view stays visible;
        // false hides it with GONE.
        if (!listener.onDismiss()) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * 设置余额
     *
     * @param balance 余额
     * @param coupon 书券
     */
    public void setBalanceText(String balance, String coupon) {
        // Example: balance "120" and coupon "30" give 120 with the coin unit, a space, then 30
        // with the coupon unit.
        balanceText.setText(balance + "书币 " + coupon + "书券");
    }

    /**
     * 选择一个批量购买按钮
     *
     * @param index 按钮的序号
     */
    private void selectBatch(int index) {
        // Stored before any view work, so a later buy tap uses this index.
        selectedIndex = index;
        // The layout is re-initialised before setBatchItemHighlight() below, so the new index's
        // highlight is applied last.
        BookViewThemeManager.initBuyBatchLayout(view);
        BatchInfo batchInfo = batchListInfo.getBatchInfoList().get(index);
        int price = batchInfo.getPrice();
        // Only the coin balance is compared; coupons are not added in. With price 50, balance 30
        // and 40 coupons, the charge button still shows.
        int balance = batchListInfo.getAccountInfo().getBalance();
        // 设置选中章节和价格
        selectedCountText.setText("已选章节：" + batchInfo.getBuyNum() + "章");
        priceText.setText(price + "书币或书券");
        // A price equal to the balance counts as affordable: 50 against 50 hides the charge
        // button. INVISIBLE keeps its space, so the layout does not shift between options.
        if (price > balance) {
            chargeButton.setVisibility(View.VISIBLE);
        } else {
            chargeButton.setVisibility(View.INVISIBLE);
        }
        // Each case passes its own index to the theme manager; any other index leaves the
        // highlight as the re-initialised layout set it.
        switch (index) {
            case 0:
                BookViewThemeManager.setBatchItemHighlight(0);
                break;
            case 1:
                BookViewThemeManager.setBatchItemHighlight(1);
                break;
            case 2:
                BookViewThemeManager.setBatchItemHighlight(2);
                break;
            case 3:
                BookViewThemeManager.setBatchItemHighlight(3);
                break;
            case 4:
                BookViewThemeManager.setBatchItemHighlight(4);
                break;
            case 5:
                BookViewThemeManager.setBatchItemHighlight(5);
                break;
            default:
                break;
        }
    }
}
