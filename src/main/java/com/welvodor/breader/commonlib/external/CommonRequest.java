/*
 * Builds the headers that every subclass request sends, and routes server results to the caller's
 * RequestCallback. getHeaders combines getCookie with getXClient, whose X-Client string carries
 * device fields, the pkv from the static keyInfo, and the encrypted muk and duk values. initKey
 * loads keyInfo and the RSA public key from preferences. onPublicKeyInvalid refreshes both from
 * the server, stores them and retries the request. finishTask intercepts code 152 to show a
 * session dialog and passes every other code to the base class.
 */
package com.welvodor.breader.commonlib.external;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.melrevia.common.b.BaseRequest;
import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.AppUtils;
import com.melrevia.common.util.PrefUtils;
import com.melrevia.common.view.dialog.CustomTextViewDialog;
import com.welvodor.breader.commonlib.R;
import com.welvodor.breader.commonlib.model.RsaPublicKeyInfo;
import com.welvodor.breader.commonlib.publickey.PublicKeyRequest;
import com.welvodor.breader.commonlib.utils.CryptoUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * 请求基类：添加 COOKIE 与 X-Client 请求头，处理会话过期和公钥失效
 */
public abstract class CommonRequest extends BaseRequest {
    // SharedPref存储内容相关。
    public static final String KEY_RSA_ENCRYPED_CONTENT = "KEY_RSA_ENCRYPED_CONTENT";
    /**
     * Together with KEY_RSA_ENCRYPED_CONTENT, which holds the encrypted public key text, this
     * names the preferences that initKey reads and onPublicKeyInvalid writes; a missing pkv reads
     * back as 1.
     */
    public static final String KEY_RSA_VERSION = "KEY_RSA_VERSION";
    /**
     * Shared by all request instances. It stays null until initKey or a successful key refresh,
     * and while it is null getXClient sends pkv=0.
     */
    protected static RsaPublicKeyInfo keyInfo;

    public CommonRequest(Activity activity, RequestCallback requestListener) {
        super(activity, requestListener);
    }

    /**
     * Example: with no session key this returns "vId=<guest>"; with session key abc it returns
     * "sessionid=abc;vId=<guest>".
     */
    protected static String getCookie() {
        String sessionKey = UserInfoManager.getSessionKey();
        String vId = UserInfoManager.getGuestName();
        if (TextUtils.isEmpty(sessionKey)) {
            return "vId=" + vId;
        }

        return "sessionid=" + sessionKey + ";vId=" + vId;
    }

    @Override
    public Map<String, String> getHeaders() {
        // A new map is built on each call, so cookie and client values are read fresh for every
        // request.
        Map<String, String> map = new HashMap<>();
        map.put("COOKIE", getCookie());
        map.put("X-Client", getXClient());
        return map;
    }

    /**
     * @return sv=...;pm=...;ss=宽*高;version=...;vId=...;signVersion=...;webVersion=...;pkv=...;androidosv=...;os=0;muk=...;firm=...;duk=...;
     */
    public static String getXClient() {
        // sv and pm stay empty if URL encoding throws. Encoding turns ';' or '=' in these values
        // into %XX escapes, so they cannot split the fields.
        String sv = "";
        try {
            sv = URLEncoder.encode(AppUtils.getSdkVersion(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String pm = "";
        try {
            pm = URLEncoder.encode(AppUtils.getPhoneModel(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Example: a 1080 by 1920 screen gives "1080*1920".
        String ss = AppUtils.getScreenWidth()+"*"+AppUtils.getScreenHeight();
        String version = GlobalConfig.getVersionName();
        String vId = UserInfoManager.getGuestName();
        int pkv = 0;
        if (keyInfo!=null){
            pkv = keyInfo.pkv;
        }

        int androidOsV = Build.VERSION.SDK_INT;
        String signVersion = GlobalConfig.getClientTypeOther();
        String webVersion = GlobalConfig.getListSortMode();
        // Each field is a name=value pair ending in ';', and os is fixed at 0; muk and duk are
        // empty strings when they cannot be built.
        return "sv="+sv+";pm="+pm+";ss="+ss+";version="+version+";vId="+vId+";signVersion="+signVersion
                +";webVersion="+webVersion+";pkv="+String.valueOf(pkv) + ";androidosv=" + androidOsV + ";os=0"+";muk=" + getMuk()+";firm="+AppUtils.getManufacturer()+";duk=" + getDuk()+";";
    }

    /**
     * 加密并URL编码当前栈顶Activity的标识
     */
    protected static String getMuk() {
        // Reads the top of ActivityStack. With a null or empty stack, an empty key, an empty
        // encryption result or any exception, muk is the empty string.
        Stack<Activity> activityStack = ActivityStack.getActivityStack();
        String activityName = "";
        if (activityStack!=null&&!activityStack.empty()){
            activityName = AppUtils.getActivityKey(activityStack.peek());
        }

        String muk = "";
        if (!TextUtils.isEmpty(activityName)) {
            try {
                // Encrypted with the key from GlobalConfig.buildSignKey, the same key initKey
                // uses, and then URL-encoded in UTF-8.
                String muk_en = CryptoUtils.encrypt(activityName, GlobalConfig.buildSignKey());
                if (!TextUtils.isEmpty(muk_en)){
                    muk = URLEncoder.encode(muk_en, "UTF-8");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return muk;
    }

    /**
     * 加密并URL编码用户标识
     */
    protected static String getDuk() {
        // With no user id it returns an empty string at once, and nothing is encrypted.
        String  userIdStr = AppUtils.getUserId();
        if (TextUtils.isEmpty(userIdStr)) return "";
        String duk = "";
        try{
            String duk_en = CryptoUtils.encrypt(userIdStr, GlobalConfig.buildSignKey());
            if(!TextUtils.isEmpty(duk_en)) {
                duk = URLEncoder.encode(duk_en, "UTF-8");
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
        return duk;
    }

    /**
     * 会话过期时弹出提示框，其他情况交给父类处理
     * @throws Exception
     */
    @Override
    protected void finishTask(Object result) throws Exception {
        // 152: 会话过期
        if (responseCode == 152) {
            // Both buttons only dismiss the dialog. super.finishTask is skipped for this response;
            // the listener gets fail with the server message so callers can reset their state.
            if (listener != null) {
                // The listener is told before the activity check, so callers still get fail when
                // no activity is available to host the dialog.
                listener.fail(responseMessage);
            }
            if (getActivity() == null) {
                return;
            }
            // The dialog is final so both click listeners can dismiss it; NBSActionInstrumentation
            // enter and exit calls wrap each click.
            final CustomTextViewDialog dialog = new CustomTextViewDialog(getActivity());
            dialog.setMessage(R.string.session_expire);
            dialog.setPositiveButton(R.string.confirm, new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    dialog.dismiss();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            dialog.setNegativeButton(R.string.cancel, new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    dialog.dismiss();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            dialog.show();
        } else {
            // Every code other than 152 takes the base-class path.
            super.finishTask(result);
        }
    }

    public static void initKey(){
        // The AES key is set first, then keyInfo is replaced from preferences. The RSA key string
        // is installed only when a stored value exists, and if decryption throws, keyInfo keeps
        // the stored values but no RSA key is set here.
        setAESKey(GlobalConfig.buildSignKey());
        keyInfo = new RsaPublicKeyInfo();
        keyInfo.publicKey = PrefUtils.getString(KEY_RSA_ENCRYPED_CONTENT,"");
        keyInfo.pkv = PrefUtils.getInt(KEY_RSA_VERSION,1);
        try{
            if (!TextUtils.isEmpty(keyInfo.publicKey)){
                setRsaPublicKeyString(new String(CryptoUtils.decrypt(keyInfo.publicKey,
                        GlobalConfig.buildSignKey())));
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Default delivery, which most requests use: code 100 goes on to onRequestSuccess and the
     * listener's success; any other code, and a failed request, reach the listener's fail.
     */
    @Override
    public boolean onHandleCode(int code, String msg, Object data) {
        if (code != keyCodeSuccess && listener != null) {
            listener.fail(msg);
        }
        // Returns true for any non-success code, even with a null listener; on success it returns
        // false and delivers nothing itself.
        return code != keyCodeSuccess;
    }

    @Override
    public boolean onRequestFailed(String error) {
        if (listener != null) {
            listener.fail(error);
        }
        // Always reports the failure as handled after passing on the error text.
        return true;
    }

    @Override
    public void onRequestSuccess(Object data) {
        if (listener != null) {
            listener.success(data);
        }
    }

    /**
     * Cancellation delivers nothing to the listener.
     */
    @Override
    public void onRequestCancel() {
    }

    @Override
    protected void onPublicKeyInvalid() {
        // Fetches a fresh key through PublicKeyRequest, tied to the same activity as this request.
        new PublicKeyRequest(getActivity(),
                new RequestCallback() {
                    @Override
                    public void success(Object result) {
                        // keyInfo is static, so the new pkv shows up in every later X-Client
                        // header. Preferences are written before decryption, so if decrypt throws
                        // the new values are still stored for the next initKey, but the retry is
                        // skipped and the listener hears nothing.
                        keyInfo = (RsaPublicKeyInfo)result;
                        try{
                            PrefUtils.putString(KEY_RSA_ENCRYPED_CONTENT,keyInfo.publicKey);
                            PrefUtils.putInt(KEY_RSA_VERSION,keyInfo.pkv);
                            setRsaPublicKeyString(new String(CryptoUtils.decrypt(keyInfo.publicKey,
                                    GlobalConfig.buildSignKey())));
                            retryRequest();
                        }catch(Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void fail(String err) {
                        // If the fetch fails, the error is shown as a toast and passed to this
                        // request's own listener, and the request ends without a retry.
                        AppUtils.showToast(err,false);
                        if (CommonRequest.this.listener!=null)CommonRequest.this.listener.fail(err);
                    }
                });
    }
}
