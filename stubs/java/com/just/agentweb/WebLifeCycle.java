// Stand-in for AgentWeb's WebView lifecycle hooks, which no registry serves.
package com.just.agentweb;

/**
 * Stand-in: forwards the host's lifecycle to the WebView.
 */
public interface WebLifeCycle {
    void onResume();

    void onPause();

    void onDestroy();
}
