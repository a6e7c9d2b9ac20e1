// Stand-in for the Welvilio APM agent's activity tracer, which is not available here: every hook does nothing.
package com.welvilio.agent.android.harvest;

public class ActivityInfo {
    public static void startTraceActivity(String name) {}
    public static void endTraceActivity(String name) {}
    public static void finishActivity(String name) {}
    public static void pauseActivity(String name) {}
    public static void resumeActivity(String name, String base) {}
    public static void endResumeTrace(String name) {}
    public static void onStartTrace(String name) {}
    public static void endStartTrace(String name) {}
    public static void stopActivity() {}
}
