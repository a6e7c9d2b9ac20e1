package com.welvodor.breader.commonlib.event;

/**
 * EventBus event: the ad SDKs finished initialising (AdManager), so ad slots can load.
 */
public class AdSdkInitEvent {
}
