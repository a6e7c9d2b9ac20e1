package com.welvodor.breader.commonlib.event;

/**
 * EventBus event: the account changed (e.g. after logout); the shelf syncs with the server.
 */
public class SwitchAccountEvent {
}
