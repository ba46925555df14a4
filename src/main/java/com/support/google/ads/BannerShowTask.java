package com.support.google.ads;

import android.view.View;

/**
 * Shows a banner's view in the manager's popup at a position.
 */
final class BannerShowTask implements Runnable {
	private final BannerManager manager;
	private final View view;
	private final int position;

	BannerShowTask(BannerManager manager, View view, int position) {
		this.manager = manager;
		this.view = view;
		this.position = position;
	}

	@Override
	public void run() {
		manager.showPopup(view, position);
	}
}
