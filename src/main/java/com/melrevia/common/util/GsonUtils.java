/*
 * Serializes objects to JSON and parses JSON into single objects or lists through one shared Gson
 * instance. The instance is created in the static initializer and recreated on demand if the field
 * is ever null. Every conversion is routed through NBSGsonInstrumentation.
 */
package com.melrevia.common.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class GsonUtils {

    private static Gson gson;

    static {
        if (null == gson) {
            gson = new Gson();
        }
    }

    public static String toJson(Object object) {
        String gsonString = null;
        if (gson != null) {
            // For a non-null gson the instanceof test is always true, so the negated condition is
            // false and the instrumented toJson path is taken.
            gsonString = !(gson instanceof Gson) ? gson.toJson(object) : NBSGsonInstrumentation.toJson(gson, object);
        } else {
            gson = new Gson();
            gsonString = !(gson instanceof Gson) ? gson.toJson(object) : NBSGsonInstrumentation.toJson(gson, object);
        }
        return gsonString;
    }

    /**
     * Parses the string as a JSON array and converts each element to cls in order; input that is
     * not an array makes getAsJsonArray throw, and an empty array yields an empty list.
     */
    public static <T> List<T> fromJsonList(String gsonString, Class<T> cls) {
        List<T> list = new ArrayList<>();

        if (gson != null) {
            JsonElement jo = new JsonParser().parse(gsonString);
            for (JsonElement elem : jo.getAsJsonArray()) {
                T t = !(gson instanceof Gson) ? gson.fromJson(elem, cls) : NBSGsonInstrumentation.fromJson(gson, elem, cls);
                list.add(t);
            }
        } else {
            gson = new Gson();
            JsonElement jo = new JsonParser().parse(gsonString);
            for (JsonElement elem : jo.getAsJsonArray()) {
                T t = !(gson instanceof Gson) ? gson.fromJson(elem, cls) : NBSGsonInstrumentation.fromJson(gson, elem, cls);
                list.add(t);
            }
        }
        return list;
    }

    public static <T> T fromJson(String gsonString, Class<T> cls) {
        T t;
        if (gson != null) {
            t = !(gson instanceof Gson) ? gson.fromJson(gsonString, cls) : NBSGsonInstrumentation.fromJson(gson, gsonString, cls);
        } else {
            gson = new Gson();
            t = !(gson instanceof Gson) ? gson.fromJson(gsonString, cls) : NBSGsonInstrumentation.fromJson(gson, gsonString, cls);
        }
        return t;
    }

}
