// Stand-in for the Welvilio APM agent's user-info collector, which is not available here: values are taken and nothing is sent.
package com.welvilio.user;

import java.util.Map;

public class UserInfoCollector {
    public static void setMemberId(String memberId) {}
    public static void setUserInfo(Map<String, Object> userInfo) {}
}
