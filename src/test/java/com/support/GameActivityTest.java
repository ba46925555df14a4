/*
 * Robolectric tests of the more-games screen, its icon cache and the parsed ad config. The first
 * test opens GameActivity with the intent that GameActivity.launch starts. It then checks the list
 * rows, the pager of items whose apps are not installed, the pager's timed page turn and
 * indicator, the store links opened on clicks, and that closing finishes the screen and stops the
 * pager. The second test checks ImageCache with icons that arrive later, and the third checks how
 * AdConfig groups items and keeps pairs in order.
 */
package com.support;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.view.PagerIndicator;
import com.support.google.AdConfig;
import com.support.thirdparty.GameActivity;
import com.support.thirdparty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

	@Test
	public void moreGamesScreenListsItemsPagesAvailableOnesAndOpensTheStore() throws Exception {
		GameSession game = new GameSession();
		// An installed app's item is left out of the pager.
		game.install("com.support.game.blocks");
		GameSession.cacheImage("house/2/icon.png");

		GameActivity.launch();
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, GameSession.nextStarted());
		GameActivity screen = controller.setup().get();
		View root = screen.getWindow().getDecorView();
		ListView list = (ListView) root.findViewWithTag("listview");
		// The list holds a header row plus five item rows.
		assertEquals(1 + 5, list.getAdapter().getCount());
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("Sky Runner", ((TextView) row.findViewWithTag("title")).getText().toString());
		assertEquals("Run, jump and fly", ((TextView) row.findViewWithTag("desc")).getText().toString());
		assertEquals(R.drawable.android_sdk_list_banner2, shadowOf(row.getBackground()).getCreatedFromResId());
		// the icon's tag turns into its URL while it loads
		ImageView icon = (ImageView) ((ViewGroup) row).getChildAt(0);
		awaitIcon(icon);
		assertNotNull(icon.getDrawable());

		// the installed app is skipped, and the pager holds three of the other four
		ViewPager pager = (ViewPager) root.findViewWithTag("adv_pager");
		// Four type-2 items minus the one installed leaves three pages.
		assertEquals(3, pager.getAdapter().getCount());
		pager.getChildAt(0).performClick();
		assertEquals("market://details?id=com.support.game.runner", GameSession.nextStarted().getDataString());
		// After 5000 ms the pager moves to page 1, and the indicator's selection follows.
		GameSession.idle(5000);
		assertEquals(1, pager.getCurrentItem());
		PagerIndicator indicator = (PagerIndicator) root.findViewWithTag("indicator");
		assertEquals(1, (int) ReflectionHelpers.getField(indicator, "selection"));

		// list position 0 is the header, so position 3 is the third item
		list.performItemClick(row, 0, 0);
		assertNull(GameSession.nextStarted());
		list.performItemClick(row, 3, 3);
		assertEquals("market://details?id=com.support.game.words", GameSession.nextStarted().getDataString());
		assertTrue(GameSession.log().contains("Tracker#moreGame click house_words 1"));

		root.findViewWithTag("closebtn").performClick();
		assertTrue(screen.isFinishing());
		// once the screen is gone, its pager turns no more
		controller.destroy();
		// After destroy, 10 seconds of idling leaves the pager on page 1.
		GameSession.idle(10000);
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void iconCacheShowsEachRowsLatestIconAndRecyclesNoneThatIsShown() throws Exception {
		new GameSession();
		for (String url : new String[] { "a.png", "b.png", "c.png" })
			GameSession.cacheImage(url);
		GameActivity.ImageCache cache = new GameActivity.ImageCache();
		ImageView cached = new ImageView(RuntimeEnvironment.getApplication());
		ImageView row = new ImageView(RuntimeEnvironment.getApplication());
		ImageView first = new ImageView(RuntimeEnvironment.getApplication());
		ImageView second = new ImageView(RuntimeEnvironment.getApplication());
		cache.show("a.png", cached);
		awaitIcon(cached);
		// the row is reused for a cached icon while its earlier one still decodes
		cache.show("b.png", row);
		cache.show("a.png", row);
		// the same icon asked for twice before it is decoded
		cache.show("c.png", first);
		cache.show("c.png", second);
		awaitIcon(first);
		awaitIcon(second);
		// The row shows the cached bitmap of a.png; its earlier request for b.png does not replace
		// it.
		assertEquals(bitmap(cached), bitmap(row));
		// The one c.png bitmap shown by two views must not be recycled.
		assertFalse(bitmap(first).isRecycled());
	}

	private static void awaitIcon(ImageView icon) throws InterruptedException {
		// Polls at most 200 times, 10 ms apart, idling the main looper each time so that posted
		// results apply; it stops as soon as a drawable is set.
		for (int i = 0; i < 200 && icon.getDrawable() == null; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
	}

	private static Bitmap bitmap(ImageView icon) {
		return ((BitmapDrawable) icon.getDrawable()).getBitmap();
	}

	@Test
	public void configGroupsItemsByTypeAndKeepsPairsInOrder() {
		new GameSession();
		AdConfig config = AdConfig.getInstance();
		// Type-2 ids come in file order; a type with no items gives null and a count of 0;
		// "default"'s second full pair is the frequency cap; slot orders are split on commas.
		assertEquals(Arrays.asList(1, 2, 3, 4), config.getIds(2));
		assertEquals(1, config.getCount(1));
		assertNull(config.getIds(3));
		assertEquals(0, config.getCount(3));
		assertEquals(new Pair<>("frequency", "3"), config.fullMap.get("default").get(1));
		assertEquals(Arrays.asList("our", "stub"), Arrays.asList(config.slotConfigs.get("default").orders));
	}
}
