package com.welvodor.breader.commonlib.event;

/**
 * EventBus event: the account changed (a login or a logout); the shelf syncs with the server.
 */
public class SwitchAccountEvent {
}
