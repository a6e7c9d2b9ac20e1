// Stand-in for the NetworkBench (Tingyun) APM agent (bytecode-inserted performance hooks), which is not available here: an empty trace handle that holds nothing.
package com.networkbench.agent.impl.instrumentation;

public class NBSTraceUnit {
}
