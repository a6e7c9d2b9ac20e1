/*
 * Shares a web link to WeChat or WeChat Moments through the Umeng social SDK. Both public entry
 * points go through doShare, which stops with a toast when the WeChat client is not installed and
 * otherwise hands a ShareWebTask to BackgroundTask. The task's doInBackground downloads the image
 * and shrinks it under 10 KB as JPEG. onPostExecute scales that image, or a bundled fallback, to a
 * 150 by 150 thumbnail and starts the ShareAction. ShareResultListener reports the outcome with
 * toasts and records a successful share with ShareRecordRequest.
 */
package com.welvodor.breader.commonlib.external;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.melrevia.common.util.AppUtils;
import com.melrevia.common.util.BackgroundTask;
import com.welvodor.breader.commonlib.R;
import com.welvodor.breader.commonlib.request.share.ShareRecordRequest;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;

@NBSInstrumented
public class ShareUtil {

	static {
		// Calls GlobalConfig.getDeviceId once when the class is initialized, before any share
		// call; the returned value is not kept.
		GlobalConfig.getDeviceId();
	}

	/**
	 * 分享到微信
	 * @param context
	 * @param title
	 * @param content
	 * @param url
	 * @param imageUrl
	 */
	public static void shareToWeixin(Context context, String title,
									 String content, String url, String imageUrl) {
		doShare(context, title, content, url, imageUrl, SHARE_MEDIA.WEIXIN);
	}

	/**
	 * 分享到微信朋友圈
	 *
	 * @param context
	 * @param title
	 * @param content
	 * @param url
	 * @param imageUrl
	 */
	public static void shareToWeixinCircle(Context context, String title,
										   String content, String url, String imageUrl) {
		doShare(context, title, content, url, imageUrl, SHARE_MEDIA.WEIXIN_CIRCLE);
	}

	/**
	 * 将内容的"必看小说"这几个字眼替换为appName
	 * @param context
	 * @param content
	 * @return
	 */
	static String replaceWithAppName(Context context, String content){
		// If the label cannot be read, getAppLabel returns null and the content comes back
		// unchanged. replaceAll treats appName as a regex replacement string, so a '$' or '\' in
		// the label is interpreted rather than copied.
		String appName = getAppLabel(context);
		if (TextUtils.isEmpty(appName)){
			return content;
		}
		content = content.replaceAll("必看小说", appName);
		return content;
	}

	private static void doShare(Context context, String title, String content,
								String url, String imageUrl, SHARE_MEDIA platform) {
		// context is cast to Activity here and in the task, so callers must pass an Activity. Both
		// platforms are WeChat, so the WeChat install check covers each of them.
		if (!(UMShareAPI.get(context)).isInstall((Activity) context,
				SHARE_MEDIA.WEIXIN)) {
			// 请先安装微信客户端
			AppUtils.showToast("请先安装微信客户端", false);
			return;
		}
		try {
			// An exception while creating the task is logged, and the share does not start.
			new BackgroundTask(new ShareWebTask(imageUrl, context, url, content,
					title, platform));
		} catch (Exception e) {
			e.printStackTrace();
			AppUtils.log("分享失败");
		}
	}

	@NBSInstrumented
	static class ShareWebTask implements BackgroundTask.Callback {
		final String imageUrl;
		final Context context;
		final String url;
		final String content;
		final String title;
		final SHARE_MEDIA platform; // 平台，微信、朋友圈等

		ShareWebTask(String imageUrl, Context context, String url,
					 String content, String title, SHARE_MEDIA platform) {
			this.imageUrl = imageUrl;
			this.context = context;
			this.url = url;
			this.content = content;
			this.title = title;
			this.platform = platform;
		}

		class ShareResultListener implements UMShareListener {
			final ShareWebTask shareTask;

			ShareResultListener(ShareWebTask task) {
				this.shareTask = task;
			}

			@Override
			public void onResult(SHARE_MEDIA platform) {
				AppUtils.showToast("分享成功", false);
				// The record uses the original content, not the text with the app name
				// substituted.
				new ShareRecordRequest((Activity) shareTask.context,
						shareTask.title, shareTask.content, shareTask.url);
			}

			@Override
			public void onError(SHARE_MEDIA platform, Throwable t) {
				AppUtils.showToast(
						"分享失败" + (t != null ? t.getMessage() : ""), false);
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				AppUtils.showToast("分享取消", false);
			}

			@Override
			public void onStart(SHARE_MEDIA arg0) {

			}
		}

		@Override
		public Object doInBackground() {
			Bitmap bitmap = null;

			try {
				// Any exception during download, decode or compression yields null, which sends
				// onPostExecute to the fallback image.
				bitmap = downloadBitmap(imageUrl);
				return bitmap;
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		public void onPostExecute(Object result) {
			Bitmap sharePic = null;
			// Either source is scaled to a fixed 150 by 150 thumbnail without keeping its aspect
			// ratio, and the source bitmap is then recycled.
			final int THUMB_WIDTH = 150, THUMB_HEIGHT = 150;
			if (result != null) {
				Bitmap bitmap = (Bitmap) result;
				sharePic = Bitmap.createScaledBitmap(bitmap, THUMB_WIDTH,
						THUMB_HEIGHT, true);
				bitmap.recycle();
			} else {
				Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeResource(
						context.getResources(), R.mipmap.bk_group);
				sharePic = Bitmap.createScaledBitmap(bitmap, THUMB_WIDTH,
						THUMB_HEIGHT, true);
				bitmap.recycle();
			}
			UMWeb web = new UMWeb(url);
			web.setThumb(new UMImage(context, sharePic));
			// Only the description gets the app-name substitution; the title is passed unchanged.
			web.setDescription(replaceWithAppName(context, content));
			web.setTitle(title);// 标题

			new ShareAction(((Activity) context)).setPlatform(platform)
					.withMedia(web).setCallback(new ShareResultListener(this))
					.share();
		}
	}


	/**
	 * Reads the application's label resource; any failure, such as a missing package entry or
	 * resource, is logged and returns null.
	 */
	private static synchronized String getAppLabel(Context context) {
		try {
			PackageManager pkgMgr = context.getPackageManager();
			PackageInfo info = pkgMgr.getPackageInfo(context.getPackageName(), 0);
			int resLabel = info.applicationInfo.labelRes;
			return context.getResources().getString(resLabel);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static Bitmap decodeBitmap(byte[] data) {
		Bitmap bitmap = null;
		// Empty data returns null without decoding.
		if (data.length != 0)
			bitmap = NBSBitmapFactoryInstrumentation.decodeByteArray(data, 0, data.length);

		return bitmap;
	}

	public static Bitmap downloadBitmap(String imageUrl) throws IOException {
		URL url = new URL(imageUrl);
		// The stream is decoded, recompressed under 10 KB as JPEG and decoded again, so the
		// returned bitmap carries the JPEG quality loss.
		Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeStream(url.openStream());

		byte[] buffer = compressBitmap(bitmap, 10);
		return decodeBitmap(buffer);

	}

	/** 将Bitmap压缩在size KB以内 */
	public static byte[] compressBitmap(Bitmap bitmap, float size) {
		// Quality starts at 100, and the limit counts whole kilobytes: with size 10, output of
		// 10240 bytes or more keeps the loop going. Each pass re-encodes at the current quality
		// and then lowers it by 10, so qualities 100, 90 and so on down to 10 are tried, then 1.
		// After the pass at 1 the loop stops, even if the output is still over the limit.
		int compress = 100;

		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, compress, os);

			while (os.toByteArray().length / 1024 >= size) {
				os.reset();
				bitmap.compress(Bitmap.CompressFormat.JPEG, compress, os);

				if (compress == 1)
					break;
				compress -= 10;
				if (compress <= 0)
					compress = 1;
			}

			byte[] buffer = os.toByteArray();
			AppUtils.log("compressBitmap return length = "+buffer.length);
			return buffer;
		} catch (Exception e) {
			e.printStackTrace();
			// On any exception null is returned; the finally block closes the stream on both
			// paths.
			return null;
		} finally {
			try {
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
