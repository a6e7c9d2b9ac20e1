/*
 * Implemented by callers to receive one request's parsed result or error message.
 */
package com.melrevia.common.b.h;

/**
 * The one result callback of every request: success gets the parsed data, fail a message.
 */
public interface RequestCallback {

    void success(Object data);

    void fail(String msg);
}
