/*
 * Routes image loads on an ImageView to DrawableAjaxCallback.async instead of the base class's
 * loader. Both image overrides end there: the options form goes through loadImage, and the
 * parameter form goes through imageBitmap. The policy and proxy setters store their values here
 * before delegating, because the async calls take them as arguments. Set policy or proxy first,
 * then call image.
 */
package com.androidquery.callback;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.androidquery.AQuery;

/**
 * AQuery (android-query) whose image loads go through DrawableAjaxCallback, so GIFs and other
 * drawables are shown. Keeps its own copies of the activity, policy and proxy so that image loads
 * can pass them on.
 */
public class AQuery2 extends AQuery {

	private String proxyHost;
	private int proxyPort;
	/**
	 * Null when built from only a View or a Context, and passed to async unchanged.
	 */
	private Activity activity;
	/**
	 * Stays 0 until policy() is called, and reset puts it back to 0.
	 */
	private int policy = 0;

	public AQuery2(Activity act) {
		super(act);
		this.activity = act;
	}

	public AQuery2(View root) {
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
	protected AQuery image(String url, ImageOptions options,
			String targetUrl) {
		return loadImage(url, options, targetUrl);
	}

	protected AQuery imageBitmap(String url, boolean memCache,
			boolean fileCache, int targetWidth, int fallbackId, Bitmap preset,
			int animId, float ratio, int round, String targetUrl) {
		// If the target is not an ImageView, nothing is loaded and reset is skipped.
		if (view instanceof ImageView) {
			// The preset Bitmap is wrapped in a BitmapDrawable, and a null preset stays null.
			DrawableAjaxCallback.async(activity, getContext(),
					(ImageView) view, url, memCache, fileCache, targetWidth,
					fallbackId, preset == null ? null : new BitmapDrawable(preset), animId, ratio,
					ANCHOR_DYNAMIC, progress, ah, policy,
					round, proxyHost, proxyPort, targetUrl);
			// Runs after the load starts, so the policy just used is cleared.
			reset();
		}
		return this;
	}

	@Override
	protected AQuery image(String url, boolean memCache,
			boolean fileCache, int targetWidth, int fallbackId, Bitmap preset,
			int animId, float ratio, int round, String targetUrl) {
		return imageBitmap(url, memCache, fileCache, targetWidth, fallbackId, preset,
				animId, ratio, round, targetUrl);
	}

	public AQuery image(String url, ImageOptions options,
			String targetUrl, final DrawableAjaxCallback cb) {
		if (view instanceof ImageView) {
			DrawableAjaxCallback.async(activity, getContext(),
					(ImageView) view, url, progress, ah, options, proxyHost, proxyPort,
					targetUrl, cb);
			reset();
		}
		return this;
	}

	protected AQuery loadImage(String url, ImageOptions options,
			String targetUrl) {
		if (view instanceof ImageView) {
			DrawableAjaxCallback.async(activity, getContext(),
					(ImageView) view, url, progress, ah, options, proxyHost, proxyPort,
					targetUrl);
			reset();
		}
		return this;
	}

	@Override
	protected void reset() {
		super.reset();
		// Makes the policy apply to one load only.
		policy = 0;
	}

	@Override
	public AQuery policy(int policy) {
		this.policy = policy;
		return super.policy(policy);
	}

	@Override
	public AQuery proxy(String host, int port) {
		// Kept across loads, since reset does not clear these two fields.
		proxyHost = host;
		proxyPort = port;

		return super.proxy(host, port);

	}

}
