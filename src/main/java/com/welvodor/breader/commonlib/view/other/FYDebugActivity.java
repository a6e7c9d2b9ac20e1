/*
 * Builds a debug screen that shows the application name, channel, hotfix flag and API host, and
 * offers a few developer actions. One switch mirrors the boolean preference
 * KEY_SHOW_RECOMMEND_KEY. Every button shares one click listener that branches on the view id. The
 * token button copies the static deviceToken to the clipboard. The register button clears the
 * stored guest session and reopens the welcome route. The personas button runs a StartupDialog and
 * renders the data object from its JSON result as colored key/value lines.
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
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.AppUtils;
import com.melrevia.common.util.PrefUtils;
import com.welvodor.breader.commonlib.R;
import com.welvodor.breader.commonlib.helper.StartupDialog;
import com.welvodor.breader.commonlib.external.AppInfo;
import com.welvodor.breader.commonlib.external.AppLifecycle;

import java.util.Iterator;

import org.json.JSONObject;

public class FYDebugActivity extends Activity {
    /**
     * Shared through the class rather than an instance and starts empty, so copying fails with a
     * toast until something assigns a non-empty token.
     */
    public static String deviceToken = "";

    private TextView personasContentView;
    private SwitchCompat recommendKeySwitch;
    private View tokenCopyButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fy_debug_activity_layout);
        // The header rows are filled once here and only show values read at creation; they are not
        // refreshed while the screen stays open.
        String application = AppInfo.getApplicationName();
        String channel = AppInfo.getChannel();
        boolean isOpenHotfix = AppLifecycle.getInstance().isOpenHotfix();
        TextView applicationTv = (TextView) findViewById(R.id.debug_page_application);
        applicationTv.setText("application:" + application);
        TextView channelTv = (TextView) findViewById(R.id.debug_page_channel);
        channelTv.setText("channel:" + channel);
        TextView hotfixTv = (TextView) findViewById(R.id.debug_page_hotfix);
        hotfixTv.setText("isOpenHotfix:" + isOpenHotfix);
        TextView apiTv = (TextView) findViewById(R.id.debug_page_api);
        apiTv.setText("Api Host:" + AppInfo.getApiHost());
        findViewById(R.id.debug_page_personas).setOnClickListener(clickListener);
        findViewById(R.id.debug_page_register_user).setOnClickListener(clickListener);
        personasContentView = (TextView) findViewById(R.id.debug_page_personas_content);
        recommendKeySwitch = (SwitchCompat) findViewById(R.id.debug_show_recommend_key_switch);
        // The switch starts from the stored value (default false), and each toggle writes straight
        // back to the same key, so the preference and the switch stay in step without a save step.
        boolean showRecommendKey = PrefUtils.getBoolean("KEY_SHOW_RECOMMEND_KEY", false);
        recommendKeySwitch.setChecked(showRecommendKey);
        recommendKeySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefUtils.putBoolean("KEY_SHOW_RECOMMEND_KEY", isChecked);
            }
        });
        tokenCopyButton = findViewById(R.id.debug_page_device_token_copy_btn);
        tokenCopyButton.setOnClickListener(clickListener);
        // The copy button stays visible only for the exact channel string "10_test"; a null
        // channel also hides it, because equals is called on the literal.
        if (!"10_test".equals(channel)) {
            tokenCopyButton.setVisibility(View.GONE);
        }
    }

    /**
     * Field initializers run when the activity is constructed, before onCreate, so this listener
     * is already non-null when onCreate attaches it to the buttons.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.debug_page_device_token_copy_btn) {
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copying needs both a non-empty token and an available clipboard service; either
                // one missing ends in the failure toast instead of writing a clip.
                if (!TextUtils.isEmpty(deviceToken) && clipboardManager != null) {
                    ClipData clipData = ClipData.newPlainText("token", deviceToken);
                    clipboardManager.setPrimaryClip(clipData);
                    AppUtils.showToast("success", false);
                } else {
                    AppUtils.showToast("failed", false);
                }
            }
            if (id == R.id.debug_page_register_user) {
                // The stored guest name and session key are blanked before navigating, so the
                // welcome route starts with an empty session and receives forceReset=true; a
                // routing exception is only printed, and the preferences stay cleared.
                PrefUtils.putString("guestName", "");
                PrefUtils.putString("sessionKey", "");

                try {
                    ARouter.getInstance().build("/app/welcome")
                            .withBoolean("forceReset", true)
                            .navigation();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (id == R.id.debug_page_personas) {
                // The dialog reports back through the callback: a JSONObject result is rendered
                // below the button, any other result type shows a toast, and a failure shows the
                // error message it passed.
                new StartupDialog(FYDebugActivity.this, true, true,
                        new RequestCallback() {
                            @Override
                            public void success(Object resultModel) {
                                if (resultModel instanceof JSONObject) {
                                    showPersonasContent((JSONObject) resultModel);
                                } else {
                                    AppUtils.showToast("格式错误", false);
                                }
                            }

                            @Override
                            public void fail(String errorMsg) {
                                AppUtils.showToast(errorMsg, false);
                            }
                        }).start();
            }
        }
    };

    /**
     * Reads the nested "data" object and writes one "key\t\t:\t\tvalue" line per entry, in the
     * order its keys iterator returns them; the key is colored and the value stays plain.
     */
    private void showPersonasContent(JSONObject result) {
        JSONObject data = result.optJSONObject("data");
        Iterator<String> keys = data.keys();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        while (keys.hasNext()) {
            String key = keys.next();
            String value = data.optString(key);
            builder.append(key);
            // The span covers only the key just appended: if the builder held 10 characters and
            // the key is "age", the span runs from 10 to 13. Being exclusive at its end, it does
            // not stretch over the separator appended next.
            builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_theme_color)),
                    builder.length() - key.length(), builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            builder.append("\t\t:\t\t").append(value).append("\n");
        }
        personasContentView.setText(builder);
    }
}
