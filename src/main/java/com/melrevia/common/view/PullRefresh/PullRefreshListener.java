/*
 * Extends the refresh contract with a pull-start event, which PullToRefreshBase calls only when
 * its listener is of this subtype.
 */
package com.melrevia.common.view.PullRefresh;

/**
 * A PullToRefreshListener that also hears when a pull starts.
 */
public interface PullRefreshListener extends PullToRefreshListener {

    void onPullStart();
}
