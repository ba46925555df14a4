package com.android.common;

import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Files in the app's own storage. Where fromUrl is true the name is a URL and the file is named
 * from its hash.
 */
public final class SdkCache {
	private static final SdkCache cache = new SdkCache();

	public static SdkCache cache() {
		return cache;
	}

	/**
	 * Needs SdkEnv.setup to have run, since the files dir comes from its context. The directory is
	 * made on every call. A URL name becomes its hex hashCode: "a" hashes to 97 and gives the file
	 * "61".
	 */
	private File file(String name, boolean fromUrl) {
		File dir = new File(SdkEnv.context().getFilesDir(), "sdk_cache");
		dir.mkdirs();
		return new File(dir, fromUrl ? Integer.toHexString(name.hashCode()) : name);
	}

	public String makeName(String url, boolean fromUrl) {
		return file(url, fromUrl).getPath();
	}

	public String makeUri(String url, boolean fromUrl) {
		return Uri.fromFile(file(url, fromUrl)).toString();
	}

	/**
	 * Replaces any earlier file. A write error is printed and the call returns normally.
	 */
	public void cache(String name, byte[] data, boolean fromUrl) {
		try (FileOutputStream out = new FileOutputStream(file(name, fromUrl))) {
			out.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Returns the file's text, trimmed when asked, or null when there is none. */
	public String readText(String name, boolean fromUrl, boolean trim) {
		// A missing or unreadable file gives null, never an empty string.
		try {
			String text = new String(Files.readAllBytes(file(name, fromUrl).toPath()), "UTF-8");
			return trim ? text.trim() : text;
		} catch (IOException e) {
			return null;
		}
	}
}
