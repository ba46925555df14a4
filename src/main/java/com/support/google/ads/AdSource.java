/*
 * Base of a slot's native ad source. init stores the ids, the channel tag and the limit. load
 * takes the subclass's loadCount and keeps it. getCount caps that count at the limit when the
 * limit is above zero. isReady is true while the capped count is positive, and nextAd hands out
 * ads from the subclass's obtainAd.
 */
package com.support.google.ads;

import android.content.Context;
import android.view.View;

import com.android.common.SdkLog;
import com.support.google.AdConfig;

/**
 * One source of native ads in a slot, created by name as com.support.&lt;api&gt;.Native.
 */
public abstract class AdSource {
	protected Context context;
	protected String adId;
	protected String channel;
	protected AdConfig.Source.Limit limit;
	protected boolean log;
	private int count;

	public void init(Context context, String adId, String channel, AdConfig.Source.Limit limit, boolean log) {
		this.context = context;
		this.adId = adId;
		this.channel = channel;
		this.limit = limit;
		this.log = log;
	}

	public void load() {
		count = loadCount();
		if (log)
			SdkLog.log("Native#load " + channel + " - " + adId + ": " + count);
	}

	/** The ads loaded, at most the source's limit when it has one. */
	public int getCount() {
		// Five loaded with a limit of 3 gives 3; a limit of 0, or no limit object, gives 5.
		return limit != null && limit.count > 0 ? Math.min(count, limit.count) : count;
	}

	public boolean isReady() {
		return getCount() > 0;
	}

	public NativeAd nextAd() {
		return obtainAd();
	}

	public abstract int loadCount();

	public abstract boolean hasNext();

	public abstract void reset();

	protected abstract NativeAd obtainAd();

	public abstract NativeAd createAd();

	public abstract View createAdView(int flag, NativeAd ad, NativeAd.NativeAdClickListener listener);

	public abstract void releaseAdView(View view);
}
