/*
 * Shows the app version and a title picked by the isConnectInfoPage flag. A long press on the
 * detail text shows the full version in a toast. Tapping the detail image six times, each tap less
 * than two seconds after the previous one, opens a debug confirmation dialog.
 */
package com.welvodor.breader.usercenter.view;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.melrevia.common.util.AppUtils;
import com.welvodor.breader.commonlib.external.AppInfo;
import com.welvodor.breader.commonlib.external.FYBaseFragmentActivity;
import com.welvodor.breader.usercenter.R;

public class AboutActivity extends FYBaseFragmentActivity {
    /**
     * Assigned by the ARouter injector from the intent extra of the same name; when false, the
     * title shows the about text instead of the contact text.
     */
    public boolean isConnectInfoPage;

    private Handler handler = new Handler();
    private int detailClickCount = 0; // 记录连续点击"详情"的次数

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_layout;
    }

    @Override
    protected View getTitleBarView() {
        return null;
    }

    @Override
    protected void initViews() {
        TextView versionTv = (TextView) findViewById(R.id.dialog_about_layout_version_tv);
        versionTv.setText("V" + AppUtils.getVersionName());
        findViewById(R.id.nva_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleView = (TextView) findViewById(R.id.nva_title);
        titleView.setText(isConnectInfoPage ? R.string.setting_connect_us : R.string.setting_about_text);

        findViewById(R.id.dialog_about_layout_detail_tv).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AppUtils.showToast("Version=" + AppInfo.getVersion(), false);
                // Returning false leaves the long press unconsumed after the toast.
                return false;
            }
        });
        findViewById(R.id.dialog_about_layout_detail_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap cancels any pending reset and schedules a new one two seconds out, so
                // the count only survives while taps keep coming within two seconds of each other.
                handler.removeCallbacks(resetClickCountTask);
                handler.postDelayed(resetClickCountTask, 2000);
                detailClickCount++;
                // The dialog opens on the sixth counted tap (6 > 5). The count then restarts at
                // zero, so another six quick taps are needed to open it again.
                if (detailClickCount > 5) {
                    detailClickCount = 0;
                    DebugConfirmDialogFragment.newInstance().show(getSupportFragmentManager(), "debug_confirm_dialog");
                }
            }
        });
    }

    private Runnable resetClickCountTask = new Runnable() {
        @Override
        public void run() {
            detailClickCount = 0;
        }
    };
}
