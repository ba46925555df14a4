/*
 * Defines what a native ad implementation offers to the slot code: setters that push the ad's
 * title, body, icon, media and other assets into caller-supplied views, and getters for its text
 * and media. It also provides bindAdView to wire a view and click listener, destroy, and three
 * nested callback interfaces for clicks, changes and load results.
 */
package com.support.google.ads;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

public interface NativeAd {
    interface NativeAdClickListener { void onNativeAdClicked(NativeAd nativeAd);}

    interface NativeAdListener { void onNativeAdChanged(NativeAd nativeAd, int i);}

    /**
     * AdManager.loadNative and loadNativeInto hand this listener to AdSlot.load, which reports
     * either a failure or the loaded view.
     */
    interface NativeAdLoadListener {
        void onNativeAdLoadFails();
        void onNativeAdLoadSuccess(View view);
    }

    NativeAd setListener(NativeAdListener nativeAdListener);

    String getBody();

    void setTitle(TextView textView);

    void setMediaView(ViewGroup viewGroup);

    void setAdContainer(ViewGroup viewGroup);

    void setIcon(ImageView imageView);

    void setBody(TextView textView);

    void setCallToAction(TextView textView);

    void setRating(RatingBar ratingBar);

    void setPrice(TextView textView);

    void setStore(TextView textView);

    void destroy();

    void bindAdView(View view, NativeAdClickListener nativeAdClickListener);

    ViewGroup getMediaView();

    String getTitle();
}
