// Stand-in for the NetworkBench (Tingyun) APM agent (bytecode-inserted performance hooks), which is not available here: fragment session hooks that do nothing.
package com.networkbench.agent.impl.instrumentation;

public class NBSFragmentSession {
    private static final NBSFragmentSession INSTANCE = new NBSFragmentSession();

    public static NBSFragmentSession getInstance() {
        return INSTANCE;
    }

    public static void setUserVisibleHint(boolean isVisibleToUser, String name) {}
    public void fragmentSessionStarted(String name, String className) {}
    public void fragmentSessionPause(String name, boolean visible) {}
    public static void fragmentOnCreateEnd(String name) {}
    public static void fragmentOnCreateViewBegin(String name, String className, android.view.ViewGroup container) {}
    public static void fragmentOnCreateViewEnd(String name, String className) {}
    public static void fragmentSessionResumeBegin(String name, String className) {}
    public static void fragmentSessionResumeEnd(String name, String className) {}
    public static void fragmentStartEnd(String name, String className) {}
}
