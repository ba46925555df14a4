/*
 * Small helpers for ad statistics: reportEvent forwards to StatsReporter with a count of 1 and the
 * country code appended to the value, and joinWithDash builds the event keys.
 */
package com.support.google.ads;

import com.android.common.SdkEnv;
import com.support.google.stats.StatsReporter;

public final class AdUtils {
    public static void reportEvent(String eventType, String eventKey, String eventValue) {
        StatsReporter.getInstance().report(eventType, eventKey, eventValue + SdkEnv.getCountryCode(), 1);
    }

    /**
     * Joins the arguments in reverse order, so ("show-start", "t", "FULL") gives "FULL - t -
     * show-start"; an empty argument list throws ArrayIndexOutOfBoundsException.
     */
    public static String joinWithDash(String... sources) {
        StringBuilder sb = new StringBuilder(sources[sources.length - 1]);
        for (int i = sources.length - 2; i >= 0; i--) {
            sb.append(" - ").append(sources[i]);
        }
        return sb.toString();
    }
}
