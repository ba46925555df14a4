package com.support.google.ads.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.support.google.ads.AdSlot;
import com.support.google.ads.NativeAd;

import java.util.ArrayList;

/**
 * Puts several native ads' views into one view.
 */
public final class NativeAdViewBuilder {
	public interface Callback {
		void onAdViewAdded(NativeAdView view);
	}

	/**
	 * Up to buildCount ads of the list, each made by NativeAdView.create with adLayoutId; layoutId
	 * 0 stacks them, any other value puts them side by side.
	 */
	public static View build(Context context, AdSlot slot, int layoutId, int adLayoutId, int buildCount,
							 ArrayList<NativeAd> ads, NativeAd.NativeAdClickListener listener, Callback callback) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(layoutId == 0 ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		// Stops at buildCount or at the list's end. A count of 0 or less gives an empty layout.
		for (int i = 0; i < buildCount && i < ads.size(); i++) {
			NativeAdView view = NativeAdView.create(context, adLayoutId, ads.get(i), listener);
			layout.addView(view);
			// callback may be null. When given, it hears about each view after the view is added.
			if (callback != null)
				callback.onAdViewAdded(view);
		}
		return layout;
	}
}
