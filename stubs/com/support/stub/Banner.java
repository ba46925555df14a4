package com.support.stub;

// Stand-in for an ad network's banner (api "stub"): ad services are not rebuilt here. A plain
// coloured view that shows its id, ready once created.

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.support.google.AdEventListener;
import com.support.google.ads.BannerAd;
import com.support.google.ads.BannerManager;

public class Banner extends BannerAd {
	private TextView view;

	@Override
	public void init(Context context, String id, BannerManager manager, boolean testMode, AdEventListener listener) {
		view = new TextView(context);
		view.setText("stub banner " + id);
		view.setTextColor(Color.WHITE);
		view.setBackgroundColor(0xFF1565C0);
		view.setPadding(16, 16, 16, 16);
	}

	@Override
	public boolean isReady() {
		return view != null;
	}

	@Override
	public View getView() {
		return view;
	}
}
