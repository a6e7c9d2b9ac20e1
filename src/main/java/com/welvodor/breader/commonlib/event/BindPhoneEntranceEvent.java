package com.welvodor.breader.commonlib.event;

/**
 * EventBus event: the bind-phone entrance at the bottom of the shelf is to be shown.
 */
public class BindPhoneEntranceEvent {
}
