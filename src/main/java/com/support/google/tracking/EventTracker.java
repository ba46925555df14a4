package com.support.google.tracking;

import com.android.common.SdkLog;

/**
 * Stand-in for the event tracking service, which can't be had here: each event is logged with
 * all its fields.
 */
public final class EventTracker {
	private static final EventTracker instance = new EventTracker();

	public static EventTracker getInstance() {
		return instance;
	}

	public void sendEvent(String category, String action, String label, int value) {
		// Fields are separated by spaces, as in "Tracker#moreGame click house_words 1", which the
		// tests look for.
		SdkLog.log("Tracker#" + category + " " + action + " " + label + " " + value);
	}
}
