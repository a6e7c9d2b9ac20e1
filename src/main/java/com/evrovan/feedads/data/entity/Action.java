/*
 * Kinds of page action. AdEventTracker.onTouch counts any value as one action.
 */
package com.evrovan.feedads.data.entity;

/**
 * 页面动作，计入防作弊参数。
 */
public enum Action {
    CLICK, SCROLL
}
