package com.welvodor.breader.commonlib.adloader.event;

/**
 * EventBus event: a new interact-ad config arrived (AdConfigManager).
 */
public class InteractAdLoadedEvent {
}
