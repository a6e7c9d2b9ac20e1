// Stand-in for the NetworkBench (Tingyun) APM agent (bytecode-inserted performance hooks), which is not available here: passes straight through to org.json.JSONObject.
package com.networkbench.agent.impl.instrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public class NBSJSONObjectInstrumentation {
    public static String toString(JSONObject json) {
        return json.toString();
    }

    public static String toString(JSONObject json, int indentSpaces) throws JSONException {
        return json.toString(indentSpaces);
    }
}
