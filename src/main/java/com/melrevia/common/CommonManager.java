/*
 * Keeps the process's Application in static fields that other code reads, and creates an
 * ErrorReporter. Call init before anything reads application or appContext, because both stay null
 * until it runs.
 */
package com.melrevia.common;

import android.app.Application;
import android.content.Context;

import com.melrevia.common.exception.ErrorReporter;

public class CommonManager {
	private static CommonManager instance;

	public static Application application;

	/** The same application, as a Context; set together with application. */
	public static Context appContext;

	public static synchronized CommonManager getInstance() {
		if (instance == null) {
			instance = new CommonManager();
		}
		return instance;
	}

	public void init(Application app) {
		application = app;
		appContext = app;

		new ErrorReporter();
	}
}
