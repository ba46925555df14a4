/*
 * Manages full-screen ads grouped by tag. init builds, for each tag, a map from ad name to a
 * FullAd instance created by reflection, plus a FrequencyLimiter when the tag has a "frequency"
 * entry. It also creates one extra ad under the name "our" and schedules a single automatic show
 * of the "auto" tag. load and show read the tag's comma-separated order string and resolve each
 * name to an ad, falling back to the "default" tag's ads. load then loads every listed ad, while
 * show displays the first valid one. Show counts are persisted through SdkCache and reset at init
 * when more than a day has passed since the last reset.
 */
package com.support.google.ads;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateUtils;
import android.util.Pair;

import com.android.common.EventBus;
import com.android.common.SdkCache;
import com.android.common.SdkEnv;
import com.android.common.SdkLog;
import com.support.google.AdEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class FullAdManager implements EventBus.EventListener {
    /**
     * Maps tag to ad name to ad. A tag whose ads all failed to create maps to an empty map, which
     * load and show treat like a missing tag.
     */
    public HashMap<String, HashMap<String, FullAd>> fullAdsByTag = new HashMap<>();
    private AdEventListener listener;
    private HashMap<String, FrequencyLimiter> frequencyByTag = new HashMap<>();
    /**
     * Maps tag to a comma-separated list of ad names in priority order; the name "our" refers to
     * thirdPartyAd.
     */
    private HashMap<String, String> orders;
    private FullAd thirdPartyAd;
    /**
     * Set once the automatic "auto" show has been triggered, so it happens at most once per init.
     */
    private boolean autoShown;

    /**
     * Instantiates com.support.<api>.Full by reflection and initializes it, returning null on any
     * failure. The ad is added to fullAdsByName under fullName only when a map is given.
     */
    private FullAd createFullAd(Context context, HashMap<String, FullAd> fullAdsByName, boolean testMode, String fullName, String api, String fullId, String fullTag) {
        FullAd fullAd = null;
        SdkLog.log("FullAds#create full " + fullName + " id " + fullId);
        String className = String.format("com.support.%s.Full", api);
        try {
            fullAd = Class.forName(className).asSubclass(FullAd.class).newInstance();
            fullAd.init(context, fullName, fullTag, fullId, testMode, listener);
            if (fullAdsByName != null) {
                fullAdsByName.put(fullName, fullAd);
            }
        } catch (Exception e) {
            e.printStackTrace();
            fullAd = null;
        }
        return fullAd;
    }

    /**
     * Returns true when more than one day has passed since the stored stamp, and in that case
     * stores the current time as the new stamp. A missing or unparseable stamp counts as 0, so the
     * first run always resets.
     */
    private static boolean checkDailyFrequency() {
        long stamp = 0;
        try {
            stamp = Long.parseLong(SdkCache.cache().readText("__full_frequency__", false, false));
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean expired = System.currentTimeMillis() - stamp > DateUtils.DAY_IN_MILLIS;
        if (expired) {
            SdkCache.cache().cache("__full_frequency__", String.valueOf(System.currentTimeMillis()).getBytes(), false);
        }
        return expired;
    }

    public final void init(Context context, ConcurrentHashMap<String, ArrayList<Pair<String, String>>> fullMap, HashMap<String, String> orders, boolean testMode, AdEventListener listener) {
        this.orders = orders;
        autoShown = false;
        this.listener = listener;
        SdkEnv.registerEvent(this, AdEvent.EVENT_ID);
        // Computed once and shared by the limiters of all tags, so they reset together.
        boolean resetFrequency = checkDailyFrequency();
        for (String tag : fullMap.keySet()) {
            HashMap<String, FullAd> fullAdsByName = new HashMap<>();
            if (fullMap.containsKey(tag)) {
                for (Pair<String, String> pair : fullMap.get(tag)) {
                    // A "frequency" pair sets the tag's show limit instead of naming an ad. A
                    // non-numeric value becomes -1, which means no limit.
                    if (pair.first.equals("frequency")) {
                        int frequency;
                        try {
                            frequency = Integer.parseInt(pair.second);
                        } catch (Exception e) {
                            e.printStackTrace();
                            frequency = -1;
                        }
                        frequencyByTag.put(tag, new FrequencyLimiter(tag, frequency, resetFrequency));
                    } else {
                        String id;
                        if (pair.second != null) {
                            // The id field may list several ids separated by commas, and one is
                            // chosen at random on each init; e.g. "x, y" gives "x" or "y" with
                            // equal odds after trimming.
                            String[] ids = pair.second.split(",");
                            id = ids[(int) (Math.random() * ids.length)].trim();
                        } else {
                            id = "";
                        }
                        // The pair's first value serves as both the ad name and the api package.
                        createFullAd(context, fullAdsByName, testMode, pair.first, pair.first, id, tag);
                    }
                }
            }
            fullAdsByTag.put(tag, fullAdsByName);
        }
        // Kept outside fullAdsByTag. It is created with api "thirdparty" and tag "our", and is
        // reached only through the name "our" in an order string.
        thirdPartyAd = createFullAd(context, null, testMode, "our", "thirdparty", "", "our");
        // After 5 seconds the handler is called directly with an "our" event, so the "auto" tag is
        // shown then even if no event arrived; autoShown keeps it from showing twice.
        SdkEnv.postDelay(new Runnable() {
            @Override
            public final void run() {
                onReceiveEvent(AdEvent.EVENT_ID, new AdEvent("our"));
            }
        }, 5000);
    }

    /**
     * Stops early when the tag's limit is reached or its order is empty; tags without a limiter
     * are unrestricted. Names in the order that match no ad are skipped.
     */
    public final void load(String fullTag) {
        if (frequencyByTag.containsKey(fullTag)) {
            if (!frequencyByTag.get(fullTag).isAvailable()) {
                SdkLog.log("FullAds#frequency is reached for tag: " + fullTag);
                return;
            }
        } else {
            SdkLog.log("FullAds#tag " + fullTag + " has no frequency control");
        }
        String order = orders.get(fullTag);
        if (order == null || order.length() == 0) {
            SdkLog.log("FullAds#order is empty: tag " + fullTag);
            return;
        }
        HashMap<String, FullAd> fullAdsByName = null;
        if (fullAdsByTag.get(fullTag) != null && fullAdsByTag.get(fullTag).size() != 0) {
            fullAdsByName = fullAdsByTag.get(fullTag);
        } else if (fullAdsByTag.get("default") != null) {
            fullAdsByName = fullAdsByTag.get("default");
        }
        for (String api : order.split(",")) {
            FullAd fullAd;
            api = api.trim();
            if ("our".equals(api)) {
                fullAd = thirdPartyAd;
            } else if (fullAdsByName != null) {
                fullAd = fullAdsByName.get(api);
            } else {
                fullAd = null;
            }
            SdkLog.log("FullAds#load ad " + fullAd + " tag: " + fullTag + " api: " + api);
            if (fullAd != null) {
                fullAd.load();
            }
        }
    }

    public final void show(final String fullTag) {
        // Every attempt is reported first, and each exit path below reports a matching success or
        // failure event.
        AdUtils.reportEvent("AD_Full - ", AdUtils.joinWithDash("show-start", fullTag, "FULL"), "");
        FrequencyLimiter frequencyLimiter = null;
        if (frequencyByTag.containsKey(fullTag)) {
            FrequencyLimiter candidate = frequencyByTag.get(fullTag);
            if (candidate.isAvailable()) {
                frequencyLimiter = candidate;
            } else {
                AdUtils.reportEvent("AD_Full - ", AdUtils.joinWithDash("show-fails", fullTag, "FULL"), "Frequency invalid - ");
                SdkLog.log("FullAds#frequency is reached for tag: " + fullTag);
                return;
            }
        } else {
            SdkLog.log("FullAds#tag " + fullTag + " has no frequency control");
        }
        String order = orders.get(fullTag);
        if (order == null || order.length() == 0) {
            AdUtils.reportEvent("AD_Full - ", AdUtils.joinWithDash("show-fails", fullTag, "FULL"), "Order empty - ");
            SdkLog.log("FullAds#order is empty: tag " + fullTag);
            return;
        }
        HashMap<String, FullAd> fullAdsByName = null;
        if (fullAdsByTag.get(fullTag) != null && fullAdsByTag.get(fullTag).size() != 0) {
            fullAdsByName = fullAdsByTag.get(fullTag);
        } else if (fullAdsByTag.get("default") != null) {
            fullAdsByName = fullAdsByTag.get("default");
        }
        // Tries the ads in order and stops at the first valid one that shows without throwing; an
        // exception or an invalid ad moves on to the next name. The limiter counts successful
        // shows only.
        for (String entry : order.split(",")) {
            FullAd fullAd;
            String api = entry.trim();
            if ("our".equals(api)) {
                fullAd = thirdPartyAd;
            } else if (fullAdsByName != null) {
                fullAd = fullAdsByName.get(api);
            } else {
                fullAd = null;
            }
            SdkLog.log("FullAds#showing ad " + fullAd + " tag: " + fullTag + " api: " + api);
            if (fullAd != null) {
                if (fullAd.isValid(fullTag)) {
                    SdkLog.log("FullAds#full ad valid " + fullAd);
                    try {
                        fullAd.show(fullTag);
                        if (frequencyLimiter != null) {
                            frequencyLimiter.increment();
                        }
                        AdUtils.reportEvent("AD_Full - ", AdUtils.joinWithDash("show-success", fullTag, api), "");
                        Activity activity = SdkEnv.getActivity();
                        if (activity != null) {
                            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        }
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        AdUtils.reportEvent("AD_Full - ", AdUtils.joinWithDash("show-exception", fullTag, api), e.getMessage() + " - ");
                    }
                } else {
                    SdkLog.log("FullAds#full " + fullTag + " invalid");
                    AdUtils.reportEvent("AD_Full - ", AdUtils.joinWithDash("ad-invalid", fullTag, api), "");
                }
            }
        }
        // Reached only when no ad in the order was shown.
        AdUtils.reportEvent("AD_Full - ", AdUtils.joinWithDash("show-fails", fullTag, "FULL"), "Unknown - ");
    }

    /**
     * The listener unregisters itself after the first event with this id, whether or not a show
     * happened. The show fires when the "auto" order contains the event's tag as a substring, or
     * when the tag is "our".
     */
    @Override
    public final void onReceiveEvent(int event, Object... params) {
        if (event == AdEvent.EVENT_ID) {
            SdkLog.log("FullAds#auto event showed? " + autoShown);
            if (!autoShown) {
                String order = orders.get("auto");
                AdEvent adEvent = (AdEvent) params[0];
                if (order != null && (order.contains(adEvent.tag) || "our".equals(adEvent.tag))) {
                    autoShown = true;
                    show("auto");
                }
            }
            SdkEnv.removeEventListener(this);
        }
    }

    /**
     * Persists a per-tag show count under the key tag + "_frequency".
     */
    private static final class FrequencyLimiter {
        public String tag;
        int frequency;
        int count;

        /**
         * On reset the count is set to -1 and then incremented, which stores 0. Otherwise the
         * stored count is read, and it stays 0 if missing or unparseable.
         */
        FrequencyLimiter(String tag, int frequency, boolean reset) {
            this.tag = tag;
            this.frequency = frequency;
            if (!reset) {
                try {
                    count = Integer.parseInt(SdkCache.cache().readText(tag + "_frequency", false, false));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                count = -1;
                increment();
            }
        }

        final void increment() {
            count++;
            SdkCache.cache().cache(tag + "_frequency", String.valueOf(count).getBytes(), false);
        }

        public final boolean isAvailable() {
            // A frequency of -1 means unlimited. Otherwise, with frequency 3, counts 0, 1 and 2
            // allow a show and 3 blocks it.
            return frequency == -1 || count < frequency;
        }
    }
}
