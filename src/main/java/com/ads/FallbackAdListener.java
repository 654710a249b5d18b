/*
 * Passes a banner's successful load on to a screen's Handler, so the ad frame is revealed on that
 * handler's thread and only after a load succeeds.
 */
package com.ads;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;

/**
 * Banner listener of Levis.loadBanner and EditActivity.loadAdMobBanner. The screen keeps its ad
 * frame hidden until the banner has loaded; then this sends message 123 to the screen's handler,
 * which shows the frame. A banner that fails to load leaves the frame hidden. The context is not
 * needed.
 */
public class FallbackAdListener extends AdListener {

	private final Handler handler;

	public FallbackAdListener(Context context, Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onAdLoaded() {
		// Only onAdLoaded is overridden; every other AdListener callback keeps the library's
		// default behaviour, so nothing else reaches the handler.
		handler.sendEmptyMessage(123);
	}
}
