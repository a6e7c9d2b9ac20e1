/*
 * Builds a new map of common request headers each time it is called: the package name, the
 * URL-encoded version name and unique id, and the screen size.
 */
package com.melrevia.common.b;

import com.melrevia.common.util.AppUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class CommonParams {
	/**
	 * 
	 * 创建一组公共请求头
	 */
	public static Map<String, String> build() {
		Map<String, String> headers = new HashMap<String, String>();
		try {
			// 应用包名
			String packageName = AppUtils.getPackageName();
			String sv = "";
			try {
				sv = URLEncoder.encode(AppUtils.getVersionName(), "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String pm = "";
			try {
				pm = URLEncoder.encode(AppUtils.getUniqueId(), "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// For example, 1080 and 1920 give "1080*1920".
			String ss = AppUtils.getScreenWidth() + "*" + AppUtils.getScreenHeight();
			// The puts come after every lookup, so an exception from any earlier AppUtils call
			// leaves the returned map empty rather than partial.
			headers.put("packageName", packageName);
			headers.put("sv", sv);
			headers.put("pm", pm);
			headers.put("ss", ss);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return headers;
	}
}
