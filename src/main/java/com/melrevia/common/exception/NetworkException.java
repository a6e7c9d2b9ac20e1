/*
 * Carries one of the six codes below beside its message, so callers can branch on getErrorCode
 * without parsing text.
 */
package com.melrevia.common.exception;

/**
 * A failed request. Codes: 1 no network, 2 cancelled, 3 timeout, 4 HTTP status other than 200
 * (the message is the status code), 5 other I/O error, 6 unknown host.
 */
public class NetworkException extends Exception {
    public static final int NO_NETWORK = 1;
    public static final int CANCELLED = 2;
    public static final int TIMEOUT = 3;
    public static final int HTTP_STATUS = 4;
    public static final int IO_ERROR = 5;
    public static final int UNKNOWN_HOST = 6;

    private final int errorCode;

    /**
     * The code is not checked against the constants; any int is kept as given.
     */
    public NetworkException(int code, String msg) {
        super(msg);
        this.errorCode = code;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
