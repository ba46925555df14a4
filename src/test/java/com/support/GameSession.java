package com.support;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

import com.android.common.SdkCache;
import com.android.common.SdkEnv;
import com.support.google.AdEventListener;
import com.support.google.ads.AdManager;
import com.support.google.ads.BannerManager;
import com.support.google.ads.FullAdManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * A game that starts the SDK on a new Activity; the AdManager singleton outlives a test, so the
 * managers of an earlier test are dropped first. Records what the game's listener hears.
 */
final class GameSession implements AdEventListener {
	final ArrayList<String> events = new ArrayList<>();
	final Activity activity;

	GameSession() {
		AdManager manager = AdManager.getInstance();
		// The earlier test's FullAdManager is removed from SdkEnv's listeners before it is
		// replaced, so it does not react to events sent during this test.
		SdkEnv.removeEventListener(manager.fullAds);
		// Cleared by reflection so that the singleton counts as not yet started when start() runs
		// below.
		ReflectionHelpers.setField(manager, "initialized", false);
		manager.banners = new BannerManager();
		manager.fullAds = new FullAdManager();
		// setup() takes the Activity through create, start and resume, so the SDK is handed a
		// running Activity.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		manager.start(activity, this);
	}

	/** Installs the apps, as the device would have them. */
	void install(String... packages) {
		for (String name : packages) {
			PackageInfo info = new PackageInfo();
			info.packageName = name;
			shadowOf(activity.getPackageManager()).installPackage(info);
		}
	}

	/** Puts a small PNG into the SDK's cache under the URL, as a download would. */
	static void cacheImage(String url) {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// The PNG is only 4 by 4 pixels. PNG is lossless, so the quality argument of 100 has no
		// effect.
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		SdkCache.cache().cache(url, png.toByteArray(), true);
	}

	/** The next Activity intent started, by the SDK or the test; null when there is none. */
	static Intent nextStarted() {
		// Robolectric removes the intent it returns, so repeated calls walk through the started
		// intents in order.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static void idle(long millis) {
		// Advances the main looper's clock by millis and runs every task due by then. Zero runs
		// only the tasks already due.
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	static String log() {
		StringBuilder log = new StringBuilder();
		// Only messages logged under the "AdSdk" tag are kept, one per line, so the tests can
		// search them with contains().
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdSdk"))
			log.append(item.msg).append('\n');
		return log.toString();
	}

	@Override
	public void onAdShow(String tag) {
		// Entries read "show <tag>", "click <tag>" or "close <tag>", in the order the listener
		// hears them.
		events.add("show " + tag);
	}

	@Override
	public void onAdClick(String tag) {
		events.add("click " + tag);
	}

	@Override
	public void onAdClose(String tag) {
		events.add("close " + tag);
	}
}
