package com.support.google.ads;

/**
 * Sent through SdkEnv when a full-screen ad named tag has loaded.
 */
public final class AdEvent {
	/**
	 * The id used with SdkEnv.sendEvent and registerEvent. It must differ from every other event
	 * id sent through SdkEnv.
	 */
	public static final int EVENT_ID = 1;
	public final String tag;

	public AdEvent(String tag) {
		this.tag = tag;
	}
}
