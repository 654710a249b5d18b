/*
 * Robolectric tests of the effect screen that start a loopback HttpServer playing the effect
 * service, then drive MainActivity and EditActivity through uploading, blending, saving, sharing,
 * locked effects, offline use, retries and leaving. Each test resets the shared Levis state,
 * points Levis.serverUrl at the server port when one runs, and pumps the main looper while
 * polling, since replies arrive from other threads. The handler logs every request in hits, and
 * broken turns every answer into a 404.
 */
package com.garnobex.sketchandarteffect;

import static com.miriren.labs.photo.cartoonsketch.EditorJobTest.assertSharesFile;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.google.android.gms.ads.MobileAds;
import com.miriren.labs.photo.cartoonsketch.MainActivity;
import com.pelribex.androidjhlabs.filter.util.Levis;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** The effect screen, driven against a loopback effect server that the test starts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class EditActivityTest {
	HttpServer server;
	/**
	 * Synchronized because the server thread appends while the test thread reads and clears it.
	 */
	final List<String> hits = Collections.synchronizedList(new ArrayList<>());
	/**
	 * Set on the server thread from the decoded art upload; volatile so the test thread sees the
	 * write.
	 */
	volatile BufferedImage uploaded;
	/**
	 * The inverted art result, served for the output and the thumbnails once set; until then both
	 * fall back to a green PNG.
	 */
	volatile byte[] effect;
	volatile boolean broken; // every request fails

	@Before
	public void freshProcess() {
		Levis.instance = null; // the shared state of earlier tests goes
		// Cleared so that a test which starts no server does not keep the port of an earlier one.
		Levis.serverUrl = "";
	}

	@After
	public void stopServer() {
		if (server != null) server.stop(0);
	}

	/** Serves token, the fetched-list upload (answering the photo inverted), its output and the thumbnails. */
	void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which open reads back through getAddress.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes(), reply;
			hits.add(ex.getRequestMethod() + " " + path);
			if (path.equals("/token")) reply = "tok".getBytes();
			else if (path.equals("/art")) {
				// The art upload is a form body fileToUpload=<url-encoded base64>; stripping the
				// name, then url-decoding and MIME-decoding, yields the image bytes.
				String field = new String(body, "UTF-8").replaceFirst("^fileToUpload=", "");
				uploaded = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(URLDecoder.decode(field, "UTF-8"))));
				BufferedImage out = new BufferedImage(uploaded.getWidth(), uploaded.getHeight(), BufferedImage.TYPE_INT_RGB);
				for (int x = 0; x < out.getWidth(); x++)
					for (int y = 0; y < out.getHeight(); y++)
						out.setRGB(x, y, ~uploaded.getRGB(x, y));
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(out, "png", png);
				effect = png.toByteArray();
				reply = "{\"file_link\":\"x.png\"}".getBytes();
			} else if (path.equals("/upload")) reply = "{\"data\":\"7\"}".getBytes();
			else if (path.equals("/result") && ex.getRequestURI().getQuery().contains("id=7"))
				reply = ("{\"data\":{\"imageId\":1,\"filepath\":\"" + Levis.serverUrl + "output/x.png\"}}").getBytes();
			else if (path.equals("/output/x.png") || path.startsWith("/thumbs/")) reply = effect != null ? effect : png(Color.GREEN);
			else reply = null;
			// Applied after routing, so a failing request is still logged in hits, which the retry
			// test counts.
			if (broken) reply = null;
			// A length of -1 sends the 404 with no body; a 200 announces exactly the reply length.
			ex.sendResponseHeaders(reply == null ? 404 : 200, reply == null ? -1 : reply.length);
			if (reply != null) ex.getResponseBody().write(reply);
			ex.close();
		});
		server.start();
	}

	static byte[] png(int color) {
		Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** A 900x600 camera photo: red left half, blue right half. */
	static String photo() throws Exception {
		Bitmap b = Bitmap.createBitmap(900, 600, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawColor(Color.RED);
		// Clipping to the right half before the second fill leaves columns 0 to 449 red and 450 to
		// 899 blue.
		c.clipRect(450, 0, 900, 600);
		c.drawColor(Color.BLUE);
		File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "IMG_1.jpg");
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		return f.getPath();
	}

	/** Home sets up the app (newUser as the config fetch stored it), the list fetch fills imageList, then stage 2 opens the photo. */
	EditActivity open(boolean newUser) throws Exception {
		Levis.setNewUser(newUser);
		Robolectric.buildActivity(MainActivity.class).setup();
		if (server != null) { // the hidden service and thumbnail bases, here the loopback server
			Levis.serverUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
			Levis.getInstance().imageBaseUrl = Levis.serverUrl + "thumbs/";
		}
		// Set after the home setup, overriding whatever the list fetch stored, so every test sees
		// the same five entries.
		Levis.getInstance().imageList = new ArrayList<>(Arrays.asList("1_art.jpg", "2_sketch.jpg", "3_oil.jpg", "4_pen.jpg", "5_ink.jpg"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class).putExtra("PATH", photo());
		EditActivity act = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return act;
	}

	static View item(Activity act, int i, int id) {
		return ((ViewGroup) act.findViewById(R.id.linear_scroll)).getChildAt(i).findViewById(id);
	}

	static Bitmap shown(Activity act, int id) {
		return ((BitmapDrawable) ((ImageView) act.findViewById(id)).getDrawable()).getBitmap();
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls every 10 ms for up to 30 s of wall time, each round advancing the main looper 100
		// ms so that posted and delayed work runs; past the deadline the assert fails the test.
		for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean(); Thread.sleep(10)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
	}

	static void assertColor(int expected, int actual) {
		// Only red, green and blue are compared, each within 40, so drift from JPEG and scaling
		// passes; alpha is ignored.
		int[] e = { Color.red(expected), Color.green(expected), Color.blue(expected) }, a = { Color.red(actual), Color.green(actual), Color.blue(actual) };
		for (int i = 0; i < 3; i++)
			assertEquals(Integer.toHexString(actual), e[i], a[i], 40);
	}

	@Test
	public void fetchedListEffectIsCroppedBackBlendedAndSaved() throws Exception {
		startServer();
		EditActivity act = open(false);
		// Thumbnails load asynchronously from /thumbs/, so this waits until the first one has a
		// drawable.
		waitFor(() -> ((ImageView) item(act, 0, R.id.image)).getDrawable() != null);
		assertEquals(5, ((ViewGroup) act.findViewById(R.id.linear_scroll)).getChildCount());
		assertEquals(View.GONE, item(act, 0, R.id.lock).getVisibility());
		assertEquals(View.VISIBLE, item(act, 4, R.id.lock).getVisibility());

		item(act, 0, R.id.image).performClick();
		// A visible btnNext marks the end of the upload round.
		waitFor(() -> act.findViewById(R.id.btnNext).getVisibility() == View.VISIBLE);
		// the upload is the photo within a white pad, in the 800x1280 upload box
		assertEquals(800, uploaded.getWidth());
		assertEquals(600, uploaded.getHeight());
		// The 900x600 photo cannot fit 800 wide as it is, so it is shrunk and padded; (5,5) lies
		// in the white pad and (200,300) in the red half.
		assertColor(Color.WHITE, uploaded.getRGB(5, 5));
		assertColor(Color.RED, uploaded.getRGB(200, 300));
		// the effect comes back cropped to the photo
		Bitmap result = shown(act, R.id.edited_image);
		assertEquals(900, result.getWidth());
		assertEquals(600, result.getHeight());
		// The pad is cropped away again, so the corners map back to the photo: red (5,5) inverts
		// to cyan and blue (894,594) to yellow.
		assertColor(Color.CYAN, result.getPixel(5, 5));
		assertColor(Color.YELLOW, result.getPixel(894, 594));
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the ad dialog of the wait is gone

		// the slider: 0 is the photo, 100 the effect, 50 half of each
		SeekBar slider = act.findViewById(R.id.seekBarAlpha);
		slider.setProgress(0);
		assertColor(Color.RED, shown(act, R.id.edited_image).getPixel(5, 5));
		slider.setProgress(100);
		assertColor(Color.CYAN, shown(act, R.id.edited_image).getPixel(5, 5));
		slider.setProgress(50);
		// At 50 each channel goes halfway: red 255,0,0 toward cyan 0,255,255 gives 128,127,127,
		// and blue toward yellow gives about 128 per channel too.
		assertColor(Color.rgb(128, 128, 128), shown(act, R.id.edited_image).getPixel(5, 5));
		assertColor(Color.rgb(128, 128, 128), shown(act, R.id.edited_image).getPixel(894, 594));

		// next saves the blend as a JPEG in Pictures/Sketch & Art Effect and shows it in the save dialog
		act.findViewById(R.id.btnNext).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.imgResultImage) != null);
		Dialog saveDialog = ShadowDialog.getLatestDialog();
		assertTrue(saveDialog.isShowing());
		assertTrue("laid out wide", saveDialog.getWindow().getDecorView().getWidth() > 0);
		File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Sketch & Art Effect").listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().matches("Art_\\d{8}_\\d{6}\\.jpeg"));
		// The saved JPEG keeps the photo's 900 width and the grey blend of the slider's last
		// position.
		Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
		assertEquals(900, jpeg.getWidth());
		assertColor(Color.rgb(128, 128, 128), jpeg.getPixel(5, 5));
		// assertSame proves the dialog shows the very bitmap on screen, not a copy.
		assertSame(shown(act, R.id.edited_image), ((BitmapDrawable) ((ImageView) saveDialog.findViewById(R.id.imgResultImage)).getDrawable()).getBitmap());
		saveDialog.findViewById(R.id.btnShare).performClick();
		Intent share = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertSharesFile(act, share.getParcelableExtra(Intent.EXTRA_STREAM), saved[0].getPath());
		PackageInfo whatsApp = new PackageInfo();
		whatsApp.packageName = "com.whatsapp";
		// Registers a package with that name in the shadow package manager before btnWhatsDP is
		// tapped.
		shadowOf(act.getPackageManager()).installPackage(whatsApp);
		saveDialog.findViewById(R.id.btnWhatsDP).performClick();
		// This share carries the saved file as the wrapped intent's data, not as EXTRA_STREAM.
		assertSharesFile(act, shadowOf(act).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getData(), saved[0].getPath());
	}

	@Test
	public void localIdEffectShowsTheResultOfItsUpload() throws Exception {
		startServer();
		// A new user takes the upload route: upload answers id 7, result answers the output
		// address, and output serves the green PNG because no art upload stored an effect.
		EditActivity act = open(true);
		item(act, 0, R.id.image).performClick();
		waitFor(() -> act.findViewById(R.id.btnNext).getVisibility() == View.VISIBLE);
		assertTrue(hits.containsAll(Arrays.asList("POST /upload", "GET /result", "GET /output/x.png")));
		assertColor(Color.GREEN, shown(act, R.id.edited_image).getPixel(0, 0));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void offlineNoticeAndNoEffect() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI })
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
		EditActivity act = open(false);
		View notice = act.findViewById(R.id.internet);
		assertEquals(View.VISIBLE, notice.getVisibility());
		int dialogs = ShadowDialog.getShownDialogs().size();
		item(act, 0, R.id.image).performClick();
		// Taps an unlocked and a locked entry; offline, neither opens an upload wait nor the video
		// screen.
		item(act, 4, R.id.image).performClick();
		assertEquals(View.VISIBLE, notice.getVisibility());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size()); // no upload wait
		assertNull(shadowOf(act).getNextStartedActivity()); // no VideoScreen
	}

	@Test
	public void lockedEffectOpensVideoAndUnlocksOnlyOnReward() throws Exception {
		EditActivity act = open(false);
		View lock = item(act, 4, R.id.lock);
		// Backing out of the video must keep the lock; earning the reward afterwards must clear
		// it.
		for (boolean rewarded : new boolean[] { false, true }) {
			item(act, 4, R.id.image).performClick();
			Intent request = shadowOf(act).getNextStartedActivityForResult().intent;
			assertEquals(VideoScreen.class.getName(), request.getComponent().getClassName());
			VideoScreen video = Robolectric.buildActivity(VideoScreen.class, request).setup().get();
			ShadowLooper.idleMainLooper();
			if (rewarded) MobileAds.getRewardedVideoAdInstance(video).earnReward();
			else video.onBackPressed();
			assertTrue(video.isFinishing());
			// Delivers the video screen's result to EditActivity by hand, since each activity was
			// built on its own.
			shadowOf(act).receiveResult(request, shadowOf(video).getResultCode(), shadowOf(video).getResultIntent());
			assertEquals(rewarded ? View.GONE : View.VISIBLE, lock.getVisibility());
		}
		// the unlock is kept: a new start of the app reads it back
		Levis.instance = null;
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals("0", Levis.getInstance().effectLocks[4]);
		assertEquals("1", Levis.getInstance().effectLocks[9]);
	}

	@Test
	public void failedUploadsStopAfterThreeAttempts() throws Exception {
		startServer();
		broken = true;
		// The same broken server fails both routes, the new-user upload and the art upload of a
		// returning user.
		for (boolean newUser : new boolean[] { true, false }) {
			EditActivity act = open(newUser);
			// Cleared after open so that only the requests of this tap are counted.
			hits.clear();
			item(act, 0, R.id.image).performClick();
			Dialog wait = ShadowDialog.getLatestDialog();
			waitFor(() -> !wait.isShowing());
			// A short real sleep and one more idle let a late retry appear, so the count of three
			// is final.
			Thread.sleep(500);
			ShadowLooper.idleMainLooper();
			// Three POSTs and no more means the screen gives up after the third failure and keeps
			// its result controls hidden.
			assertEquals(3, hits.stream().filter(h -> h.startsWith("POST")).count());
			assertEquals("The effect could not be made, please try again", ShadowToast.getTextOfLatestToast());
			assertEquals(View.GONE, act.findViewById(R.id.btnNext).getVisibility());
			assertEquals(View.GONE, act.findViewById(R.id.seekBarAlpha).getVisibility());
		}
	}

	@Test
	public void backAsksBeforeLeaving() throws Exception {
		EditActivity act = open(false);
		act.onBackPressed();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		ask.findViewById(R.id.cancel_btn).performClick();
		assertFalse(ask.isShowing());
		assertFalse(act.isFinishing());
		act.onBackPressed();
		// The second back reopens the same dialog object, whose save_btn finishes the screen.
		assertTrue(ask.isShowing());
		ask.findViewById(R.id.save_btn).performClick();
		assertTrue(act.isFinishing());
	}
}
