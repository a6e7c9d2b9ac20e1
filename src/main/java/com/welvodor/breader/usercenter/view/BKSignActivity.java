/*
 * Drives a seven-day sign-in screen: it fetches the week's sign-in state from the server, draws
 * each day's slot, and switches one submit button between signing today, making up a missed day,
 * claiming the seven-day gift and a disabled signed state. On each resume with a logged-in user,
 * loadSignInfo calls refreshUi, which clears the derived state and rebuilds it from the week's day
 * statuses. onClick then reads that same state (canSignToday, canMakeUp, makeUpIndex, signedCount)
 * to choose its action. Each successful action opens a dialog whose callback reloads the info,
 * closing the loop. The screen also inflates an optional ad slot once.
 */
package com.welvodor.breader.usercenter.view;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.AppUtils;
import com.melrevia.common.util.PrefUtils;
import com.welvodor.breader.commonlib.adloader.AdManager;
import com.welvodor.breader.commonlib.listener.DismissCallback;
import com.welvodor.breader.commonlib.listener.ShowCallback;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigManager;
import com.welvodor.breader.commonlib.advertisement.config.AdConfigModel;
import com.welvodor.breader.commonlib.external.BKBaseFragmentActivity;
import com.welvodor.breader.commonlib.external.BKBookCallBack;
import com.welvodor.breader.commonlib.external.GlobalConfig;
import com.welvodor.breader.usercenter.R;
import com.welvodor.breader.usercenter.request.GetGiftTask;
import com.welvodor.breader.usercenter.request.SignInTask;
import com.welvodor.breader.usercenter.request.SignInfoTask;
import com.welvodor.breader.usercenter.model.BKSignInfo;
import com.welvodor.breader.usercenter.model.WeekInfo;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.ArrayList;

@Route(path = "/usercenter/sign")
@NBSInstrumented
public class BKSignActivity extends BKBaseFragmentActivity implements View.OnClickListener {


    /**
     * Seven slots in display order, filled by initDayHolders; index i is paired with
     * weekInfos.get(i) when rendering, so the server list is expected to follow the same order.
     */
    private ArrayList<SignDayHolder> dayHolders;

    private TextView signedCountView;
    private TextView missedCountView;
    /**
     * Last successfully loaded sign-in data; null until the first successful load, which keeps
     * refreshUi and makeUpSign from running before then.
     */
    private BKSignInfo signInfo;

    /**
     * Number of days with status 1 or 2 in the last render; it reaches 7 only when every day is
     * signed, which unlocks the gift branch.
     */
    private int signedCount;
    private int missedCount;
    /**
     * Week id of the day with status 4, passed to SignSelectDialog; reset to an empty string
     * before each render.
     */
    private String todayWeekId;
    private TextView submitButton;
    /**
     * These flags are derived only inside refreshUi and start out false, so a click before the
     * first load matches no branch and does nothing.
     */
    private boolean canSignToday;
    /**
     * Index of the first missed day in the week, or -1 after a reset; it is read only while
     * canMakeUp is true.
     */
    private int makeUpIndex;
    private boolean canMakeUp;
    /**
     * Created with the activity on the UI thread, so the unlock runnable posted by onClick runs on
     * that thread too.
     */
    private Handler handler = new Handler();
    private boolean clickLocked;

    /**
     * Bundles the three views of one day slot so that the render methods can restyle a day without
     * looking its views up again.
     */
    private class SignDayHolder {
        public TextView subtitleView;
        public FrameLayout container;
        public View addIcon;

        public SignDayHolder(FrameLayout container, TextView subtitleView, ImageView addIcon) {
            this.container = container;
            this.subtitleView = subtitleView;
            this.addIcon = addIcon;
        }
    }

    /**
     * Requests the sign-in info asynchronously; the result replaces signInfo and redraws the
     * screen, and on failure the server message is shown as a toast.
     */
    private void loadSignInfo() {
        new SignInfoTask(this, new RequestCallback() {
            @Override
            public void success(Object data) {
                // A null payload keeps the previously loaded signInfo, and the UI is still
                // refreshed from it when one exists.
                if (data != null) {
                    signInfo = (BKSignInfo) data;
                }
                if (signInfo != null) {
                    refreshUi();
                }
            }

            @Override
            public void fail(String msg) {
                AppUtils.showToast(msg, false);
            }
        });
    }

    @Override
    protected void initView() {
        TextView tvTitle = findViewById(R.id.nva_title);
        tvTitle.setText("每日签到");

        findViewById(R.id.nva_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        signedCountView = findViewById(R.id.sign_end);
        missedCountView = findViewById(R.id.sign_miss);
        initDayHolders();
        submitButton = findViewById(R.id.custom_submit_tv_btn);
        submitButton.setOnClickListener(this);
        // When requireLogin returns false, the screen closes straight after its views are bound.
        if (!GlobalConfig.requireLogin(this)) {
            finish();
        }
    }

    /**
     * Builds the holders for slots 1 to 7 from the layout ids.
     */
    private void initDayHolders() {
        dayHolders = new ArrayList<>();
        SignDayHolder signDayHolder1 = new SignDayHolder(
                (FrameLayout) findViewById(R.id.sign_fl_1),
                (TextView) findViewById(R.id.sign_score_tv1),
                (ImageView) findViewById(R.id.sign_add_iv1)
        );
        SignDayHolder signDayHolder2 = new SignDayHolder(
                (FrameLayout) findViewById(R.id.sign_fl_2),
                (TextView) findViewById(R.id.sign_score_tv2),
                (ImageView) findViewById(R.id.sign_add_iv2)
        );
        SignDayHolder signDayHolder3 = new SignDayHolder(
                (FrameLayout) findViewById(R.id.sign_fl_3),
                (TextView) findViewById(R.id.sign_score_tv3),
                (ImageView) findViewById(R.id.sign_add_iv3)
        );
        SignDayHolder signDayHolder4 = new SignDayHolder(
                (FrameLayout) findViewById(R.id.sign_fl_4),
                (TextView) findViewById(R.id.sign_score_tv4),
                (ImageView) findViewById(R.id.sign_add_iv4)
        );
        SignDayHolder signDayHolder5 = new SignDayHolder(
                (FrameLayout) findViewById(R.id.sign_fl_5),
                (TextView) findViewById(R.id.sign_score_tv5),
                (ImageView) findViewById(R.id.sign_add_iv5)
        );
        SignDayHolder signDayHolder6 = new SignDayHolder(
                (FrameLayout) findViewById(R.id.sign_fl_6),
                (TextView) findViewById(R.id.sign_score_tv6),
                (ImageView) findViewById(R.id.sign_add_iv6)
        );
        SignDayHolder signDayHolder7 = new SignDayHolder(
                (FrameLayout) findViewById(R.id.sign_fl_7),
                (TextView) findViewById(R.id.sign_score_tv7),
                (ImageView) findViewById(R.id.sign_add_iv7)
        );
        // The order in which holders are added defines the day index used by renderDay and
        // makeUpIndex.
        dayHolders.add(signDayHolder1);
        dayHolders.add(signDayHolder2);
        dayHolders.add(signDayHolder3);
        dayHolders.add(signDayHolder4);
        dayHolders.add(signDayHolder5);
        dayHolders.add(signDayHolder6);
        dayHolders.add(signDayHolder7);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sign;
    }

    @Override
    protected View getHeaderView() {
        return null;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Every early return calls onClickEventExit so that it stays paired with the enter call
        // above.
        if (this.clickLocked) {
            NBSActionInstrumentation.onClickEventExit();
            return;
        }
        // Ignore repeated clicks for 400 ms
        this.clickLocked = true;
        // The lock is released by a timer, not by the end of the request, so a slow request can
        // still be started twice after 400 ms.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BKSignActivity.this.clickLocked = false;
            }
        }, 400l);
        if (v.getId() == R.id.custom_submit_tv_btn) {
            // Without a login the click is dropped after the lock has been set.
            if (!GlobalConfig.requireLogin(this)) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            // Branch order matches refreshUi: signing today wins over making up, which wins over
            // the gift, so the action matches the button label shown.
            if (canSignToday) {
                new SignSelectDialog(this, todayWeekId, new BKBookCallBack() {
                    @Override
                    public void notifyCallback(Object response, int code, FYCallbackType type) {
                        loadSignInfo();
                    }
                });
            } else if (canMakeUp) {
                makeUpSign();
            } else {
                // With fewer than 7 signed days and nothing to sign or make up, the click does
                // nothing.
                if (signedCount == 7) {
                    new GetGiftTask(BKSignActivity.this, new RequestCallback() {
                        @Override
                        public void success(Object data) {
                            AppUtils.showToast("获取大礼包成功", false);
                            // The success toast is shown before the gift number is checked, but
                            // the pref flag and the dialog need a non-empty number.
                            String giftNo = (String) data;
                            if (!TextUtils.isEmpty(giftNo)) {
                                // Marks the gift as claimed so that the next refreshUi shows the
                                // disabled state instead of the claim label.
                                PrefUtils.putBoolean("sign_gift_get_key", true);
                                new SignSuccessDialog(BKSignActivity.this, 2, "" + giftNo, new BKBookCallBack() {
                                    @Override
                                    public void notifyCallback(Object response, int code, FYCallbackType type) {
                                        loadSignInfo();
                                    }
                                });
                            }
                        }

                        @Override
                        public void fail(String msg) {
                            AppUtils.showToast("" + msg, false);
                        }
                    });
                }
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Relies on canMakeUp being true, which only refreshUi sets after signInfo was loaded, so
     * makeUpIndex points to a valid day in the current week.
     */
    private void makeUpSign() {
        new SignInTask(this, "" + signInfo.getWeekInfos().get(makeUpIndex).getWeekId(), "0", new RequestCallback() {
            @Override
            public void success(Object data) {
                // The dialog shows the score value from the data loaded before the request, and
                // its callback reloads to redraw the week.
                new SignSuccessDialog(BKSignActivity.this, 1, "" + signInfo.getSignGetScrolls(), new BKBookCallBack() {
                    @Override
                    public void notifyCallback(Object response, int code, FYCallbackType type) {
                        loadSignInfo();
                    }
                });
                AppUtils.showToast("补签成功", false);
            }

            @Override
            public void fail(String msg) {

            }
        });
    }

    /**
     * Recomputes all derived state from signInfo and then sets the button label, enabled state and
     * shared prefs to match one of four cases.
     */
    private void refreshUi() {
        // Records today's date under "lastSignKey" on every successful refresh, whichever branch
        // follows.
        PrefUtils.putString("lastSignKey", AppUtils.getCurrentDate());
        // Counters and flags are cleared first because renderDay only adds to them; without this,
        // reloads would add to the previous totals.
        resetState();
        ArrayList<WeekInfo> weekInfos = signInfo.getWeekInfos();
        renderWeek(weekInfos);
        // "shelf_sign_key" is set to "0" when signing is possible, "1" for a make-up, and "2"
        // otherwise; the gift flag is cleared whenever a sign or make-up is possible.
        if (canSignToday) {
            submitButton.setEnabled(true);
            submitButton.setText("签到");
            PrefUtils.putString("shelf_sign_key", "0");
            PrefUtils.putBoolean("sign_gift_get_key", false);
        } else if (canMakeUp) {
            submitButton.setEnabled(true);
            submitButton.setText("补签");
            PrefUtils.putString("shelf_sign_key", "1");
            PrefUtils.putBoolean("sign_gift_get_key", false);
            // Only in the make-up case is the chosen missed slot drawn again, with its add icon
            // visible.
            renderMakeUpSlot(dayHolders.get(makeUpIndex), weekInfos.get(makeUpIndex));
        } else {
            if (signedCount == 7) {
                // With all seven days signed, the stored gift flag decides between an enabled
                // claim button and the disabled signed state.
                boolean isGetGift = PrefUtils.getBoolean("sign_gift_get_key", false);
                if (!isGetGift) {
                    PrefUtils.putString("shelf_sign_key", "2");
                    submitButton.setText("领取7日签到大礼包");
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setText("已签到");
                    submitButton.setEnabled(false);
                    PrefUtils.putString("shelf_sign_key", "2");
                }
            } else {
                submitButton.setText("已签到");
                submitButton.setEnabled(false);
                PrefUtils.putString("shelf_sign_key", "2");
            }
        }
        // Counts come from the last renderWeek; if the week was rejected they stay at zero.
        signedCountView.setText(String.valueOf(signedCount));
        missedCountView.setText(String.valueOf(missedCount));
        TextView signDetail = findViewById(R.id.sign_detail);
        signDetail.setText("" + signInfo.getSignExplain());
    }

    /**
     * The values here match the starting state of a fresh screen, so a rejected week leaves the
     * button in the disabled signed state.
     */
    private void resetState() {
        canSignToday = false;
        todayWeekId = "";
        canMakeUp = false;
        makeUpIndex = -1;
        signedCount = 0;
        missedCount = 0;
    }

    private void renderWeek(ArrayList<WeekInfo> weekInfos) {
        // A list that is null or not exactly seven long is ignored, leaving the slots as last
        // drawn and the counts at zero.
        if (weekInfos == null || weekInfos.size() != 7) {
            return;
        }
        for (int i = 0, count = weekInfos.size(); i < count; i++) {
            renderDay(weekInfos.get(i), i);
        }
    }

    /**
     * Adds this day's status to the running counters and flags and restyles its slot.
     */
    private void renderDay(WeekInfo weekInfo, int i) {
        // Status: 0 upcoming, 1/2 signed, 3 missed, 4 today; others are left untouched
        switch (weekInfo.getStatus()) {
            case 1:
                this.signedCount++;
                renderSigned(dayHolders.get(i), weekInfo);
                break;
            case 2:
                this.signedCount++;
                renderSigned(dayHolders.get(i), weekInfo);
                break;
            case 3:
                // Only the first missed day is chosen for make-up: statuses [1,3,3,4,0,0,0] give
                // makeUpIndex 1, missedCount 2, signedCount 1 and canSignToday true.
                if (!this.canMakeUp) {
                    this.canMakeUp = true;
                    this.makeUpIndex = i;
                }
                this.missedCount++;
                renderMissed(dayHolders.get(i), weekInfo);
                break;
            case 4:
                this.canSignToday = true;
                renderToday(dayHolders.get(i), weekInfo);
                break;
            case 0:
                renderFuture(dayHolders.get(i), weekInfo);
                break;
        }
    }

    /**
     * Shows the plain background with no subtitle or icon, and stores the day's week id as a side
     * effect for the sign dialog.
     */
    private void renderToday(SignDayHolder signDayHolder, WeekInfo weekInfo) {
        this.todayWeekId = weekInfo.getWeekId();
        signDayHolder.container.setBackgroundResource(R.mipmap.sign_default);
        signDayHolder.subtitleView.setVisibility(View.GONE);
        signDayHolder.addIcon.setVisibility(View.GONE);
    }
    /**
     * Applies the plain background with the add icon visible to the day picked for make-up.
     */
    private void renderMakeUpSlot(SignDayHolder signDayHolder, WeekInfo weekInfo) {
        signDayHolder.container.setBackgroundResource(R.mipmap.sign_default);
        signDayHolder.subtitleView.setVisibility(View.GONE);
        signDayHolder.addIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Signed days get the marked background and show their subtitle; the empty-string
     * concatenation turns a null subtitle into the text "null".
     */
    private void renderSigned(SignDayHolder signDayHolder, WeekInfo weekInfo) {
        signDayHolder.container.setBackgroundResource(R.mipmap.sign_quan);
        signDayHolder.subtitleView.setVisibility(View.VISIBLE);
        signDayHolder.subtitleView.setText("" + weekInfo.getSubtitle());
        signDayHolder.addIcon.setVisibility(View.GONE);
    }

    private void renderMissed(SignDayHolder signDayHolder, WeekInfo weekInfo) {
        signDayHolder.container.setBackgroundResource(R.mipmap.sign_default);
        signDayHolder.subtitleView.setVisibility(View.GONE);
        signDayHolder.addIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Upcoming days show only the plain background.
     */
    private void renderFuture(SignDayHolder signDayHolder, WeekInfo weekInfo) {
        signDayHolder.container.setBackgroundResource(R.mipmap.sign_default);
        signDayHolder.subtitleView.setVisibility(View.GONE);
        signDayHolder.addIcon.setVisibility(View.GONE);
    }

    /**
     * Set once a slot config was found; while it is non-null, later calls to loadAd return at
     * once.
     */
    private AdConfigModel.AdPosItem adPosItem;

    private void loadAd() {
        // A ViewStub can be inflated only once, so this guard keeps a later resume from inflating
        // it again.
        if (adPosItem != null) {
            return;
        }
        // The local copy shadows the field so that a null result leaves the field null and a later
        // resume can try again.
        final AdConfigModel.AdPosItem adPosItem = AdConfigManager.getAvailableAdPosItemAndSupplement(8);
        if (adPosItem == null) {
            return;
        }
        this.adPosItem = adPosItem;
        ViewStub adContainerView = findViewById(R.id.viewstub_sign_ad);
        // The stub is inflated before the type is checked, so an ad type other than 2 or 3 leaves
        // an empty container in the layout.
        RelativeLayout adRootViewContainer = (RelativeLayout) adContainerView.inflate();
        int adType = this.adPosItem.adType;
        if (3 == adType) {
            AdManager.getInstance().showBannerAd(this, adPosItem, adRootViewContainer, new ShowCallback() {
                @Override
                public void onShow() {
                }
            });
        } else if (2 == adType) {
            // Interstitial ads get only the slot config, not the inflated container.
            AdManager.getInstance().showInterstitialAd(this, adPosItem, new DismissCallback() {
                @Override
                public void onDismiss() {
                }
            });
        }
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(BKSignActivity.class.getName());
        super.onResume();
        // Sign info is fetched on every resume, so the screen also reflects changes made elsewhere
        // while it was hidden; loadAd runs whether or not the user is logged in.
        if (GlobalConfig.isLoggedIn()) {
            loadSignInfo();
        }
        loadAd();

        NBSAppInstrumentation.activityResumeEndIns();
    }

    /**
     * The lifecycle overrides from here on only wrap the superclass calls with tracing hooks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(BKSignActivity.class.getName());
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, BKSignActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(BKSignActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(BKSignActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(BKSignActivity.class.getName());
        super.onStop();
    }
}
