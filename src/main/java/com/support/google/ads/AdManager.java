/*
 * Acts as the single entry point for showing, loading and closing ads. start does one-time setup:
 * it builds each configured banner tag's list of banner objects by reflection into the shared
 * BannerManager, initializes the FullAdManager from the full-screen config, and initializes an
 * AdSlot for each native slot config. The instance show, load and close methods post their work
 * through SdkEnv.post instead of running it inline, while the static native helpers query AdSlot
 * directly on the caller's thread. Native lookups share each slot's orders, sources and index, so
 * calls on the same tag affect one another's rotation.
 */
package com.support.google.ads;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.common.SdkEnv;
import com.android.common.SdkLog;
import com.support.google.AdConfig;
import com.support.google.AdEventListener;
import com.support.google.ads.view.NativeAdViewBuilder;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public final class AdManager {
    /**
     * Eagerly created singleton; getInstance always returns this same object.
     */
    private static final AdManager instance = new AdManager();
    /**
     * Guarded by this object's monitor in start so that setup runs for the first call only.
     */
    private boolean initialized;

    public static AdManager getInstance() {
        return instance;
    }

    /**
     * 开启广告
     */
    public final void start(Context context, AdEventListener listener) {
        // The flag is tested and set inside the lock, but the setup itself runs after the lock is
        // released, so a second concurrent call returns at once instead of waiting for setup to
        // finish.
        boolean init = false;
        synchronized (this) {
            if (!initialized) {
                initialized = true;
                init = true;
            }
        }
        if (init) {
            // SdkEnv is set up first because the banner setup below relies on it, for example
            // setupSystemUi reads SdkEnv.getActivity.
            SdkEnv.setup(context);
            AdConfig config = AdConfig.getInstance();

            if (config.bannerMap != null && config.bannerMap.size() > 0) {
                BannerManager bannerManager = banners;
                ConcurrentHashMap<String, ArrayList<Pair<String, String>>> bannerMap = config.bannerMap;
                boolean testMode = config.common.bannerTestMode;
                bannerManager.listener = listener;
                // A failure while adjusting system UI is printed and ignored so that banner
                // creation still proceeds.
                try {
                    bannerManager.setupSystemUi();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                for (String tag : bannerMap.keySet()) {
                    ArrayList<Pair<String, String>> apis = bannerMap.get(tag);
                    ArrayList<BannerAd> bannerAds = new ArrayList<>();
                    for (Pair<String, String> pair : apis) {
                        String api = pair.first;
                        String id = pair.second;
                        // Each pair is (api, id), and the api picks the implementation class by
                        // name, e.g. api "foo" loads com.support.foo.Banner.
                        String className = String.format("com.support.%s.Banner", api);
                        // A class that is absent, is not a BannerAd, or throws in init is printed
                        // and skipped, so a tag can end up with an empty list.
                        try {
                            SdkLog.log("Banner#create: " + api);
                            BannerAd bannerAd = Class.forName(className).asSubclass(BannerAd.class).newInstance();
                            bannerAd.init(context, id, bannerManager, testMode, bannerManager.listener);
                            bannerAds.add(bannerAd);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Every tag gets an entry, even an empty one, so BannerManager.show will not
                    // fall back to "default" for that tag.
                    bannerManager.bannersByTag.put(tag, bannerAds);
                }
                // Adds centering to the layout params that BannerManager uses for every banner it
                // places in a popup; this runs only when at least one banner tag exists.
                bannerManager.layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            }
            // Full-screen setup is skipped when there is no full config, leaving fullAds
            // uninitialized.
            if (config.fullMap != null && config.fullMap.size() > 0)
                fullAds.init(context, config.fullMap, config.orders, config.common.fullTestMode, listener);
            // Each native slot tag gets its AdSlot initialized with its own config plus the shared
            // common settings.
            for (String tag : config.slotConfigs.keySet())
                AdSlot.get(tag).init(context, tag, config.slotConfigs.get(tag), config.common.settings);
        }
    }

    public BannerManager banners = new BannerManager();
    public FullAdManager fullAds = new FullAdManager();
    public boolean enabled = false;
    /**
     * Set to the wall-clock milliseconds of the latest full-ad show request.
     */
    public double lastShowTime = 0.0d;
    public BannerLayoutParams bannerLayout = new BannerLayoutParams();

    /**
     * 显示全屏广告
     *
     * @param fullTag 广告位标签
     */
    public final void showFullAd(final String fullTag) {
        // lastShowTime is stamped when the posted task runs, before fullAds.show, so it records
        // the attempt even if no ad ends up shown.
        SdkEnv.post(new Runnable() {
            @Override
            public final void run() {
                SdkLog.log("AdMaster#show full " + fullTag);
                lastShowTime = System.currentTimeMillis();
                fullAds.show(fullTag);
            }
        });
    }

    /**
     * Shows the tag's first ready banner at position 1-7 (see BannerManager.showPopup).
     */
    public final void showBanner(final String bannerTag, final int position) {
        SdkEnv.post(new Runnable() {
            @Override
            public final void run() {
                SdkLog.log("AdMaster#show banner " + bannerTag);
                banners.show(bannerTag, position);
            }
        });
    }

    public final void closeBanner() {
        SdkEnv.post(new CloseBannerTask(this));
    }

    public final void loadFullAd(String fullTag) {
        SdkEnv.post(new LoadFullTask(this, fullTag));
    }

    private static final class CloseBannerTask implements Runnable {
        final AdManager manager;

        CloseBannerTask(final AdManager adManager) {
            manager = adManager;
        }

        @Override
        public final void run() {
            SdkLog.log("AdMaster#close banner");
            manager.banners.dismiss();
        }
    }

    private static final class LoadFullTask implements Runnable {
        final AdManager manager;
        final String tag;

        LoadFullTask(final AdManager adManager, final String fullTag) {
            manager = adManager;
            tag = fullTag;
        }

        @Override
        public final void run() {
            SdkLog.log("AdMaster#load full " + tag);
            manager.fullAds.load(tag);
        }
    }

    /**
     * nativeType is passed through unchanged with no container, while loadNativeInto passes type 0
     * together with a container view.
     */
    public static void loadNative(String nativeTag, int nativeType, final NativeAd.NativeAdLoadListener nativeAdLoadListener) {
        AdSlot.get(nativeTag).load(nativeType, null, nativeAdLoadListener);
    }

    public static void bindNative(String nativeTag, View nativeAdView) {
        AdSlot.get(nativeTag).bind(nativeAdView);
    }

    public static void loadNativeInto(String nativeTag,
                                      View nativeAdContainer,
                                      final NativeAd.NativeAdLoadListener nativeAdLoadListener) {
        AdSlot.get(nativeTag).load(0, nativeAdContainer, nativeAdLoadListener);
    }

    /**
     * nativeType 1 checks only the source keyed "our", 2 checks every source, and 3 checks every
     * source except "our"; any other type returns false. A source counts when getCount() is above
     * zero.
     */
    public static boolean hasNativeAd(String nativeTag, int nativeType) {
        AdSlot slot = AdSlot.get(nativeTag);
        if (slot.sources == null) {
            SdkLog.log("Native#ads is null");
            return false;
        }
        boolean hasNative = false;
        switch (nativeType) {
            case 1:
                if (slot.sources.containsKey("our")) {
                    AdSource ad = slot.sources.get("our");
                    hasNative = ad.getCount() > 0;
                    break;
                }
                break;
            case 2:
                for (String key : slot.sources.keySet()) {
                    if (slot.sources.get(key).getCount() > 0) {
                        hasNative = true;
                        break;
                    }
                }
                break;
            case 3:
                for (String key : slot.sources.keySet()) {
                    if (!key.equals("our") && slot.sources.get(key).getCount() > 0) {
                        hasNative = true;
                        break;
                    }
                }
                break;
            default:
                break;
        }
        return hasNative;
    }

    /**
     * Uses the same type meanings as hasNativeAd. For types 2 and 3 it walks slot.orders
     * round-robin from the slot's shared index and tries each entry at most once. Example: orders
     * [a, b, c] with index 1 tries b, then c, then a; if b yields a view, the index is left at 2,
     * so the next call starts from c. Type 3 still advances the index past "our". Returns null
     * when orders is null or no entry yields a view.
     */
    public static View getNativeView(String nativeTag, int nativeType, int nativeLayoutId, final NativeAd.NativeAdClickListener nativeAdClickListener) {
        AdSlot adSlot = AdSlot.get(nativeTag);
        if (adSlot.orders == null) {
            SdkLog.log("Native#orders is null 1");
        } else {
            View view;
            switch (nativeType) {
                case 1:
                    // Type 1 makes a single attempt on "our" and leaves the index untouched.
                    return adSlot.getView("our", nativeLayoutId, nativeAdClickListener);
                case 2:
                    int i = adSlot.orders.length;
                    while (i > 0) {
                        String key = adSlot.orders[adSlot.index];
                        adSlot.index = (adSlot.index + 1) % adSlot.orders.length;
                        view = adSlot.getView(key, nativeLayoutId, nativeAdClickListener);
                        if (view == null) {
                            i--;
                        } else {
                            return view;
                        }
                    }
                    break;
                case 3:
                    int j = adSlot.orders.length;
                    while (j > 0) {
                        String key = adSlot.orders[adSlot.index];
                        adSlot.index = (adSlot.index + 1) % adSlot.orders.length;
                        if (!key.equals("our")) {
                            view = adSlot.getView(key, nativeLayoutId, nativeAdClickListener);
                            if (view != null) {
                                return view;
                            }
                        }
                        j--;
                    }
                // Type 3 falls through here after an unsuccessful pass and ends in the null
                // return.
                default:
                    break;
            }
        }
        return null;
    }

    /**
     * Starts a load on every ordered source first, then gathers up to slot.count ready ads and
     * hands them, with the slot's layout, to NativeAdViewBuilder.build. Returns null if orders is
     * null or no ad was gathered.
     */
    public static View buildNativeView(String nativeTag, int nativeType, int nativeLayoutId, int buildCount,
                                       NativeAd.NativeAdClickListener nativeAdClickListener, NativeAdViewBuilder.Callback viewCallback) {
        AdSlot slot = AdSlot.get(nativeTag);
        if (slot.orders == null) {
            SdkLog.log("Native#orders is null 2");
        } else {
            for (String source : slot.orders) {
                AdSource adSource = slot.sources.get(source);
                if (adSource != null)
                    adSource.load();
            }

            int count;
            AdSource adSource;
            switch (nativeType) {
                case 1:
                    count = slot.count;
                    ArrayList<NativeAd> ads = new ArrayList<>();
                    adSource = slot.sources.get("our");
                    if (adSource != null) {
                        // Type 1 polls the "our" source slot.count times and takes an ad on each
                        // poll where the source is ready.
                        while (count > 0) {
                            if (adSource.isReady())
                                ads.add(adSource.nextAd());
                            count--;
                        }
                    }

                    if (ads.size() > 0) {
                        return NativeAdViewBuilder.build(slot.context, slot, slot.layoutId, nativeLayoutId, buildCount, ads, nativeAdClickListener, viewCallback);
                    }
                    break;

                case 2:
                    count = slot.count;
                    ArrayList<NativeAd> ads2 = new ArrayList<>();
                    // Each pass takes one ad from every ready source, in order, until count
                    // reaches zero. A pass that finds nothing still uses up one unit of count, so
                    // the loop ends even when no source is ready. Example: count 3 with orders [a,
                    // b] and both ready throughout: the first pass takes a and b (count 1), the
                    // second takes a (count 0), giving [a, b, a].
                    while (count > 0) {
                        boolean found = false;
                        for (String source : slot.orders) {
                            AdSource adSource2 = slot.sources.get(source);
                            if (adSource2 != null && adSource2.isReady()) {
                                ads2.add(adSource2.nextAd());
                                found = true;
                                count--;
                                if (count <= 0) {
                                    break;
                                }
                            }
                        }
                        if (!found)
                            count--;
                    }

                    if (ads2.size() > 0) {
                        return NativeAdViewBuilder.build(slot.context, slot, slot.layoutId, nativeLayoutId, buildCount, ads2, nativeAdClickListener, viewCallback);
                    }
                    break;
                case 3:
                    count = slot.count;
                    ArrayList<NativeAd> ads3 = new ArrayList<>();
                    // Same pass logic as type 2, except that the source keyed "our" is never
                    // taken.
                    while (count > 0) {
                        boolean found = false;
                        for (String api : slot.orders) {
                            AdSource adSource3;

                            if (!api.equals("our")) {
                                adSource3 = slot.sources.get(api);
                                if (adSource3 != null && adSource3.isReady()) {
                                    found = true;
                                    ads3.add(adSource3.nextAd());
                                    count--;
                                    if (count <= 0) {
                                        break;
                                    }
                                }
                            }
                        }
                        if (!found)
                            count--;
                    }

                    if (ads3.size() > 0) {
                        return NativeAdViewBuilder.build(slot.context, slot, slot.layoutId, nativeLayoutId, buildCount, ads3, nativeAdClickListener, viewCallback);
                    }
                default:
                    break;
            }
        }
        return null;
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    /**
     * Returns an ad from the first source in slot order that is ready. A source that is not ready
     * is asked to load and is checked again at once; the search moves on if it is still not ready.
     * Returns null if orders is null or no source is ready.
     */
    public static NativeAd getNativeAd(String nativeTag) {
        AdSlot slot = AdSlot.get(nativeTag);
        NativeAd nativeAd = null;
        if (slot.orders == null) {
            SdkLog.log("Native#orders is null 3");
        } else {
            for (String api : slot.orders) {
                AdSource source = slot.sources.get(api);
                if (source != null) {
                    if (!source.isReady()) {
                        source.load();
                    }
                    if (source.isReady()) {
                        nativeAd = source.nextAd();
                        break;
                    }
                }
            }
        }
        return nativeAd;
    }
}
