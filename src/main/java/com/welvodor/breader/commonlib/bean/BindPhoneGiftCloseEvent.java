package com.welvodor.breader.commonlib.bean;

/**
 * Posted when the bind-phone gift dialog is closed with the back key.
 */
public class BindPhoneGiftCloseEvent {
}
