// Stand-in for AgentWeb's back-key handler, which no registry serves.
package com.just.agentweb;

import android.view.KeyEvent;

/**
 * Stand-in: back navigation inside the page history.
 */
public interface IEventHandler {
    boolean onKeyDown(int keyCode, KeyEvent event);

    boolean back();
}
