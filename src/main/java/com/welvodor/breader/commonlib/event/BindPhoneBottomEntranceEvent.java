package com.welvodor.breader.commonlib.event;

/**
 * EventBus event: show the bottom bind-phone entrance (bookstore and bookshelf).
 */
public class BindPhoneBottomEntranceEvent {
}
