/*
 * Static wrappers that trace org.json JSONArray parsing and serialization through MethodTracer.
 * Each call makes a fresh trace id, opens it with enterMethod, does the work and closes it with
 * exitMethod under the same id and label. Serialization itself is handed to
 * NBSJSONArrayInstrumentation.
 */
package com.welvilio.agent.android.instrumentation;

import com.welvilio.trace.MethodTracer;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;

import org.json.JSONArray;
import org.json.JSONException;

@NBSInstrumented
public class JSONArrayInstrumentation {
    public static JSONArray init(String string) throws JSONException {
        String traceId = MethodTracer.newTraceId();
            JSONArray result = null;
        try {
      MethodTracer.enterMethod(traceId, "JSONArray/<init>", 3, 0L);
             result = new JSONArray(string);
  MethodTracer.exitMethod(traceId, "JSONArray/<init>");
            return result;
        } catch (JSONException e) {
  // On a parse failure the exit is still recorded before rethrowing, so the trace opened above is
  // closed and the caller gets the original JSONException.
  MethodTracer.exitMethod(traceId, "JSONArray/<init>");
            throw e;
        }
    }

    public static String toString(JSONArray json) {
       String traceId = MethodTracer.newTraceId();
       String result= null;
   MethodTracer.enterMethod(traceId, "JSONArray/toString", 3, 0L);
          if (!(json instanceof JSONArray)) {
        result = json.toString();
      }else{
      // A non-null array is serialized by NBSJSONArrayInstrumentation rather than by
      // JSONArray.toString directly.
      result = NBSJSONArrayInstrumentation.toString(json);
             }
    MethodTracer.exitMethod(traceId, "JSONArray/toString");
           return result;
    }

/**
 * Shares the "JSONArray/toString" label with the plain overload, so both are traced under one
 * name; arg is passed through as the indent factor.
 */
public static String toString(JSONArray json,int arg) throws JSONException{
   String traceId = MethodTracer.newTraceId();
   String result= null;
    try {
MethodTracer.enterMethod(traceId, "JSONArray/toString", 3, 0L);
     if (!(json instanceof JSONArray)) {
         result = json.toString(arg);
  }else{
  result = NBSJSONArrayInstrumentation.toString(json,arg);
         }
 MethodTracer.exitMethod(traceId, "JSONArray/toString");
       return result;
        } catch (JSONException e) {
 MethodTracer.exitMethod(traceId, "JSONArray/toString");
    throw e;
   }
  }
}
