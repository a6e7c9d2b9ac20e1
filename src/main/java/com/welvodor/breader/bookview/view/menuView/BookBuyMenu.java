/*
 * Shows a bottom sheet for buying a whole book in one step. The constructor inflates the layout
 * from a ViewStub in the activity and hooks the close button and blank area to closeListener.
 * show() fills the title, price and balance and wires the charge and buy buttons. purchase() sends
 * a BookBuyRequest and hides the sheet on success. There is no listener, so the outcome is
 * reported only through toasts.
 */
package com.welvodor.breader.bookview.view.menuView;

import android.app.Activity;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import com.welvodor.breader.bookview.R;
import com.welvodor.breader.bookview.request.BookBuyRequest;
import com.welvodor.breader.commonlib.bean.FlagHolder;
import com.welvodor.breader.commonlib.navigation.PageNavigator;
import com.welvodor.breader.commonlib.model.AccountInfo;
import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.AppUtils;

import org.greenrobot.eventbus.EventBus;

public class BookBuyMenu {

    protected Activity activity;
    protected View view;

    /**
     * One listener serves both the close button and the blank area; either id hides the sheet with
     * GONE, and other ids do nothing.
     */
    private View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.buy_book_view_close) {
                view.setVisibility(View.GONE);
            }
            if (id == R.id.fy_buy_book_layout_btn_blank) {
                view.setVisibility(View.GONE);
            }
        }
    };

    /**
     * 构造函数
     *
     * @param act 界面的 activity
     */
    public BookBuyMenu(Activity act) {
        super();
        activity = act;
        ViewStub buyViewStub = (ViewStub) activity.findViewById(R.id.fy_buy_book_view);
        // Inflating replaces the stub in the hierarchy with this layout; a ViewStub can be
        // inflated only once.
        view = buyViewStub.inflate();
        view.findViewById(R.id.fy_buy_book_layout_btn_blank).setOnClickListener(closeListener);
        view.findViewById(R.id.buy_book_view_close).setOnClickListener(closeListener);
    }

    public boolean isShowing() {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /**
     * 释放资源
     */
    public void release() {
        // Only the activity reference is dropped; the inflated view stays held.
        activity = null;
    }

    /**
     * 显示购买界面
     *
     * @param bookId     book id
     * @param bookName   book name
     * @param bookPrice  book price
     * @param accountInfo account info
     */
    public void show(final String bookId, String bookName, int bookPrice, AccountInfo accountInfo) {
        view.setVisibility(View.VISIBLE);
        // The balance line shows coins and coupons, while the price line is in coins only. No
        // price-versus-balance check sets the charge button's visibility here.
        int remainMoney = accountInfo.getBalance();
        int remainScroll = accountInfo.getScrolls();
        // 设置书名
        TextView title = (TextView) view.findViewById(R.id.fy_buy_book_layout_tv_title);
        title.setText(bookName);
        // 设置价格
        TextView price = (TextView) view.findViewById(R.id.fy_buy_book_layout_tv_price);
        price.setText(bookPrice + "书币");
        // 设置余额
        TextView balance = (TextView) view.findViewById(R.id.fy_buy_book_layout_tv_balance);
        balance.setText(remainMoney + "书币 " + remainScroll + "书券");
        // 打开充值界面
        Button chargeButton = (Button) view.findViewById(R.id.fy_buy_book_layout_btn_charge);
        // Posts a FlagHolder with flag true on the default EventBus, then opens the charge page,
        // leaving this sheet open.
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
        // bookId is final so the anonymous listener can capture it; each show() replaces the
        // previous buy listener, so the last shown book is bought.
        view.findViewById(R.id.fy_buy_book_layout_btn_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchase(bookId);
            }
        });
    }

    public void hide() {
        view.setVisibility(View.GONE);
    }

    private void purchase(String bookId) {
        // 购买整本书
        new BookBuyRequest(bookId, activity, new RequestCallback() {
            @Override
            public void success(Object data) {
                // 关闭界面
                view.setVisibility(View.GONE);
                AppUtils.showToast("购买成功！", false);
            }

            @Override
            public void fail(String errorMessageInfo) {
                // 直接提示即可
                AppUtils.showToast(errorMessageInfo, false);
            }
        });
    }
}
