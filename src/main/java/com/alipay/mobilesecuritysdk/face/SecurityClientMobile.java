/*
 * Builds a map holding the utdid, tid and userId entries, each read from userInfos through b_2.a
 * with "" as the third argument, passes it to APSecuritySdk.initToken with model 0 and a null
 * third argument, then returns a_2.a for the same context. GetApdid is static synchronized, so
 * concurrent callers run one at a time.
 */
package com.alipay.mobilesecuritysdk.face;

import android.content.Context;

import c.b.c.a.a.a.b_2;

import com.alipay.apmobilesecuritysdk.a.a_2;
import com.alipay.apmobilesecuritysdk.face.APSecuritySdk;

import java.util.HashMap;
import java.util.Map;

public class SecurityClientMobile {

	public SecurityClientMobile() {
	}

	public static synchronized String GetApdid(Context context,
			Map<String, String> userInfos) {
		Map<String, String> paramMap = new HashMap<String, String>();

		String utdId = b_2.a(userInfos, "utdid", "");
		paramMap.put("utdid", utdId);

		String tid = b_2.a(userInfos, "tid", "");
		paramMap.put("tid", tid);

		String userId = b_2.a(userInfos, "userId", "");
		paramMap.put("userId", userId);

		APSecuritySdk apSecuritySdk = APSecuritySdk
				.getInstance(context);
		int securityModel = 0;
		apSecuritySdk.initToken(securityModel, paramMap, null);

		return a_2.a(context);
	}
}
