/*
 * Builds one native ad's view in code. create makes a white LinearLayout, adds the ad's container,
 * icon and three black text views, and passes each to the ad's matching setter. It then binds the
 * ad with the click listener. The view keeps the ad so that release can destroy it.
 */
package com.support.google.ads.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.support.google.ads.NativeAd;

/**
 * One native ad's view: the ad's image container, then its icon, title, body and call to action;
 * flag 0 stacks them, any other flag puts them side by side.
 */
public final class NativeAdView extends LinearLayout {
	private NativeAd ad;

	private NativeAdView(Context context) {
		super(context);
	}

	public static NativeAdView create(Context context, int flag, NativeAd ad, NativeAd.NativeAdClickListener listener) {
		NativeAdView view = new NativeAdView(context);
		view.setOrientation(flag == 0 ? VERTICAL : HORIZONTAL);
		view.setBackgroundColor(Color.WHITE);
		// The size is 120 density-independent pixels in pixels: the container's height, with the
		// icon half of it on each side; at density 2 that is 240 and 120 pixels.
		int size = (int) (120 * context.getResources().getDisplayMetrics().density);
		FrameLayout container = new FrameLayout(context);
		ad.setAdContainer(container);
		view.addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, size));
		ImageView icon = new ImageView(context);
		ad.setIcon(icon);
		view.addView(icon, new LayoutParams(size / 2, size / 2));
		TextView title = new TextView(context);
		ad.setTitle(title);
		view.addView(title);
		TextView body = new TextView(context);
		ad.setBody(body);
		view.addView(body);
		TextView action = new TextView(context);
		ad.setCallToAction(action);
		view.addView(action);
		for (TextView text : new TextView[]{title, body, action})
			text.setTextColor(Color.BLACK);
		view.ad = ad;
		ad.bindAdView(view, listener);
		return view;
	}

	/**
	 * Clearing ad after destroy makes any later call do nothing.
	 */
	public void release() {
		if (ad != null) {
			ad.destroy();
			ad = null;
		}
	}
}
