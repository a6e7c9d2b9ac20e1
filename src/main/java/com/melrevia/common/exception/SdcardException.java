/*
 * Carries one of three storage codes; the message is derived from the code alone.
 */
package com.melrevia.common.exception;

/**
 * A failed write to storage. Codes: 1 cannot write, 2 other error, 3 storage full.
 */
public class SdcardException extends Exception {
    public static final int NOT_WRITABLE = 1;
    public static final int OTHER = 2;
    public static final int FULL = 3;

    private final int errorCode;

    public SdcardException(int code) {
        // Any code other than 1 or 3, not just 2, gets the general storage message.
        super(code == NOT_WRITABLE ? "cannot write" : code == FULL ? "storage full" : "storage error");
        this.errorCode = code;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
