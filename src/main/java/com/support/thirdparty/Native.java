/*
 * Serves house native ads by cycling through the ids AdConfig holds for type 2. loadCount stores
 * how many there are, obtainAd resets to the first id once nextIndex reaches that count, and
 * createAd wraps the id at nextIndex in a HouseNativeAd and advances. Views for these ads come
 * from NativeAdView.
 */
package com.support.thirdparty;

import android.content.Context;
import android.view.View;

import com.android.common.SdkEnv;
import com.support.google.AdConfig;
import com.support.google.ads.AdSource;
import com.support.google.ads.NativeAd;
import com.support.google.ads.NativeAd.NativeAdClickListener;
import com.support.google.ads.view.NativeAdView;

public class Native extends AdSource {

	@Override
	public void init(Context context, String adId, String channel, AdConfig.Source.Limit limit, boolean log) {
		super.init(context, adId, channel, limit, log);
		// adCount is still 0 after init, so the first obtainAd sees hasNext as false and calls
		// reset, which loads the count.
		nextIndex = 0;
	}

	@Override
	public NativeAd createAd() {
		AdConfig adConfig = AdConfig.getInstance();
		// obtainAd resets nextIndex to 0 once it reaches adCount, so with 3 ids successive calls
		// use indexes 0, 1, 2, 0.
		int id = adConfig.idsByType.get(2).get(nextIndex);
		AdConfig.AdItem item = adConfig.items.get(id);
		nextIndex++; // 下一个广告
		// The ad's label is built as "channel - adId".
		return new HouseNativeAd(channel + " - " + adId, item);
	}

	/** 广告数量 */
	private int adCount;
	/** 下一个广告序号 */
	private int nextIndex;

	@Override
	public int loadCount() {
		adCount = AdConfig.getInstance().getCount(2);
		return adCount;
	}

	@Override
	public boolean hasNext() {
		return nextIndex < adCount;
	}

	@Override
	public void reset() {
		nextIndex = 0;
		loadCount();
	}
	@Override
	public void releaseAdView(View view) {
		if (view instanceof NativeAdView)
			((NativeAdView) view).release();
	}
	@Override
	protected final NativeAd obtainAd() {
		if (!hasNext()) {
			reset();
		}
		return createAd();
	}
	@Override
	public View createAdView(int flag, NativeAd ad, NativeAdClickListener listener) {
		Context context = SdkEnv.env().context;
		return NativeAdView.create(context, flag, ad, listener);
	}
}
