package com.welvodor.breader.commonlib.event;

/**
 * EventBus event: the user logged out.
 */
public class LogoutEvent {
}
