package com.welvodor.breader.commonlib.event;

/**
 * EventBus event: a login or a third-party bind succeeded; screens showing account state redraw.
 */
public class LoginEvent {
}
