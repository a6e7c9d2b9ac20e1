/*
 * Checked exception base offering the four usual Exception constructors, each passing the message
 * and cause straight to Exception.
 */
package com.melrevia.common.exception;

/**
 * Base of the library's own checked exceptions.
 */
public class CustomException extends Exception {

    public CustomException() {
    }

    public CustomException(String msg) {
        super(msg);
    }

    public CustomException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public CustomException(Throwable cause) {
        super(cause);
    }
}
