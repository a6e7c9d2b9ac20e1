/*
 * A reward dialog that lists up to six coin amounts from a RewardInfo, highlights the selected
 * one, and pays the selected reward for a book through RewardPayTask. Building the dialog shows it
 * at once. onCreate then sets an optional day theme, initViews finds and wires the views, and
 * bindRewardData fills the amounts and selects the first option. Each selection rechecks the
 * balance, which shows the insufficient-funds hint and top-up button when needed. Tapping top-up
 * opens the charge page. When the window regains focus, a weak handler refreshes the balance
 * twice, and the dismissed flag makes late refresh callbacks do nothing.
 */
package com.welvodor.breader.commonlib.view.other;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrevia.common.CommonManager;
import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.AppUtils;
import com.melrevia.common.util.PrefUtils;
import com.melrevia.common.view.dialog.CustomDialog;
import com.welvodor.breader.commonlib.R;
import com.welvodor.breader.commonlib.bean.FlagHolder;
import com.welvodor.breader.commonlib.external.UserInfoManager;
import com.welvodor.breader.commonlib.model.RewardInfo;
import com.welvodor.breader.commonlib.navigation.PageNavigator;
import com.welvodor.breader.commonlib.request.UserInfoRequest;
import com.welvodor.breader.commonlib.request.interaction.RewardPayTask;
import com.welvodor.breader.commonlib.utils.WeakHandler;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class BKRewardDialog extends CustomDialog implements View.OnClickListener {

    protected Activity activity;
    /**
     * Index into rewardPays of the chosen option; -1 means none can be chosen, and submit then
     * only shows a toast.
     */
    protected int selectedIndex = 0;
    protected RewardInfo rewardInfo;
    protected List<RewardInfo.FYRewardPay> rewardPays;

    private LinearLayout payOption1;
    private LinearLayout payOption2;
    private LinearLayout payOption3;
    private LinearLayout payOption4;
    private LinearLayout payOption5;
    private LinearLayout payOption6;
    /**
     * Six option views in display order; a click on option n selects index n-1, and
     * selectPayOption restyles them all.
     */
    private List<View> payOptionViews;
    /**
     * Amount labels in the same order as payOptionViews, so index i of both lists belongs to the
     * same option.
     */
    private List<TextView> payAmountTexts = new ArrayList<>();
    private TextView payAmountText1;
    private TextView payAmountText2;
    private TextView payAmountText3;
    private TextView payAmountText4;
    private TextView payAmountText5;
    private TextView payAmountText6;

    private TextView topUpButton;
    private TextView insufficientHint;
    private TextView accountText;

    private String bookId;
    /**
     * When false, onCreate forces the day theme and the night styling branches are never taken.
     */
    private boolean keepTheme;

    private RewardRefreshHandler refreshHandler;
    /**
     * Set when top-up is tapped, and cleared by the next focus gain, which schedules the balance
     * refreshes.
     */
    private boolean topUpPending;
    /**
     * Set in dismiss so balance callbacks that arrive afterwards leave the views alone.
     */
    private boolean dismissed;

    private ImageView topImage;

    public BKRewardDialog(Activity activity, RewardInfo rewardInfo, String bookId, boolean keepTheme) {
        super(activity);
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        this.activity = activity;
        this.rewardInfo = rewardInfo;
        this.bookId = bookId;
        this.keepTheme = keepTheme;
        // Calling show in the constructor runs onCreate, so creating the object displays the
        // dialog right away.
        show();
    }

    private boolean isNightTheme() {
        return PrefUtils.getBoolean("SettingThemeNight", false);
    }

    private void bindRewardData() {
        // Closes the dialog when there is no reward data, or when initViews has not filled
        // payOptionViews.
        if (rewardInfo == null || payOptionViews == null) {
            dismiss();
            return;
        }
        rewardInfo.getUserInfos();
        accountText.setText("" + rewardInfo.getAccount());
        rewardPays = rewardInfo.getRewardPays();
        // Only the first six amounts get a label, because the loop also checks i against
        // payAmountTexts.size().
        if (rewardPays != null && rewardPays.size() != 0) {
            for (int i = 0; i < rewardPays.size(); i++) {
                if (i < payAmountTexts.size()) {
                    String rewardDes = rewardPays.get(i).getRewardMoney();
                    if (rewardDes.contains("书币")) {
                        // Strips an existing "书币" suffix before adding it back, so "50书币" and "50"
                        // both display as "50书币".
                        rewardDes = rewardDes.substring(0, rewardDes.indexOf("书币"));
                    }
                    payAmountTexts.get(i).setText(rewardDes + "书币");
                }
            }
        }
        if (rewardPays == null || rewardPays.isEmpty()) {
            // With no reward options the index becomes -1. The selectPayOption(0) below then
            // returns early on the range check, so -1 stays and submitting is blocked.
            selectedIndex = -1;
        }
        selectPayOption(0);
    }

    /**
     * 刷新书币余额
     */
    private void refreshBalance() {
        UserInfoRequest request = new UserInfoRequest(new RequestCallback() {
            @Override
            public void success(Object result) {
                // A response that arrives after dismiss is ignored, so no views are touched.
                if (dismissed) {
                    return;
                }
                // The new balance comes from the shared UserInfoManager, not from the result
                // object. Reselecting the current index reruns the balance check with the updated
                // amount.
                String userBalance = UserInfoManager.getInstance().getUserInfo().getBalance();
                rewardInfo.setAccount(userBalance);
                accountText.setText("" + rewardInfo.getAccount());
                selectPayOption(selectedIndex);
            }

            @Override
            public void fail(String errMsg) {

            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The flag is set after the superclass dismiss has run.
        dismissed = true;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v.getId() == R.id.reward_pay_1) {
            selectPayOption(0);
        } else if (v.getId() == R.id.reward_pay_2) {
            selectPayOption(1);
        } else if (v.getId() == R.id.reward_pay_3) {
            selectPayOption(2);
        } else if (v.getId() == R.id.reward_pay_4) {
            selectPayOption(3);
        } else if (v.getId() == R.id.reward_pay_5) {
            selectPayOption(4);
        } else if (v.getId() == R.id.reward_pay_6) {
            selectPayOption(5);
        } else if (v.getId() == R.id.custom_submit_tv_btn) {
            // -1 is only set when there are no reward options, so the toast covers the empty list.
            if (selectedIndex == -1) {
                AppUtils.showToast("请选择打赏书币", false);
            } else {
                submitReward();
            }
        } else if (v.getId() == R.id.reward_topay) {
            /** 通知外层点击充值flag */
            FlagHolder flagHolder = new FlagHolder();
            flagHolder.setFlag(true);
            EventBus.getDefault().post(flagHolder);
            PageNavigator.openCharge();
            topUpPending = true;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!this.keepTheme) {
            // The theme is set before setContentView, so the inflated layout uses the day styles.
            getContext().setTheme(R.style.BKBookViewTHeme_Day);
        }
        setContentView(R.layout.bk_dialog_reward_layout);
        setCanceledOnTouchOutside(true);
        // initViews must run before bindRewardData, which needs payOptionViews, the amount labels
        // and the hint views.
        initViews();
        bindRewardData();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only a focus gain after a top-up tap acts. Two messages with what=1, at 2000 ms and 4000
        // ms, each trigger refreshBalance, allowing for a balance that updates late.
        if (topUpPending && hasFocus) {
            topUpPending = false;
            if (refreshHandler != null) {
                refreshHandler.sendEmptyMessageDelayed(1, 2000);
                refreshHandler.sendEmptyMessageDelayed(1, 4000);
            }
        }
    }

    /**
     * 夜间模式下隐藏顶部图片
     */
    private void hideTopImageAtNight() {
        // The top image is hidden only when the night pref is set and keepTheme is true.
        if (isNightTheme() && this.keepTheme) {
            topImage.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        // The handler must exist before any focus change can schedule balance refreshes.
        refreshHandler = new RewardRefreshHandler(this);
        topImage = findViewById(R.id.reward_dialog_top_img);
        hideTopImageAtNight();

        accountText = findViewById(R.id.reward_pay_account);
        payOption1 = findViewById(R.id.reward_pay_1);
        payOption1.setOnClickListener(this);
        payOption2 = findViewById(R.id.reward_pay_2);
        payOption2.setOnClickListener(this);
        payOption3 = findViewById(R.id.reward_pay_3);
        payOption3.setOnClickListener(this);
        payOption4 = findViewById(R.id.reward_pay_4);
        payOption4.setOnClickListener(this);
        payOption5 = findViewById(R.id.reward_pay_5);
        payOption5.setOnClickListener(this);
        payOption6 = findViewById(R.id.reward_pay_6);
        payOption6.setOnClickListener(this);

        payAmountText1 = findViewById(R.id.reward_pay_tv1);
        payAmountText2 = findViewById(R.id.reward_pay_tv2);
        payAmountText3 = findViewById(R.id.reward_pay_tv3);
        payAmountText4 = findViewById(R.id.reward_pay_tv4);
        payAmountText5 = findViewById(R.id.reward_pay_tv5);
        payAmountText6 = findViewById(R.id.reward_pay_tv6);

        payAmountTexts.add(payAmountText1);
        payAmountTexts.add(payAmountText2);
        payAmountTexts.add(payAmountText3);
        payAmountTexts.add(payAmountText4);
        payAmountTexts.add(payAmountText5);
        payAmountTexts.add(payAmountText6);

        if (payOptionViews == null) {
            payOptionViews = new ArrayList<>();
        }
        payOptionViews.add(payOption1);
        payOptionViews.add(payOption2);
        payOptionViews.add(payOption3);
        payOptionViews.add(payOption4);
        payOptionViews.add(payOption5);
        payOptionViews.add(payOption6);

        insufficientHint = findViewById(R.id.reward_tv3);
        topUpButton = findViewById(R.id.reward_topay);
        topUpButton.setOnClickListener(this);

        findViewById(R.id.custom_submit_tv_btn).setOnClickListener(this);
    }

    private void selectPayOption(int selectedIndex) {
        // Out-of-range or missing options leave both the selection and the styling unchanged.
        if (rewardPays == null || selectedIndex < 0 || selectedIndex >= rewardPays.size()) {
            return;
        }
        this.selectedIndex = selectedIndex;
        // Checking the balance here makes each selection show or hide the insufficient-funds hint
        // at once.
        checkBalance(rewardPays.get(selectedIndex));
        for (int i = 0; i < payOptionViews.size(); i++) {
            // Night colours and drawables apply only with the night pref and keepTheme. Otherwise
            // the selected option gets white text and the pressed background, and the others get
            // the theme colour.
            if (isNightTheme() && this.keepTheme) {
                if (selectedIndex == i) {
                    payAmountTexts.get(i).setTextColor(CommonManager.application.getResources().getColor(R.color.common_text_color_night));
                    payOptionViews.get(i).setBackgroundResource(R.drawable.bk_rewardpay_pressed_select_night);
                } else {
                    payAmountTexts.get(i).setTextColor(CommonManager.application.getResources().getColor(R.color.bk_text_color_night));
                    payOptionViews.get(i).setBackgroundResource(R.drawable.bk_rewardpay_default_select_night);
                }
            } else {
                if (selectedIndex == i) {
                    payAmountTexts.get(i).setTextColor(Color.WHITE);
                    payOptionViews.get(i).setBackgroundResource(R.drawable.bk_rewardpay_pressed_select);
                } else {
                    payAmountTexts.get(i).setTextColor(getContext().getResources().getColor(R.color.main_theme_color));
                    payOptionViews.get(i).setBackgroundResource(R.drawable.bk_rewardpay_default_select);
                }
            }
        }
    }

    protected void submitReward() {
        // The balance is checked again on submit, because it may have changed since the option was
        // selected.
        if (!checkBalance(rewardPays.get(selectedIndex))) {
            AppUtils.showToast("余额不足,请先充值", false);
            return;
        }
        // Pays by the selected option's reward id, and closes the dialog on both success and
        // failure.
        new RewardPayTask(activity, bookId, rewardPays.get(selectedIndex).getRewardId(), new RequestCallback() {
            @Override
            public void success(Object result) {
                AppUtils.showToast("成功", false);
                dismiss();
            }

            @Override
            public void fail(String errMsg) {
                AppUtils.showToast("" + errMsg, false);
                dismiss();
            }
        });
    }

    /**
     * 检查余额
     */
    protected boolean checkBalance(RewardInfo.FYRewardPay pay) {
        // An empty account counts as insufficient and takes the same path as a low balance.
        if (!TextUtils.isEmpty(rewardInfo.getAccount())) {
            // Cuts the "书币" suffix, if present, before parsing. For example, "50书币" becomes 50, and
            // with an account of "80" the check passes because 80 >= 50.
            String rewardMoney = pay.getRewardMoney();
            if (rewardMoney.contains("书币")) {
                rewardMoney = rewardMoney.substring(0, rewardMoney.indexOf("书币"));
            }
            if (Integer.parseInt(rewardInfo.getAccount()) >= Integer.parseInt(rewardMoney)) {
                insufficientHint.setVisibility(View.GONE);
                return true;
            } else {
                insufficientHint.setVisibility(View.VISIBLE);
                // 充值按钮也要显示出来
                topUpButton.setVisibility(View.VISIBLE);
                return false;
            }
        } else {
            insufficientHint.setVisibility(View.VISIBLE);
            // 充值按钮也要显示出来
            topUpButton.setVisibility(View.VISIBLE);
            return false;
        }
    }

    private static class RewardRefreshHandler extends WeakHandler<BKRewardDialog> {

        public RewardRefreshHandler(BKRewardDialog bkRewardDialog) {
            super(bkRewardDialog);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // When reference.get() returns null, the message is dropped and nothing is refreshed.
            BKRewardDialog dialog = reference.get();
            if (dialog == null) {
                return;
            }
            // Message 1 is the only code handled; the focus handler sends it after a top-up.
            if (msg.what == 1) {
                dialog.refreshBalance();
            }
        }
    }
}
