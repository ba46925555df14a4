package com.support.google.ads;

import android.content.Context;

import com.support.google.AdEventListener;

/**
 * A full-screen ad of one ad network, created by name as com.support.&lt;api&gt;.Full; init keeps
 * what it is given.
 */
public abstract class FullAd {
	protected Context context;
	protected String name;
	protected String tag;
	protected String id;
	protected boolean testMode;
	protected AdEventListener listener;

	/**
	 * The fields stay null until this runs, so load, isValid and show rely on it. Full uses
	 * context and listener.
	 */
	public void init(Context context, String name, String tag, String id, boolean testMode, AdEventListener listener) {
		this.context = context;
		this.name = name;
		this.tag = tag;
		this.id = id;
		this.testMode = testMode;
		this.listener = listener;
	}

	public abstract void load();

	/**
	 * The tag here may differ from the one given to init. Full ignores it.
	 */
	public abstract boolean isValid(String tag);

	public abstract void show(String tag);
}
