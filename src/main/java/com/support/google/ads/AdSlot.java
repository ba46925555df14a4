package com.support.google.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.support.google.AdConfig;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * A native ad slot: its sources by name, their order and the round-robin index of the next one.
 */
public final class AdSlot {
	/**
	 * One slot per tag for the whole process, guarded by get's lock.
	 */
	private static final HashMap<String, AdSlot> slots = new HashMap<>();

	private final String tag;
	public Context context;
	public String[] orders;
	public HashMap<String, AdSource> sources;
	public int index;
	public int count;
	public int layoutId;

	public static synchronized AdSlot get(String tag) {
		if (!slots.containsKey(tag))
			slots.put(tag, new AdSlot(tag));
		return slots.get(tag);
	}

	private AdSlot(String tag) {
		this.tag = tag;
	}

	/**
	 * May run again, and then it replaces all sources. The tag passed in, not the slot's own,
	 * becomes each source's channel.
	 */
	public void init(Context context, String tag, AdConfig.SlotConfig config, JSONObject settings) {
		this.context = context;
		orders = config.orders;
		count = config.count;
		layoutId = config.layoutId;
		index = 0;
		// Keyed by api, so two sources with the same api leave only the last one.
		HashMap<String, AdSource> sources = new HashMap<>();
		for (AdConfig.Source source : config.sources) {
			// The house source is thirdparty.Native; an api with no class only drops that source.
			String className = "our".equals(source.api) ? "com.support.thirdparty.Native" : String.format("com.support.%s.Native", source.api);
			try {
				AdSource adSource = Class.forName(className).asSubclass(AdSource.class).newInstance();
				// Inside the try, so a null settings throws and is caught, dropping the source. A
				// missing "log" key reads as false.
				adSource.init(context, source.id, tag, source.limit, settings.optBoolean("log"));
				sources.put(source.api, adSource);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		this.sources = sources;
	}

	/** A view of the named source's next ad, or null when the source is missing or not ready. */
	public View getView(String key, int layoutId, NativeAd.NativeAdClickListener listener) {
		// key is an api name, as listed in orders.
		AdSource source = sources.get(key);
		if (source == null || !source.isReady())
			return null;
		return source.createAdView(layoutId, source.nextAd(), listener);
	}

	/** Loads the sources and hands on a view of the type, 0 meaning any source, as getNativeView picks it. */
	public void load(int type, View container, NativeAd.NativeAdLoadListener listener) {
		// sources is null until init has run; the view is still asked for then.
		if (sources != null) {
			for (AdSource source : sources.values())
				source.load();
		}
		// A type of 0 is passed on as 2. The slot's own layoutId is used.
		View view = AdManager.getNativeView(tag, type == 0 ? 2 : type, layoutId, null);
		if (view == null) {
			listener.onNativeAdLoadFails();
			return;
		}
		// A given container must be a ViewGroup. Its old children are removed before the view is
		// added.
		if (container != null) {
			((ViewGroup) container).removeAllViews();
			((ViewGroup) container).addView(view);
		}
		listener.onNativeAdLoadSuccess(view);
	}

	/** Binds the first ready ad in order to a view of the game's. */
	public void bind(View view) {
		// orders is null until init has run.
		if (orders == null)
			return;
		// The first ready source in order wins, and one ad at most is bound per call.
		for (String key : orders) {
			AdSource source = sources.get(key);
			if (source != null && source.isReady()) {
				source.nextAd().bindAdView(view, null);
				return;
			}
		}
	}
}
