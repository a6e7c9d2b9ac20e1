package com.welvodor.breader.commonlib.event;

/**
 * EventBus event: the server app config was saved to AppConfigManager.
 */
public class AppConfigArrivedEvent {
}
