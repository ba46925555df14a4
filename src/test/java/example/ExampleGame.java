/*
 * Drives one Activity through the SDK's public calls in turn: banner, full-screen ad, native ad
 * into a container, then GameActivity. After each step it runs the main looper and prints the
 * visible windows' view trees. Log output goes to stdout through ShadowLog, so SDK messages and
 * screen dumps appear interleaved. Nothing is asserted; the output is for reading.
 */
package example;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.support.google.AdEventListener;
import com.support.google.ads.AdManager;
import com.support.google.ads.NativeAd;
import com.support.thirdparty.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * A game's part, run under Robolectric (Android's host here): an Activity's calls to the SDK, with
 * the SDK's log and what is on screen printed after each.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

	@Test
	public void play() {
		// Sends every android.util.Log call to stdout as it happens, so SDK messages appear
		// between the screen dumps.
		ShadowLog.stream = System.out;
		// setup drives the Activity through create, start and resume, so windows and dialogs
		// attached to it count as shown.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout nativeContainer = new FrameLayout(activity);
		// The container becomes the content view so a native ad placed into it is printed by
		// screen.
		activity.setContentView(nativeContainer);
		AdManager ads = AdManager.getInstance();

		ads.start(activity, new AdEventListener() {
			@Override
			public void onAdShow(String tag) {
				System.out.println("game: full ad shown, " + tag);
			}

			@Override
			public void onAdClick(String tag) {
				System.out.println("game: full ad clicked, " + tag);
			}

			@Override
			public void onAdClose(String tag) {
				System.out.println("game: full ad closed, " + tag);
			}
		});
		ads.showBanner("default", 4);
		screen("showBanner(\"default\", 4)", 0);
		ads.closeBanner();
		screen("closeBanner()", 0);
		// The full ad is loaded before it is shown.
		ads.loadFullAd("default");
		ads.showFullAd("default");
		screen("loadFullAd and showFullAd(\"default\")", 0);
		AdManager.loadNativeInto("default", nativeContainer, new NativeAd.NativeAdLoadListener() {
			@Override
			public void onNativeAdLoadFails() {
				System.out.println("game: no native ad");
			}

			@Override
			public void onNativeAdLoadSuccess(View view) {
				System.out.println("game: native ad loaded");
			}
		});
		screen("loadNativeInto(\"default\")", 0);
		GameActivity.launch();
		// Robolectric only records started intents, so the intent GameActivity.launch started is
		// taken from the shadow application and used to build and set up the activity by hand.
		Robolectric.buildActivity(GameActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		screen("GameActivity.launch()", 0);
	}

	/** Runs the main thread for millis, then prints the text and images of every window shown. */
	private static void screen(String after, long millis) {
		// With 0 millis, only main-thread tasks already due run; delayed posts stay queued.
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
		System.out.println("==== on screen after " + after);
		// mViews is a private field, read by reflection; it holds the root view of every window
		// added, dialogs included.
		ArrayList<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
		for (View window : windows) {
			if (window.isShown()) {
				System.out.println("  window " + window.getClass().getSimpleName());
				print(window, "    ");
			}
		}
	}

	private static void print(View view, String indent) {
		// TextViews with empty text are skipped; since Button extends TextView, button labels
		// print too.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(indent + view.getClass().getSimpleName() + " \"" + ((TextView) view).getText() + "\"");
		else if (view instanceof ImageView)
			System.out.println(indent + "ImageView " + (((ImageView) view).getDrawable() != null ? "with image" : "empty"));
		// Children print at the same indent, so the output is a flat list in tree order rather
		// than an indented tree.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent);
		}
	}
}
