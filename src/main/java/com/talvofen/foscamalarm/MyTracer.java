/*
 * One lazily created MyTracer instance is shared by all callers, and each event becomes a single
 * log line joining category, action and label with slashes.
 */
package com.talvofen.foscamalarm;

import android.util.Log;

/**
 * Stand-in for the analytics service the app reports its events to, which can't be had here. It
 * only writes each event to the log.
 */
public class MyTracer {
	private static MyTracer instance;

	public static synchronized MyTracer getInstance() {
		if (instance == null) {
			instance = new MyTracer();
		}
		return instance;
	}

	public void trackEvent(String category, String action, String label) {
		Log.e("Hub", "event " + category + " / " + action + " / " + label);
	}
}
