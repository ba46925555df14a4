/*
 * Wraps one local AdItem as a NativeAd so it can fill the views that the NativeAd interface binds.
 * Text setters copy fields of the item into the given views, images are loaded from SdkCache URIs
 * of its URLs, and bindAdView wires the click that opens the store link. bindAdView and destroy
 * share a weak reference to the bound view, so destroy can remove the click listener without the
 * ad keeping the view alive.
 */
package com.support.thirdparty;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.common.SdkCache;
import com.android.common.SdkEnv;
import com.support.google.AdConfig.AdItem;
import com.support.google.ads.NativeAd;
import com.support.google.tracking.EventTracker;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

public final class HouseNativeAd implements NativeAd {

	AdItem info;
	String label;

	public HouseNativeAd(String label, AdItem info) {
		this.label = label;
		this.info = info;
	}

	WeakReference<View> viewRef;

	@Override
	public void bindAdView(View view, final NativeAdClickListener listener) {
		viewRef = new WeakReference<View>(view);
		// A "show" event is sent on every bind, so binding the same ad twice counts twice.
		EventTracker.getInstance().sendEvent("native", "show", info.labelPrefix + info.labelName, 1);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SdkEnv.openPlayStore(info.getStoreLink(), "nativeAd");
				EventTracker.getInstance().sendEvent("native", "click", info.labelPrefix + info.labelName, 1);
				// The listener may be null; opening the store and tracking happen either way.
				if (listener != null)
					listener.onNativeAdClicked(HouseNativeAd.this);
			}
		});
	}

	@Override
	public void destroy() {
		// If the view has already been collected, nothing is cleared and viewRef keeps its empty
		// reference.
		if (viewRef != null && viewRef.get() != null) {
			viewRef.get().setOnClickListener(null);
			viewRef.clear();
			viewRef = null;
		}
	}

	@Override
	public String getTitle() {
		return "our";
	}

	@Override
	public ViewGroup getMediaView() {
		return null;
	}

	@Override
	public void setCallToAction(TextView text) {
		// The call-to-action text is the summary, the same text setBody uses; the action field
		// goes to setStore instead.
		text.setText(info.summary);
	}

	@Override
	public void setStore(TextView text) {
		text.setText(info.action);
	}

	@Override
	public void setPrice(TextView text) {

	}

	@Override
	public void setTitle(TextView text) {
		text.setText(info.title);
	}

	@Override
	public void setBody(TextView text) {
		text.setText(info.summary);
	}

	@Override
	public void setIcon(ImageView imageView) {
		imageView.setImageURI(Uri.parse(SdkCache.cache().makeUri(info.iconUrl, true)));
	}

	@Override
	public void setMediaView(final ViewGroup target) {
	}

	@Override
	public void setAdContainer(ViewGroup target) {
		ImageView image = new ImageView(target.getContext());
		image.setImageURI(Uri.parse(SdkCache.cache().makeUri(info.imageUrl, true)));
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Replaces every child of target with one image that fills it, scaled with center crop.
		target.removeAllViews();
		target.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	public void setRating(RatingBar ratingBar) {
		//没有评分
	}

	/** 返回本地信息 */
	@Override
	public String getBody() {
		// Builds a flat JSON object by hand; JSONObject.quote escapes each value and adds its
		// quotes, giving {"icon":"…","title":"…","desc":"…","action":"…","image":"…"}.
		StringBuffer body = new StringBuffer();
		body.append("{");
		body.append("\"icon\":").append(JSONObject.quote(info.iconUrl)).append(",");
		body.append("\"title\":").append(JSONObject.quote(info.title)).append(",");
		body.append("\"desc\":").append(JSONObject.quote(info.desc)).append(",");
		body.append("\"action\":").append(JSONObject.quote(info.action)).append(",");
		body.append("\"image\":").append(JSONObject.quote(info.imageUrl));
		body.append("}");
		return body.toString();
	}

	@Override
	public NativeAd setListener(NativeAdListener listener) {
		// The data is local, so the listener is notified at once with 0; listener must not be
		// null.
		listener.onNativeAdChanged(this, 0);
		return this;
	}
}
