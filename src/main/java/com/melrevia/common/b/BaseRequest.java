/*
 * Base for asynchronous HTTP requests whose responses arrive as a JSON envelope of code, message
 * and data. A subclass calls one of the onStart methods, which store the type, url, params and
 * dialog message on this instance and call startAsyncTask. That method signs or RSA-encrypts the
 * params, may show a progress dialog, and runs a RequestTask on a shared pool. On the worker
 * thread, requestTask sends the call through RemoteRequester, and onParserTask reads the envelope
 * into responseCode and responseMessage before handing the data to onParserData. On the main
 * thread, finishTask or failedTask then reaches the subclass callbacks. The AES signing key and
 * the RSA public key are static, so every request shares them.
 */
package com.melrevia.common.b;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.melrevia.common.R;
import com.melrevia.common.b.h.DownloadProgressListener;
import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.AppUtils;
import com.melrevia.common.exception.NetworkException;
import com.melrevia.common.exception.SdcardException;
import com.melrevia.common.view.dialog.CustomProgressDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRequest {
	/**
	 * finishTask calls onRequestSuccess only for this code. Any other code that onHandleCode does
	 * not claim is shown to the user as a toast of responseMessage.
	 */
	protected final static int keyCodeSuccess = 100;

	/**
	 * 非法的公钥
	 */
	protected final static int CODE_INVALID_PUBLIC_KEY = 301;

	/**
	 * 无加密
	 */
	public final static int ENCRYPT_TYPE_NONE = -1;

	/**
	 * 普通加密
	 */
	public final static int ENCRYPT_TYPE_NORMAL = 0;

	/**
	 * 高级加密
	 */
	public final static int ENCRYPT_TYPE_ADVANCED = 1;

	/**
	 * Every request instance shares this pool. At most 10 requests run at once, and the rest wait
	 * in its queue.
	 */
	private final static ExecutorService REQUEST_EXECUTOR = Executors.newFixedThreadPool(10);

	/**
	 * Static, so one call to setAESKey applies to every later request. Both signing methods put it
	 * at the front of the digested text.
	 */
	private static String sAESKey;

	/**
	 * Built by getHeaders in the constructor and again in retryRequest. It is passed to every
	 * RemoteRequester call.
	 */
	private Map<String, String> headers;
	private Map<String, String> params;
	private Map<String, File> files;
	private Map<String, byte[]> fileByteArrays;
	/**
	 * Set only when requestTask receives an HttpResponse. decryptResponseByPublicKey reads it to
	 * decide whether to RSA-decrypt the body.
	 */
	private Map<String, List<String>> mResponseHeaders;

	// 备份params，用于重发请求
	private Map<String, String> originalParams;

	/**
	 * Field names of the response envelope, read in onParserTask. A subclass can change them
	 * before the request starts.
	 */
	protected String keyCode = "code";
	protected String keyMessage = "msg";
	protected String keyData = "data";

	/**
	 * Values of requestType. Each selects one branch of the switch in requestTask.
	 */
	private final int requestGet = 0;
	private final int requestPost = 1;
	private final int requestPostFile = 2;
	private final int requestGetFile = 3;
	private final int requestPostFileByteArray = 4;

	private int requestType = requestPost;
	private String url = "";
	private String filePath = "";
	private long currentLength = 0;
	private long targetLength = 0;
	protected DownloadProgressListener downloadListener;
	/**
	 * One requester per instance, so cancleRequest cancels only this request's transfer.
	 */
	private RemoteRequester remoteRequester = new RemoteRequester();

	/**
	 * Set only by onStartAsyncTaskGetFile and never cleared here. While true, RequestTask skips
	 * onParserTask and finishTask skips all code handling.
	 */
	protected boolean isDownlaodRequest = false;
	/**
	 * Stays -1 until onParserTask reads the envelope. optInt gives 0 when the code field is
	 * absent.
	 */
	protected int responseCode = -1;
	protected String responseMessage = "";
	protected RequestCallback listener;

	/** 请求加密类型 */
	private int mEncryptType = ENCRYPT_TYPE_NORMAL;

	/**
	 * Held weakly so a pending request does not keep the Activity alive. Once it is collected,
	 * getActivity returns null and no dialog is shown.
	 */
	private WeakReference<Activity> activity = null;

	CustomProgressDialog pd = null;
	protected String dialogMessage = null;
	protected boolean isCancelDialog = true;
	protected boolean isShowDialog = true;
	/**
	 * Set by cancleRequest. RequestTask.onPostExecute checks it and drops the result, so neither
	 * finishTask nor failedTask runs.
	 */
	boolean cancel = false;

	public BaseRequest(Activity activity, RequestCallback listener) {
		this.activity = new WeakReference<Activity>(activity);
		this.listener = listener;
		// The headers are built at construction time, so a subclass override of getHeaders runs
		// before the subclass's own fields are set.
		headers = getHeaders();
	}

	/**
	 * 只需执行一次就生效
	 * 
	 * @param AESKey
	 *            签名用的密钥
	 */
	protected static void setAESKey(String AESKey) {
		sAESKey = AESKey;
	}

	/**
	 * 只需执行一次就生效
	 * 
	 * @param s
	 *            公钥字符串
	 */
	protected static void setRsaPublicKeyString(String s) {
		RsaHelper.setPublicKeyString(s);
	}

	/**
	 * Encryption runs first. If it refuses (advanced mode with no public key), nothing is sent and
	 * onPublicKeyInvalid has already been called.
	 */
	private void startAsyncTask() {
		boolean encryptResult = encrypt();
		if (!encryptResult) {
			return;
		}

		Activity act = getActivity();
		// A dialog is shown only while the Activity is still alive and the message is non-empty. A
		// null or "" message runs the request silently.
		if (act != null && dialogMessage != null && dialogMessage.length() > 0) {
			isShowDialog = true;
			// Dismisses a dialog left from an earlier run of this instance, so the instance never
			// shows more than one.
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
				pd = null;
			}
			// Both the dialog's cancel button and a back-key cancel go through cancleRequest, so
			// the flag, the transfer and onRequestCancel all see the cancellation.
			pd = new CustomProgressDialog(act, dialogMessage, isCancelDialog, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					cancleRequest();
				}
			});
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancleRequest();
				}
			});
		} else {
			isShowDialog = false;
			pd = null;
		}
		RequestTask requestTask = new RequestTask(this);
		// Runs on the shared fixed pool rather than AsyncTask's default serial executor, so up to
		// 10 requests can run in parallel.
		requestTask.executeOnExecutor(REQUEST_EXECUTOR, new String[0]);
	}

	/**
	 * 撤销请求
	 */
	public final void cancleRequest() {
		// The flag is set before the transfer is aborted, so a task that finishes anyway is
		// dropped in onPostExecute.
		cancel = true;
		remoteRequester.cancel();
		cancelTask();
	}

	/**
	 * 获取activity
	 * 
	 * @return
	 */
	protected Activity getActivity() {
		if (activity != null && activity.get() != null) {
			return activity.get();
		}
		return null;
	}

	/**
	 * 请求的公共参数头
	 */
	protected Map<String, String> getHeaders() {
		// Default common headers. Override this to add or replace headers; retryRequest calls it
		// again for each retry.
		return CommonParams.build();
	}

	protected Map<String, List<String>> getResponseHeaders() {
		return mResponseHeaders;
	}

	/**
	 * 禁用请求参数加密
	 */
	protected void disableEncrypt() {
		mEncryptType = ENCRYPT_TYPE_NONE;
	}

	/**
	 * 提升请求加密等级
	 */
	protected void requestAdvancedEncrypt() {
		mEncryptType = ENCRYPT_TYPE_ADVANCED;
	}

	/**
	 * 请求服务器消息
	 * 
	 * @param url
	 * @param params
	 */
	protected final void onStartTaskPost(String url, Map<String, String> params, String message) {
		this.requestType = requestPost;
		this.url = url;
		// The caller's map is stored as is, not copied. encrypt then changes it in place: it adds
		// time and sign, or in advanced mode replaces every entry.
		this.params = params;
		this.dialogMessage = message;
		startAsyncTask();
	}

	/**
	 * 上传文件
	 * 
	 * @param url
	 * @param params
	 * @param files
	 */
	protected final void onStartTaskPostFile(String url, Map<String, String> params, Map<String, File> files,
			String message) {
		this.requestType = requestPostFile;
		this.url = url;
		this.params = params;
		this.files = files;
		this.dialogMessage = message;
		startAsyncTask();
	}

	/**
	 * 上传字节数组文件（byte array）
	 * 
	 * @param url
	 * @param params
	 * @param fileByteArrays
	 * @param message
	 */
	protected final void onStartTaskPostFileByteArray(String url, Map<String, String> params,
			Map<String, byte[]> fileByteArrays, String message) {
		this.requestType = requestPostFileByteArray;
		this.url = url;
		this.params = params;
		this.fileByteArrays = fileByteArrays;
		this.dialogMessage = message;
		startAsyncTask();
	}

	/**
	 * 请求服务器消息
	 * 
	 * @param url
	 * @param params
	 */
	protected final void onStartTaskGet(String url, Map<String, String> params, String message) {
		this.requestType = requestGet;
		this.url = url;
		this.params = params;
		this.dialogMessage = message;
		// Each onStart method overwrites the type, url and params of this instance, so a second
		// call replaces the settings of the first.
		startAsyncTask();

	}

	/**
	 * 请求服务器消息，处理下载文件请求
	 * 
	 * @param url
	 * @param fileName
	 * @param callback
	 * @throws SdcardException
	 * @throws NetworkException
	 */
	public final boolean onStartSyncTaskGetFile(String url, String fileName, DownloadProgressListener callback)
			throws NetworkException, SdcardException {
		try {
			// Runs on the calling thread with no dialog and no param encryption. The callback
			// hears of a failure before the exception is rethrown to the caller.
			remoteRequester.getFile(url, fileName, currentLength, targetLength, callback, headers);
		} catch (Exception e) {
			if (callback != null)
				callback.fail(e.getMessage());
			throw e;
		}
		return true;
	}

	/**
	 * 请求服务器消息，处理下载文件请求
	 * 
	 * @param url
	 * @param fileName
	 * @param message
	 * @param callback
	 */
	protected final void onStartAsyncTaskGetFile(String url, String fileName, String message, DownloadProgressListener callback) {
		this.isDownlaodRequest = true;
		this.requestType = requestGetFile;
		this.url = url;
		this.filePath = fileName;
		this.dialogMessage = message;
		this.downloadListener = callback;
		startAsyncTask();
	}

	/**
	 * 执行网络请求任务,在异步线程里面执行.
	 */
	final Object requestTask() throws Exception {
		Object result = null;
		// An unknown requestType matches no case and leaves result null.
		switch (requestType) {
		case requestGet:
			result = remoteRequester.get(url, params, headers);
			break;
		case requestPost:
			// 普通参数提交
			result = remoteRequester.post(url, params, headers);
			break;
		case requestPostFile:
			// 多文件上传
			result = remoteRequester.postFile(url, params, files, headers);
			break;
		case requestGetFile:
			// 单文件下载
			result = remoteRequester.getFile(url, filePath, currentLength, targetLength, downloadListener, headers);
			break;
		case requestPostFileByteArray:
			// 文件上传，用于上传byte数组
			result = remoteRequester.postFileByteArray(url, params, fileByteArrays, headers);
			break;
		}
		// An HttpResponse is unwrapped: its body becomes the result and its headers are kept. Any
		// other result, such as a download's, passes through unchanged.
		if (result != null && result instanceof HttpResponse) {
			HttpResponse response = (HttpResponse) result;
			result = response.getBody();
			mResponseHeaders = response.getHeaders();
		}
		return result;
	}

	/**
	 * 解析网络请求返回的json,在异步线程里面执行.
	 */
	protected Object onParserTask(String result) throws Exception {
		try {
			// The body is RSA-decrypted only for advanced-encrypted requests whose response header
			// Data-Encryption has "ae" as its first value.
			if (decryptResponseByPublicKey()) {
				result = RsaHelper.decrypt(result);
			}
			JSONObject reader = new JSONObject(result);
			responseCode = reader.optInt(keyCode);
			responseMessage = reader.optString(keyMessage);
			// With {"code":100,"msg":"ok","data":{"id":1}}, onParserData receives {"id":1}. With
			// no data field, or a null one, it receives the whole envelope. If data is not an
			// object, getJSONObject throws a JSONException, and failedTask shows the parse error.
			if (!reader.isNull(keyData)) {
				return onParserData(reader.getJSONObject(keyData));
			}
			return onParserData(reader);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 请求执行结束,在主线程里面执行.
	 */
	protected void finishTask(Object data) throws Exception {
		// A download has no code/msg envelope: the written file is the result.
		if (isDownlaodRequest) {
			onRequestSuccess(data);
			return;
		}
		// This check comes before onHandleCode, so for encrypted requests the subclass never sees
		// code 301 there; only onPublicKeyInvalid runs.
		if (mEncryptType != ENCRYPT_TYPE_NONE && responseCode == CODE_INVALID_PUBLIC_KEY) {
			onPublicKeyInvalid();
			return;
		}
		// 预处理code
		if (onHandleCode(responseCode, responseMessage, data)) {
			return;
		}
		if (responseCode == keyCodeSuccess) {
			onRequestSuccess(data);
		} else {
			// 显示错误消息
			AppUtils.showToast(responseMessage, false);
		}
	}

	/**
	 * 请求判断为失败，在显示错误消息前被调用
	 * 
	 * @param error
	 *            异常错误消息
	 * @return 是否自定义处理
	 */
	public abstract boolean onRequestFailed(String error);

	/**
	 * parser 解析网络请求返回的json,在异步线程里面执行.
	 */
	public abstract Object onParserData(JSONObject data) throws Exception;

	/**
	 * 请求执行成功之后的反馈信息
	 */
	public abstract void onRequestSuccess(Object data);

	/**
	 * code码处理预留接口
	 */
	public abstract boolean onHandleCode(int code, String msg, Object data);

	/**
	 * 取消请求，取消下载或上传，子请求中可做相应的处理
	 */
	public abstract void onRequestCancel();

	/**
	 * 当传递的publicKey值为空或无效时调用
	 */
	protected void onPublicKeyInvalid() {
	}

	private void cancelTask() {
		onRequestCancel();
	}

	/** Closes the progress dialog of this request, if one is showing. */
	final void dismissDialog() {
		if (pd != null) {
			try {
				if (pd.isShowing()) {
					pd.dismiss();
				}
			} catch (Exception e) {
				// The activity's window can already be gone.
			}
			pd = null;
		}
	}

	/**
	 * The headers are rebuilt, and the params are restored to the copy taken before the last
	 * signing. Without the restore, the old time and sign, or the encrypted_param, would be signed
	 * again. startAsyncTask then signs with a new timestamp.
	 */
	protected void retryRequest() {
		headers = getHeaders();
		restoreParams();
		startAsyncTask();
	}

	/**
	 * Builds a localized message from the exception type. A CANCELLED NetworkException returns at
	 * once, without onRequestFailed or a toast. A NetworkException code that no case matches
	 * leaves the message empty, yet it still reaches onRequestFailed and the toast.
	 */
	final void failedTask(Exception e) {
		String message = "";
		if (e instanceof NetworkException) {
			int code = ((NetworkException) e).getErrorCode();
			switch (code) {
			case NetworkException.NO_NETWORK:
				message += AppUtils.getString(R.string.error_no_network);
				break;
			case NetworkException.CANCELLED:
				return;
			case NetworkException.TIMEOUT:
				message += AppUtils.getString(R.string.error_timeout);
				break;
			case NetworkException.HTTP_STATUS:
				message += AppUtils.getString(R.string.error_network);
				message += "(" + e.getMessage() + ")";
				break;
			case NetworkException.IO_ERROR:
				if (!TextUtils.isEmpty(e.getMessage())) {
					message += AppUtils.getString(R.string.error_unknownetwork);
					message += "\n";
					message += "(" + e.getMessage() + ")";
				} else {
					message += AppUtils.getString(R.string.error_unknownetwork);
				}
				break;
			case NetworkException.UNKNOWN_HOST:
				message += AppUtils.getString(R.string.error_unknowhost);
				break;
			}
		} else if (e instanceof SdcardException) {
			int code = ((SdcardException) e).getErrorCode();
			if (code == SdcardException.NOT_WRITABLE) {
				message += AppUtils.getString(R.string.error_write_sdcard);
			} else if (code == SdcardException.FULL) {
				message += AppUtils.getString(R.string.error_sdcard_full);
			} else {
				message += AppUtils.getString(R.string.error_sdcard_other);
			}
		} else if (e instanceof JSONException) {
			message += AppUtils.getString(R.string.error_parser);
		} else {
			message += AppUtils.getString(R.string.error_unknown);
			e.printStackTrace();
		}
		// A subclass returns true from onRequestFailed to handle the error itself and suppress the
		// toast.
		boolean isCustomResolve = onRequestFailed(message);
		if (isCustomResolve) {
			return;
		}
		AppUtils.showToast(message, true);
	}

	/**
	 * Returns false only in advanced mode when no public key string is set. Every other case signs
	 * or encrypts and returns true.
	 */
	private boolean encrypt() {
		if (mEncryptType == ENCRYPT_TYPE_NONE)
			return true;
		if (mEncryptType == ENCRYPT_TYPE_ADVANCED) {
			if (TextUtils.isEmpty(RsaHelper.getPublicKeyString())) {
				onPublicKeyInvalid();
				return false;
			}
			highLevelEncrypt();
		} else
			normalEncrypt();
		return true;
	}

	/** 备份原始参数 */
	private void backUpParams() {
		// Null params give a null backup, so restoreParams then leaves the params alone. Otherwise
		// any earlier backup is cleared before the copy.
		if (params == null) {
			originalParams = null;
			return;
		}
		if (originalParams == null)
			originalParams = new HashMap<String, String>();
		originalParams.clear();
		for (String key : params.keySet()) {
			originalParams.put(key, params.get(key));
		}
	}

	/** 重置参数 */
	private void restoreParams() {
		if (originalParams != null) {
			// Writes back into the same map object, so the caller's map also returns to its
			// pre-signing contents.
			params.clear();
			for (String key : originalParams.keySet()) {
				params.put(key, originalParams.get(key));
			}
		}
	}

	/**
	 * Adds a timestamp and signs the sorted key=value pairs. Example: with params {b=2, a=1} and
	 * time T, the list sorts to a=1, b=2, time=T, and sign is the digest of key&a=1&b=2&time=T.
	 * sign is added after the digest is taken, so it is not part of it.
	 */
	private void normalEncrypt() {
		backUpParams();
		String time = String.valueOf(System.currentTimeMillis());
		List<String> list = new ArrayList<String>();
		if (params != null) {
			params.put("time", time);
			for (Map.Entry<String, String> entry : params.entrySet()) {
				list.add(entry.getKey() + "=" + entry.getValue());
			}
		}
		// The whole "key=value" strings are sorted, not just the keys. The signing side must use
		// the same order.
		Collections.sort(list);
		StringBuilder builder = new StringBuilder();
		builder.append(sAESKey);
		for (String string : list) {
			builder.append("&");
			builder.append(string);
		}
		String sign = AppUtils.digest(builder.toString());
		// With null params, the digest is computed but nothing stores it, so no sign is sent.
		if (params != null)
			params.put("sign", sign);
	}

	/**
	 * Builds the same sorted pair string without the key prefix and RSA-encrypts it. The digest
	 * covers key&content. The params then hold only encrypted_param and sign. If RSA encryption
	 * throws, encrypted_param is sent as "".
	 */
	private void highLevelEncrypt() {
		backUpParams();
		String time = String.valueOf(System.currentTimeMillis());
		List<String> list = new ArrayList<String>();
		if (params != null) {
			params.put("time", time);
			for (Map.Entry<String, String> entry : params.entrySet()) {
				list.add(entry.getKey() + "=" + entry.getValue());
			}
		}
		Collections.sort(list);
		StringBuilder builder = new StringBuilder();
		boolean isFirst = true;
		for (String string : list) {
			if (isFirst != true)
				builder.append("&");
			builder.append(string);
			isFirst = false;
		}
		String content = builder.toString();
		String encrypt_param = "";
		try {
			encrypt_param = RsaHelper.encrypt(content);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String sign = AppUtils.digest(sAESKey + "&" + content);

		params.clear();
		params.put("encrypted_param", encrypt_param);
		params.put("sign", sign);
	}

	private boolean decryptResponseByPublicKey() {
		if (mEncryptType != ENCRYPT_TYPE_ADVANCED || mResponseHeaders == null)
			return false;
		List<String> l = mResponseHeaders.get("Data-Encryption");
		// Only the first value of the header counts; any other values are ignored.
		if (l == null || l.isEmpty() || !"ae".equals(l.get(0)))
			return false;
		return true;
	}
}
