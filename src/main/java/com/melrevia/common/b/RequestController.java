/*
 * Holds an enabled flag that starts true. onStateChanged and onMessage do nothing here, so
 * subclasses can override them.
 */
package com.melrevia.common.b;

public class RequestController {
	private boolean enabled = true;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void onStateChanged(boolean enabled) {
	}

	public void onMessage(String message) {
	}
}
