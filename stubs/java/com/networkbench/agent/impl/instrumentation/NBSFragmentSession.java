// Stand-in for the NetworkBench (Tingyun) APM agent (bytecode-inserted performance hooks), which is not available here: fragment session hooks that do nothing.
package com.networkbench.agent.impl.instrumentation;

public class NBSFragmentSession {
    private static final NBSFragmentSession INSTANCE = new NBSFragmentSession();

    public static NBSFragmentSession getInstance() {
        return INSTANCE;
    }

    public static void setUserVisibleHint(boolean isVisibleToUser, String name) {}
    public void fragmentSessionStarted(String name) {}
    public void fragmentSessionStarted(String name, String className) {}
    public void fragmentSessionStopped(String name, boolean visible) {}
}
