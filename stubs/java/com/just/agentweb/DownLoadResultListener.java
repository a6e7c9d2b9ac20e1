// Stand-in for AgentWeb's download result callback, which no registry serves.
package com.just.agentweb;

/**
 * Stand-in: told when a file the page started downloading is saved, or failed.
 */
public interface DownLoadResultListener {
    void success(String path);

    void error(String path, String url, String cause, Throwable e);
}
