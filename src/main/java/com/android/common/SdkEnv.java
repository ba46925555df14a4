/*
 * Holds one process-wide environment: the Activity given to setup, when it is one, the application
 * context and a shared EventBus. Static methods read these fields, post tasks to the main looper,
 * and pass event registration, removal and sending to the bus. setup must run before context,
 * getActivity or openPlayStore, since they read fields that only setup fills.
 */
package com.android.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

/**
 * The SDK's environment: the game's Activity and application context, the main thread and the
 * event bus. Set up by AdManager.start.
 */
public final class SdkEnv {
	private static final SdkEnv env = new SdkEnv();
	private static final EventBus events = new EventBus();

	public Context context;
	private Activity activity;

	public static void setup(Context context) {
		// A context that is not an Activity leaves activity null, so getActivity returns null
		// until setup is given an Activity.
		env.activity = context instanceof Activity ? (Activity) context : null;
		env.context = context.getApplicationContext();
	}

	public static SdkEnv env() {
		return env;
	}

	public static Context context() {
		return env.context;
	}

	public static Activity getActivity() {
		return env.activity;
	}

	public static void post(Runnable task) {
		postDelay(task, 0);
	}

	/** Runs the task on the main thread after the delay in milliseconds. */
	public static void postDelay(Runnable task, long delay) {
		// A Handler on the main looper lets callers on any thread have the task run on the main
		// thread; post uses a delay of 0.
		new Handler(Looper.getMainLooper()).postDelayed(task, delay);
	}

	public static String getCountryCode() {
		return Locale.getDefault().getCountry();
	}

	public static void registerEvent(EventBus.EventListener listener, int event) {
		events.register(listener, event);
	}

	public static void removeEventListener(EventBus.EventListener listener) {
		events.remove(listener);
	}

	public static void sendEvent(int event, Object... params) {
		events.send(event, params);
	}

	public static void openPlayStore(String link, String from) {
		SdkLog.log("SdkEnv#open store " + link + " from " + from);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		// The intent is started from the application context rather than an Activity, so the
		// new-task flag is needed.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		env.context.startActivity(intent);
	}
}
