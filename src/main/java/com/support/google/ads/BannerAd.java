package com.support.google.ads;

import android.content.Context;
import android.view.View;

import com.support.google.AdEventListener;

/**
 * A banner of one ad network, created by name as com.support.&lt;api&gt;.Banner.
 */
public abstract class BannerAd {
	public abstract void init(Context context, String id, BannerManager manager, boolean testMode, AdEventListener listener);

	public abstract boolean isReady();

	public abstract View getView();
}
