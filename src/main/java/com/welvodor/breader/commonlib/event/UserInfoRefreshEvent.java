package com.welvodor.breader.commonlib.event;

/**
 * EventBus event: the stored user info changed (e.g. a phone number was bound); pages showing it reload.
 */
public class UserInfoRefreshEvent {
}
