// Stand-in for the Welvilio APM agent's method tracer, which is not available here: each span gets a fresh id and nothing is recorded.
package com.welvilio.trace;

import java.util.concurrent.atomic.AtomicLong;

public class MethodTracer {
    private static final AtomicLong ids = new AtomicLong();

    public static String newTraceId() {
        return String.valueOf(ids.incrementAndGet());
    }

    public static void enterMethod(String traceId, String name, int kind, long time) {}
    public static void exitMethod(String traceId, String name) {}
}
