package com.support.google.stats;

import com.android.common.SdkLog;

/**
 * Stand-in for the statistics service, which can't be had here: each event is logged with all
 * its fields.
 */
public final class StatsReporter {
	private static final StatsReporter instance = new StatsReporter();

	public static StatsReporter getInstance() {
		return instance;
	}

	public void report(String type, String key, String value, int count) {
		// type and key are joined with nothing between them: type "ad" and key "show" log as
		// "Stats#adshow = ...".
		SdkLog.log("Stats#" + type + key + " = " + value + " x" + count);
	}
}
