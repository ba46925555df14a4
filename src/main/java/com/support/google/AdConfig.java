package com.support.google;

import android.content.pm.PackageManager;
import android.util.Pair;
import android.util.SparseArray;

import com.android.common.SdkEnv;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The ad configuration, read once from assets/ad_config.json.
 */
public final class AdConfig {
	/**
	 * Guarded by getInstance's lock.
	 */
	private static AdConfig instance;

	/** Tag to (api, id) pairs; a full tag may hold ("frequency", daily cap). */
	public final ConcurrentHashMap<String, ArrayList<Pair<String, String>>> bannerMap = new ConcurrentHashMap<>();
	public final ConcurrentHashMap<String, ArrayList<Pair<String, String>>> fullMap = new ConcurrentHashMap<>();
	/** Tag to a comma-separated order of ad names. */
	public final HashMap<String, String> orders = new HashMap<>();
	public final Common common = new Common();
	public final HashMap<String, SlotConfig> slotConfigs = new HashMap<>();
	/** House items by id, their ids by type, and the ids of the more-games list. */
	public final SparseArray<AdItem> items = new SparseArray<>();
	public final SparseArray<ArrayList<Integer>> idsByType = new SparseArray<>();
	public final ArrayList<Integer> listIds = new ArrayList<>();

	/**
	 * Reads the asset on the first call and needs SdkEnv.setup first. Bad JSON or a missing key
	 * throws IllegalStateException. instance stays null then, so a later call reads the asset
	 * again.
	 */
	public static synchronized AdConfig getInstance() {
		if (instance == null) {
			try (InputStream in = SdkEnv.context().getAssets().open("ad_config.json")) {
				// The \A delimiter makes next() return the whole stream as one token. An empty
				// file throws, which ends up as IllegalStateException.
				instance = new AdConfig(new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()));
			} catch (Exception e) {
				throw new IllegalStateException("ad_config.json", e);
			}
		}
		return instance;
	}

	/**
	 * Every section is required: getJSONObject, getJSONArray and getString throw JSONException on
	 * a missing key.
	 */
	private AdConfig(JSONObject json) throws JSONException {
		readPairs(json.getJSONObject("banner"), bannerMap);
		readPairs(json.getJSONObject("full"), fullMap);
		JSONObject orderJson = json.getJSONObject("orders");
		for (Iterator<String> it = orderJson.keys(); it.hasNext(); ) {
			String tag = it.next();
			orders.put(tag, orderJson.getString(tag));
		}
		JSONObject commonJson = json.getJSONObject("common");
		common.bannerTestMode = commonJson.getBoolean("bannerTestMode");
		common.fullTestMode = commonJson.getBoolean("fullTestMode");
		common.settings = commonJson.getJSONObject("settings");
		JSONObject slotJson = json.getJSONObject("native");
		for (Iterator<String> it = slotJson.keys(); it.hasNext(); ) {
			String tag = it.next();
			slotConfigs.put(tag, new SlotConfig(slotJson.getJSONObject(tag)));
		}
		JSONArray itemJson = json.getJSONArray("items");
		for (int i = 0; i < itemJson.length(); i++) {
			AdItem item = new AdItem(itemJson.getJSONObject(i));
			// A repeated id replaces the earlier item but is listed under its type a second time.
			items.put(item.id, item);
			// Within each type, ids keep the order of the items array.
			if (idsByType.get(item.type) == null)
				idsByType.put(item.type, new ArrayList<Integer>());
			idsByType.get(item.type).add(item.id);
		}
		JSONArray listJson = json.getJSONArray("list");
		for (int i = 0; i < listJson.length(); i++)
			listIds.add(listJson.getInt(i));
	}

	private static void readPairs(JSONObject json, ConcurrentHashMap<String, ArrayList<Pair<String, String>>> map) throws JSONException {
		for (Iterator<String> it = json.keys(); it.hasNext(); ) {
			String tag = it.next();
			JSONArray array = json.getJSONArray(tag);
			ArrayList<Pair<String, String>> pairs = new ArrayList<>();
			for (int i = 0; i < array.length(); i++)
				pairs.add(new Pair<>(array.getJSONArray(i).getString(0), array.getJSONArray(i).getString(1)));
			// Pairs keep the file's order, so the test finds default's frequency pair at index 1.
			map.put(tag, pairs);
		}
	}

	/** The house item ids of a type, or null when there are none. */
	public ArrayList<Integer> getIds(int type) {
		return idsByType.get(type);
	}

	/**
	 * A type with no items gives 0 rather than null.
	 */
	public int getCount(int type) {
		ArrayList<Integer> ids = getIds(type);
		return ids == null ? 0 : ids.size();
	}

	public static final class Common {
		public boolean bannerTestMode;
		public boolean fullTestMode;
		/** Settings shared by the native slots; "log" turns on their sources' load logs. */
		public JSONObject settings;
	}

	/** A native slot: its source names in order, ads per built view, layout flag and sources. */
	public static final class SlotConfig {
		public final String[] orders;
		public final int count;
		public final int layoutId;
		public final ArrayList<Source> sources = new ArrayList<>();

		SlotConfig(JSONObject json) throws JSONException {
			// A plain split: "our,stub" gives ["our", "stub"]. Spaces stay part of the names, and
			// trailing empty names are dropped.
			orders = json.getString("orders").split(",");
			count = json.getInt("count");
			layoutId = json.getInt("layout");
			JSONArray sourceJson = json.getJSONArray("sources");
			for (int i = 0; i < sourceJson.length(); i++)
				sources.add(new Source(sourceJson.getJSONObject(i)));
		}
	}

	public static final class Source {
		public final String api;
		public final String id;
		public final Limit limit = new Limit();

		Source(JSONObject json) throws JSONException {
			api = json.getString("api");
			id = json.getString("id");
			// The limit key is required. 0 means no limit, as AdSource.getCount reads it.
			limit.count = json.getInt("limit");
		}

		/** The most ads a source counts as loaded at once; 0 for no limit. */
		public static final class Limit {
			public int count;
		}
	}

	/** A house ad: one of the game maker's own apps. */
	public static final class AdItem {
		public final int id;
		public final int type;
		public final String title;
		public final String desc;
		public final String summary;
		public final String action;
		public final String iconUrl;
		public final String imageUrl;
		public final String packageName;
		public final String labelPrefix;
		public final String labelName;

		AdItem(JSONObject json) throws JSONException {
			id = json.getInt("id");
			type = json.getInt("type");
			title = json.getString("title");
			desc = json.getString("desc");
			summary = json.getString("summary");
			action = json.getString("action");
			iconUrl = json.getString("icon");
			imageUrl = json.getString("image");
			packageName = json.getString("package");
			labelPrefix = json.getString("labelPrefix");
			labelName = json.getString("labelName");
		}

		public String getStoreLink() {
			return "market://details?id=" + packageName;
		}

		/** True while the item's app is not installed. */
		public boolean isAvailable(PackageManager pm) {
			try {
				pm.getPackageInfo(packageName, 0);
				return false;
			} catch (PackageManager.NameNotFoundException e) {
				return true;
			}
		}
	}
}
