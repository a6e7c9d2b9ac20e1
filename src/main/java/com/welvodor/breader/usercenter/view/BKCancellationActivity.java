/*
 * Shows a titled screen whose back button closes it and whose confirm button runs LogoutTask with
 * this activity. On success the local login state is cleared and the screen closes. On failure the
 * request's message is shown and the screen stays open.
 */
package com.welvodor.breader.usercenter.view;

import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.AppUtils;
import com.welvodor.breader.commonlib.event.LogoutEvent;
import com.welvodor.breader.commonlib.external.BKBaseFragmentActivity;
import com.welvodor.breader.commonlib.external.GlobalConfig;
import com.welvodor.breader.commonlib.external.UserInfoManager;
import com.welvodor.breader.commonlib.model.UserInfo;
import com.welvodor.breader.request.LogoutTask;
import com.welvodor.breader.usercenter.R;

import org.greenrobot.eventbus.EventBus;

/**
 * Account cancellation (/app/cancellation, from the settings screen): the confirm button sends
 * LogoutTask; once the server has deleted the account the user is logged out here.
 */
@Route(path = "/app/cancellation")
public class BKCancellationActivity extends BKBaseFragmentActivity implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cancellation_layout;
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.nva_title)).setText("注销账号");
        findViewById(R.id.nva_back).setOnClickListener(this);
        findViewById(R.id.cancellation_confirm_btn).setOnClickListener(this);
    }

    @Override
    protected View getHeaderView() {
        // null: the screen uses only the layout's own bar, holding nva_title and nva_back.
        return null;
    }

    @Override
    public void onClick(View v) {
        // Any click other than back comes from the confirm button, the only other view with this
        // listener.
        if (v.getId() == R.id.nva_back) {
            finish();
            return;
        }
        new LogoutTask(this, new RequestCallback() {
            @Override
            public void success(Object data) {
                // Clears the login in order: global state, the session key, then an empty UserInfo
                // that overwrites the stored one, and finally LogoutEvent for its subscribers, all
                // before this screen closes.
                GlobalConfig.logout();
                UserInfoManager.setSessionKey("");
                UserInfoManager.getInstance().saveUserInfo(new UserInfo());
                EventBus.getDefault().post(new LogoutEvent());
                AppUtils.showToast("账号已注销", false);
                finish();
            }

            @Override
            public void fail(String msg) {
                // The message from the request is shown as is, and the screen stays open so the
                // user can try again.
                AppUtils.showToast(msg, false);
            }
        });
    }
}
