/*
 * Robolectric tests of AdManager's banners and full-screen ads, each run on a fresh GameSession.
 * They cover where a banner is placed and when it is replaced or closed, full ads shown in order
 * up to a daily cap that is kept in SdkCache, the house full ad's dialog, moving on when a show
 * throws, and the delayed auto show. After each ad call the tests run GameSession.idle, then
 * assert on game.events, the log or the cache.
 */
package com.support;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.common.SdkCache;
import com.support.google.ads.AdManager;
import com.support.google.ads.AdSlot;
import com.support.google.ads.FullAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BannerFullAdTest {
	private final AdManager ads = AdManager.getInstance();

	private static int gravityOf(View banner) {
		// The banner's root view carries WindowManager.LayoutParams, and their gravity tells where
		// the banner was placed.
		return ((WindowManager.LayoutParams) banner.getRootView().getLayoutParams()).gravity;
	}

	private void loadAndShow(String tag) {
		ads.loadFullAd(tag);
		ads.showFullAd(tag);
		// A delay of 0 runs only the work that is due now.
		GameSession.idle(0);
	}

	@Test
	public void bannerShowsAtItsPositionIsReplacedAndCloses() {
		new GameSession();
		// An unknown tag falls back to "default"'s banners, and position 4 is expected at the
		// bottom, centred.
		ads.showBanner("no-such-tag", 4);
		GameSession.idle(0);
		View banner = ads.banners.bannersByTag.get("default").get(0).getView();
		assertTrue(banner.isAttachedToWindow());
		assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, gravityOf(banner));

		ads.showBanner("default", 1);
		GameSession.idle(0);
		// Moving the banner to a new position detaches it at once and attaches it again only after
		// another 200 ms, now at the top left for position 1.
		assertFalse(banner.isAttachedToWindow());
		GameSession.idle(200);
		assertTrue(banner.isAttachedToWindow());
		assertEquals(Gravity.TOP | Gravity.LEFT, gravityOf(banner));

		ads.closeBanner();
		GameSession.idle(0);
		assertFalse(banner.isAttachedToWindow());
	}

	@Test
	public void fullAdShowsTheFirstValidInOrderUpToTheDailyCap() {
		GameSession game = new GameSession();
		for (int i = 0; i < 4; i++)
			loadAndShow("default");
		// the first load's event starts the auto show once: its stub is not loaded, so the house ad
		assertEquals(Arrays.asList("show auto", "show default", "show default", "show default"), game.events);
		// The cap is the "frequency" pair of 3, so three of the four "default" shows count and the
		// fourth is logged as failed.
		assertEquals("3", SdkCache.cache().readText("default_frequency", false, false));
		assertTrue(GameSession.log().contains("AD_Full - FULL - default - show-fails = Frequency invalid - "));

		// a tag with an order but no ads of its own uses "default"'s
		loadAndShow("pause");
		assertEquals("show pause", game.events.get(4));
		assertTrue(GameSession.log().contains("AD_Full - stub - pause - show-success"));
	}

	@Test
	public void startCreatesTheConfiguredAdsOnce() {
		new GameSession();
		Object banner = ads.banners.bannersByTag.get("default").get(0);
		// Only the stub full ad is set up for "auto", and the "default" slot gets two sources.
		assertEquals(Collections.singleton("stub"), ads.fullAds.fullAdsByTag.get("auto").keySet());
		assertEquals(2, AdSlot.get("default").sources.size());
		// A second start, even with a new Activity, keeps the banner objects already made.
		ads.start(Robolectric.buildActivity(Activity.class).setup().get(), null);
		assertSame(banner, ads.banners.bannersByTag.get("default").get(0));
	}

	@Test
	public void houseFullAdShowsTheNextAvailableItemAndClosesOnItsButton() {
		GameSession game = new GameSession();
		// "pause"'s stub is not loaded, so its order falls to the house ad
		ads.showFullAd("pause");
		GameSession.idle(0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		View root = dialog.getWindow().getDecorView();
		assertEquals("Block Puzzle", ((TextView) root.findViewWithTag("title")).getText().toString());
		assertEquals("Download", ((TextView) root.findViewWithTag("download")).getText().toString());
		root.findViewWithTag("download").performClick();
		// The download button opens the store link of the first available type-2 item.
		assertEquals("market://details?id=com.support.game.blocks", GameSession.nextStarted().getDataString());
		root.findViewWithTag("close").performClick();
		assertFalse(dialog.isShowing());
		assertEquals(Arrays.asList("show pause", "click pause", "close pause"), game.events);

		// With that item's app installed, the next show skips it. Once every item's app is
		// installed, the show fails as Unknown and no new event is added.
		game.install("com.support.game.runner");
		ads.showFullAd("pause");
		GameSession.idle(0);
		root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("Word Garden", ((TextView) root.findViewWithTag("title")).getText().toString());
		game.install("com.support.game.words", "com.support.game.chess", "com.support.game.blocks");
		ads.showFullAd("pause");
		GameSession.idle(0);
		assertEquals(4, game.events.size());
		assertTrue(GameSession.log().contains("FULL - pause - show-fails = Unknown - "));
	}

	@Test
	public void capsCarryOverWithinADayAndResetAfterIt() {
		new GameSession();
		// A saved count already at the cap of 3 makes the next session's show produce no events.
		SdkCache.cache().cache("default_frequency", "3".getBytes(), false);
		GameSession game = new GameSession();
		loadAndShow("default");
		assertEquals(Collections.emptyList(), game.events);

		// A timestamp one day and 1 ms old stored under the frequency key makes the saved count
		// stale, so both the auto ad and "default" show again.
		long dayAgo = System.currentTimeMillis() - 86400001L;
		SdkCache.cache().cache("__full_frequency__", String.valueOf(dayAgo).getBytes(), false);
		game = new GameSession();
		loadAndShow("default");
		assertEquals(Arrays.asList("show auto", "show default"), game.events);
	}

	@Test
	public void aShowThatThrowsMovesOnToTheNextAdInOrder() {
		GameSession game = new GameSession();
		// Puts in a stub that is valid but throws on show. The test expects the next ad in order
		// to show, the failed attempt to be logged as show-exception, and the count to end at 1.
		ads.fullAds.fullAdsByTag.get("default").put("stub", new FullAd() {
			@Override
			public void load() {
			}

			@Override
			public boolean isValid(String tag) {
				return true;
			}

			@Override
			public void show(String tag) {
				throw new IllegalStateException("broken");
			}
		});
		ads.showFullAd("default");
		GameSession.idle(0);
		assertEquals(Collections.singletonList("show default"), game.events);
		assertEquals("1", SdkCache.cache().readText("default_frequency", false, false));
		assertTrue(GameSession.log().contains("AD_Full - stub - default - show-exception = broken - "));
	}

	@Test
	public void autoShowRunsOnceFiveSecondsAfterStart() {
		GameSession game = new GameSession();
		// The auto show fires at 5000 ms and not at 4999; a later load followed by another 5000 ms
		// brings no second auto show.
		GameSession.idle(4999);
		assertEquals(Collections.emptyList(), game.events);
		GameSession.idle(1);
		assertEquals(Collections.singletonList("show auto"), game.events);
		ads.loadFullAd("default");
		GameSession.idle(5000);
		assertEquals(Collections.singletonList("show auto"), game.events);
	}
}
