// Stand-in for the Welvilio APM agent's statistics collector, which is not available here: events are taken and nothing is sent.
package com.welvilio.statistics;

import java.util.Map;

public class StatisticsCollector {
    public static void onEvent(String event, String name) {}
    public static void onEvent(String event, String name, Map<String, Object> map) {}
    public static void onPageStart(String name, String event) {}
    public static void onPageEnd(String name, String event) {}
    public static void setThirdData(String key, String value, boolean b) {}
    public static void setUserException(String event, String param, String value) {}
    public static void setDefinedLog(String tag, String content) {}
}
