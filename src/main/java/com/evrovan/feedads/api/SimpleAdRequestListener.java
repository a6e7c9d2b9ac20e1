/*
 * Empty bodies for both callbacks, so a subclass overrides only onSuccess or onFailed as needed.
 */
package com.evrovan.feedads.api;

/**
 * 空壳实现AdRequestListener
 */
public abstract class SimpleAdRequestListener implements AdRequestListener {

    @Override
    public void onFailed(Exception ex) {

    }

    @Override
    public void onSuccess(AdData adData) {

    }

}
