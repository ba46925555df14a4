package com.android.common;

import android.util.Log;

/**
 * The SDK's one log tag.
 */
public final class SdkLog {
	/**
	 * Everything is logged at debug level under the AdSdk tag.
	 */
	public static void log(String message) {
		Log.d("AdSdk", message);
	}
}
