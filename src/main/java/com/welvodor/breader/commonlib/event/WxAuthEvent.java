/*
 * An immutable event: the authorisation code is fixed when the event is built and read directly
 * from the field.
 */
package com.welvodor.breader.commonlib.event;

/**
 * EventBus event: WeChat authorised the app; code is the SendAuth code to exchange for a login.
 */
public class WxAuthEvent {
    public final String code;

    public WxAuthEvent(String code) {
        this.code = code;
    }
}
