/*
 * Static wrappers that trace org.json JSONObject parsing and serialization through MethodTracer.
 * Each call makes its own trace id and brackets the work between enterMethod and exitMethod with
 * the same id and label. Serialization is handed to NBSJSONObjectInstrumentation.
 */
package com.welvilio.agent.android.instrumentation;

import com.welvilio.trace.MethodTracer;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class JSONObjectInstrumentation {
    public static JSONObject init(String string) throws JSONException {
        String traceId = MethodTracer.newTraceId();
            JSONObject result = null;
        try {
      MethodTracer.enterMethod(traceId, "JSONObject/<init>", 3, 0L);
             result = new JSONObject(string);
  MethodTracer.exitMethod(traceId, "JSONObject/<init>");
            return result;
        } catch (JSONException e) {
  // The exit is recorded before the JSONException is rethrown, so a failed parse still closes its
  // trace.
  MethodTracer.exitMethod(traceId, "JSONObject/<init>");
            throw e;
        }
    }

    public static String toString(JSONObject json) {
       String traceId = MethodTracer.newTraceId();
       String result= null;
   MethodTracer.enterMethod(traceId, "JSONObject/toString", 3, 0L);
          if (!(json instanceof JSONObject)) {
        result = json.toString();
      }else{
      // A non-null object is serialized by NBSJSONObjectInstrumentation instead of calling
      // JSONObject.toString directly.
      result = NBSJSONObjectInstrumentation.toString(json);
             }
    MethodTracer.exitMethod(traceId, "JSONObject/toString");
            return result;
    }

/**
 * Uses the same "JSONObject/toString" label as the plain overload; arg is passed through as the
 * indent factor.
 */
public static String toString(JSONObject json,int arg) throws JSONException{
   String traceId = MethodTracer.newTraceId();
   String result= null;
    try {
MethodTracer.enterMethod(traceId, "JSONObject/toString", 3, 0L);
     if (!(json instanceof JSONObject)) {
         result = json.toString(arg);
  }else{
  result = NBSJSONObjectInstrumentation.toString(json,arg);
         }
 MethodTracer.exitMethod(traceId, "JSONObject/toString");
        return result;
        } catch (JSONException e) {
 // A serialization failure closes the trace before the exception propagates.
 MethodTracer.exitMethod(traceId, "JSONObject/toString");
    throw e;
   }
  }
 }
