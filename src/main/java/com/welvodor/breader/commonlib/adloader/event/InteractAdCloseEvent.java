package com.welvodor.breader.commonlib.adloader.event;

/**
 * EventBus event: the interact-ad page (InteractADActivity) was closed.
 */
public class InteractAdCloseEvent {
}
