// Stand-in for the NetworkBench (Tingyun) APM agent (bytecode-inserted performance hooks), which is not available here: a trace record that holds nothing.
package com.networkbench.agent.impl.instrumentation;

public class NBSTraceUnit {
}
