package com.support.google.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;

import com.android.common.EventBus;
import com.android.common.SdkCache;
import com.android.common.SdkEnv;
import com.android.common.SdkLog;
import com.support.google.AdEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Full-screen ads per tag, with per-tag daily show caps and a one-time automatic "auto" show.
 */
public final class FullAdManager implements EventBus.EventListener {
    public HashMap<String, HashMap<String, FullAd>> fullAdsByTag = new HashMap();
    private AdEventListener listener;
    private HashMap<String, FrequencyLimiter> frequencyByTag = new HashMap();
    private HashMap<String, String> orders;
    private FullAd thirdPartyAd;
    private boolean autoShown;

    private FullAd createFullAd(Context context, HashMap<String, FullAd> fullAdsByName, boolean testMode, String fullName, String api, String fullId, String fullTag) {
        FullAd fullAd = null;
        SdkLog.log(new StringBuilder("FullAds#create full ").append(fullName).append(" id ").append(fullId).toString());
        String className = String.format("com.support.%s.Full", new Object[]{api});
        try {
            fullAd = (FullAd) Class.forName(className).asSubclass(FullAd.class).newInstance();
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
     * Returns true when 24 h (86,400,000 ms) have passed since the stored stamp, and then resets
     * the stamp; a missing or unreadable stamp counts as 0, so the first run returns true.
     */
    private static boolean checkDailyFrequency() {
        long j = 0;
        try {
            j = Long.parseLong(SdkCache.cache().readText("__full_frequency__", false, false));
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean z = System.currentTimeMillis() - j > 86400000;
        if (z) {
            long currentTimeMillis = System.currentTimeMillis();
            SdkCache.cache().cache("__full_frequency__", String.valueOf(currentTimeMillis).getBytes(), false);
        }
        return z;
    }

    public final void init(Context context, ConcurrentHashMap<String, ArrayList<Pair<String, String>>> fullMap, HashMap<String, String> orders, boolean testMode, AdEventListener listener) {
        this.orders = orders;
        autoShown = false;
        this.listener = listener;
        SdkEnv.registerEvent(this, AdEvent.EVENT_ID);
        boolean resetFrequency = checkDailyFrequency();
        for (String tag : fullMap.keySet()) {
            HashMap<String, FullAd> fullAdsByName = new HashMap();
            if (fullMap.containsKey(tag)) {
                Iterator it = ((ArrayList) fullMap.get(tag)).iterator();
                while (it.hasNext()) {
                    Pair pair = (Pair) it.next();
                    // A "frequency" pair sets that tag's cap instead of naming a network; a value
                    // that fails to parse gives -1, which means no limit.
                    if (((String) pair.first).equals("frequency")) {
                        int frequency;
                        try {
                            frequency = Integer.parseInt((String) pair.second);
                        } catch (Exception e) {
                            e.printStackTrace();
                            frequency = -1;
                        }
                        FrequencyLimiter frequencyLimiter = new FrequencyLimiter(tag, frequency, resetFrequency);
                        frequencyByTag.put(tag, frequencyLimiter);
                    } else {
                        String id;
                        if (pair.second != null) {
                            String[] split = ((String) pair.second).split(",");
                            // A comma-separated id list picks one id at random for each init.
                            id = split[(int) (Math.random() * ((double) split.length))].trim();
                        } else {
                            id = "";
                        }
                        createFullAd(context, fullAdsByName, testMode, (String) pair.first, (String) pair.first, id, tag);
                    }
                }
            }
            fullAdsByTag.put(tag, fullAdsByName);
        }
        // The "our" ad is kept outside the per-tag maps and is looked up by its name in orders.
        thirdPartyAd = createFullAd(context, null, testMode, "our", "thirdparty", "", "our");
        // After 5 s an "our" event is sent, which can start the auto show if no network event came
        // first.
        SdkEnv.postDelay(new Runnable() {
            @Override
            public final void run() {
                onReceiveEvent(AdEvent.EVENT_ID, new AdEvent("our"));
            }
        }, 5000);
    }

    public final void load(String fullTag) {
        if (frequencyByTag.containsKey(fullTag)) {
            if (!((FrequencyLimiter) frequencyByTag.get(fullTag)).isAvailable()) {
                SdkLog.log(new StringBuilder("FullAds#frequency is reached for tag: ").append(fullTag).toString());
                return;
            }
        } else {
            SdkLog.log(new StringBuilder("FullAds#tag ").append(fullTag).append(" has no frequency control").toString());
        }
        String str = (String) orders.get(fullTag);
        if (str == null || str.length() == 0) {
            SdkLog.log(new StringBuilder("FullAds#order is empty: tag ").append(fullTag).toString());
            return;
        }
        HashMap hashMap = null;
        // An empty or missing tag map falls back to "default".
        if (fullAdsByTag.get(fullTag) != null && ((HashMap) fullAdsByTag.get(fullTag)).size() != 0) {
            hashMap = (HashMap) fullAdsByTag.get(fullTag);
        } else if (fullAdsByTag.get("default") != null) {
            hashMap = (HashMap) fullAdsByTag.get("default");
        }
        // Order entries are loaded in sequence; names with no ad are logged and skipped.
        for (String api : str.split(",")) {
            FullAd fullAd;
            api = api.trim();
            if ("our".equals(api)) {
                fullAd = thirdPartyAd;
            } else if (hashMap != null) {
                fullAd = (FullAd) hashMap.get(api);
            } else {
                fullAd = null;
            }
            SdkLog.log(new StringBuilder("FullAds#load ad ").append(fullAd).append(" tag: ").append(fullTag).append(" api: ").append(api).toString());
            if (fullAd != null) {
                fullAd.load();
            }
        }
    }

    public final void show(final String fullTag) {
        String joinWithDash;
        // Events here use joinWithDash, so keys read "FULL - tag - show-start".
        AdUtils.reportEvent("AD_Full - ", AdUtils.joinWithDash("show-start", fullTag, "FULL"), "");
        FrequencyLimiter frequencyLimiter = null;
        if (frequencyByTag.containsKey(fullTag)) {
            FrequencyLimiter candidate = (FrequencyLimiter) frequencyByTag.get(fullTag);
            if (candidate.isAvailable()) {
                frequencyLimiter = candidate;
            } else {
                AdUtils.reportEvent("AD_Full - ", AdUtils.joinWithDash("show-fails", fullTag, "FULL"), "Frequency invalid - ");
                SdkLog.log(new StringBuilder("FullAds#frequency is reached for tag: ").append(fullTag).toString());
                return;
            }
        } else {
            SdkLog.log(new StringBuilder("FullAds#tag ").append(fullTag).append(" has no frequency control").toString());
        }
        String str = (String) orders.get(fullTag);
        if (str == null || str.length() == 0) {
            joinWithDash = AdUtils.joinWithDash("show-fails", fullTag, "FULL");
            AdUtils.reportEvent("AD_Full - ", joinWithDash, "Order empty - ");
            SdkLog.log(new StringBuilder("FullAds#order is empty: tag ").append(fullTag).toString());
            return;
        }
        HashMap hashMap = null;
        if (fullAdsByTag.get(fullTag) != null && ((HashMap) fullAdsByTag.get(fullTag)).size() != 0) {
            hashMap = (HashMap) fullAdsByTag.get(fullTag);
        } else if (fullAdsByTag.get("default") != null) {
            hashMap = (HashMap) fullAdsByTag.get("default");
        }
        String[] split = str.split(",");
        int length = split.length;
        int i = 0;
        // The first valid ad in order is shown; a thrown show reports and moves on to the next.
        while (i < length) {
            FullAd fullAd;
            String api = split[i].trim();
            if ("our".equals(api)) {
                fullAd = thirdPartyAd;
            } else if (hashMap != null) {
                fullAd = (FullAd) hashMap.get(api);
            } else {
                fullAd = null;
            }
            SdkLog.log(new StringBuilder("FullAds#showing ad ").append(fullAd).append(" tag: ").append(fullTag).append(" api: ").append(api).toString());
            if (fullAd != null) {
                if (fullAd.isValid(fullTag)) {
                    SdkLog.log(new StringBuilder("FullAds#full ad valid ").append(fullAd).toString());
                    try {
                        fullAd.show(fullTag);
                        if (frequencyLimiter != null) {
                            // Only a show that did not throw counts against the cap.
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
                        joinWithDash = AdUtils.joinWithDash("show-exception", fullTag, api);
                        AdUtils.reportEvent("AD_Full - ", joinWithDash, new StringBuilder(String.valueOf(e.getMessage())).append(" - ").toString());
                    }
                } else {
                    SdkLog.log(new StringBuilder("FullAds#full ").append(fullTag).append(" invalid").toString());
                    AdUtils.reportEvent("AD_Full - ", AdUtils.joinWithDash("ad-invalid", fullTag, api), "");
                }
            }
            i++;
        }
        joinWithDash = AdUtils.joinWithDash("show-fails", fullTag, "FULL");
        AdUtils.reportEvent("AD_Full - ", joinWithDash, "Unknown - ");
    }

    @Override
    public final void onReceiveEvent(int event, Object... params) {
        if (event == AdEvent.EVENT_ID) {
            SdkLog.log(new StringBuilder("FullAds#auto event showed? ").append(autoShown).toString());
            if (!autoShown) {
                String str = (String) orders.get("auto");
                AdEvent adEvent = (AdEvent) params[0];
                // Shows at most once, when the event tag appears in the "auto" order or is "our";
                // the listener is removed after the first event either way.
                if (str != null && (str.contains(adEvent.tag) || "our".equals(adEvent.tag))) {
                    autoShown = true;
                    show("auto");
                }
            }
            SdkEnv.removeEventListener(this);
        }
    }

    private static final class FrequencyLimiter {
        public String tag;
        int frequency;
        int count;

        /**
         * With a reset, count is stored as 0 through increment(); otherwise the cached count is
         * read, and an unreadable one stays 0.
         */
        FrequencyLimiter(String str, int i, boolean z) {
            tag = str;
            frequency = i;
            if (!z) {
                try {
                    count = Integer.parseInt(SdkCache.cache().readText(new StringBuilder(String.valueOf(str)).append("_frequency").toString(), false, false));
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
            SdkCache.cache().cache(new StringBuilder(String.valueOf(tag)).append("_frequency").toString(), String.valueOf(count).getBytes(), false);
        }

        public final boolean isAvailable() {
            // A frequency of -1 disables the cap; a cap of 0 blocks every show.
            return frequency == -1 || count < frequency;
        }
    }
}
