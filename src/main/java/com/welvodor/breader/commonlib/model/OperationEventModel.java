/*
 * Each EventModel carries a picture, a scheme and a description.
 */
package com.welvodor.breader.commonlib.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Operation events offered at startup; the first one is shown (Gson, also cached as JSON).
 */
public class OperationEventModel {
    /**
     * Starts empty, so a model built from a reply without eventList holds an empty list rather
     * than null.
     */
    public List<EventModel> eventList = new ArrayList<>();

    public static class EventModel {
        public String picUrl;
        public String scheme;
        public String eventDesc;
    }
}
