/*
 * Static front door for analytics calls; it holds no state of its own. Event, page, third-party
 * data, user-exception and log calls are passed unchanged to StatisticsCollector, and member id
 * and user info go to UserInfoCollector instead.
 */
package com.welvilio.agent.android.harvest;

import com.welvilio.statistics.StatisticsCollector;
import com.welvilio.user.UserInfoCollector;

import java.util.Map;

public class Statistics {
    public static void onEvent(String event, String name) {
        StatisticsCollector.onEvent(event, name);
    }

    /**
     * Goes to UserInfoCollector, not StatisticsCollector, like setUserInfo below.
     */
    public static void onMemberId(String memberId) {
        UserInfoCollector.setMemberId(memberId);
    }

    public static void onEvent(String event, String name, Map<String, Object> map) {
        StatisticsCollector.onEvent(event, name, map);
    }

    /**
     * Argument order here is name then event, the reverse of onEvent; both page methods pass it on
     * as given.
     */
    public static void onPageStart(String name, String event) {
        StatisticsCollector.onPageStart(name, event);
    }

    public static void onPageEnd(String name, String event) {
        StatisticsCollector.onPageEnd(name, event);
    }

    public static void setThirdData(String key, String value, boolean b) {
        StatisticsCollector.setThirdData(key, value, b);
    }

    public static void setUserException(String event, String param, String value) {
        StatisticsCollector.setUserException(event, param, value);
    }

    public static void setDefinedLog(String tag, String content) {
        StatisticsCollector.setDefinedLog(tag, content);
    }

    public static void setUserInfo(Map<String, Object> userInfo) {
        UserInfoCollector.setUserInfo(userInfo);
    }
}
