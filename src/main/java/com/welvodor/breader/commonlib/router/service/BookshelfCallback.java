/*
 * Two outcomes: onSuccess without data, or onFailure with a message.
 */
package com.welvodor.breader.commonlib.router.service;

/**
 * Result of adding books to the shelf.
 */
public interface BookshelfCallback {

    void onSuccess();

    void onFailure(String msg);
}
