/*
 * The same two outcomes as RequestCallback, with on-prefixed names, for work that is not a
 * request.
 */
package com.melrevia.common.b.h;

/**
 * Result of a task that is not a plain request: onSuccess with the data, onFail with a message.
 */
public interface ResultCallback {

    void onSuccess(Object data);

    void onFail(String msg);
}
