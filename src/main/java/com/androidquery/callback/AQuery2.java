package com.androidquery.callback;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.androidquery.a_2;
import com.androidquery.b_2;

import org.apache.http.HttpHost;

/**
 * Keeps its own copies of the activity, policy and proxy so that image loads can pass them to
 * DrawableAjaxCallback.
 */
public class AQuery2 extends com.androidquery.a_2 {

	private HttpHost proxyHost;
	private Activity activity;
	private int policy = 0;

	public AQuery2(Activity act) {
		super(act);
		this.activity = act;
	}

	public AQuery2(View root) {
		// The activity stays null here and is passed on as null.
		super(root);
	}

	public AQuery2(Activity act, View root) {
		super(act, root);
		this.activity = act;
	}

	/**
	 * Constructor for non-activity context.
	 * 
	 */

	public AQuery2(Context context) {
		super(context);
	}

	@Override
	protected b_2 image(String url, ImageOptions options,
			String targetUrl) {
		return loadImage(url, options, targetUrl);
	}

	protected a_2 imageBitmap(String url, boolean memCache,
			boolean fileCache, int maxWidth, int maxHeight, Bitmap preset,
			int fallback, float ratio, int animation, String targetUrl) {
		// Other view types load nothing and skip reset(), so a pending policy carries over to the
		// next call.
		if (view instanceof ImageView) {
			DrawableAjaxCallback.async(activity, getContext(),
					(ImageView) view, url, memCache, fileCache, maxWidth,
					maxHeight, new BitmapDrawable(preset), fallback, ratio,
					Float.MAX_VALUE, progress, ah, policy,
					animation, proxyHost, targetUrl);
			reset();
		}
		return self();
	}

	@Override
	protected b_2 image(String url, boolean memCache,
			boolean fileCache, int maxWidth, int maxHeight, Bitmap preset,
			int fallback, float ratio, int animation, String targetUrl) {
		return imageBitmap(url, memCache, fileCache, maxWidth, maxHeight, preset,
				fallback, ratio, animation, targetUrl);
	}

	public a_2 image(String url, ImageOptions options,
			String targetUrl, final DrawableAjaxCallback cb) {
		if (view instanceof ImageView) {
			DrawableAjaxCallback.async(activity, getContext(),
					(ImageView) view, url, progress, ah, options, proxyHost,
					targetUrl, cb);
			reset();
		}
		return self();
	}

	protected a_2 loadImage(String url, ImageOptions options,
			String targetUrl) {
		if (view instanceof ImageView) {
			DrawableAjaxCallback.async(activity, getContext(),
					(ImageView) view, url, progress, ah, options, proxyHost,
					targetUrl);
			reset();
		}
		return self();
	}

	@Override
	protected void reset() {
		super.reset();
		// Clearing the policy after each load makes policy() apply to one image request only.
		policy = 0;
	}

	@Override
	public a_2 policy(int policy) {
		this.policy = policy;
		return super.policy(policy);
	}

	@Override
	public a_2 proxy(String host, int port) {
		// Unlike the policy, reset() never clears the proxy, so it applies to every later load.
		proxyHost = new HttpHost(host, port);

		return super.proxy(host, port);

	}

}
