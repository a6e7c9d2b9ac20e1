/*
 * Starts sign-in through four external SDKs and turns each returned token into a server
 * bind-and-login request. Each login method records its platform code in loginType, obtains a
 * token, and hands it to loginWithToken, which sends a BindRequest answered by a BindCallback.
 * That callback, its dialog listeners and showBindConfirm report to the LoginCallback and update
 * the stored bind flags. The host activity must forward onActivityResult so the QQ and Weibo flows
 * can finish. loginWechat only sends its request and leaves the callback in the static
 * activeCallback.
 */
package com.welvodor.breader.commonlib.external;

import android.app.Activity;
import android.content.Intent;

import com.melrevia.common.util.AppUtils;
import com.melrevia.common.util.GsonUtils;
import com.melrevia.common.view.dialog.CustomTextViewDialog;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.hwid.handler.SignInHandler;
import com.huawei.hms.support.api.hwid.SignInHuaweiId;
import com.welvodor.breader.commonlib.R;
import com.welvodor.breader.commonlib.event.LoginEvent;
import com.welvodor.breader.commonlib.model.HuaWeiLoginModel;
import com.welvodor.breader.commonlib.model.UserInfo;
import com.welvodor.breader.commonlib.request.account.BindRequest;
import com.welvodor.breader.commonlib.request.account.UnbindRequest;
import com.welvodor.breader.commonlib.navigation.PageNavigator;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 第三方SDK
 */
public class ThirdPartyLogin {
    /**
     * Package-visible so BindCallback and its listeners can report through it; may be null, and
     * every report checks that first.
     */
    LoginCallback callback;

    private IWXAPI wxApi;
    /**
     * Held weakly so a pending result does not keep a finished activity alive; the QQ listener
     * returns early once it is gone.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Stays -1 until a login starts; onActivityResult uses it to choose which SDK gets the result,
     * so only the most recently started login is routed.
     */
    private int loginType = -1;

    /**
     * Set only by loginWechat; being static, it stays reachable after this instance is gone.
     */
    public static LoginCallback activeCallback;
    private SsoHandler weiboSsoHandler;
    private Tencent qqAuth;

    private IUiListener qqListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            Activity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            JSONObject jsonObject = (JSONObject) response;
            // optString gives an empty token instead of throwing when the key is missing, and that
            // token is still sent on.
            String token = jsonObject.optString("access_token");
            loginWithToken(activity, 1, token);
        }

        @Override
        public void onError(UiError uiError) {
        }

        @Override
        public void onCancel() {
        }
    };


    public ThirdPartyLogin(Activity activity, LoginCallback callback) {
        this.callback = callback;
        this.activityRef = new WeakReference<>(activity);

        // Runs in the constructor, so wxApi, weiboSsoHandler and qqAuth are set before any login
        // method uses them.
        initSdks(activity);
    }

    public void loginWeibo(Activity activity) {
        // Recorded before authorize so that onActivityResult routes the Weibo result to
        // weiboSsoHandler.
        loginType = 2;
        weiboSsoHandler.authorize(new WbAuthListener() {
            @Override
            public void onSuccess(Oauth2AccessToken token) {
                String wbToken = token.getToken();
                loginWithToken(activity, 2, wbToken);
            }

            @Override
            public void cancel() {
            }

            @Override
            public void onFailure(WbConnectErrorMessage errorMessage) {
                // A null error message shows no toast; neither cancel nor failure calls the
                // LoginCallback.
                if (errorMessage != null) {
                    AppUtils.showToast(errorMessage.getErrorMessage(), false);
                }
            }
        });
    }


    /**
     * QQ授权登录
     *
     * @param activity
     */
    public void loginQq(Activity activity) {
        loginType = 1;
        // If a session is already valid, no login starts and nothing is reported, so the caller
        // gets no callback.
        if (!qqAuth.isSessionValid()) {
            qqAuth.login(activity, "all", qqListener); //一句话实现QQ登录
        }
    }

    public void initSdks(Activity activity) {
        //AppKey是在新浪微博开放平台申请的应用appKey；RedirectUrl是登录成功后的跳转url；Scope是应用申请的高级权限
        String appId = GlobalConfig.getDeviceId();
        wxApi = WXAPIFactory.createWXAPI(activity, appId, true);
        wxApi.registerApp(appId);
        String channelName = GlobalConfig.getChannelName();
        WbSdk.install(activity, new AuthInfo(activity, channelName,
                "http://api.app.example/callback/weibo", ""));
        // The handler is bound to this activity; its authorize result comes back through
        // onActivityResult.
        weiboSsoHandler = new SsoHandler(activity);
        qqAuth = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
    }

    public void loginWechat() {
        // Stored before the install check, so it is set even when no request is sent.
        activeCallback = callback;

        loginType = 0;
        if (!wxApi.isWXAppInstalled()) {
            AppUtils.showToast("请先安装微信客户端", false);
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_breader_login";
        wxApi.sendReq(req);
    }


    public void loginHuawei(boolean isFirst) {
        this.loginType = 3;
        HMSAgent.Hwid.signIn(isFirst, new SignInHandler() {
            @Override
            public void onResult(int rtnCode, SignInHuaweiId signInHuaweiId) {
                // Only code 0 carries an account; 2005, 2002 and 2003 call onFailed, and any other
                // code ends with no callback at all.
                switch (rtnCode) {
                    case 0:
                        AppUtils.log("========displayName:" + signInHuaweiId.getDisplayName()
                                + ",openId:" + signInHuaweiId.getOpenId()
                                + ",photoUrl:" + signInHuaweiId.getPhotoUrl()
                                + ",unionId:" + signInHuaweiId.getUnionId());

                        HuaWeiLoginModel huaWeiLoginModel = new HuaWeiLoginModel();
                        huaWeiLoginModel.accessToken = signInHuaweiId.getAccessToken();
                        huaWeiLoginModel.disPlayName = signInHuaweiId.getDisplayName();
                        huaWeiLoginModel.openId = signInHuaweiId.getOpenId();
                        huaWeiLoginModel.photoUrl = signInHuaweiId.getPhotoUrl();
                        huaWeiLoginModel.unionId = signInHuaweiId.getUnionId();

                        // For this platform the server gets the account fields as a JSON string in
                        // place of the single access token that the other platforms send.
                        String token = GsonUtils.toJson(huaWeiLoginModel);

                        loginWithToken(activityRef.get(), 3, token);
                        break;

                    case 2005:
                    case 2002:
                    case 2003:
                        if (callback != null) {
                            callback.onFailed();
                        }
                        break;

                }
            }
        });
    }

    /**
     * Common entry point for every SDK result; always non-silent, so an already-bound account
     * first gets the dialog.
     */
    public void loginWithToken(Activity activity, int type, String loginToken) {
        checkBindAndLogin(activity, type, loginToken, false);
    }

    /**
     * The BindRequest is not stored; its reply goes to a new BindCallback carrying the same type,
     * token and silent flag.
     */
    private void checkBindAndLogin(Activity activity, int type, String loginToken, boolean silent) {
        new BindRequest(activity, type, loginToken, silent,
                new BindCallback(this, silent, activity, type, loginToken));
    }

    /**
     * Second confirmation after the already-bound dialog. Trace: onAlreadyBound shows dialog one,
     * its confirm opens this one, and this confirm sends a silent request. A second already-bound
     * answer then only calls onFailed instead of opening another dialog.
     */
    void showBindConfirm(final Activity activity, final int type, String phone, final String loginToken) {
        final CustomTextViewDialog dialog = new CustomTextViewDialog(activity);
        dialog.setMessage(activity.getString(R.string.phone_already_binded_msg2,
                getPlatformName(type), phone));

        dialog.setCancelable(false);
        dialog.setConfirmButton(R.string.phone_already_binded_confirm2, v -> {
            checkBindAndLogin(activity, type, loginToken, true);
            dialog.dismiss();
        });
        dialog.setCancelButton(R.string.phone_already_binded_cancel1, v -> {
            if (callback != null) {
                callback.onFailed();
            }
            dialog.dismiss();
        });

        dialog.show();
    }

    public void unbind(Activity activity, final int platform) {
        new UnbindRequest(activity, platform, new UnbindRequest.Callback() {
            @Override
            public void success(Object data) {
                // Unlike binding, unbinding never calls the LoginCallback; success only clears the
                // flag and posts the LoginEvent.
                updateBindState(platform, false);
            }

            @Override
            public void fail(String msg) {
                AppUtils.showToast(msg, false);
            }

            @Override
            public void onNeedBindPhone(String msg) {
                AppUtils.showToast(msg, false);
                // This reply shows its message and then opens the bind-phone login page.
                PageNavigator.openBindPhoneLogin();
            }
        });
    }

    /**
     * Must be forwarded from the host activity's onActivityResult; only Weibo (2) and QQ (1)
     * results pass through here, chosen by the last loginType.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (loginType == 2) {
            if (weiboSsoHandler != null) {
                weiboSsoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }
        if (loginType == 1) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }
    }

    /**
     * Codes match getPlatformName. Any other code changes no flag but still saves and posts a
     * LoginEvent, on which account screens redraw their bind state.
     */
    void updateBindState(int platform, boolean status) {
        // getUserInfo returns the cached object, so the flag is changed in place before it is
        // saved.
        UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
        if (platform == 0) {
            userInfo.setBindWechat(status);
        }
        if (platform == 2) {
            userInfo.setBindWb(status);
        }
        if (platform == 1) {
            userInfo.setBindQQ(status);
        }
        if (platform == 3) {
            userInfo.setBindHuaWei(status);
        }
        UserInfoManager.getInstance().saveUserInfo(userInfo);
        EventBus.getDefault().post(new LoginEvent());
    }

    /**
     * Inverse of the codes set by the login methods; an unknown code gives an empty name, which
     * then appears blank in the dialog messages.
     */
    String getPlatformName(int type) {
        if (type == 0) {
            return "微信";
        } else if (type == 1) {
            return "QQ";
        } else if (type == 2) {
            return "微博";
        } else if (type == 3) {
            return "华为";
        }
        return "";
    }

    /**
     * onSuccess receives the platform code 0 to 3; onFailed carries no reason.
     */
    public interface LoginCallback {
        void onSuccess(int type);

        void onFailed();
    }


}
