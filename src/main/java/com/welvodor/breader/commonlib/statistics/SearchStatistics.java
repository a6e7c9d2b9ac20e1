/*
 * Puts source and userPath in a map and constructs a StatisticsRequest with it; report returns
 * nothing and discards the request object.
 */
package com.welvodor.breader.commonlib.statistics;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports which entry (a link, a banner card) was used and the user path that led there.
 */
public class SearchStatistics {

    public static void report(String source, String userPath) {
        Map<String, String> params = new HashMap<>();
        params.put("source", source);
        params.put("userPath", userPath);
        new StatisticsRequest(params);
    }
}
