// Stand-in for the Welvilio APM agent (method tracing runtime), which is not available here: hands out fresh trace ids; enter/exit hooks do nothing.
package com.welvilio.trace;

import java.util.UUID;

public class MethodTracer {
    public static String newTraceId() {
        return UUID.randomUUID().toString();
    }

    public static void enterMethod(String traceId, String name, int type, long startTime) {
    }

    public static void exitMethod(String traceId, String name) {
    }
}
