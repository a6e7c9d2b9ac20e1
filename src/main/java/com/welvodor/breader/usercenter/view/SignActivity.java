/*
 * Runs a daily sign-in screen built on seven day slots. Each time the screen resumes while logged
 * in, it fetches FYSignInfo. refreshSignView clears the counters and flags, then renderWeeks walks
 * the seven WeekInfo statuses in order. That walk draws each slot, counts signed and missed days,
 * and records today's id and the first missed slot. From those values the single button takes one
 * of four modes: sign, make up, claim the 7-day gift, or done. Each mode also writes
 * shelf_sign_key. onClick branches on the same flags, and each successful action refetches the
 * info so the screen redraws.
 */
package com.welvodor.breader.usercenter.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrevia.common.b.h.ResultCallback;
import com.melrevia.common.util.AppUtils;
import com.melrevia.common.util.PrefUtils;
import com.welvodor.breader.commonlib.external.AppInfo;
import com.welvodor.breader.commonlib.external.FYBaseFragmentActivity;
import com.welvodor.breader.commonlib.external.FYBookCallBack;
import com.welvodor.breader.commonlib.external.UserManager;
import com.welvodor.breader.commonlib.model.UserInfo;
import com.welvodor.breader.commonlib.router.Router;
import com.welvodor.breader.usercenter.R;
import com.welvodor.breader.usercenter.request.GetGiftTask;
import com.welvodor.breader.usercenter.request.MakeUpSignTask;
import com.welvodor.breader.usercenter.request.SignInfoTask;
import com.welvodor.breader.usercenter.model.FYSignInfo;
import com.welvodor.breader.usercenter.model.WeekInfo;

import java.util.ArrayList;

/**
 * 每日签到页面
 */
public class SignActivity extends FYBaseFragmentActivity implements View.OnClickListener {
    /**
     * Holds the last non-null response; a null result on a later fetch keeps the previous value.
     */
    private FYSignInfo signInfo;

    /**
     * This and the flags below are rebuilt on every refresh by resetState followed by renderWeeks.
     */
    private int signedCount; // 已签到的天数
    private int missedCount; // 已漏签的天数

    private boolean canSignToday; // 是否可以签到(今天未签到)
    private String todayWeekId; // 当前的签到id(非补签)

    private boolean hasMissedDay; // 漏签
    /**
     * Holds -1 when no slot is missed; otherwise the index of the first missed slot only.
     */
    private int missedPosition; // 漏签的天数位置

    private TextView signButton;
    private TextView signedCountView;
    private TextView missedCountView;

    /**
     * Seven holders in slot order, so index i matches WeekInfo i.
     */
    private ArrayList<WeekViewHolder> weekViews;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sign;
    }

    @Override
    protected View getCustomTitleView() {
        return null;
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.nva_title)).setText("每日签到");
        findViewById(R.id.nva_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        signedCountView = (TextView) findViewById(R.id.sign_end);
        missedCountView = (TextView) findViewById(R.id.sign_miss);

        initWeekViews();

        signButton = (TextView) findViewById(R.id.custom_submit_tv_btn);
        signButton.setOnClickListener(this);

        // The views are already wired before this check, so finishing here only closes the screen
        // when login is required.
        if (!AppInfo.checkLogin(this)) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching on each resume lets the screen pick up changes made on other screens, such as
        // a recharge.
        if (AppInfo.isLoggedIn()) {
            requestSignInfo();
        }
    }

    private void requestSignInfo() {
        new SignInfoTask(this, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // A null result keeps the old info, and the view is redrawn only when some info
                // exists.
                if (result != null) {
                    signInfo = (FYSignInfo) result;
                }

                if (signInfo != null) {
                    refreshSignView();
                }
            }

            @Override
            public void onFail(String errorMsg) {
                AppUtils.showToast(errorMsg, false);
            }
        });
    }

    private void refreshSignView() {
        // Stores the date of the latest successful fetch under lastSignKey, which SettingActivity
        // blanks on logout.
        PrefUtils.putString("lastSignKey", AppUtils.getCurrentDate());
        // Must run before renderWeeks, because applyWeekStatus only increments counters and sets
        // flags and never clears them.
        resetState();
        renderWeeks(signInfo.getWeekInfos());
        // Priority: today signable, then a missed day, then 7 signed with the gift not yet
        // claimed, then done. Example: statuses [1,1,3,1,4,0,0] give canSignToday true, so the
        // button reads sign even though a day was missed; signedCount is 3 and missedCount is 1.
        if (canSignToday) {
            signButton.setEnabled(true);
            signButton.setText("签到");
            PrefUtils.putString("shelf_sign_key", "0");
            PrefUtils.putBoolean("sign_gift_get_key", false);
        } else {
            if (hasMissedDay) {
                signButton.setEnabled(true);
                signButton.setText("补签");
                PrefUtils.putString("shelf_sign_key", "1");
                PrefUtils.putBoolean("sign_gift_get_key", false);

                // missedPosition is valid here because hasMissedDay is set only together with it.
                // The make-up look matches the missed look, with the add marker visible.
                renderMakeUpWeek(weekViews.get(missedPosition), signInfo.getWeekInfos().get(missedPosition));
            } else {
                // The gift flag is set by the GetGiftTask success path, which moves the button to
                // the disabled done state.
                if (signedCount == 7 && !PrefUtils.getBoolean("sign_gift_get_key", false)) {
                    PrefUtils.putString("shelf_sign_key", "2");
                    signButton.setText("领取7日签到大礼包");
                    signButton.setEnabled(true);
                } else {
                    signButton.setText("已签到");
                    signButton.setEnabled(false);
                    PrefUtils.putString("shelf_sign_key", "2");
                }
            }
        }
        signedCountView.setText(String.valueOf(signedCount));
        missedCountView.setText(String.valueOf(missedCount));
        TextView detailView = (TextView) findViewById(R.id.sign_detail);
        detailView.setText("" + signInfo.getSignExplain());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.custom_submit_tv_btn) {
            if (!AppInfo.checkLogin(this)) return;
            // Mirrors refreshSignView's priority, so each tap performs the action the button text
            // shows.
            if (canSignToday) {
                // todayWeekId comes from renderTodayWeek; the dialog's callback refetches the info
                // to redraw.
                new SignRewardDialog(SignActivity.this, todayWeekId, new FYBookCallBack() {
                    @Override
                    public void onCallback(Object object, int position, FYBookCallBack.FYCallbackType type) {
                        requestSignInfo();
                    }
                });
            } else {
                if (hasMissedDay) {
                    makeUpSign();
                } else {
                    // When the gift was already claimed, the button is disabled, so this branch is
                    // reached only while the gift is unclaimed.
                    if (signedCount == 7) {
                        new GetGiftTask(this, new ResultCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                AppUtils.showToast("获取大礼包成功", false);
                                String money = (String) result;
                                // The success toast shows first. The claimed flag and reward
                                // dialog follow only when a non-empty amount is returned.
                                if (!TextUtils.isEmpty(money)) {
                                    PrefUtils.putBoolean("sign_gift_get_key", true);
                                    new ScrollRewardDialog(SignActivity.this, 2, "" + money, new FYBookCallBack() {
                                        @Override
                                        public void onCallback(Object object, int position, FYBookCallBack.FYCallbackType type) {
                                            requestSignInfo();
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onFail(String errorMsg) {
                                AppUtils.showToast("" + errorMsg, false);
                            }
                        });
                    }
                }
            }
        }
    }

    private void makeUpSign() {

        if (canAffordMakeUp()) {
            // Makes up the first missed slot by its weekId.
            new MakeUpSignTask(this, "" + signInfo.getWeekInfos().get(missedPosition).getWeekId(), "0", new ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    // The dialog shows signInfo's scroll reward, and closing it refetches so the
                    // made-up slot redraws.
                    new ScrollRewardDialog(SignActivity.this, 1, "" + signInfo.getSignGetScrolls(), new FYBookCallBack() {
                        @Override
                        public void onCallback(Object object, int position, FYBookCallBack.FYCallbackType type) {
                            requestSignInfo();

                        }
                    });
                    AppUtils.showToast("补签成功", false);
                }

                @Override
                public void onFail(String errorMsg) {

                }
            });
        }
    }

    // 判断余额是否充足
    private boolean canAffordMakeUp() {
        // Makes no decision without sign info, and treats a zero cost as not affordable.
        if (signInfo == null || signInfo.getSignBalance() == 0) {
            return false;
        }

        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        if (TextUtils.isEmpty(userInfo.getBalance())) {
            return false;
        }

        // The balance must be a plain integer string; anything else throws NumberFormatException.
        int money = Integer.parseInt(userInfo.getBalance());
        // Strictly greater: a balance of 10 against a cost of 10 opens recharge and returns false.
        if (money > signInfo.getSignBalance()) {
            return true;
        } else {
            Router.openRecharge();
            return false;
        }
    }

    private void renderWeeks(ArrayList<WeekInfo> weekInfos) {
        // Any list that is not exactly seven entries leaves the counters at their reset zeros and
        // the slots as last drawn. That state yields the disabled done button.
        if (weekInfos == null || weekInfos.size() != 7) {
            return;
        }

        int count = weekInfos.size();
        for (int i = 0; i < count; i++) {
            applyWeekStatus(weekInfos.get(i), i);
        }
    }

    /**
     * status :
     * 0 未签到
     * 1 已签到
     * 2 已签到
     * 3漏签
     * 4可签到
     */
    private void applyWeekStatus(WeekInfo weekInfo, int position) {
        // Statuses 1 and 2 are handled the same way. Statuses outside 0 to 4 leave the slot and
        // counters untouched.
        int status = weekInfo.getStatus();
        switch (status) {
            case 0:
                renderPendingWeek(weekViews.get(position), weekInfo);
                break;
            case 1:
                signedCount++;
                renderBonusWeek(weekViews.get(position), weekInfo);
                break;
            case 2:
                signedCount++;
                renderBonusWeek(weekViews.get(position), weekInfo);
                break;
            case 3:
                // Only the first missed slot is recorded. Example: [1,3,3,...] gives
                // missedPosition 1 and missedCount 2.
                if (!hasMissedDay) {
                    hasMissedDay = true;
                    missedPosition = position;
                }

                missedCount++;
                renderMissedWeek(weekViews.get(position), weekInfo);
                break;
            case 4:
                canSignToday = true;
                renderTodayWeek(weekViews.get(position), weekInfo);
                break;
        }
    }

    private void renderPendingWeek(WeekViewHolder viewHolder, WeekInfo weekInfo) {
        viewHolder.frameLayout.setBackgroundResource(R.mipmap.sign_default);
        viewHolder.scoreView.setVisibility(View.GONE);
        viewHolder.addView.setVisibility(View.GONE);
    }

    private void renderBonusWeek(WeekViewHolder viewHolder, WeekInfo weekInfo) {
        viewHolder.frameLayout.setBackgroundResource(R.mipmap.sign_quan);
        viewHolder.scoreView.setVisibility(View.VISIBLE);
        viewHolder.scoreView.setText("" + weekInfo.getSubtitle());
        viewHolder.addView.setVisibility(View.GONE);
    }

    private void renderTodayWeek(WeekViewHolder viewHolder, WeekInfo weekInfo) {
        // Sets the id that onClick passes to SignRewardDialog.
        todayWeekId = weekInfo.getWeekId();
        viewHolder.frameLayout.setBackgroundResource(R.mipmap.sign_default);
        viewHolder.scoreView.setVisibility(View.GONE);
        viewHolder.addView.setVisibility(View.GONE);
    }

    private void renderMissedWeek(WeekViewHolder viewHolder, WeekInfo weekInfo) {
        viewHolder.frameLayout.setBackgroundResource(R.mipmap.sign_default);
        viewHolder.scoreView.setVisibility(View.GONE);
        viewHolder.addView.setVisibility(View.VISIBLE);
    }

    private void renderMakeUpWeek(WeekViewHolder viewHolder, WeekInfo weekInfo) {
        viewHolder.frameLayout.setBackgroundResource(R.mipmap.sign_default);
        viewHolder.scoreView.setVisibility(View.GONE);
        viewHolder.addView.setVisibility(View.VISIBLE);
    }

    /**
     * Each holder bundles one slot's frame, score text and add marker; they are added in order 1
     * to 7 for indices 0 to 6.
     */
    private void initWeekViews() {
        weekViews = new ArrayList<>();

        WeekViewHolder week_1 = new WeekViewHolder((FrameLayout) findViewById(R.id.sign_fl_1),
                (TextView) findViewById(R.id.sign_score_tv1),
                (ImageView) findViewById(R.id.sign_add_iv1));

        WeekViewHolder week_2 = new WeekViewHolder((FrameLayout) findViewById(R.id.sign_fl_2),
                (TextView) findViewById(R.id.sign_score_tv2),
                (ImageView) findViewById(R.id.sign_add_iv2));

        WeekViewHolder week_3 = new WeekViewHolder((FrameLayout) findViewById(R.id.sign_fl_3),
                (TextView) findViewById(R.id.sign_score_tv3),
                (ImageView) findViewById(R.id.sign_add_iv3));

        WeekViewHolder week_4 = new WeekViewHolder((FrameLayout) findViewById(R.id.sign_fl_4),
                (TextView) findViewById(R.id.sign_score_tv4),
                (ImageView) findViewById(R.id.sign_add_iv4));

        WeekViewHolder week_5 = new WeekViewHolder((FrameLayout) findViewById(R.id.sign_fl_5),
                (TextView) findViewById(R.id.sign_score_tv5),
                (ImageView) findViewById(R.id.sign_add_iv5));

        WeekViewHolder week_6 = new WeekViewHolder((FrameLayout) findViewById(R.id.sign_fl_6),
                (TextView) findViewById(R.id.sign_score_tv6),
                (ImageView) findViewById(R.id.sign_add_iv6));

        WeekViewHolder week_7 = new WeekViewHolder((FrameLayout) findViewById(R.id.sign_fl_7),
                (TextView) findViewById(R.id.sign_score_tv7),
                (ImageView) findViewById(R.id.sign_add_iv7));

        weekViews.add(week_1);
        weekViews.add(week_2);
        weekViews.add(week_3);
        weekViews.add(week_4);
        weekViews.add(week_5);
        weekViews.add(week_6);
        weekViews.add(week_7);
    }

    /**
     * Called at the start of each refresh so the counts from the previous response do not add up.
     */
    private void resetState() {
        canSignToday = false;
        todayWeekId = "";
        hasMissedDay = false;
        missedPosition = -1;
        signedCount = 0;
        missedCount = 0;
    }

    /**
     * addView is the add marker shown only on missed and make-up slots; scoreView shows the
     * subtitle only on signed slots.
     */
    private class WeekViewHolder {
        public FrameLayout frameLayout;
        public TextView scoreView;
        public View addView;

        public WeekViewHolder(FrameLayout frameLayout, TextView scoreTv, ImageView addIv) {
            this.frameLayout = frameLayout;
            this.scoreView = scoreTv;
            this.addView = addIv;
        }
    }
}
