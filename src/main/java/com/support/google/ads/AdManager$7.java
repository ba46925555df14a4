package com.support.google.ads;

import com.android.common.SdkLog;

public final class AdManager$7 implements Runnable {
	final AdManager manager;
	final String tag;

	public AdManager$7(final AdManager adManager, final String str) {
		manager = adManager;
		tag = str;
	}

	@Override
	public final void run() {
		// Runnable that loads full-screen ads for one tag, passing the tag straight to
		// FullAdManager.load.
		SdkLog.log(new StringBuilder("AdMaster#load full ").append(tag).toString());
		manager.fullAds.load(tag);
	}
}
