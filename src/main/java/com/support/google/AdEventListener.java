package com.support.google;

/**
 * What the game hears of its ads; tag is the ad's placement tag.
 */
public interface AdEventListener {
	/**
	 * Full sends this right after its dialog is shown, and onAdClose after the dialog is
	 * dismissed.
	 */
	void onAdShow(String tag);

	void onAdClick(String tag);

	void onAdClose(String tag);
}
