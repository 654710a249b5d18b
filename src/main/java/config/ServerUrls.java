/*
 * Holds the static address table that init fills from a text asset, so init must run before an
 * entry is read.
 */
package config;

import android.content.Context;

import com.pelribex.androidjhlabs.filter.util.Levis;

/**
 * Table of the app's encoded service addresses (index 7 is the config fetch). Each entry is
 * passed through Levis.decrypt by its caller.
 */
public class ServerUrls {

	public static String[] urls = { "", "", "", "", "", "", "", "" };

	/**
	 * Fills the table from the encoded asset array_url.json, one entry a line. A missing asset
	 * leaves every entry empty.
	 */
	public static void init(Context context) {
		Levis app = Levis.getInstance();
		app.assetPath = "array_url.json";
		String[] lines = app.readAssetFile(context).split("\n");
		// Lines past eight are dropped, and a short file leaves the later slots as they were.
		System.arraycopy(lines, 0, urls, 0, Math.min(lines.length, urls.length));
	}
}
