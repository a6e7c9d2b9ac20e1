/*
 * Tests the user centre's screens for a logged-in user under Robolectric, with native graphics so
 * that drawing works. setUp creates a session on the StubServer and saves the same user into
 * UserInfoManager, so tests can change the server's user map to shape replies and read it to see
 * what screens sent. Screens are built with open, started intents are taken with nextStarted, and
 * texts draws a window before it collects the window's strings. Time is moved forward with waitFor
 * and StartApp.runFor while replies arrive, and tearDown stops the server and resets the router.
 */
package com.welvodor.breader.usercenter.view;

import static com.welvodor.breader.StartApp.runFor;
import static com.welvodor.breader.commonlib.view.loginRegister.PhoneLoginTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.melrevia.common.util.AppUtils;
import com.melrevia.common.util.GsonUtils;
import com.melrevia.common.util.PrefUtils;
import com.welvodor.breader.QQWalletCallbackActivity;
import com.welvodor.breader.StartApp;
import com.welvodor.breader.commonlib.TestApp;
import com.welvodor.breader.commonlib.external.GlobalConfig;
import com.welvodor.breader.commonlib.external.UserInfoManager;
import com.welvodor.breader.commonlib.model.UserInfo;
import com.welvodor.breader.commonlib.view.other.BKDebugActivity;
import com.welvodor.breader.usercenter.R;
import com.welvodor.breader.view.BKHomeActivity;
import com.welvodor.breader.wxapi.WXPayEntryActivity;
import com.welvodor.stubserver.Json;
import com.welvodor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The user centre's screens for a logged-in user, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserCentreTest {
    private StubServer server;
    private String session;
    /**
     * This is the live map the server's store keeps for the session, not a copy: a put here
     * changes what the server later returns, and the server's own updates show up here.
     */
    private Map<String, Object> user;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        UserInfoManager.setGuestName("g10001");
        session = server.store().newUserSession("u20001", "书虫小林");
        user = server.store().userBySession(session);
        UserInfoManager.setSessionKey(session);
        // The client's copy is the server's user round-tripped through JSON into UserInfo, so both
        // sides start with the same fields. Later puts on user reach the client only through
        // server replies or another save, as in the unbinding test.
        UserInfoManager.getInstance().saveUserInfo(GsonUtils.fromJson(Json.write(user), UserInfo.class));
    }

    @After
    public void tearDown() {
        server.stop();
        TestApp.resetRouter();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() runs create, start and resume, so the screen has already sent its first requests
        // when open returns.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static Intent nextStarted() throws InterruptedException {
        // Waits for a recorded start and then takes it off the queue, so each call uses up exactly
        // one started intent.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The texts on screen, after a draw (which also ends a pager's scroll to its page). */
    private static List<String> texts(Activity screen) {
        View decor = screen.getWindow().getDecorView();
        // The bitmap is the decor's laid-out size. A single draw lets a pager finish scrolling, so
        // the strings collected match the page that is showing.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        return StartApp.texts(decor, new ArrayList<String>());
    }

    @Test
    public void routesOpenTheirScreens() throws Exception {
        // Each pair is a route path and the simple class name of the activity it must start. The
        // check adds a leading dot, so a class whose name only ends with the same letters does not
        // match.
        String[][] routes = {{"/usercenter/setting", "BKSettingActivity"}, {"/usercenter/charge", "BKChargeActivity"},
                {"/usercenter/vip", "BKVipActivity"}, {"/usercenter/chagerhistory", "BKChargeHistoryActivity"},
                {"/usercenter/sign", "BKSignActivity"}, {"/usercenter/consumelist", "BKConsumeInfoListActivity"},
                {"/usercenter/about", "BKAboutActivity"}, {"/usercenter/commonQuestion", "BKCommonQuestionActivity"},
                {"/app/cancellation", "BKCancellationActivity"}, {"/common/authCode", "AuthCodeActivity"},
                {"/common/phoneRebind", "BKPhoneRebindActivity"}};
        for (String[] route : routes) {
            // Each pass takes only the intent its own navigation started, so a route that started
            // nothing times out inside nextStarted.
            ARouter.getInstance().build(route[0]).navigation();
            assertTrue(route[0], nextStarted().getComponent().getClassName().endsWith("." + route[1]));
        }
    }

    @Test
    public void anEditedNicknameShowsOnTheTab() throws Exception {
        Activity info = open(BKUserInfoActivity.class, new Intent());
        waitFor(() -> info.findViewById(R.id.usercenter_nick_btn).hasOnClickListeners()); // set once the cities load
        info.findViewById(R.id.usercenter_nick_btn).performClick();
        Dialog nick = ShadowDialog.getLatestDialog();
        ((EditText) nick.findViewById(R.id.nick_et)).setText("夜读人");
        // custom_tv_btn only closes the dialog with the new name. The server receives it on the
        // screen's submit, and after that its user map holds the new nickname.
        nick.findViewById(R.id.custom_tv_btn).performClick();
        info.findViewById(R.id.custom_submit_tv_btn).performClick();
        waitFor(info::isFinishing);
        assertEquals("夜读人", user.get("nickname"));

        // These flags mark the first-visit guides as already shown, so no guide covers the home
        // tabs the test clicks.
        PrefUtils.putBoolean("FIRST_JUMP_STORE_KEY", true);
        PrefUtils.putBoolean("KEY_HAS_SHOWN_BOOKSHELF_TOPIC_GUIDE", true);
        PrefUtils.putBoolean("KEY_HAS_SHOWN_BOOKSTORE_RECOMMEND_GUIDE", true);
        BKHomeActivity home = open(BKHomeActivity.class, new Intent());
        runFor(home, 3);
        home.findViewById(com.welvodor.breader.R.id.tab_layout_3).performClick();
        runFor(home, 2);
        // texts is called a second time only to build the failure message.
        assertTrue(texts(home).toString(), texts(home).contains("夜读人"));
    }

    @Test
    public void feedbackIsSentOnlyWithTextAndAPhone() throws Exception {
        Activity feedback = open(BKFeedbackActivity.class, new Intent());
        EditText content = feedback.findViewById(R.id.activity_feedback_layout_content_et);
        EditText phone = feedback.findViewById(R.id.activity_feedback_layout_phoneNum_et);
        phone.setText("13800138000");
        content.setText("   ");
        feedback.findViewById(R.id.activity_feedback_layout_send_tv).performClick();
        assertEquals("请输入您的意见", ShadowToast.getTextOfLatestToast());
        content.setText("目录翻页有点慢");
        phone.setText("1380013800");
        feedback.findViewById(R.id.activity_feedback_layout_send_tv).performClick();
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(server.store().table("feedback").isEmpty());

        phone.setText("13800138000");
        feedback.findViewById(R.id.activity_feedback_layout_send_tv).performClick();
        waitFor(feedback::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals("目录翻页有点慢", ((Map<?, ?>) server.store().table("feedback").get(0)).get("content"));
    }

    @Test
    public void signingInTwiceOnOneDayIsRefused() throws Exception {
        BKSignActivity sign = open(BKSignActivity.class, new Intent());
        TextView button = sign.findViewById(R.id.custom_submit_tv_btn);
        // The sign screen writes "0" to shelf_sign_key once the week has loaded, and clicking
        // before that would act on an empty week.
        waitFor(() -> "0".equals(PrefUtils.getString("shelf_sign_key")));
        button.performClick();
        Dialog draw = ShadowDialog.getLatestDialog();
        draw.findViewById(R.id.draw_fl3).performClick();
        // Picking a draw card makes the server grant scrolls. The count is kept so the refused
        // second sign-in can be shown to leave it unchanged.
        waitFor(() -> ((Number) user.get("scrolls")).intValue() > 0);
        int scrolls = ((Number) user.get("scrolls")).intValue();
        draw.findViewById(R.id.exit_btn).performClick();
        // the week reloads: today signed, so the button offers a make-up for a missed day, or nothing on a Monday
        boolean monday = LocalDate.now().getDayOfWeek() == DayOfWeek.MONDAY;
        waitFor(() -> !"签到".contentEquals(button.getText()));
        assertEquals(monday ? "已签到" : "补签", button.getText().toString());
        // what the shelf's sign icon reads
        assertEquals(AppUtils.getCurrentDate(), PrefUtils.getString("lastSignKey"));
        // shelf_sign_key becomes "2" on a Monday and "1" otherwise, which matches the two button
        // texts checked above.
        assertEquals(monday ? "2" : "1", PrefUtils.getString("shelf_sign_key"));

        // A SignSelectDialog built directly for today sends a second sign-in. The server refuses
        // it with a toast and grants no scrolls.
        new SignSelectDialog(sign, AppUtils.getCurrentDate(), null).findViewById(R.id.draw_fl1).performClick();
        waitFor(() -> "今天已经签到过了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(scrolls, ((Number) user.get("scrolls")).intValue());
    }

    @Test
    public void aChargeEndsUnpaidAndLeavesTheBalance() throws Exception {
        Activity charge = open(BKChargeActivity.class, new Intent());
        RecyclerView options = charge.findViewById(R.id.recycler_view);
        // The four charge options must arrive before the charge button has an option to pay for.
        waitFor(() -> options.getAdapter().getItemCount() == 4);
        charge.findViewById(R.id.charge_btn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ChargeHelpDialog);
        // The charge stops at ChargeHelpDialog and nothing is paid, so the balance stays 0 and the
        // history lists the 30.00 order as unpaid.
        assertEquals(0, ((Number) user.get("balance")).intValue());

        Activity history = open(BKChargeHistoryActivity.class, new Intent());
        runFor(history, 1);
        assertTrue(texts(history).toString(), texts(history).contains("30.00元 未支付"));
    }

    @Test
    public void consumeRecordsListAChapterBoughtInTheReader() throws Exception {
        // A balance of 40 covers the chapter's price, so the purchase goes through and is recorded
        // as -30.
        user.put("balance", 40);
        Intent book = new Intent().putExtra("bookId", "1003").putExtra("chapterNum", 2);
        Activity reader = runFor(open(com.welvodor.breader.bookview.view.BKBookViewActivity.class, book), 2);
        reader.findViewById(com.welvodor.breader.R.id.fy_buy_chapter_layout_btn_buy).performClick();
        runFor(reader, 2);
        FragmentActivity history = open(BKChargeHistoryActivity.class, new Intent());
        ((ViewPager) history.findViewById(R.id.view_pager)).setCurrentItem(1);
        runFor(history, 1);
        history.findViewById(R.id.ll_chapter_buy).performClick();
        // The list is built from the intent the history screen started, so it gets the extras the
        // history put there.
        Activity list = open(BKConsumeInfoListActivity.class, nextStarted());
        runFor(list, 1);
        assertTrue(texts(list).toString(), texts(list).containsAll(List.of("章节购买记录", "星海拾荒者", "第二章 信号 -30书币")));
    }

    @Test
    public void aboutLeadsToDebugBehindThePassword() throws Exception {
        FragmentActivity about = open(BKAboutActivity.class, new Intent());
        // Six taps on the detail image open the password dialog. Idling the looper lets the
        // fragment transaction commit before the fragment is looked up by its tag.
        for (int i = 0; i < 6; i++) {
            about.findViewById(R.id.dialog_about_layout_detail_iv).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment gate = (DialogFragment) about.getSupportFragmentManager().findFragmentByTag("debug_confirm_dialog");
        EditText password = gate.getView().findViewById(R.id.et_debug_pwd);
        // An almost-right password starts nothing. The exact one starts BKDebugActivity as soon as
        // it is typed, with no button, and sets the green-channel preference.
        password.setText("debug_passwor");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        password.setText("DEBUG_password");
        assertEquals(BKDebugActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(PrefUtils.getBoolean("KEY_DEBUG_GREEN_CHANNEL", false));
    }

    @Test
    public void aChangedPreferenceReloadsTheStoreOnItsChannel() throws Exception {
        // With preference 0 the store opens on channel page 2, and after the change to man it
        // moves to page 1.
        user.put("preference", 0);
        PrefUtils.putBoolean("FIRST_JUMP_STORE_KEY", true);
        PrefUtils.putBoolean("KEY_HAS_SHOWN_BOOKSHELF_TOPIC_GUIDE", true);
        PrefUtils.putBoolean("KEY_HAS_SHOWN_BOOKSTORE_RECOMMEND_GUIDE", true);
        ActivityController<BKHomeActivity> home = Robolectric.buildActivity(BKHomeActivity.class, new Intent()).setup();
        home.get().findViewById(com.welvodor.breader.R.id.tab_layout_1).performClick();
        runFor(home.get(), 3);
        ViewPager channels = home.get().findViewById(com.welvodor.breader.R.id.moretab_viewPager);
        assertEquals(2, channels.getCurrentItem()); // 女生
        // Home is paused while the preference screen runs and is resumed afterwards, so the reload
        // must come from the resume noticing the change.
        home.pause();
        Activity preference = open(BKPreferenceActivity.class, new Intent());
        waitFor(() -> preference.findViewById(R.id.guide_girl).isSelected());
        preference.findViewById(R.id.guide_man).performClick();
        preference.findViewById(R.id.submit_tv).performClick();
        waitFor(preference::isFinishing);
        home.resume();
        runFor(home.get(), 2);
        assertEquals(1, channels.getCurrentItem()); // 男生
        home.pause().stop().destroy();
        GlobalConfig.shelfRecommendReloadPending = false; // the shelf's own reload flag, set with the store's
    }

    @Test
    public void logoutEndsTheSessionHere() throws Exception {
        // A value that is not empty, so the last assertion shows that logout clears it to "".
        PrefUtils.putString("shelf_sign_key", "2");
        Activity settings = open(BKSettingActivity.class, new Intent());
        settings.findViewById(R.id.custom_submit_tv_btn).performClick();
        // Confirming logs out at once and waits for no server reply, which is why the assertions
        // can follow straight away.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_positive).performClick();
        assertTrue(settings.isFinishing());
        assertFalse(GlobalConfig.isLoggedIn());
        assertEquals("", PrefUtils.getString("shelf_sign_key"));
    }

    @Test
    public void cancellationDeletesTheAccount() throws Exception {
        Activity settings = open(BKSettingActivity.class, new Intent());
        settings.findViewById(R.id.setting_tv_cancel).performClick();
        Activity cancellation = open(BKCancellationActivity.class, nextStarted());
        cancellation.findViewById(R.id.cancellation_confirm_btn).performClick();
        waitFor(cancellation::isFinishing);
        assertFalse(GlobalConfig.isLoggedIn());
        // The account is deleted on the server, so its session no longer resolves to a user.
        assertNull(server.store().userBySession(session));
    }

    @Test
    public void aPlatformIsUnboundOnlyWhileAPhoneOrAnotherPlatformIsLeft() throws Exception {
        user.put("isBindWechat", true);
        // Saved again so the client sees the bound flag. There is still no phone number, so that
        // platform is the account's only login.
        UserInfoManager.getInstance().saveUserInfo(GsonUtils.fromJson(Json.write(user), UserInfo.class));
        Activity account = open(BKAccountManageActivity.class, new Intent());
        runFor(account, 1);
        CheckBox wechat = account.findViewById(R.id.account_manage_wechat_bind_checkbox);
        // With no phone and no other platform bound, unbinding is refused with a toast, and both
        // the checkbox and the server's flag stay set.
        wechat.performClick();
        assertEquals("为了你的账号安全，请绑定手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(wechat.isChecked() && (Boolean) user.get("isBindWechat"));

        // Only the server's map gets the masked phone. The client's copy is not saved again, so
        // the reopened screen can learn of the phone only from the server.
        user.put("phoneNum", "138****8000");
        account = open(BKAccountManageActivity.class, new Intent());
        runFor(account, 1);
        account.findViewById(R.id.account_manage_wechat_bind_checkbox).performClick();
        waitFor(() -> !(Boolean) user.get("isBindWechat"));
        // The box is now clear, so the click tries to bind again. That needs the client app, which
        // is absent here, so only a toast results.
        account.findViewById(R.id.account_manage_wechat_bind_checkbox).performClick();
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void commonQuestionsOpenOneAnswerAtATime() throws Exception {
        ARouter.getInstance().build("/usercenter/commonQuestion").navigation();
        Activity faq = open(BKCommonQuestionActivity.class, nextStarted());
        runFor(faq, 1);
        RecyclerView list = faq.findViewById(R.id.recycler_view);
        // Three questions are listed. Opening the second adds its answer as an extra row, which
        // makes four items, and the answer text shows on screen.
        assertEquals(3, list.getAdapter().getItemCount());
        list.getChildAt(1).performClick();
        runFor(faq, 1);
        assertTrue(texts(faq).toString(), texts(faq).contains("请在充值记录中查看订单状态，如显示未支付请重新充值；仍有问题请联系客服。"));
        assertEquals(4, list.getAdapter().getItemCount());
    }

    @Test
    public void aCancelledOrFailedPayResultIsReportedAndClosesItsScreen() throws Exception {
        List<Map<String, Object>> orders = new ArrayList<>();
        // The orders table is keyed by user id. The test keeps the list itself, so it can see the
        // updates the pay-result screens cause on the server.
        server.store().<String, List<Map<String, Object>>>table("orders").put("u20001", orders);
        orders.add(Json.obj("requestId", "w1", "status", "未支付"));
        orders.add(Json.obj("requestId", "q1", "status", "未支付"));
        // The first screen reports code -2 for order w1 and the second reports -1 for q1. Both
        // finish as soon as they are created.
        Activity wechat = open(WXPayEntryActivity.class, new Intent().putExtra("errCode", -2).putExtra("errStr", "用户取消").putExtra("extData", "w1"));
        Activity qq = open(QQWalletCallbackActivity.class, new Intent().putExtra("retCode", -1).putExtra("retMsg", "支付失败").putExtra("serialNumber", "q1"));
        assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
        assertTrue(wechat.isFinishing() && qq.isFinishing());
        // The server stores each error code as a string on the order it names. Only the cancelled
        // w1 order is checked for the cancelled status.
        waitFor(() -> "-1".equals(orders.get(1).get("error")) && "-2".equals(orders.get(0).get("error")));
        assertEquals("已取消", orders.get(0).get("status"));
    }
}
