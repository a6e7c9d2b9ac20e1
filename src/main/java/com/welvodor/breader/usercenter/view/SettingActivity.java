/*
 * Runs the settings screen by routing every row tap and the one checkbox change through a single
 * dispatch on view id. Rows can open other screens, clear the cache and then show the new size a
 * second later, log out, or check for an update. Logging out blanks several stored keys and
 * replaces the current user with an empty one. setupSettingItems must run before the handlers,
 * because it stores the views that refreshUpdateVersion, updateLogoutVisibility and clearCache
 * write to. The isUpdating flag is shared between onClick and the update callbacks so that only
 * one update check runs at a time.
 */
package com.welvodor.breader.usercenter.view;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.melrevia.common.b.h.ResultCallback;
import com.melrevia.common.util.AppUtils;
import com.melrevia.common.util.PrefUtils;
import com.melrevia.common.view.dialog.CustomTextViewDialog;
import com.melrevia.common.view.base.BaseFragmentActivity;
import com.gyf.immersionbar.ImmersionBar;
import com.welvodor.breader.commonlib.external.AppInfo;
import com.welvodor.breader.commonlib.external.Analytics;
import com.welvodor.breader.commonlib.external.FYBaseFragmentActivity;
import com.welvodor.breader.commonlib.external.UserManager;
import com.welvodor.breader.commonlib.model.UserInfo;
import com.welvodor.breader.commonlib.router.Router;
import com.welvodor.breader.usercenter.R;
import com.welvodor.breader.usercenter.manager.CacheManager;
import com.welvodor.breader.usercenter.manager.UpdateManager;
import com.welvodor.breader.usercenter.request.update.UpdateChecker;
import com.welvodor.breader.usercenter.model.UpdateInfo;

public class SettingActivity extends FYBaseFragmentActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private View logoutButton;
    private TextView cacheSizeView;
    private TextView updateRedDotView;
    private TextView updateVersionView;

    /**
     * Set to true on the update-row tap before checkUpdate runs, and set back to false on each of
     * its three exits: download already running, onSuccess and onFail. Taps that arrive while a
     * check is pending are ignored.
     */
    private boolean isUpdating = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting_layout;
    }

    @Override
    protected View getCustomTitleView() {
        // Returns no custom title view; initViews writes the title text into the layout's own
        // nva_title view instead.
        return null;
    }

    @Override
    protected void initViews() {
        // Gives the status bar a white, fully transparent background with dark icons, and makes
        // the content fit inside the system windows.
        ImmersionBar.with(this).statusBarColor(android.R.color.white).statusBarAlpha(0.0f).statusBarDarkFont(true, 0.2f).fitsSystemWindows(true).init();

        TextView titleView = (TextView) findViewById(R.id.nva_title);
        titleView.setText(R.string.usercenter_mysetting_text);

        setupSettingItems();
    }

    private void setupSettingItems() {
        findViewById(R.id.nva_back).setOnClickListener(this);
        findViewById(R.id.setting_prference_btn).setOnClickListener(this);
        findViewById(R.id.setting_catch_btn).setOnClickListener(this);
        findViewById(R.id.setting_feedback_btn).setOnClickListener(this);
        findViewById(R.id.setting_about_btn).setOnClickListener(this);
        View accountManageLayout = findViewById(R.id.setting_account_manage_btn);
        accountManageLayout.setOnClickListener(this);
        // The account-management row is shown only when a user is logged in at the moment the
        // screen is built.
        accountManageLayout.setVisibility(AppInfo.isLoggedIn() ? View.VISIBLE : View.GONE);
        CheckBox autoUpdateCheckBox = (CheckBox) findViewById(R.id.setting_auto_update_silent_checkbox);
        // Defaults to true when the key has never been stored; onCheckedChanged writes the same
        // key.
        boolean autoUpdateSilent = PrefUtils.getBoolean("KeyAutoUpdateSilent", true);
        autoUpdateCheckBox.setChecked(autoUpdateSilent);
        // The listener is attached after setChecked, so restoring the saved state does not call
        // onCheckedChanged and write the value straight back.
        autoUpdateCheckBox.setOnCheckedChangeListener(this);

        logoutButton = findViewById(R.id.custom_submit_tv_btn);
        // logoutButton must be assigned before this call. It gets its click listener only when a
        // user is logged in, so a hidden button never handles taps.
        updateLogoutVisibility();

        cacheSizeView = (TextView) findViewById(R.id.setting_catch_tv);
        String cache = CacheManager.getInstance().getCacheSize(this);
        // An empty cache size is shown as "0MB".
        if (TextUtils.isEmpty(cache)) {
            cacheSizeView.setText("0MB");
        } else {
            cacheSizeView.setText("" + cache);
        }

        findViewById(R.id.setting_update_btn).setOnClickListener(this);
        updateRedDotView = (TextView) findViewById(R.id.space_point_tv);
        updateVersionView = (TextView) findViewById(R.id.setting_update_tv);
        // The red dot starts hidden. refreshUpdateVersion shows it only when the stored version
        // differs from the running one, and it never hides it again.
        updateRedDotView.setVisibility(View.INVISIBLE);
        refreshUpdateVersion();
    }

    private void refreshUpdateVersion() {
        try {
            // Example: stored "2.1.0" while running "2.0.0" puts "2.1.0" in the label and shows
            // the red dot. An empty stored value, or one equal to the running version, shows the
            // up-to-date text. Any exception leaves the label as it was.
            if (!TextUtils.isEmpty(PrefUtils.getString("lastUpdateVersion")) && !AppUtils.getVersionName().equals(PrefUtils.getString("lastUpdateVersion"))) {
                updateVersionView.setText("" + PrefUtils.getString("lastUpdateVersion"));
                updateRedDotView.setVisibility(View.VISIBLE);
            } else {
                updateVersionView.setText("已是最新版本");
            }
        } catch (Exception e) {

        }
    }

    private void updateLogoutVisibility() {
        if (AppInfo.isLoggedIn()) {
            logoutButton.setVisibility(View.VISIBLE);
            logoutButton.setOnClickListener(this);
        } else {
            logoutButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.nva_back) {
            finish();

        } else if (viewId == R.id.setting_catch_btn) {
            // Cancel only dismisses the dialog; confirm clears the cache first and then dismisses.
            final CustomTextViewDialog dialog = new CustomTextViewDialog(this, false);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setMessage("确定清除缓存吗?");
            dialog.setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearCache();
                    dialog.dismiss();
                }
            });

        } else if (viewId == R.id.setting_feedback_btn) {
            Analytics.trackEvent(this, "IF_USERINFO_SUGGEST_CLICK");
            startActivityWithAnim(FeedbackActivity.class, false, BaseFragmentActivity.AnimType.ANIM_RIGHT_TO_LEFT);

        } else if (viewId == R.id.setting_account_manage_btn) {
            startActivity(new Intent(this, AccountManageActivity.class));
        } else if (viewId == R.id.setting_about_btn) {
            Router.openAbout(false);

        } else if (viewId == R.id.custom_submit_tv_btn) {
            final CustomTextViewDialog dialog = new CustomTextViewDialog(this, false);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setMessage("确定退出登录吗?");
            // The handler labelled cancel is registered through setPositiveButton and the
            // confirm-labelled logout handler through setNegativeButton, so labels and roles are
            // swapped relative to the cache dialog.
            dialog.setPositiveButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setNegativeButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) { // 退出登录
                    Analytics.trackEvent(SettingActivity.this, "IF_USERINFO_LOGOUT_CLICK");
                    AppInfo.logout();
                    // Blanks the session key and the sign and gift keys; SignActivity writes
                    // lastSignKey and shelf_sign_key again on its next refresh.
                    PrefUtils.putString("sessionKey", "");
                    PrefUtils.putString("lastSignKey", "");
                    PrefUtils.putString("fy_gift_key", "");
                    PrefUtils.putString("fy_gift_scroll_key", "");
                    PrefUtils.putString("shelf_sign_key", "");

                    // Replaces the cached user with a fresh, empty UserInfo rather than null, so
                    // later getUserInfo callers still receive an object.
                    UserManager.getInstance().setUserInfo(new UserInfo());
                    SettingActivity.this.finish();
                    dialog.dismiss();

                    // Runs after finish() has been requested; the view still exists, so the row is
                    // hidden while the screen closes.
                    findViewById(R.id.setting_account_manage_btn).setVisibility(View.GONE);
                }
            });

        } else if (viewId == R.id.setting_prference_btn) {
            startActivity(new Intent(this, FYPreferenceActivity.class));

        } else if (viewId == R.id.setting_update_btn) {
            // Guard against repeated taps; the flag is cleared by checkUpdate's paths.
            if (isUpdating) return;
            isUpdating = true;
            checkUpdate();

        }
    }

    private void checkUpdate() {
        // While a download is already running, no server check is made. A toast is shown and the
        // guard is released at once.
        if (UpdateManager.isDownloading()) {
            AppUtils.showToast("正在下载最新版本", true);
            isUpdating = false;
        } else {
            new UpdateChecker(this, "获取信息..", new ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    isUpdating = false;
                    boolean isDownloadCompleted = false;
                    UpdateInfo updateInfo = (UpdateInfo) result;
                    // isDownloadCompleted stays false when the result is null or has no URL, so
                    // the dialog treats the update as not yet downloaded.
                    if (updateInfo != null && !TextUtils.isEmpty(updateInfo.getUrl())) {
                        isDownloadCompleted = UpdateManager.isDownloaded(updateInfo.getUrl());
                    }
                    new UpdateManager().showUpdateDialog(SettingActivity.this, (UpdateInfo) result, true, isDownloadCompleted);
                    // Re-reads lastUpdateVersion so the label and red dot reflect any value stored
                    // while the check ran.
                    refreshUpdateVersion();
                }

                @Override
                public void onFail(String errorMsg) {
                    isUpdating = false;
                    // Failures without a message release the guard silently.
                    if (!TextUtils.isEmpty(errorMsg)) {
                        AppUtils.showToast("" + errorMsg, false);
                    }
                }
            });

        }
    }

    private void clearCache() {
        CacheManager.getInstance().clearAll(this);

        AppUtils.showToast("清除成功", false);
        // The new Handler binds to this thread's looper, which is the main thread inside a click.
        // After 1000 ms it re-reads the size and shows an empty result as "0k".
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String cache = CacheManager.getInstance().getCacheSize(SettingActivity.this);
                if (TextUtils.isEmpty(cache)) {
                    cacheSizeView.setText("0k");
                } else {
                    cacheSizeView.setText("" + cache);
                }
            }
        }, 1000);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the silent-update checkbox is persisted; any other button is ignored.
        if (buttonView.getId() == R.id.setting_auto_update_silent_checkbox) {
            PrefUtils.putBoolean("KeyAutoUpdateSilent", isChecked);
        }
    }
}
