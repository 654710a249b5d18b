/*
 * Robolectric tests of the Levis application class: the interstitial gate and its 15-second timer,
 * the banner frame of ViewActivity, and the handler for opened OneSignal notifications.
 * Levis.instance is set to null before each test so no earlier test's instance is reused. The
 * interstitial test moves the main looper's clock with ShadowLooper.idleMainLooper to land just
 * before and at the end of the window.
 */
package com.pelribex.androidjhlabs.filter.util;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.garnobex.sketchandarteffect.R;
import com.google.android.gms.ads.AdView;
import com.miriren.labs.photo.cartoonsketch.ViewActivity;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The services of the application class Levis. */
@RunWith(RobolectricTestRunner.class)
public class LevisTest {
	final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void freshProcess() {
		Levis.instance = null;
	}

	@Test
	public void interstitialsPauseFifteenSecondsAfterEachShow() {
		Levis app = Levis.getInstance();
		// a call shows with even odds; a shown one keeps all others off for 15 s
		for (int i = 0; i < 100 && app.adsAllowed; i++)
			app.showInterstitial(context, true);
		// Each call shows with even odds, so after 100 calls the chance that none showed is 2^-100
		// and adsAllowed is almost surely false.
		assertFalse(app.adsAllowed);
		// The AdMob object already made is kept; 200 more calls inside the window must neither
		// replace it nor create a Facebook one.
		Object admob = app.adMobInterstitial;
		for (int i = 0; i < 100; i++) {
			app.showInterstitial(context, true);
			app.showInterstitial(context, false);
		}
		assertSame(admob, app.adMobInterstitial);
		assertNull(app.facebookInterstitial);
		// 14 s is still inside the window; the next second makes 15 s and opens it.
		ShadowLooper.idleMainLooper(14, TimeUnit.SECONDS);
		assertFalse(app.adsAllowed);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(app.adsAllowed);
		// without a chosen network Facebook's turn comes too
		for (int i = 0; i < 200 && app.facebookInterstitial == null; i++) {
			// Each round first waits a whole 15 s so ads are allowed again, then calls with false,
			// which lets Facebook's turn come within 200 rounds.
			ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
			app.showInterstitial(context, false);
		}
		assertNotNull(app.facebookInterstitial);
		// a new start of the timer restarts the whole window
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		app.startAdTimer();
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		// 20 s after any countdown started before the restart, ads are still off, so that
		// countdown was dropped and only the restart's 15 s count.
		assertFalse(app.adsAllowed);
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertTrue(app.adsAllowed);
	}

	@Test
	public void bannerFrameShowsOnceItsBannerHasLoaded() {
		// Only create runs and the looper is not idled, so the onAdLoaded that the stubs' AdView
		// posts has not arrived and the frame stays GONE.
		ViewActivity screen = Robolectric.buildActivity(ViewActivity.class, new Intent().putExtra("INDEX", 0)).create().get();
		FrameLayout bar = screen.findViewById(R.id.ad_bar);
		assertEquals(View.GONE, bar.getVisibility());
		AdView banner = (AdView) bar.getChildAt(0);
		// The banner is the frame's first child, placed at the bottom and centred horizontally.
		assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
		// Running the posted onAdLoaded is what turns the frame visible.
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, bar.getVisibility());
	}

	@Test
	public void openedPushLogsItsKeyAndButton() throws Exception {
		OSNotificationOpenResult opened = new OSNotificationOpenResult();
		opened.notification = new OSNotification();
		opened.notification.payload = new OSNotificationPayload();
		opened.notification.payload.additionalData = new JSONObject().put("customkey", "sale");
		opened.action = new OSNotificationAction();
		opened.action.type = OSNotificationAction.ActionType.ActionTaken;
		opened.action.actionID = "open";
		// The result is built by hand, with customkey in additionalData and an ActionTaken action
		// whose id is open, and passed to OneSignal.openNotification.
		OneSignal.openNotification(opened);
		assertEquals("customkey set with value: sale", ShadowLog.getLogsForTag("OneSignalExample").get(0).msg);
		// Indices 0 and 1 fix the order: the data value is logged before the button id.
		assertEquals("Button pressed with id: open", ShadowLog.getLogsForTag("OneSignalExample").get(1).msg);
		// a plain tap on a push without data logs nothing
		opened.notification.payload.additionalData = null;
		opened.action.type = OSNotificationAction.ActionType.Opened;
		OneSignal.openNotification(opened);
		// Still two lines: null additionalData and a plain Opened action add no log entry.
		assertEquals(2, ShadowLog.getLogsForTag("OneSignalExample").size());
	}
}
