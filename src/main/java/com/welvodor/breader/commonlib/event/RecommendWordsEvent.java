package com.welvodor.breader.commonlib.event;

/**
 * EventBus event: new search recommend words are cached in AppConfigLoader.
 */
public class RecommendWordsEvent {
}
