// Stand-in for the NetworkBench (Tingyun) APM agent (bytecode-inserted performance hooks), which is not available here: passes straight through to org.json.JSONArray.
package com.networkbench.agent.impl.instrumentation;

import org.json.JSONArray;
import org.json.JSONException;

public class NBSJSONArrayInstrumentation {
    public static String toString(JSONArray json) {
        return json.toString();
    }

    public static String toString(JSONArray json, int indentSpaces) throws JSONException {
        return json.toString(indentSpaces);
    }
}
