/*
 * Gives empty bodies for all four AdMutiRequestListener callbacks, so a subclass overrides only
 * those it needs; being abstract, it must be subclassed.
 */
package com.evrovan.feedads.api;

import java.util.List;

/**
 * 空壳实现AdMutiRequestListener
 *
 */
public abstract class SimpleAdMutiRequestListener implements AdMutiRequestListener {
    @Override
    public void onPartSuccess(List<AdData> adDatas) {

    }

    @Override
    public void onAllSuccess(List<AdData> adDatas) {

    }

    @Override
    public void onFail(Exception e) {

    }

    @Override
    public void onComplete(List<AdData> adDatas) {

    }
}
