/*
 * Runs the app's home screen. onCreate sizes every view from the screen's pixel dimensions, loads
 * settings decoded from asset files into the shared Levis singleton, builds the effect lock flags,
 * and, when online, starts ads and three background fetches. Tapping either editor button records
 * pendingStage and opens a picker dialog; its gallery and camera buttons go through a
 * storage-permission check. A finished camera capture is then routed by pendingStage to
 * FilterFrameActivity or EditActivity. The fetch tasks write into appConfig and the appNames,
 * appPackages and appLogos arrays, and only the app-list task updates views, from onPostExecute;
 * dialogs are built on first use and reused.
 */
package com.miriren.labs.photo.cartoonsketch;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnobex.sketchandarteffect.EditActivity;
import com.garnobex.sketchandarteffect.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pelribex.androidjhlabs.filter.util.Levis;
import com.service.Post;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import crypto.CryptoHelper;
import config.ServerUrls;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import progress.DotProgressBar;

/**
 * The activity is the click listener for every home button, and onClick tells them apart by
 * comparing the view with the bound fields, so bindViews must run before any click can arrive.
 */
public class MainActivity extends Activity implements OnClickListener{


	static {
		// Runs when the class is first initialized, before onCreate; if the native library cannot
		// be found, loading the class fails with UnsatisfiedLinkError.
		System.loadLibrary("cartooneditor");
	}

	ImageView effectIcon;
	ImageView editorIcon;
	ImageView savedIcon;
	ImageView shareIcon;
	ImageView rateIcon;
	ImageView moreIcon;

	/**
	 * Name of the asset that readAsset opens; updateAppViews assigns it just before reading.
	 */
	public String assetFileName;

	/**
	 * The three dialogs stay null until their show methods first build them, and after that the
	 * same instances are reused.
	 */
	Dialog exitDialog;
	Dialog chooseDialog;
	Dialog adDialog;

	/**
	 * Absolute path of the pending camera capture file. launchCamera sets it, onActivityResult
	 * consumes and clears it, and it is null when no capture is pending or file creation failed.
	 */
	private String photoPath;
	FrameLayout topFrame;
	FrameLayout adBar;
	LinearLayout appFrame;
	LinearLayout app1Layout;
	LinearLayout app2Layout;
	LinearLayout appListLayout;
	LinearLayout bottomRowLayout;
	LinearLayout savedButton;
	LinearLayout shareButton;
	LinearLayout rateButton;
	LinearLayout moreButton;
	LinearLayout effectButton;
	LinearLayout editorButton;

	ImageView app1Icon;
	ImageView app2Icon;

	TextView app1Name;
	TextView app2Name;
	TextView downloadTitle;
	TextView appName;
	TextView savedText;
	TextView shareText;
	TextView rateText;
	TextView moreText;
	TextView effectText;
	TextView editorText;

	/**
	 * Shared singleton that carries screen sizes, typeface, URLs, lock flags, the image list and
	 * the selected bitmap between this screen and the activities it starts.
	 */
	Levis appConfig = Levis.getInstance();

	private final int pickRequestCode = 100;
	private final int altRequestCode = 200;

	/**
	 * Both permissions are requested together, and their order matters: onRequestPermissionsResult
	 * inspects only grantResults[0], which corresponds to READ_EXTERNAL_STORAGE here.
	 */
	private static String[] PERMISSIONS = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE };

	/**
	 * Index 0 and 1 describe the two promoted apps shown in app1Layout and app2Layout; onCreate
	 * fills built-in packages, and FetchAppListTask overwrites all three arrays from the server.
	 */
	String[] appPackages = new String[2];
	String[] appLogos = new String[2];
	String[] appNames = new String[2];

	/**
	 * Stays -1 until an editor button is tapped, then holds 1 for editorButton or 2 for
	 * effectButton. openGallery and onActivityResult read it to choose the next screen.
	 */
	int pendingStage = -1;

	/**
	 * True only when onCreate found no stored count; for the rest of this activity's life it makes
	 * initFlags ignore stored lock text.
	 */
	boolean firstRun = false;

	/**
	 * One request helper shared by all three fetch tasks.
	 */
	Post postService = new Post();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Keeps the display awake while this screen is in front.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);



		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Every layout size below is scaled from these two values: designWidth is the width and
		// designHeight the height in pixels. bindViews reads them, so they must be set first.
		appConfig.designHeight = metrics.heightPixels;
		appConfig.designWidth = metrics.widthPixels;

		// assetPath is reassigned before each readAssetFile(...) call, so keep each assignment
		// directly before its own call.
		appConfig.assetPath = "array_name.json";
		// imageListUrl is the address FetchImageListTask requests later.
		appConfig.imageListUrl = Levis.decrypt(appConfig.readAssetFile(getApplicationContext()));

		appConfig.assetPath = "array_image.json";
		appConfig.imageBaseUrl = Levis.decrypt(appConfig.readAssetFile(getApplicationContext()));

		appConfig.assetPath = "array_key.json";
		// serverUrl is static; FetchAppListTask may replace it with the link from a third response
		// entry.
		Levis.serverUrl = Levis.decrypt(appConfig.readAssetFile(getApplicationContext()));

		// These ad loads start whether or not the device is online, unlike startAds below, which
		// runs only on a connection.
		appConfig.startAdTimer();
		appConfig.loadFacebookInterstitial(getApplicationContext());
		appConfig.loadAdMobInterstitial(getApplicationContext());

		// Must be set before bindViews and before any dialog is built, because all of them apply
		// appConfig.typeface to their texts.
		appConfig.typeface = Typeface.createFromAsset(getAssets(),"fonts/ExplosiveBold.ttf");

		// The text and icon assignments below need these view fields to be non-null, so this call
		// must come first.
		bindViews();

		AdView adView = this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		// Built-in promoted-app entries. They stay on screen until FetchAppListTask's
		// onPostExecute replaces the names and logos; the package names are replaced on the
		// background thread, so a tap made after the fetch opens the fetched package.
		downloadTitle.setText("Download our lovely apps");
		app1Name.setText("Photo Lab\nPhoto Wonder Effect");
		app2Name.setText("Photo Lab\nArt Effect");
		app1Icon.setImageResource(R.drawable.icon_color_smash);
		app2Icon.setImageResource(R.drawable.icon_photo_lab_art);
		appPackages[0] = "com.garnobex.photowonderLab";
		appPackages[1] = "com.garnobex.photolabarteffect";


		// Provides 150 slots. initFlags either fills every slot with "0" or "1", or replaces the
		// whole array with the parsed stored list, whose length then follows the stored text.
		appConfig.effectLocks = new String[150];

		// When Levis.getNum() returns empty, the stored values are reset and firstRun makes initFlags
		// rebuild its defaults instead of reading the stored list.
		if(Levis.getNum().equals("")){
			Levis.setLock("");
			Levis.setNum("0");
			firstRun = true;
		}
		// Must run before FetchConfigTask, which reads ServerUrls.urls[7].
		ServerUrls.init(getApplicationContext());
		// An empty stored name falls back to CryptoHelper.defaultName.
		if(Levis.getName().equals("")){
			Levis.setName(CryptoHelper.defaultName);
		}

		// Builds lock flags and effect ids from stored state before any network result arrives;
		// FetchConfigTask may rebuild both later.
		loadFlagList();

		// Ads and the three background fetches start only when isNetworkConnected(...) returns true.
		// Otherwise the built-in names and packages set above stay in place.
		if (appConfig.isNetworkConnected(getApplicationContext())) {
			startAds();
			FetchConfigTask fetch = new FetchConfigTask();
			fetch.execute();
			FetchAppListTask fetchApps = new FetchAppListTask();
			fetchApps.execute();
			FetchImageListTask fetchImages = new FetchImageListTask();
			fetchImages.execute();
		}
	}

	/**
	 * Fills appConfig.effectLocks with "1" or "0" strings. The stored list is parsed only when it
	 * is non-empty and firstRun is false; it is stored in Arrays.toString form, so "[0, 1, 0]"
	 * becomes the strings "0", "1" and "0" after the brackets and spaces are stripped. Otherwise
	 * defaults come from one of two index patterns chosen by Levis.isNewUser() and are saved back
	 * in that same form.
	 */
	void initFlags(){
		if(!Levis.getLock().equals("") && !firstRun){
			appConfig.effectLocks = Levis.getLock().replace("[", "").replace("]", "").replace(" ", "").split(",");
		}else{
			Levis.setName(CryptoHelper.defaultName);
			if(Levis.isNewUser()){
				for(int i = 0; i < appConfig.effectLocks.length; i++) {
					// New-user pattern: indices 4, 9, 13, 18, 23 and so on up to 53, plus every
					// index from 56 up, become "1". With the 150 slots from onCreate this gives 11
					// scattered flags plus 94 at the tail, 105 in total.
					if(i == 4 || i== 9 || i== 13 || i== 18 || i== 23 || i== 28 || i== 33 || i== 38 || i== 43 || i== 48 || i== 53 || i >= 56) {
						appConfig.effectLocks[i] = "1";
					}else{
						appConfig.effectLocks[i] = "0";
					}
				}
			}else{
				for(int i = 0; i < appConfig.effectLocks.length; i++) {
					// Other pattern: indices 4 to 59 in steps of five, then 69, 79 and 89, plus
					// every index from 95 up, become "1". With 150 slots this is 12 + 3 + 55 = 70
					// flags.
					if(i == 4 || i== 9 || i== 14 || i== 19 || i== 24 || i== 29 || i== 34 || i== 39 || i== 44 || i== 49 || i== 54 || i== 59 || i== 69 || i== 79 || i== 89 || i >= 95) {
						appConfig.effectLocks[i] = "1";
					}else{
						appConfig.effectLocks[i] = "0";
					}
				}
			}
			// Persists the generated defaults as text like "[0, 0, 0, 0, 1, ...]", the form the
			// first branch parses back.
			Levis.setLock(Arrays.toString(appConfig.effectLocks));
		}
	}

	/**
	 * Refreshes lock flags, then rebuilds appConfig.effectIds. Clearing first stops the second
	 * call, from FetchConfigTask, from appending duplicates. The id source follows the same
	 * isNewUser choice as initFlags. It runs on the main thread from onCreate and on a background
	 * thread from FetchConfigTask.
	 */
	private void loadFlagList(){
		initFlags();
		appConfig.effectIds.clear();
		if(Levis.isNewUser()) {
			for (int i = 0; i < CryptoHelper.secondaryIds.length; i++) {
				appConfig.effectIds.add(CryptoHelper.secondaryIds[i]);
			}
		}else{
			for (int i = 0; i < CryptoHelper.primaryIds.length; i++) {
				appConfig.effectIds.add(CryptoHelper.primaryIds[i]);
			}
		}
	}

	/**
	 * Decodes one line with CryptoHelper.decrypt under a fixed key. Any exception is printed and
	 * the method returns the empty string, so callers never see the error.
	 */
	private String decrypt(String line) {
		String decLine = "";
		try {
			decLine = CryptoHelper.decrypt("YourSecKey", line);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return decLine;
	}

	/**
	 * Reads the asset named by assetFileName as UTF-8 text. The buffer is sized from available()
	 * and filled by one read call. On IOException the trace is printed and the empty string is
	 * returned.
	 */
	public String readAsset(Context context) {
		String msg = "";
		try {
			InputStream input = context.getAssets().open(assetFileName);
			int size = input.available();
			byte[] buffer = new byte[size];
			input.read(buffer);
			input.close();

			msg = new String(buffer, "UTF-8");

		} catch (IOException e) {
			e.printStackTrace();
		}
		return msg;
	}

	/**
	 * Shows the fetched names and loads both logos with Picasso, each from a base URL decoded from
	 * array2.json joined with the logo path. It is called only from FetchAppListTask.onPostExecute
	 * after both entries parsed, so both appLogos slots are filled; R.drawable.loader shows while
	 * each image loads.
	 */
	void updateAppViews() {
		try {
			app1Name.setText(appNames[0]);
			app2Name.setText(appNames[1]);
			// Must be set before either readAsset call; both loads decode the same asset to get
			// the shared base.
			assetFileName = "array2.json";
			Picasso.with(getApplicationContext())
					.load(decrypt(readAsset(getApplicationContext())) + appLogos[0]).placeholder(R.drawable.loader)
					.into(app1Icon, new Callback() {
						@Override
						public void onSuccess() {
						}

						@Override
						public void onError() {

						}
					});
			Picasso.with(getApplicationContext())
					.load(decrypt(readAsset(getApplicationContext())) + appLogos[1]).placeholder(R.drawable.loader)
					.into(app2Icon, new Callback() {
						@Override
						public void onSuccess() {
						}

						@Override
						public void onError() {

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up every home view, makes this activity the click handler for the eight tappable
	 * views, and applies the shared typeface and text sizes. Text sizes are in raw pixels,
	 * proportional to a 720-pixel design width.
	 */
	private void bindViews(){

		topFrame					= findViewById(R.id.top_frame);
		appFrame					= findViewById(R.id.app_frame);
		app1Layout					= findViewById(R.id.app1);
		app1Icon					= findViewById(R.id.icon1);
		app1Name					= findViewById(R.id.name1);
		app2Layout					= findViewById(R.id.app2);
		app2Icon					= findViewById(R.id.icon2);
		app2Name					= findViewById(R.id.name2);
		downloadTitle				= findViewById(R.id.download_title);
		appName						= findViewById(R.id.app_name);
		appListLayout				= findViewById(R.id.linear1);
		editorButton				= findViewById(R.id.editor_btn);
		editorIcon					= findViewById(R.id.editor_icon);
		editorText					= findViewById(R.id.editor_text);
		effectButton				= findViewById(R.id.effect_btn);
		effectIcon					= findViewById(R.id.effect_icon);
		effectText					= findViewById(R.id.effect_text);
		bottomRowLayout	            = findViewById(R.id.linear2);
		savedButton                 = findViewById(R.id.saved_btn);
		savedIcon                   = findViewById(R.id.saved_icon);
		savedText                   = findViewById(R.id.saved_text);
		shareButton                 = findViewById(R.id.share_btn);
		shareIcon                   = findViewById(R.id.share_icon);
		shareText	                = findViewById(R.id.share_text);
		rateButton				    = findViewById(R.id.rate_btn);
		rateIcon    			    = findViewById(R.id.rate_icon);
		rateText				    = findViewById(R.id.rate_text);
		moreButton				    = findViewById(R.id.more_btn);
		moreIcon    			    = findViewById(R.id.more_icon);
		moreText				    = findViewById(R.id.more_text);
		adBar                       = findViewById(R.id.adbar);

		editorButton.setOnClickListener(this);
		effectButton.setOnClickListener(this);
		app1Layout.setOnClickListener(this);
		app2Layout.setOnClickListener(this);
		savedButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		rateButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);

		// Integer division truncates. On a 1000-pixel-wide screen this title gets 1000*25/720 = 34
		// px and the 22-unit labels get 30 px.
		downloadTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,appConfig.designWidth*25/720);
		app1Name.setTextSize(TypedValue.COMPLEX_UNIT_PX,appConfig.designWidth*20/720);
		app2Name.setTextSize(TypedValue.COMPLEX_UNIT_PX,appConfig.designWidth*20/720);
		appName.setTextSize(TypedValue.COMPLEX_UNIT_PX,appConfig.designWidth*40/720);
		savedText.setTextSize(TypedValue.COMPLEX_UNIT_PX,appConfig.designWidth*22/720);
		shareText.setTextSize(TypedValue.COMPLEX_UNIT_PX,appConfig.designWidth*22/720);
		rateText.setTextSize(TypedValue.COMPLEX_UNIT_PX,appConfig.designWidth*22/720);
		moreText.setTextSize(TypedValue.COMPLEX_UNIT_PX,appConfig.designWidth*22/720);
		editorText.setTextSize(TypedValue.COMPLEX_UNIT_PX,appConfig.designWidth*22/720);
		effectText.setTextSize(TypedValue.COMPLEX_UNIT_PX,appConfig.designWidth*22/720);

		downloadTitle.setTypeface(appConfig.typeface);
		app1Name.setTypeface(appConfig.typeface);
		app2Name.setTypeface(appConfig.typeface);
		appName.setTypeface(appConfig.typeface);
		savedText.setTypeface(appConfig.typeface);
		shareText.setTypeface(appConfig.typeface);
		rateText.setTypeface(appConfig.typeface);
		moreText.setTypeface(appConfig.typeface);
		editorText.setTypeface(appConfig.typeface);
		effectText.setTypeface(appConfig.typeface);

		// Runs last, because it sets layout params on the views found above.
		layoutViews();
	}

	/**
	 * Gives the home layout fixed pixel sizes, scaling widths against 720 and heights against
	 * 1280. On a 1080x1920 screen topFrame is 267*1920/1280 = 400 px tall, and each app card is
	 * 355*1080/720 = 532 px wide.
	 */
	private void layoutViews(){

		int frameH = 267*appConfig.designHeight/1280;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,frameH);
		topFrame.setLayoutParams(lp);

		int lineH = 70*appConfig.designHeight/1280;
		FrameLayout.LayoutParams downloadTitleLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,lineH , Gravity.TOP|Gravity.CENTER_HORIZONTAL);
		downloadTitle.setLayoutParams(downloadTitleLp);

		int linearButtonW = 355*appConfig.designWidth/720;
		// Deriving the height from the scaled width keeps the 355:250 card ratio on any screen:
		// 532*250/355 = 374 px.
		int linearButtonH = linearButtonW*250/355;
		LinearLayout.LayoutParams linearLp = new LinearLayout.LayoutParams(linearButtonW,linearButtonH);
		linearLp.rightMargin = 5*appConfig.designWidth/720;
		app1Layout.setLayoutParams(linearLp);
		linearLp = new LinearLayout.LayoutParams(linearButtonW,linearButtonH);
		linearLp.leftMargin = 5*appConfig.designWidth/720;
		app2Layout.setLayoutParams(linearLp);

		int appLogoW = 90*appConfig.designHeight/1280;
		// The logo is square but sized from the screen height, not the width.
		linearLp = new LinearLayout.LayoutParams(appLogoW,appLogoW);
		linearLp.topMargin = 60*appConfig.designHeight/1280;
		app1Icon.setLayoutParams(linearLp);
		// Both icons share one params object, so a later change to it affects both.
		app2Icon.setLayoutParams(linearLp);

		int editorButtonW = 211*appConfig.designWidth/720;
		linearLp = new LinearLayout.LayoutParams(editorButtonW,editorButtonW);
		linearLp.leftMargin = linearLp.rightMargin = 25*appConfig.designWidth/720;
		editorButton.setLayoutParams(linearLp);
		effectButton.setLayoutParams(linearLp);

		int buttonIconW = 100*appConfig.designWidth/720;
		linearLp = new LinearLayout.LayoutParams(buttonIconW,buttonIconW);
		linearLp.bottomMargin = 10*appConfig.designHeight/720;
		editorIcon.setLayoutParams(linearLp);
		effectIcon.setLayoutParams(linearLp);

		int bottomRowButtonW = 167*appConfig.designWidth/720;
		// The bottom row is exactly as tall as one square bottom button.
		linearLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,bottomRowButtonW);
		bottomRowLayout.setLayoutParams(linearLp);

		// The first three buttons share params that carry a right margin; moreButton gets separate
		// params without that margin.
		linearLp = new LinearLayout.LayoutParams(bottomRowButtonW,bottomRowButtonW);
		linearLp.rightMargin = 10*appConfig.designWidth/720;
		savedButton.setLayoutParams(linearLp);
		shareButton.setLayoutParams(linearLp);
		rateButton.setLayoutParams(linearLp);

		linearLp = new LinearLayout.LayoutParams(bottomRowButtonW,bottomRowButtonW);
		moreButton.setLayoutParams(linearLp);

		int iconW = 80*appConfig.designWidth/720;
		linearLp = new LinearLayout.LayoutParams(iconW,iconW);
		linearLp.bottomMargin = 5*appConfig.designHeight/1280;
		savedIcon.setLayoutParams(linearLp);
		shareIcon.setLayoutParams(linearLp);
		rateIcon.setLayoutParams(linearLp);
		moreIcon.setLayoutParams(linearLp);

		linearLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLp.bottomMargin = 100*appConfig.designHeight/1280;
		appName.setLayoutParams(linearLp);
	}

	/**
	 * Dispatches on view identity. The editor buttons set pendingStage and show the picker. The
	 * promo, rate and more buttons try a market: URI first and fall back to the web store page
	 * when no app handles it. The saved button opens StorageActivity, and the share button sends a
	 * plain-text link through a chooser.
	 */
	@Override
	public void onClick(View v) {
		if (v == editorButton) {
			// 1 later sends a camera photo to FilterFrameActivity; 2 sends it to EditActivity.
			pendingStage = 1;
			showChooseDialog();
		} else if (v == effectButton) {
			pendingStage = 2;
			showChooseDialog();
		} else if (v == app1Layout) {

			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
						+ appPackages[0])));
			} catch (android.content.ActivityNotFoundException anfe) {
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id="
								+ appPackages[0])));
			}

		} else if (v == app2Layout) {

			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
						+ appPackages[1])));
			} catch (android.content.ActivityNotFoundException anfe) {
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id="
								+ appPackages[1])));
			}

		} else if (v == savedButton) {
			startActivity(new Intent(getApplicationContext(),
					StorageActivity.class));
		}else if (v == shareButton) {
			// The shared link is built from getPackageName(), so it names whichever package is
			// running.
			String text = "Hey, Make your awesome art & sketch picture from here:" + "\n"
					+ "http://play.google.com/store/apps/details?id="
					+ getPackageName();
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, text);
			try {

				startActivity(Intent.createChooser(intent, "Share App by..."));

			} catch (android.content.ActivityNotFoundException anfe) {
				Toast.makeText(getApplicationContext(),
						"No Application can found", Toast.LENGTH_SHORT).show();
			}
		} else if (v == rateButton) {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
						+ getPackageName())));
			} catch (android.content.ActivityNotFoundException anfe) {
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id="
								+ getPackageName())));
			}
		} else if (v == moreButton) {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example Apps")));
			} catch (android.content.ActivityNotFoundException anfe) {
				// The fallback runs the same publisher search on the web store, with the space
				// URL-encoded.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=pub:Example%20Apps")));
			}
		}
	}

	/**
	 * Starts a camera capture only if some activity handles ACTION_IMAGE_CAPTURE and a capture
	 * file could be created. The file is passed as a FileProvider content URI whose authority must
	 * match a provider declared for the app; the camera writes there, and onActivityResult picks
	 * it up under request code 2.
	 */
	private void launchCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (intent.resolveActivity(getPackageManager()) == null) {
			return;
		}
		File captureFile = null;
		try {
			captureFile = prepareCaptureFile();
			photoPath = captureFile.getAbsolutePath();
			intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.garnobex.sketchandarteffect.provider", captureFile));
		} catch (IOException ignored) {
			ignored.printStackTrace();
			// Clearing the path keeps captureFile null, which skips startActivityForResult below.
			photoPath = null;
			Toast.makeText(this, R.string.could_not_take_picture,Toast.LENGTH_SHORT).show();
		}
		if (captureFile != null) {
			startActivityForResult(intent, 2);
		}
	}

	/**
	 * Passes the current pendingStage to GalleryActivity as STAGE so that screen can route the
	 * chosen picture; no result comes back to this activity.
	 */
	private void openGallery(){
		Intent intent = new Intent(getApplicationContext(),GalleryActivity.class);
		intent.putExtra("STAGE",pendingStage);
		startActivity(intent);
	}

	/**
	 * Creates the capture file and records its path in photoPath.
	 */
	private File prepareCaptureFile() throws IOException {
		File file = createImageFile();
		photoPath = file.getAbsolutePath();
		return file;
	}

	/**
	 * When external storage is mounted, returns the shared Pictures directory, creating it if
	 * needed. It returns null if creation fails and the directory still does not exist, and also
	 * when storage is not mounted. mkdirs returns false for a directory that already exists, which
	 * is why exists is checked separately.
	 */
	private File getPicturesDirectory() {
		File directory = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			directory = new File(Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_PICTURES), "");
			if (directory != null) {
				if (!directory.mkdirs()) {
					if (!directory.exists()) {
						Log.d("CameraSample", "failed to create directory");
						return null;
					}
				}
			}
		}
		Log.v(getString(R.string.app_name),
				"External storage is not mounted READ/WRITE.");
		return directory;
	}



	/**
	 * Names the file IMG_ plus a yyyyMMdd_HHmmss stamp, an underscore, a unique suffix from
	 * createTempFile, and .jpg. If the directory is null, createTempFile falls back to the default
	 * temporary-file directory.
	 */
	private File createImageFile() throws IOException {
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "IMG_" + timeStamp + "_";
		File albumF = getPicturesDirectory();
		return File.createTempFile(imageFileName,
				".jpg", albumF);
	}

	/**
	 * Handles only a successful camera capture; cancellations and other request codes are ignored.
	 * Stage 1 decodes the photo into the shared appConfig.bitmap before starting
	 * FilterFrameActivity, stage 2 passes the file path to EditActivity, and any other
	 * pendingStage does nothing. photoPath is cleared afterwards either way.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 2 is the camera capture request started in launchCamera()
		if (requestCode == 2 && resultCode == RESULT_OK) {
			if (photoPath != null) {

				if(pendingStage==1){
					appConfig.bitmap = decodeSampledBitmap(photoPath);
					startActivity(new Intent(this,FilterFrameActivity.class));
				}else if(pendingStage==2){
					Intent intent = new Intent(this,EditActivity.class);
					intent.putExtra("PATH",photoPath);
					startActivity(intent);
				}

				photoPath = null;
			}
		}
	}


	/**
	 * The first pass decodes only the bounds; the second decodes the pixels with a sample size.
	 * For example, a 4000x3000 photo gets inSampleSize 2 and decodes near 2000x1500, and a
	 * 5000x3750 photo gets 4, about 1250x937.
	 */
	private Bitmap decodeSampledBitmap(String photoPath){
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(photoPath, options);
		int width = options.outWidth;
		int height =  options.outHeight;

		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;

		if(height>2600 || width>2600) options.inSampleSize = 2;
		// Checked after the 2600 test so that the larger factor wins for very large images.
		if(height>4600 || width>4600) options.inSampleSize = 4;

		return BitmapFactory.decodeFile(photoPath, options);
	}

	/**
	 * Back never finishes the activity directly; only the exit dialog's exit button calls
	 * finish().
	 */
	@Override
	public void onBackPressed() {
		showExitDialog();
	}


	/**
	 * Requests a config from the URL decoded from ServerUrls.urls[7]. A response containing "data"
	 * updates the new-user flag and the stored lock text through appConfig's parsers, then reruns
	 * loadFlagList on this background thread. If firstRun is true, initFlags ignores the lock text
	 * just saved and regenerates defaults from the updated new-user flag. Every exception is
	 * swallowed, so a failed request leaves stored state as it was.
	 */
	private class FetchConfigTask extends AsyncTask<String, String, String> {

		protected String doInBackground(String... args) {
			try {

				List<NameValuePair> params = new ArrayList<NameValuePair>();


				String config = postService.makeHttpRequest(Levis.decrypt(ServerUrls.urls[7]), "GET",
						params);
				if(config.contains("data")){
					Levis.setNewUser(appConfig.isForcefully(config));
					Levis.setLock(appConfig.extractVersion(config));
					loadFlagList();
				}

			} catch (Exception e) {

			}
			return null;

		}
	}

	/**
	 * Fetches a JSON array from imageListUrl and keeps only the entries whose text contains
	 * ".jpg". An entry that throws on getString is skipped on its own, without ending the loop.
	 */
	private class FetchImageListTask extends AsyncTask<String, String, String> {

		protected String doInBackground(String... args) {

			try {

				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				String json = postService.makeHttpRequest(appConfig.imageListUrl,
						"GET", params);
				JSONArray jArray = new JSONArray(json);
				// A new list replaces imageList only after the response parses as a JSON array. If the
				// request or the parse fails, the previous list is kept.
				appConfig.imageList = new ArrayList<String>();

				for (int i = 0; i < jArray.length(); i++) {
					try {
						if (jArray.getString(i).contains(".jpg")) {
							appConfig.imageList.add(jArray.getString(i));
						}
					} catch (Exception e) {
					}
				}
			} catch (Exception e) {

			}
			return null;
		}
	}

	/**
	 * POSTs this package name to the URL decoded from array1.json and expects a "data" array.
	 * Entries 0 and 1 supply the name, package and logo of the two promotions, and an optional
	 * entry 2 supplies a link. appsLoaded becomes true only after all six fields parse; if any
	 * field throws, the fields assigned before it stay overwritten, but the views are not
	 * refreshed.
	 */
	private class FetchAppListTask extends AsyncTask<String, String, String> {
		boolean appsLoaded = false;
		protected String doInBackground(String... args) {
			String json;
			try {
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				params.add(new BasicNameValuePair("app", getPackageName()));
				// assetPath is shared on appConfig, so it is set right before readAssetFile, as in
				// onCreate.
				appConfig.assetPath = "array1.json";
				json = postService.makeHttpRequest(
						Levis.decrypt(appConfig.readAssetFile(getApplicationContext())),
						"POST", params);
				// A body without "data" ends the task with appsLoaded false, so the built-in
				// entries stay on screen.
				if (!json.contains("data")){
					return null;
				}
				// Each field reparses the whole response. A response with only one entry throws at
				// the second entry and leaves appsLoaded false.
				appNames[0] = new JSONObject(json).getJSONArray("data")
						.getJSONObject(0).getString("name");
				appPackages[0] = new JSONObject(json).getJSONArray("data")
						.getJSONObject(0).getString("package");
				appLogos[0] = new JSONObject(json).getJSONArray("data")
						.getJSONObject(0).getString("logo");

				appNames[1] = new JSONObject(json).getJSONArray("data")
						.getJSONObject(1).getString("name");
				appPackages[1] = new JSONObject(json).getJSONArray("data")
						.getJSONObject(1).getString("package");
				appLogos[1] = new JSONObject(json).getJSONArray("data")
						.getJSONObject(1).getString("logo");
				appsLoaded = true;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

			// The third entry is optional. If it is absent, Levis.serverUrl keeps the value set in
			// onCreate.
			try{
				Levis.serverUrl = new JSONObject(json).getJSONArray("data")
						.getJSONObject(2).getString("link");
			}catch(Exception e){

			}
			return null;
		}

		/**
		 * Runs on the main thread, the only place where fetched names and logos reach the views.
		 */
		protected void onPostExecute(String file_url) {
			super.onPostExecute(file_url);
			if (appsLoaded) {
				updateAppViews();
			}
		}
	}

	/**
	 * Builds the exit dialog on the first call, sizing its texts and rows from the design width
	 * and height, then shows it if it is not already showing. Exit dismisses the dialog and
	 * finishes the activity, rate opens this app's store page with the web fallback, and later
	 * only dismisses.
	 */
	private void showExitDialog(){
		if (exitDialog == null) {
			exitDialog = new Dialog(this,
					R.style.Theme_Transparent);
			exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			exitDialog.setContentView(R.layout.exit);
			exitDialog.setCancelable(true);
			LinearLayout mainL = exitDialog
					.findViewById(R.id.main_linear);

			TextView title = exitDialog
					.findViewById(R.id.title);
			TextView desc = exitDialog
					.findViewById(R.id.desc);

			LinearLayout btnLinear = exitDialog
					.findViewById(R.id.button_linear);
			TextView exit = exitDialog.findViewById(R.id.exit);
			TextView rate = exitDialog.findViewById(R.id.rate);
			TextView later = exitDialog
					.findViewById(R.id.later);

			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, appConfig.designWidth*45/720);
			desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, appConfig.designWidth*27/720);
			exit.setTextSize(TypedValue.COMPLEX_UNIT_PX, appConfig.designWidth*33/720);
			rate.setTextSize(TypedValue.COMPLEX_UNIT_PX, appConfig.designWidth*33/720);
			later.setTextSize(TypedValue.COMPLEX_UNIT_PX, appConfig.designWidth*33/720);

			title.setTypeface(appConfig.typeface);
			desc.setTypeface(appConfig.typeface);
			exit.setTypeface(appConfig.typeface);
			rate.setTypeface(appConfig.typeface);
			later.setTypeface(appConfig.typeface);

			desc.setLineSpacing(0, 1.2f);

			int rowH = 100*appConfig.designHeight/1280;
			LinearLayout.LayoutParams leparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowH);
			leparams.bottomMargin = 15* appConfig.designHeight/1280;
			title.setLayoutParams(leparams);

			int buttonRowW = 670*appConfig.designWidth/720;
			leparams = new LinearLayout.LayoutParams(buttonRowW, rowH);
			leparams.bottomMargin = 15* appConfig.designHeight/1280;
			leparams.topMargin = 55* appConfig.designHeight/1280;
			btnLinear.setLayoutParams(leparams);

			// exit and later share weight-1 params, while rate gets its own with horizontal
			// margins, so the three divide the row evenly apart from those margins.
			leparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1f);
			exit.setLayoutParams(leparams);
			later.setLayoutParams(leparams);
			leparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1f);
			leparams.leftMargin =  leparams.rightMargin = 20* appConfig.designWidth/720;
			rate.setLayoutParams(leparams);

			FrameLayout.LayoutParams framelp = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
			// Leaves 10 design pixels on each side, 15 px on a 1080-wide screen.
			framelp.leftMargin = framelp.rightMargin = 10* appConfig.designWidth/720;
			mainL.setLayoutParams(framelp);


			exit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (exitDialog != null && exitDialog.isShowing()) {
						exitDialog.dismiss();
					}
					finish();
				}
			});
			rate.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (exitDialog != null && exitDialog.isShowing()) {
						exitDialog.dismiss();
					}
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri
								.parse("market://details?id=" + getPackageName()));
						startActivity(intent);
					} catch (ActivityNotFoundException anfe) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri
								.parse("http://play.google.com/store/apps/details?id="
										+ getPackageName()));
						startActivity(intent);
					}
				}
			});
			later.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (exitDialog != null && exitDialog.isShowing()) {
						exitDialog.dismiss();
					}

				}
			});

		}
		if (exitDialog != null && !exitDialog.isShowing()) {
			exitDialog.show();
		}

	}


	/**
	 * Built once, like the exit dialog, and can be cancelled by back or by a touch outside. The
	 * gallery and camera buttons pass stage 1 or 2 to checkPermissionsAndRun, and the close icon
	 * only dismisses.
	 */
	private void showChooseDialog(){
		if (chooseDialog == null) {
			chooseDialog = new Dialog(this,
					R.style.Theme_Transparent);
			chooseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			chooseDialog.setContentView(R.layout.choose);
			chooseDialog.setCancelable(true);
			chooseDialog.setCanceledOnTouchOutside(true);
			LinearLayout mainL = chooseDialog
					.findViewById(R.id.main_linear);

			TextView title = chooseDialog
					.findViewById(R.id.title);

			LinearLayout toplevel = chooseDialog
					.findViewById(R.id.top_btn_linear);
			FrameLayout galleryButton = chooseDialog.findViewById(R.id.gallery_btn);
			ImageView galleryIcon = chooseDialog.findViewById(R.id.gallery_icon);
			TextView galleryText = chooseDialog.findViewById(R.id.gallery_text);

			FrameLayout cameraButton = chooseDialog.findViewById(R.id.camera_btn);
			ImageView cameraIcon = chooseDialog.findViewById(R.id.camera_icon);
			TextView cameraText = chooseDialog.findViewById(R.id.camera_text);

			ImageView cancelButton = chooseDialog.findViewById(R.id.close);

			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, appConfig.designWidth*40/720);
			galleryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, appConfig.designWidth*25/720);
			cameraText.setTextSize(TypedValue.COMPLEX_UNIT_PX, appConfig.designWidth*25/720);

			title.setTypeface(appConfig.typeface);
			galleryText.setTypeface(appConfig.typeface);
			cameraText.setTypeface(appConfig.typeface);

			int titleH = 100*appConfig.designHeight/1280;
			LinearLayout.LayoutParams leparams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, titleH);
			leparams.bottomMargin = 15* appConfig.designHeight/1280;
			title.setLayoutParams(leparams);

			int icw = 220*appConfig.designWidth/720;
			FrameLayout.LayoutParams framelp = new FrameLayout.LayoutParams(icw,icw, Gravity.TOP|Gravity.CENTER_HORIZONTAL);
			galleryIcon.setLayoutParams(framelp);
			cameraIcon.setLayoutParams(framelp);

			framelp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
			framelp.bottomMargin = 12 * appConfig.designHeight/1280;
			galleryText.setLayoutParams(framelp);
			cameraText.setLayoutParams(framelp);

			int btnh = 280*appConfig.designWidth/720;
			leparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, btnh);
			leparams.leftMargin = leparams.rightMargin = 5* appConfig.designWidth/720;
			galleryButton.setLayoutParams(leparams);
			cameraButton.setLayoutParams(leparams);

			leparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			leparams.bottomMargin = 35* appConfig.designHeight/1280;
			toplevel.setLayoutParams(leparams);

			int mainw = 520*appConfig.designWidth/720;
			framelp = new FrameLayout.LayoutParams(mainw, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
			mainL.setLayoutParams(framelp);

			int csize = 70*appConfig.designWidth/720;
			framelp = new FrameLayout.LayoutParams(csize, csize, Gravity.TOP|Gravity.RIGHT);
			// Negative margins pull the close icon 15 design pixels past the card's top-right
			// corner, -22 px on a 1080-wide screen (15*1080/720 = 22).
			framelp.topMargin = framelp.rightMargin = -(15* appConfig.designWidth/720);
			cancelButton.setLayoutParams(framelp);

			galleryButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// The check runs before the dismiss. If permission is already granted, the
					// gallery opens at once; otherwise the system prompt appears and its answer
					// arrives in onRequestPermissionsResult.
					checkPermissionsAndRun(MainActivity.this,1);

					if (chooseDialog != null && chooseDialog.isShowing()) {
						chooseDialog.dismiss();
					}
				}
			});
			cameraButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					checkPermissionsAndRun(MainActivity.this,2);

					if (chooseDialog != null && chooseDialog.isShowing()) {
						chooseDialog.dismiss();
					}
				}
			});
			cancelButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (chooseDialog != null && chooseDialog.isShowing()) {
						chooseDialog.dismiss();
					}

				}
			});

		}
		if (chooseDialog != null && !chooseDialog.isShowing()) {
			chooseDialog.show();
		}

	}

	/**
	 * Requires both storage permissions. If either is missing it requests both; otherwise it runs
	 * the chosen action at once: 1 opens the gallery, 2 launches the camera, and any other stage
	 * does nothing.
	 */
	public void checkPermissionsAndRun(Activity activity,int stage) {

		int writePermission = ContextCompat.checkSelfPermission(activity,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		int readPermission = ContextCompat.checkSelfPermission(activity,
				Manifest.permission.READ_EXTERNAL_STORAGE);


		if (writePermission != PackageManager.PERMISSION_GRANTED
				|| readPermission != PackageManager.PERMISSION_GRANTED) {
			// the stage doubles as request code so the result resumes the chosen action
			ActivityCompat.requestPermissions(
					activity,
					PERMISSIONS, stage);
		} else {
			if(stage==1){
				openGallery();
			}

			if(stage==2){
				launchCamera();
			}
		}
	}


	/**
	 * Resumes the action whose stage was used as the request code, but only when grantResults is
	 * non-empty and its first entry was granted. An empty array, which the system delivers when
	 * the request is interrupted, does nothing.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 1: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					openGallery();
				}
				break;
			}

			case 2: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					launchCamera();
				}
				break;
			}
		}
	}

	/**
	 * Shows the non-cancelable loading dialog and starts an interstitial load. The 8-second timer
	 * hides the dialog if no ad has closed it first, and its per-second ticks do nothing.
	 */
	void startAds(){
		loadInterstitialAd(getApplicationContext());
		showAdDialog();
		new CountDownTimer(8000, 1000) {
			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				hideAdDialog();
			}
		}.start();
	}

	/**
	 * Loads an interstitial with the placement id from string resources. The loading dialog
	 * decides whether it appears: once startAds' timer has hidden the dialog, a late load is
	 * dropped. Load errors and any exception while building the ad are ignored.
	 */
	public void loadInterstitialAd(final Context act) {
		try {
			final InterstitialAd interstitialAd = new InterstitialAd(act, act.getResources().getString(R.string.interstitial_id_fb));

			interstitialAd.setAdListener(new InterstitialAdListener() {
				@Override
				public void onError(Ad ad, AdError adError) {

				}
				@Override
				public void onAdLoaded(Ad ad) {
					try {
						// only show the ad while the loading dialog is still up
						if (adDialog != null && adDialog.isShowing()) {
							adDialog.dismiss();
							interstitialAd.show();
						}
					} catch (Exception e) {

					}

				}
				@Override
				public void onAdClicked(Ad ad) {

				}
				@Override
				public void onLoggingImpression(Ad ad) {

				}

				@Override
				public void onInterstitialDisplayed(Ad ad) {

				}

				@Override
				public void onInterstitialDismissed(Ad ad) {

				}
			});

			interstitialAd.loadAd();
		} catch (Exception e) {
		}
	}
	/**
	 * Built once with cancel disabled, so back cannot close it; only hideAdDialog or a loaded
	 * interstitial dismisses it. Row heights use the 1280 design height, and the text size comes
	 * from appConfig.scale.
	 */
	private void showAdDialog() {
		if (adDialog == null) {
			adDialog = new Dialog(this,
					R.style.Theme_Transparent);
			adDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			adDialog.setContentView(R.layout.native_dialog_dp);
			adDialog.setCancelable(false);

			LinearLayout mainL = adDialog
					.findViewById(R.id.main_linear);
			LinearLayout loaderl = adDialog
					.findViewById(R.id.loader_linear);
			TextView desc = adDialog.findViewById(R.id.desc);
			DotProgressBar loader = adDialog
					.findViewById(R.id.dotProgressBar1);

			loaderl.setVisibility(View.VISIBLE);
			FrameLayout.LayoutParams framelp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
			mainL.setLayoutParams(framelp);

			int progressBarH = 100*appConfig.designHeight/1280;
			loader.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, progressBarH));
			int loaderRowH = 170*appConfig.designHeight/1280;
			loaderl.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, loaderRowH));

			desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, appConfig.scale(40));
			desc.setVisibility(View.VISIBLE);
			desc.setText("Showing Ads...");

		}
		if (adDialog != null && !adDialog.isShowing()) {
			adDialog.show();
		}
	}

	/**
	 * Does nothing when the dialog was never built or is already dismissed, for example after a
	 * loaded interstitial closed it.
	 */
	private void hideAdDialog() {
		if (adDialog != null && adDialog.isShowing()) {
			adDialog.dismiss();
		}
	}

}
