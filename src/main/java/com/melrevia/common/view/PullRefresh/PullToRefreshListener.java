/*
 * Callback contract for PullToRefreshBase. onLoadFinished has an empty default, so an implementer
 * needs only onRefresh.
 */
package com.melrevia.common.view.PullRefresh;

/**
 * Pull-to-refresh events: onRefresh when the user pulled far enough and let go; onLoadFinished
 * once onRefreshComplete() has closed the header again.
 */
public interface PullToRefreshListener {

    void onRefresh();

    default void onLoadFinished() {
    }
}
