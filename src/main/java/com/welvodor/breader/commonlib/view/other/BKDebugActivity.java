/*
 * A developer screen that shows app name, channel, hotfix flag and API host. It also offers
 * actions through one shared click listener: copy the static device token, clear the login and go
 * back to the welcome page, load user-profile data into a text view, or open the clipboard text as
 * a URL or deep link. Three switches persist boolean prefs through PrefUtils; toggling the
 * test-host switch also resets to the welcome page. The lifecycle overrides wrap each super call
 * with NBS instrumentation begin/end hooks.
 */
package com.welvodor.breader.commonlib.view.other;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.melrevia.common.CommonManager;
import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.AppUtils;
import com.melrevia.common.util.PrefUtils;
import com.welvodor.breader.commonlib.R;
import com.welvodor.breader.commonlib.business.BackgroundTask;
import com.welvodor.breader.commonlib.external.AppConfigManager;
import com.welvodor.breader.commonlib.external.GlobalConfig;
import com.welvodor.breader.commonlib.external.UserInfoManager;
import com.welvodor.breader.commonlib.navigation.PageNavigator;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.Iterator;

import org.json.JSONObject;

@NBSInstrumented
public class BKDebugActivity extends Activity {

    /**
     * One listener serves four buttons and branches on view id. The checks are separate ifs, but
     * the ids differ, so each click runs at most one branch.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            NBSActionInstrumentation.onClickEventEnter(view, this);
            if (view.getId() == R.id.debug_page_device_token_copy_btn) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // An empty token fails here as well as a missing clipboard, so the copy needs
                // deviceToken to have been set by other code beforehand.
                if (TextUtils.isEmpty(deviceToken) || clipboard == null) {
                    AppUtils.showToast("failed", false);
                } else {
                    clipboard.setPrimaryClip(ClipData.newPlainText("token", deviceToken));
                    AppUtils.showToast("success", false);
                }
            }
            if (view.getId() == R.id.debug_page_register_user) {
                // 清空登录状态，回到欢迎页
                resetToWelcome();
            }
            if (view.getId() == R.id.debug_page_personas) {
                // 用户画像
                new BackgroundTask(BKDebugActivity.this, true, true, new RequestCallback() {
                    @Override
                    public void success(Object result) {
                        if (result instanceof JSONObject) {
                            showPersonas((JSONObject) result);
                        } else {
                            AppUtils.showToast("格式错误", false);
                        }
                    }

                    @Override
                    public void fail(String errMsg) {
                        AppUtils.showToast(errMsg, false);
                    }
                }).execute();
            }
            if (view.getId() == R.id.debug_page_route) {
                String url = getClipboardText();
                if (!TextUtils.isEmpty(url)) {
                    if (URLUtil.isNetworkUrl(url)) {
                        PageNavigator.openBrowser(url, "");
                    } else {
                        PageNavigator.openDeepLink(url, "");
                    }
                }
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    // 获取剪贴板内容
    private static String getClipboardText() {
        // Static, so it reads the clipboard through the application context instead of this
        // activity.
        ClipboardManager clipboard = (ClipboardManager) CommonManager.application.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return null;
        }
        ClipData clip = clipboard.getPrimaryClip();
        // Returns null when there is no clipboard, no clip, zero items, or a first item without
        // text. Otherwise it returns the first item's text, trimmed.
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        if (clip.getItemAt(0) == null || clip.getItemAt(0).getText() == null) {
            return null;
        }
        String result = clip.getItemAt(0).getText().toString();
        return result.trim();
    }

    private SwitchCompat recommendKeySwitch;
    private TextView personasContent;
    private View tokenCopyButton;
    /**
     * Public static and empty by default; the copy button only succeeds after other code assigns
     * it.
     */
    public static String deviceToken = "";

    public static void resetToWelcome() {
        // Guest name and session key are cleared before navigation is tried, so they stay cleared
        // even if routing throws.
        UserInfoManager.setGuestName("");
        UserInfoManager.setSessionKey("");
        try {
            // 跳转欢迎页，并带上强制重置标记
            Postcard postcard = ARouter.getInstance().build("/app/welcome");
            // The welcome route receives forceReset=true. Exceptions from routing are printed and
            // swallowed, so callers such as the test-host switch carry on.
            postcard.withBoolean("forceReset", true);
            postcard.navigation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, and activityCreateEndIns closes it at the end of
        // this method.
        NBSTraceEngine.startTracing(BKDebugActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bk_debug_activity_layout);

        String application = AppUtils.getAppName();
        String channel = GlobalConfig.getChannelCode();
        boolean enableHotfix = AppConfigManager.getInstance().isHotfixEnabled();

        TextView applicationText = findViewById(R.id.debug_page_application);
        applicationText.setText("application:" + application);

        TextView channelText = findViewById(R.id.debug_page_channel);
        channelText.setText("channel:" + channel);

        TextView hotfixText = findViewById(R.id.debug_page_hotfix);
        hotfixText.setText("isOpenHotfix:" + enableHotfix);

        TextView apiText = findViewById(R.id.debug_page_api);
        apiText.setText("Api Host:" + GlobalConfig.getApiHost());

        findViewById(R.id.debug_page_personas).setOnClickListener(clickListener);
        findViewById(R.id.debug_page_register_user).setOnClickListener(clickListener);
        findViewById(R.id.debug_page_route).setOnClickListener(clickListener);

        personasContent = findViewById(R.id.debug_page_personas_content);
        recommendKeySwitch = findViewById(R.id.debug_show_recommend_key_switch);

        // Each switch is first set from its stored pref (default false), then given a listener
        // that writes the new state back.
        boolean isOpenRecommendKey = PrefUtils.getBoolean("KEY_SHOW_RECOMMEND_KEY", false);
        recommendKeySwitch.setChecked(isOpenRecommendKey);
        recommendKeySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                PrefUtils.putBoolean("KEY_SHOW_RECOMMEND_KEY", isChecked);
            }
        });

        //强制使用测试host的开关
        boolean isForceTestApi = PrefUtils.getBoolean("KEY_FORCE_TEST_API_HOST", false);
        SwitchCompat forceTestApiSwitch = findViewById(R.id.debug_force_test_api_switch);
        forceTestApiSwitch.setChecked(isForceTestApi);
        forceTestApiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                PrefUtils.putBoolean("KEY_FORCE_TEST_API_HOST", isChecked);
                // Switching the test host also logs out and returns to the welcome page, so the
                // next session starts after the change.
                resetToWelcome();
            }
        });

        //强制使用http的开关
        boolean isForceHttp = PrefUtils.getBoolean("KEY_FORCE_HTTP", false);
        SwitchCompat forceHttpSwitch = findViewById(R.id.debug_force_http_switch);
        forceHttpSwitch.setChecked(isForceHttp);
        forceHttpSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // 状态改变时，更改文案展示
                PrefUtils.putBoolean("KEY_FORCE_HTTP", isChecked);
                // Re-reads the API host right after the pref write, so the label shows what
                // getApiHost returns under the new setting.
                TextView apiText = findViewById(R.id.debug_page_api);
                apiText.setText("Api Host:" + GlobalConfig.getApiHost());
            }
        });

        tokenCopyButton = findViewById(R.id.debug_page_device_token_copy_btn);
        tokenCopyButton.setOnClickListener(clickListener);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void showPersonas(JSONObject result) {
        // Lists every key under "data" as "key\t\t:\t\tvalue" on its own line. For example, data
        // {"age":"20"} gives "age\t\t:\t\t20\n", with only "age" coloured.
        JSONObject content = result.optJSONObject("data");
        Iterator<String> keys = content.keys();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        while (keys.hasNext()) {
            String key = keys.next();
            String value = content.optString(key);
            builder.append(key);
            // The span covers the last key.length() characters, which are exactly the key just
            // appended, before the separator and value are added.
            builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_theme_color)), builder.length() - key.length(), builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            builder.append("\t\t:\t\t").append(value).append("\n");
        }
        personasContent.setText(builder);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Each lifecycle override reports to the NBS monitor and otherwise defers to the
        // superclass.
        NBSActionInstrumentation.onKeyDownAction(keyCode, BKDebugActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(BKDebugActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(BKDebugActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(BKDebugActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(BKDebugActivity.class.getName());
        super.onStop();
    }
}
