package com.support.thirdparty;

import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.SdkCache;
import com.android.common.SdkEnv;
import com.support.google.AdConfig;
import com.support.google.ads.FullAd;
import com.support.google.tracking.EventTracker;

import java.util.ArrayList;

/**
 * The house full-screen ad: the next available type-2 item in a dialog.
 */
public final class Full extends FullAd {
	/** Where the search for the next available item starts. */
	private int nextIndex;

	/** The index in the type-2 ids of the next available item, or -1 when none is. */
	private int findNext() {
		// Type-2 ids are in config order. When there are none, ids is null and the loop gives -1.
		ArrayList<Integer> ids = AdConfig.getInstance().getIds(2);
		for (int i = 0; ids != null && i < ids.size(); i++) {
			// Wraps around: with 4 ids and nextIndex 3, it checks 3, 0, 1, 2.
			int index = (nextIndex + i) % ids.size();
			if (AdConfig.getInstance().items.get(ids.get(index)).isAvailable(context.getPackageManager()))
				return index;
		}
		return -1;
	}

	@Override
	public void load() {
		// The items are local, so there is nothing to load.
	}

	@Override
	public boolean isValid(String tag) {
		return findNext() >= 0;
	}

	@Override
	public void show(final String tag) {
		// Callers check isValid first; the index is used as found.
		int index = findNext();
		// The next search starts after the item shown, so items take turns. nextIndex never
		// exceeds the size, and % keeps it in range.
		nextIndex = index + 1;
		final AdConfig.AdItem item = AdConfig.getInstance().items.get(AdConfig.getInstance().getIds(2).get(index));
		// Needs the Activity from SdkEnv.setup, since the application context cannot host a
		// dialog.
		final Dialog dialog = new Dialog(SdkEnv.getActivity(), R.style.DialogStyle);
		dialog.setContentView(R.layout.android_sdk_ad_start);
		// Views are found by tag, so the layout must tag image, title, download and close. The
		// image is read from the cache file named from the URL's hash.
		View root = dialog.getWindow().getDecorView();
		((ImageView) root.findViewWithTag("image")).setImageURI(Uri.parse(SdkCache.cache().makeUri(item.imageUrl, true)));
		((TextView) root.findViewWithTag("title")).setText(item.title);
		root.findViewWithTag("download").setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opening the store leaves the dialog up; only close dismisses it.
				SdkEnv.openPlayStore(item.getStoreLink(), "fullAd");
				EventTracker.getInstance().sendEvent("full", "click", item.labelPrefix + item.labelName, 1);
				listener.onAdClick(tag);
			}
		});
		root.findViewWithTag("close").setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.onAdClose(tag);
			}
		});
		dialog.show();
		// Reported after the dialog is shown. The label is labelPrefix and labelName joined with
		// nothing between.
		EventTracker.getInstance().sendEvent("full", "show", item.labelPrefix + item.labelName, 1);
		listener.onAdShow(tag);
	}
}
