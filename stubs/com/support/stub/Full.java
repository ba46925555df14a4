package com.support.stub;

// Stand-in for an ad network's full-screen ad (api "stub"): ad services are not rebuilt here.
// Ready once load() runs, which sends an AdEvent with its name; show opens a plain dialog and
// tells the listener on show, click and close.

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.android.common.SdkEnv;
import com.support.google.ads.AdEvent;
import com.support.google.ads.FullAd;

public class Full extends FullAd {
	private boolean loaded;

	@Override
	public void load() {
		loaded = true;
		SdkEnv.sendEvent(AdEvent.EVENT_ID, new AdEvent(name));
	}

	@Override
	public boolean isValid(String tag) {
		return loaded;
	}

	@Override
	public void show(final String tag) {
		loaded = false;
		TextView view = new TextView(SdkEnv.getActivity());
		view.setText("stub full " + id);
		view.setTextColor(Color.WHITE);
		view.setBackgroundColor(0xFF6A1B9A);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onAdClick(tag);
			}
		});
		Dialog dialog = new Dialog(SdkEnv.getActivity());
		dialog.setContentView(view);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				listener.onAdClose(tag);
			}
		});
		dialog.show();
		listener.onAdShow(tag);
	}
}
