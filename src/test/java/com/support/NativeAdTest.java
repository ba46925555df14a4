/*
 * Tests the native-ad calls of AdManager against the "default" slot, which holds a house source
 * named "our" and a source named "stub". Each test first creates a GameSession, which resets the
 * AdManager singleton and starts it. The tests then load sources, or call loadNativeInto, which
 * needs no preloading. They check the views that come back by their child positions: icon at 1,
 * title at 2, body at 3. Some tests also check the store intent a click starts and the "AdSdk" log
 * lines.
 */
package com.support;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.support.google.ads.AdManager;
import com.support.google.ads.AdSlot;
import com.support.google.ads.AdSource;
import com.support.google.ads.NativeAd;
import com.support.google.ads.view.NativeAdView;
import com.support.google.ads.view.NativeAdViewBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NativeAdTest {

	/**
	 * Records how a native load ended, so a test can check it after a synchronous call; view stays
	 * null if only the failure callback ran.
	 */
	private static final class Loads implements NativeAd.NativeAdLoadListener {
		View view;
		boolean failed;

		@Override
		public void onNativeAdLoadFails() {
			failed = true;
		}

		@Override
		public void onNativeAdLoadSuccess(View view) {
			this.view = view;
		}
	}

	/** A NativeAdView's title (child 2) or body (child 3). */
	private static String text(View view, int child) {
		// Throws ClassCastException when the child at that index is not a TextView, so a changed
		// NativeAdView layout fails here rather than giving wrong text.
		return ((TextView) ((ViewGroup) view).getChildAt(child)).getText().toString();
	}

	/**
	 * The GameSession instance is dropped because only its side effects matter: the AdManager
	 * reset and start. Loading every source of the slot makes both "our" and "stub" ready, as the
	 * ordering tests need.
	 */
	private static AdSlot loadedSlot() {
		new GameSession();
		AdSlot slot = AdSlot.get("default");
		for (AdSource source : slot.sources.values())
			source.load();
		return slot;
	}

	@Test
	public void loadNativeIntoPutsAHouseAdIntoTheContainerThatOpensTheStore() {
		GameSession game = new GameSession();
		// The icon is cached before loading so the house ad's ImageView gets a drawable without
		// any download.
		GameSession.cacheImage("house/1/icon.png");
		FrameLayout container = new FrameLayout(game.activity);
		Loads loads = new Loads();
		AdManager.loadNativeInto("default", container, loads);
		View view = container.getChildAt(0);
		assertSame(view, loads.view);
		assertEquals("Block Puzzle", text(view, 2));
		assertEquals("A calm puzzle for every day", text(view, 3));
		assertNotNull(((ImageView) ((ViewGroup) view).getChildAt(1)).getDrawable());
		view.performClick();
		assertEquals("market://details?id=com.support.game.blocks", GameSession.nextStarted().getDataString());
		// Both lines come from the SDK's logging under the "AdSdk" tag, gathered by
		// GameSession.log.
		assertTrue(GameSession.log().contains("Tracker#native show house_blocks 1"));
		assertTrue(GameSession.log().contains("Tracker#native click house_blocks 1"));
	}

	@Test
	public void loadNativeFailsWithoutAReadySource() {
		new GameSession();
		Loads loads = new Loads();
		// A slot name that does not exist must end in the failure callback, with no view
		// delivered.
		AdManager.loadNative("no-such-slot", 2, loads);
		assertTrue(loads.failed);
		assertNull(loads.view);
	}

	@Test
	public void hasNativeAdAnswersByType() {
		new GameSession();
		// In this test, type 1 or 2 becomes available once "our" is loaded; type 3 needs "stub";
		// type 4 stays false with both loaded.
		assertFalse(AdManager.hasNativeAd("default", 2));
		AdSlot.get("default").sources.get("our").load();
		assertTrue(AdManager.hasNativeAd("default", 1));
		assertTrue(AdManager.hasNativeAd("default", 2));
		assertFalse(AdManager.hasNativeAd("default", 3));
		AdSlot.get("default").sources.get("stub").load();
		assertTrue(AdManager.hasNativeAd("default", 3));
		assertFalse(AdManager.hasNativeAd("default", 4));
	}

	@Test
	public void getNativeViewWalksTheSourcesRoundRobinAndType3SkipsOurs() {
		loadedSlot();
		// The expected titles alternate between the house items and the stub source's numbered
		// ads. A type-3 request never returns a house item, and the stub numbering wraps from #1
		// back to #0.
		assertEquals("Block Puzzle", text(AdManager.getNativeView("default", 2, 0, null), 2));
		assertEquals("native-feed #0", text(AdManager.getNativeView("default", 2, 0, null), 2));
		assertEquals("Sky Runner", text(AdManager.getNativeView("default", 2, 0, null), 2));
		assertEquals("native-feed #1", text(AdManager.getNativeView("default", 3, 0, null), 2));
		assertEquals("native-feed #0", text(AdManager.getNativeView("default", 3, 0, null), 2));
		assertEquals("Word Garden", text(AdManager.getNativeView("default", 1, 0, null), 2));
	}

	@Test
	public void buildNativeViewHoldsUpToBuildCountAds() {
		loadedSlot();
		final ArrayList<NativeAdView> added = new ArrayList<>();
		// The arguments 0 and null match the getNativeView calls; 2 is the build count. The
		// callback records each ad view as it is added.
		ViewGroup built = (ViewGroup) AdManager.buildNativeView("default", 2, 0, 2, null, new NativeAdViewBuilder.Callback() {
			@Override
			public void onAdViewAdded(NativeAdView view) {
				added.add(view);
			}
		});
		assertEquals(2, built.getChildCount());
		// The callback must receive the very views that end up as the container's children, in the
		// same order.
		assertEquals(Arrays.asList(built.getChildAt(0), built.getChildAt(1)), added);
		assertEquals("Block Puzzle", text(added.get(0), 2));
		assertEquals("native-feed #0", text(added.get(1), 2));
	}

	@Test
	public void getNativeAdTakesTheFirstInOrderAndBindNativeBindsTheNext() {
		GameSession game = new GameSession();
		// Nothing is loaded explicitly here; the title the ad reports is the source name "our",
		// not an item title.
		assertEquals("our", AdManager.getNativeAd("default").getTitle());
		View gameView = new View(game.activity);
		AdManager.bindNative("default", gameView);
		gameView.performClick();
		// The bound view opens the runner game's store page, the second house item in the cycle
		// checked below.
		assertEquals("market://details?id=com.support.game.runner", GameSession.nextStarted().getDataString());
	}

	@Test
	public void houseSourceCyclesThroughTheType2ItemsAndStartsAgain() {
		AdSource our = loadedSlot().sources.get("our");
		ArrayList<String> titles = new ArrayList<>();
		for (int i = 0; i < 5; i++) {
			TextView title = new TextView(RuntimeEnvironment.getApplication());
			// setTitle writes into a view, so a fresh TextView is needed to read each title back.
			our.nextAd().setTitle(title);
			titles.add(title.getText().toString());
		}
		// Four type-2 items, so the fifth call wraps back to the first.
		assertEquals(Arrays.asList("Block Puzzle", "Sky Runner", "Word Garden", "Tiny Chess", "Block Puzzle"), titles);
	}
}
