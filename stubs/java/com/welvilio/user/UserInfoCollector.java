// Stand-in for the Welvilio APM agent (user info collector), which is not available here: keeps and sends nothing.
package com.welvilio.user;

import java.util.Map;

public class UserInfoCollector {
    public static void setMemberId(String memberId) {
    }

    public static void setUserInfo(Map<String, Object> userInfo) {
    }
}
