package com.support.google.ads;

import com.android.common.SdkLog;

public final class AdManager$1 implements Runnable {
	final AdManager manager;

	public AdManager$1(final AdManager adManager) {
		manager = adManager;
	}

	@Override
	public final void run() {
		// Runnable that closes the banner popup; the log text keeps the "AdMaster" prefix used
		// elsewhere.
		SdkLog.log("AdMaster#close banner");
		manager.banners.dismiss();
	}
}
