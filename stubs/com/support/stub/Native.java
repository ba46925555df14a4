package com.support.stub;

// Stand-in for an ad network's native source (api "stub"): ad services are not rebuilt here.
// Loads two ads at once, each plain text and colour made from the source's id.

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.support.google.ads.AdSource;
import com.support.google.ads.NativeAd;
import com.support.google.ads.view.NativeAdView;

public class Native extends AdSource {
	private int nextIndex;

	@Override
	public int loadCount() {
		return 2;
	}

	@Override
	public boolean hasNext() {
		return nextIndex < loadCount();
	}

	@Override
	public void reset() {
		nextIndex = 0;
	}

	@Override
	protected NativeAd obtainAd() {
		if (!hasNext())
			reset();
		return createAd();
	}

	@Override
	public NativeAd createAd() {
		return new Ad(adId + " #" + nextIndex++);
	}

	@Override
	public View createAdView(int flag, NativeAd ad, NativeAd.NativeAdClickListener listener) {
		return NativeAdView.create(context, flag, ad, listener);
	}

	@Override
	public void releaseAdView(View view) {
		((NativeAdView) view).release();
	}

	static final class Ad implements NativeAd {
		private final String title;

		Ad(String title) {
			this.title = title;
		}

		@Override
		public NativeAd setListener(NativeAdListener listener) {
			listener.onNativeAdChanged(this, 0);
			return this;
		}

		@Override
		public String getBody() {
			return "stub ad " + title;
		}

		@Override
		public void setTitle(TextView textView) {
			textView.setText(title);
		}

		@Override
		public void setMediaView(ViewGroup viewGroup) {
		}

		@Override
		public void setAdContainer(ViewGroup viewGroup) {
			viewGroup.setBackgroundColor(0xFF000000 | title.hashCode());
		}

		@Override
		public void setIcon(ImageView imageView) {
			imageView.setBackgroundColor(0xFF2E7D32);
		}

		@Override
		public void setBody(TextView textView) {
			textView.setText(getBody());
		}

		@Override
		public void setCallToAction(TextView textView) {
			textView.setText("Open");
		}

		@Override
		public void setRating(RatingBar ratingBar) {
		}

		@Override
		public void setPrice(TextView textView) {
		}

		@Override
		public void setStore(TextView textView) {
		}

		@Override
		public void destroy() {
		}

		@Override
		public void bindAdView(View view, final NativeAdClickListener listener) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null)
						listener.onNativeAdClicked(Ad.this);
				}
			});
		}

		@Override
		public ViewGroup getMediaView() {
			return null;
		}

		@Override
		public String getTitle() {
			return "stub";
		}
	}
}
