/*
 * Immutable holder for a status code, decoded body and header map, built in
 * RemoteRequester.readResponse from a finished connection; getHeaders gives a read-only map whose
 * lookups ignore case.
 */
package com.melrevia.common.b;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Body and headers of one response. Header names are looked up case-insensitively.
 */
public class HttpResponse {
    private final int code;
    private final String body;
    private final Map<String, List<String>> headers;

    public HttpResponse(int code, String body, Map<String, List<String>> headers) {
        this.code = code;
        this.body = body;
        // With this comparator "content-type" and "Content-Type" share one key, so a later entry
        // differing only in case replaces the earlier one.
        Map<String, List<String>> map = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);
        if (headers != null) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                // HttpURLConnection keeps the status line under the null key.
                if (e.getKey() != null) {
                    map.put(e.getKey(), e.getValue());
                }
            }
        }
        // Wrapped read-only so callers of getHeaders cannot add or remove entries.
        this.headers = Collections.unmodifiableMap(map);
    }

    public int getCode() {
        return code;
    }

    public String getBody() {
        return body;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }
}
