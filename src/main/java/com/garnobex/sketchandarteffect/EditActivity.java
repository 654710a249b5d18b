/*
 * Shows a photo next to a horizontal strip of effect thumbnails and turns a tapped effect into a
 * server-made result that a seek bar blends with the original. onCreate decodes the file named by
 * the "PATH" extra and builds the strip. A tap on an unlocked thumbnail reuses a cached result or
 * hands the activity to AlphaBlender.attach, while a locked one opens VideoScreen and is unlocked
 * on RESULT_OK. Uploads go through either uploadImage, requestResult and loadResultImage, or
 * UploadTask; both paths share uploadAttempt for up to three attempts and keep a non-cancelable ad
 * dialog up while waiting. selectedIndex, filteredBitmaps and currentBitmap are the shared state,
 * and the next button saves currentBitmap to the gallery before a share dialog opens.
 */
package com.garnobex.sketchandarteffect;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.content.FileProvider;
import android.support.v4.graphics.BitmapCompat;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import effects.AlphaBlender;
import effects.BitmapUriLoader;
import effects.DeviceInfo;
import effects.ImageUploader;
import effects.TokenFetcher;

import com.ads.FallbackAdListener;
import com.miriren.labs.photo.cartoonsketch.widget.TouchImageView;
import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pelribex.androidjhlabs.filter.util.Levis;
import com.service.Post;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * The activity is its own click listener, and onClick acts only for the next button; thumbnails
 * use frameClickListener instead.
 */
public class EditActivity extends Activity implements View.OnClickListener {

	/**
	 * Shared singleton that holds the effect lists, the per-effect lock flags, the design width
	 * and height every size is scaled from, the typeface and the interstitial counters.
	 */
	Levis filters = Levis.getInstance();
	/**
	 * sourceBitmap is the decoded original, which UploadTask pads and later crops back to.
	 * currentBitmap is what is shown, blended and saved.
	 */
	Bitmap sourceBitmap, currentBitmap;
	/**
	 * Parallel arrays indexed by effect position, all sized by populateLocalFrames or
	 * populateRemoteFrames from the same list.
	 */
	ImageView[] thumbnails, selectViews, lockViews;
	FrameLayout[] frameLayouts;
	LinearLayout mainLinear, scrollLinear, bottomLinear;
	HorizontalScrollView horizontalView;
	FrameLayout photoFrame, nativeAdFrame;
	TextView internetText, adDescText;
	ProgressBar progressBar;
	ImageView editedImage;
	SeekBar alphaSeekBar;
	Button nextButton;
	Dialog saveDialog, deleteDialog, adDialog;
	TouchImageView resultImage;
	/**
	 * selectedIndex is -1 until a thumbnail is chosen, and applyAlpha does nothing while it is -1.
	 */
	int selectedIndex = -1, lastIndex = -1;
	boolean bannerShown = false;
	/**
	 * Per-effect result cache. An entry stays null until a result arrives, and a later tap on that
	 * effect shows the cached bitmap instead of uploading again.
	 */
	Bitmap[] filteredBitmaps;
	/**
	 * Full path of the last gallery save, or null if that save failed; the share and set-as
	 * buttons read it at click time.
	 */
	String savedPath;
	DisplayImageOptions displayOptions;

	TokenFetcher tokenFetcher;
	/**
	 * Stays empty until TokenFetcher reports success, and uploads send whatever value it holds at
	 * that moment.
	 */
	String sessionToken = "";
	/**
	 * Base64 body of the last upload, reused as-is once isUploaded is true.
	 */
	String encodedImage;
	String uploadResponse;
	/**
	 * Size of the white-padded upload image, used by fitBitmap to scale the returned result back
	 * before cropping.
	 */
	int resultWidth, resultHeight;
	UploadTask uploadTask;
	DeviceInfo deviceInfo;
	/**
	 * File URI of the source path. applyAlpha and uploadImage reload the original from it, and it
	 * stays null if onCreate failed to read the path.
	 */
	Uri imageUri;
	LoadingDialog loadingDialog;

	/**
	 * Visits every thumbnail so the tapped one is highlighted and the background of every other is
	 * cleared in the same pass. When offline, nothing changes except the internet banner.
	 */
	private View.OnClickListener frameClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (filters.isNetworkConnected(getApplicationContext())) {

				for (int i = 0; i < thumbnails.length; i++) {
					if (v == thumbnails[i]) {
						// A lock flag of "0" means the effect is unlocked; any other value routes
						// the tap to VideoScreen.
						if (filters.effectLocks[i].equalsIgnoreCase("0")) {
							countInteraction();
							internetText.setVisibility(View.GONE);
							selectViews[i].setBackgroundResource(R.drawable.selected);
							// No cached result yet. resetSeekBar runs while the new entry is still
							// null, so its progress change blends nothing.
							if (filteredBitmaps[i] == null) {
								selectedIndex = i;
								resetSeekBar();
								AlphaBlender.attach(EditActivity.this);
							} else {
								// Tapping the effect that is already selected leaves the image and
								// the seek bar position untouched.
								if (selectedIndex != i) {
									// Show the already processed image of this filter
									selectedIndex = i;
									resetSeekBar();
									currentBitmap = filteredBitmaps[selectedIndex];
									editedImage.setImageBitmap(currentBitmap);
								}
							}
						} else {
							// clickedIndex carries the tapped position to onActivityResult, which
							// matches the same 701 request code.
							clickedIndex = i;
							Intent intent = new Intent(EditActivity.this, VideoScreen.class);
							startActivityForResult(intent, 701);
						}
					} else {
						selectViews[i].setBackgroundResource(0);
					}
				}
			} else if (internetText.getVisibility() == View.GONE) {
				internetText.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editing);
		// Keeps the screen on while the user waits on uploads and ads.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		filters.showInterstitial(getApplicationContext(), true);
		displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
		loadingDialog = new LoadingDialog(this);
		bindViews();

		// permitAll relaxes the thread policy so disk or network calls made on the main thread are
		// not flagged.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		// A missing extra or an unreadable path is caught here. sourceBitmap and imageUri then
		// stay null, and if the failure comes before the progress bar line it also stays visible.
		try {
			Bundle bundle = getIntent().getExtras();
			String imagePath = bundle.getString("PATH");
			sourceBitmap = loadBitmap(imagePath);
			editedImage.setImageBitmap(sourceBitmap);
			progressBar.setVisibility(View.GONE);
			imageUri = Uri.fromFile(new File(imagePath));
			System.out.println("WWWWW:: " + imageUri);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Returning false lets the scroll view still scroll; each finger lift counts as one
		// interaction toward an interstitial.
		horizontalView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP)
					countInteraction();
				return false;
			}
		});

		AdView mAdView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		deviceInfo = new DeviceInfo(this);
		initTokenFetcher();
		// Shows the banner at start when offline; taps re-check the connection themselves.
		if (!filters.isNetworkConnected(getApplicationContext()))
			internetText.setVisibility(View.VISIBLE);
	}

	/**
	 * Reads only the bounds first so no pixels are allocated, then picks a power-of-two sample
	 * size. For example, 3000x2000 decodes with size 2 to 1500x1000, and 5000x3000 passes both
	 * checks, so the second wins and it decodes at 1250x750. An undecodable file yields null.
	 */
	private Bitmap loadBitmap(String path) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		int originalWidth = bounds.outWidth;
		int originalHeight = bounds.outHeight;

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = 1;

		if (originalHeight > 2600 || originalWidth > 2600) {
			opts.inSampleSize = 2;
		}
		if (originalHeight > 4600 || originalWidth > 4600) {
			opts.inSampleSize = 4;
		}
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * Only a successful fetch replaces sessionToken; a failure keeps the previous value, which
	 * starts empty.
	 */
	private void initTokenFetcher() {
		tokenFetcher = new TokenFetcher(this);
		tokenFetcher.setListener(new TokenFetcher.TokenListener() {

			@Override
			public void onResult(boolean success) {
				if (success) {
					sessionToken = tokenFetcher.getToken();
				}
			}
		});
	}

	/**
	 * Views must be found before applyLayoutParams resizes them, and the strip is filled before
	 * the seek bar listener is set.
	 */
	private void bindViews() {
		mainLinear = findViewById(R.id.main_linear);
		photoFrame = findViewById(R.id.photo_frame);
		horizontalView = findViewById(R.id.horizontalview);
		scrollLinear = findViewById(R.id.linear_scroll);
		bottomLinear = findViewById(R.id.bottom_linear);
		progressBar = findViewById(R.id.progressBar1);
		editedImage = findViewById(R.id.edited_image);
		alphaSeekBar = findViewById(R.id.seekBarAlpha);

		internetText = findViewById(R.id.internet);
		internetText.setVisibility(View.GONE);

		TextView titleText = findViewById(R.id.txtTitleFilter);
		titleText.setTypeface(filters.typeface);

		nextButton = findViewById(R.id.btnNext);
		nextButton.setOnClickListener(this);
		nextButton.setTypeface(filters.typeface);
		applyLayoutParams();

		nextButton.setVisibility(View.GONE);
		alphaSeekBar.setVisibility(View.GONE);

		// New users get thumbnails from filters.effectIds. Others get them from filters.imageList.
		// effectLocks is indexed the same way and must be at least as long.
		if (Levis.isNewUser()) {
			populateLocalFrames();
		} else {
			populateRemoteFrames();
		}

		// Each progress change, including one made by resetSeekBar, re-blends through applyAlpha.
		alphaSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				applyAlpha(progress);
			}
		});
	}

	/**
	 * Builds one square cell per imageList entry. Its side is designHeight*120/1280, so a 1280
	 * design height gives 120 px and 1920 gives 180 px, and each side gets designWidth*7/720 of
	 * margin. Picasso loads imageBaseUrl plus the entry name asynchronously with empty callbacks,
	 * so a failed load just leaves the cell blank.
	 */
	private void populateRemoteFrames() {
		frameLayouts = new FrameLayout[filters.imageList.size()];
		thumbnails = new ImageView[filters.imageList.size()];
		selectViews = new ImageView[filters.imageList.size()];
		filteredBitmaps = new Bitmap[filters.imageList.size()];
		lockViews = new ImageView[filters.imageList.size()];
		int sHeight = filters.designHeight * 120 / 1280;
		int lockHeight = filters.designWidth * 40 / 720;
		for (int i = 0; i < filters.imageList.size(); i++) {
			View view = getLayoutInflater().inflate(R.layout.frame_list_item_new, null);
			frameLayouts[i] = view.findViewById(R.id.frame);
			selectViews[i] = view.findViewById(R.id.select);
			thumbnails[i] = view.findViewById(R.id.image);
			lockViews[i] = view.findViewById(R.id.lock);
			selectViews[i].setVisibility(View.VISIBLE);

			LayoutParams params = new LayoutParams(sHeight, sHeight, Gravity.CENTER);
			params.leftMargin = params.rightMargin = filters.designWidth * 7 / 720;
			frameLayouts[i].setLayoutParams(params);
			if (filters.effectLocks[i].equalsIgnoreCase("0")) {
				lockViews[i].setVisibility(View.GONE);
			} else {
				lockViews[i].setVisibility(View.VISIBLE);
			}

			Picasso.with(getApplicationContext()).load(filters.imageBaseUrl + filters.imageList.get(i)).into(thumbnails[i], new Callback() {

				@Override
				public void onError() {
				}

				@Override
				public void onSuccess() {
				}
			});
			thumbnails[i].setOnClickListener(frameClickListener);
			scrollLinear.addView(view);
		}
	}

	/**
	 * Same cell building as populateRemoteFrames, but driven by effectIds and with thumbnail URLs
	 * made by filters.buildUrl.
	 */
	private void populateLocalFrames() {
		frameLayouts = new FrameLayout[filters.effectIds.size()];
		thumbnails = new ImageView[filters.effectIds.size()];
		selectViews = new ImageView[filters.effectIds.size()];
		filteredBitmaps = new Bitmap[filters.effectIds.size()];
		lockViews = new ImageView[filters.effectIds.size()];
		int sHeight = filters.designHeight * 120 / 1280;
		int lockHeight = filters.designWidth * 40 / 720;
		for (int i = 0; i < filters.effectIds.size(); i++) {
			View view = getLayoutInflater().inflate(R.layout.frame_list_item_new, null);
			frameLayouts[i] = view.findViewById(R.id.frame);
			selectViews[i] = view.findViewById(R.id.select);
			thumbnails[i] = view.findViewById(R.id.image);
			lockViews[i] = view.findViewById(R.id.lock);
			selectViews[i].setVisibility(View.VISIBLE);

			LayoutParams params = new LayoutParams(sHeight, sHeight, Gravity.CENTER);
			params.leftMargin = params.rightMargin = filters.designWidth * 7 / 720;
			frameLayouts[i].setLayoutParams(params);
			if (filters.effectLocks[i].equalsIgnoreCase("0")) {
				lockViews[i].setVisibility(View.GONE);
			} else {
				lockViews[i].setVisibility(View.VISIBLE);
			}

			Picasso.with(getApplicationContext()).load(filters.buildUrl(filters.effectIds.get(i))).into(thumbnails[i], new Callback() {

				@Override
				public void onError() {
				}

				@Override
				public void onSuccess() {
				}
			});
			thumbnails[i].setOnClickListener(frameClickListener);
			scrollLinear.addView(view);
		}
	}

	/**
	 * Every size scales from a 720x1280 design with integer division. For example, a design width
	 * of 1080 gives a seek bar 1080*710/720 = 1065 px wide with 45 px side padding, and a design
	 * height of 1280 gives a 130 px strip.
	 */
	private void applyLayoutParams() {
		int sHeight = filters.designHeight * 130 / 1280;
		LinearLayout.LayoutParams horizontalParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, sHeight);
		horizontalView.setLayoutParams(horizontalParams);

		int actSize = filters.designHeight * 90 / 1280;
		FrameLayout.LayoutParams leftParams = new FrameLayout.LayoutParams(actSize, actSize, Gravity.LEFT | Gravity.TOP);
		FrameLayout.LayoutParams rightParams = new FrameLayout.LayoutParams(actSize, actSize, Gravity.RIGHT | Gravity.TOP);

		int progressSize = filters.designWidth * 120 / 720;
		FrameLayout.LayoutParams proParams = new FrameLayout.LayoutParams(progressSize, progressSize, Gravity.CENTER);
		progressBar.setLayoutParams(proParams);

		FrameLayout.LayoutParams photoFrameParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
		photoFrame.setLayoutParams(photoFrameParams);

		int seekWidth = filters.designWidth * 710 / 720;
		FrameLayout.LayoutParams seekBarParams = new FrameLayout.LayoutParams(seekWidth, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		seekBarParams.bottomMargin = seekBarParams.topMargin = filters.designHeight * 10 / 1280;
		alphaSeekBar.setLayoutParams(seekBarParams);
		alphaSeekBar.setPadding(filters.designWidth * 30 / 720, 0, filters.designWidth * 30 / 720, 0);

		int internetHeight = filters.designHeight * 70 / 1280;
		FrameLayout.LayoutParams internetParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, internetHeight, Gravity.TOP);
		internetText.setLayoutParams(internetParams);
		internetText.setTextSize(TypedValue.COMPLEX_UNIT_PX, filters.designWidth * 40 / 720);
	}

	/**
	 * Back asks for confirmation through the dialog instead of leaving at once.
	 */
	@Override
	public void onBackPressed() {
		showDeleteDialog();
	}

	/**
	 * The dialog is built once and reused, so later calls only show it. Its save_btn leaves the
	 * activity after requesting an interstitial, and cancel_btn only dismisses.
	 */
	private void showDeleteDialog() {
		if (deleteDialog == null) {
			deleteDialog = new Dialog(this, R.style.Theme_Transparent);
			deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			deleteDialog.setContentView(R.layout.delete);
			deleteDialog.setCancelable(true);
			deleteDialog.setCanceledOnTouchOutside(true);

			LinearLayout mainLinear = deleteDialog.findViewById(R.id.main_linear);
			TextView headerText = deleteDialog.findViewById(R.id.header);
			LinearLayout buttonLinear = deleteDialog.findViewById(R.id.bottom_linear);
			TextView cancelButton = deleteDialog.findViewById(R.id.cancel_btn);
			TextView saveButton = deleteDialog.findViewById(R.id.save_btn);

			headerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, filters.designWidth * 28 / 720);
			cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, filters.designWidth * 25 / 720);
			saveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, filters.designWidth * 25 / 720);

			headerText.setTypeface(filters.typeface);
			cancelButton.setTypeface(filters.typeface);
			saveButton.setTypeface(filters.typeface);

			headerText.setLineSpacing(0, 1.2f);
			LinearLayout.LayoutParams headParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			headParams.bottomMargin = filters.designHeight * 25 / 1280;
			headParams.topMargin = filters.designHeight * 20 / 1280;
			headParams.leftMargin = headParams.rightMargin = filters.designWidth * 20 / 720;
			headerText.setLayoutParams(headParams);

			int bottomHeight = filters.designHeight * 80 / 1280;
			LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, bottomHeight);
			bottomParams.bottomMargin = filters.designHeight * 7 / 1280;
			buttonLinear.setLayoutParams(bottomParams);

			int buttonWidth = filters.designWidth * 150 / 720;
			LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(buttonWidth, bottomHeight);
			buttonParams.leftMargin = buttonParams.rightMargin = filters.designWidth * 7 / 720;
			cancelButton.setLayoutParams(buttonParams);
			saveButton.setLayoutParams(buttonParams);

			FrameLayout.LayoutParams mainParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
			mainParams.leftMargin = mainParams.rightMargin = filters.designWidth * 40 / 720;
			mainLinear.setLayoutParams(mainParams);

			cancelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (deleteDialog != null && deleteDialog.isShowing())
						deleteDialog.dismiss();
				}
			});

			saveButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					filters.showInterstitial(getApplicationContext(), false);
					// finish runs first and the dialog is dismissed right after, so it does not
					// stay attached to the closing activity.
					finish();
					if (deleteDialog != null && deleteDialog.isShowing())
						deleteDialog.dismiss();
				}
			});
		}
		if (deleteDialog != null && !deleteDialog.isShowing())
			deleteDialog.show();
	}

	/**
	 * Width passed to BitmapUriLoader.load for the upload: 1080 on phones and 1920 when DeviceInfo
	 * reports a tablet.
	 */
	private int getTargetWidth() {
		int targetWidth = 1080;
		if (deviceInfo.isTablet())
			targetWidth = 1920;
		return targetWidth;
	}

	@Override
	public void onClick(View v) {
		if (v == nextButton) {
			// Offline, no save runs and the banner is shown instead.
			if (filters.isNetworkConnected(getApplicationContext()))
				new SaveImageTask().execute();
			else if (internetText.getVisibility() == View.GONE)
				internetText.setVisibility(View.VISIBLE);
		}
	}

	int clickedIndex = 0;

	/**
	 * Any result other than RESULT_OK for 701 leaves the effect locked and its lock icon visible.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 701 && resultCode == RESULT_OK) {
			// A returned RESULT_OK unlocks the effect and persists the whole effectLocks array
			// through Levis.setLock.
			filters.effectLocks[clickedIndex] = "0";
			// Arrays.toString gives the bracketed, comma-separated form, so flags "0","1" are
			// stored as "[0, 1]".
			Levis.setLock(Arrays.toString(filters.effectLocks));
			lockViews[clickedIndex].setVisibility(View.GONE);
		}
	}

	/**
	 * Reloads the original from imageUri at width 1920 on every progress change and blends it with
	 * the cached result by fValue. It does nothing until the selected effect has a result, and any
	 * exception is swallowed so the previous image stays shown.
	 */
	private void applyAlpha(int fValue) {
		try {
			if (selectedIndex != -1) {
				Bitmap filterBitmap = filteredBitmaps[selectedIndex];
				if (filterBitmap != null) {
					Bitmap actual = BitmapUriLoader.load(imageUri, getContentResolver(), 1920);
					currentBitmap = AlphaBlender.blend(actual, filterBitmap, fValue);
					editedImage.setImageBitmap(currentBitmap);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Runs on SaveImageTask's background thread. It writes a full-quality JPEG into the public
	 * Pictures folder under a name built from the current time to the second.
	 */
	private void saveImageToGallery() {
		File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File myDir = new File(path, "Sketch & Art Effect");
		if (!myDir.exists())
			myDir.mkdirs();

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String fileName = "Art_" + simpleDateFormat.format(new Date()) + ".jpeg";

		// savedPath is cleared when writing fails, so that no save dialog offers a missing file.
		savedPath = myDir.getPath() + File.separator + fileName;
		try {
			FileOutputStream fileOutputStream = new FileOutputStream(savedPath);
			currentBitmap.compress(CompressFormat.JPEG, 100, fileOutputStream);
			fileOutputStream.flush();
			fileOutputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			savedPath = null;
		} catch (IOException e) {
			e.printStackTrace();
			savedPath = null;
		}
	}

	/**
	 * Built once; each call then refreshes only the shown image, the interstitial request and the
	 * banner. Share and set-as read savedPath when clicked, so they always use the latest save.
	 * The provider authority string must match the FileProvider that serves that path.
	 */
	private void showSaveDialog() {
		if (saveDialog == null) {
			saveDialog = new Dialog(this, R.style.Theme_Transparent);
			saveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			saveDialog.setContentView(R.layout.save_screen);
			saveDialog.setCancelable(true);

			TextView titleText = saveDialog.findViewById(R.id.txtTitleFilter);
			titleText.setTypeface(filters.typeface);

			Button shareBtn = saveDialog.findViewById(R.id.btnShare);
			shareBtn.setTypeface(filters.typeface);

			Button dpBtn = saveDialog.findViewById(R.id.btnWhatsDP);
			dpBtn.setTypeface(filters.typeface);

			resultImage = saveDialog.findViewById(R.id.imgResultImage);

			shareBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent shareIntent = new Intent();
					shareIntent.setAction(Intent.ACTION_SEND);
					shareIntent.setType("image/text");
					String shareBody = "http://play.google.com/store/apps/details?id=" + getPackageName();
					shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
					shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(EditActivity.this, "com.garnobex.sketchandarteffect.provider", new File(savedPath)));
					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					startActivity(Intent.createChooser(shareIntent, "Share Image by..."));
				}
			});

			dpBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// ACTION_ATTACH_DATA restricted by setPackage, with the MIME type taken from
					// the file extension, so ".jpeg" maps to image/jpeg. Any exception while
					// building or starting it is reported with the same not-installed toast.
					if (isWhatsAppInstalled()) {
						try {
							String filepath = savedPath;
							Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
							String extension = filepath.substring(filepath.lastIndexOf('.') + 1);
							String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
							Uri uri = FileProvider.getUriForFile(EditActivity.this, "com.garnobex.sketchandarteffect.provider", new File(filepath));
							intent.setDataAndType(uri, mime);
							intent.putExtra("mimeType", mime);
							intent.setPackage("com.whatsapp");
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							startActivity(Intent.createChooser(intent, "Set As"));
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(getApplicationContext(), "Whatsapp is not installed", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getApplicationContext(), "Whatsapp is not installed", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}

		filters.showInterstitial(getApplicationContext(), true);

		// Resetting first keeps a zoom from an earlier display from carrying over to the new
		// result.
		resultImage.resetZoom();
		resultImage.setImageBitmap(currentBitmap);

		AdView mAdView = saveDialog.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		if (saveDialog != null && !saveDialog.isShowing())
			saveDialog.show();
	}

	//********************************************************//
	//********************* UPLOAD CODE **********************//
	//********************************************************//
	public void uploadImage() {
		// A failed upload calls this method again, up to three attempts in all. The ad dialog is
		// shown only if not already showing.
		showAdDialog();
		// The bitmap is reloaded from imageUri at the device target width for each attempt.
		final Bitmap bitmap = BitmapUriLoader.load(imageUri, getContentResolver(), getTargetWidth());
		// selectedIndex must be valid.
		ImageUploader.upload(getApplicationContext(), bitmap, sessionToken, imageUri, null, 16, null, Long.valueOf(filters.effectIds.get(selectedIndex)),
				deviceInfo.getDeviceId(), new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						// Resets the counter so requestResult's retries count from 1 on their own.
						uploadAttempt = 1;
						filters.response = filters.bytesToString(arg2);
						// Waits 2500 ms before asking for the result, and runOnUiThread makes sure
						// requestResult starts on the UI thread.
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										requestResult();
									}
								});
							}
						}, 2500);
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
						arg3.printStackTrace();
						// Post-increment trace: a failure at 1 retries as 2, at 2 retries as 3,
						// and at 3 the check 3 < 3 fails and the counter becomes 4, so there are
						// three uploads in all before stopUpload.
						if (uploadAttempt++ < 3)
							uploadImage();
						else
							stopUpload();
					}
				});
	}

	/**
	 * Takes the image id from the stored upload response through filters.extractData; Long.valueOf
	 * throws NumberFormatException if that id is not numeric.
	 */
	public void requestResult() {
		final String imageId = filters.extractData();

		ImageUploader.fetchResult(sessionToken, Long.valueOf(imageId), new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				// The result JSON is stored on filters before loadResultImage runs on the UI
				// thread to read it.
				filters.imageJson = filters.bytesToString(arg2);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						loadResultImage();
					}
				});
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				arg3.printStackTrace();
				// Shares uploadAttempt with the upload, which was reset to 1 on success, so up to
				// three fetches are made before stopUpload.
				if (uploadAttempt++ < 3)
					requestResult();
				else
					stopUpload();
			}
		});
	}

	public void loadResultImage() {
		// Without an image id in the stored JSON it requests again at once, without touching
		// uploadAttempt.
		if (filters.hasImageId()) {
			ImageLoader.getInstance().displayImage(filters.getFilePath(), editedImage, displayOptions, new SimpleImageLoadingListener() {

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					// Controls are shown and the ad dialog closed even when loadedImage is null;
					// only the cache and currentBitmap wait on a non-null image.
					nextButton.setVisibility(View.VISIBLE);
					alphaSeekBar.setVisibility(View.VISIBLE);
					hideAdDialog();
					if (loadedImage != null) {
						filteredBitmaps[selectedIndex] = loadedImage;
						currentBitmap = filteredBitmaps[selectedIndex];
					}
				}
			});
		} else {
			requestResult();
		}
	}

	private void countInteraction() {
		// An interstitial is shown once adCount passes adInterval, then counting restarts. With
		// adInterval 3 that is every fourth interaction.
		filters.adCount++;
		if (filters.adCount > filters.adInterval) {
			filters.adCount = 0;
			filters.showInterstitial(getApplicationContext(), false);
		}
	}

	// Check whatsapp installed or not
	private boolean isWhatsAppInstalled() {
		// getPackageInfo throws NameNotFoundException when the package is absent, and that
		// exception is the only way this returns false.
		PackageManager pm = getPackageManager();
		boolean app_installed = false;
		try {
			pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	//***********************************************************//
	//==================== ADD BANNER IMPLEMENTATION ===========//
	//***********************************************************//

	private void showAdDialog() {
		// Built once and not cancelable, so the user cannot dismiss it while an upload is running.
		// Only the ad content is re-chosen on each call.
		if (adDialog == null) {
			adDialog = new Dialog(this, R.style.Theme_Transparent);
			adDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			adDialog.setContentView(R.layout.native_dialog_dp);
			adDialog.setCancelable(false);

			LinearLayout ad_mainLinear = adDialog.findViewById(R.id.main_linear);
			nativeAdFrame = adDialog.findViewById(R.id.native_frame);
			LinearLayout loader_linear = adDialog.findViewById(R.id.loader_linear);
			adDescText = adDialog.findViewById(R.id.desc);

			loader_linear.setVisibility(View.VISIBLE);

			FrameLayout.LayoutParams mainParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
			ad_mainLinear.setLayoutParams(mainParams);

			int imgSize = filters.designHeight * 80 / 1280;
			LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(imgSize, imgSize);
			imageParams.rightMargin = filters.designWidth * 15 / 720;

			int loadHeight = filters.designHeight * 100 / 1280;
			loader_linear.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, loadHeight));

			adDescText.setTextSize(TypedValue.COMPLEX_UNIT_PX, filters.scale(40));
		}
		Random random = new Random();
		// nextInt(5) gives 0 to 4: values 0, 1 and 4 (three in five) take the AdMob path, and 2
		// and 3 take the Facebook path. Every value picks one of them, and the old ad is removed
		// first.
		int adType = random.nextInt(5);
		nativeAdFrame.setVisibility(View.GONE);
		if (adType == 0 || adType == 1 || adType == 4) {
			nativeAdFrame.setVisibility(View.VISIBLE);
			nativeAdFrame.removeAllViews();
			showAdFallback();
		} else if (adType == 2 || adType == 3) {
			nativeAdFrame.setVisibility(View.VISIBLE);
			nativeAdFrame.removeAllViews();
			loadFacebookBanner(nativeAdFrame);
		}
		if (adDialog != null && !adDialog.isShowing())
			adDialog.show();
	}

	/**
	 * Any failure while creating or loading the ad is printed and leaves the container empty.
	 */
	private void loadFacebookBanner(FrameLayout bannerContainer) {
		try {
			String id = getResources().getString(R.string.banner_id_fb);
			com.facebook.ads.AdView adView = new com.facebook.ads.AdView(this, id, AdSize.RECTANGLE_HEIGHT_250);

			adView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
			bannerContainer.addView(adView);
			adView.loadAd();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaced on each showAdFallback call and handed to the FallbackAdListener of the banner
	 * created right after.
	 */
	Handler adHandler;

	private void showAdFallback() {
		// The frame stays hidden until the handler gets a message whose what is 123. Returning
		// false lets the Handler's own handling run too.
		nativeAdFrame.setVisibility(View.GONE);
		adHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message arg0) {
				if (arg0.what == 123) {
					nativeAdFrame.setVisibility(View.VISIBLE);
				}
				return false;
			}
		});
		loadAdMobBanner(nativeAdFrame);
	}

	/**
	 * Medium-rectangle AdMob banner centred horizontally in the given container; its listener
	 * reports through adHandler.
	 */
	private void loadAdMobBanner(FrameLayout bannerContainer) {
		AdView adView = new AdView(this);
		String adUnitId = getResources().getString(R.string.banner_id);
		adView.setAdUnitId(adUnitId);
		adView.setAdSize(com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE);
		adView.setAdListener(new FallbackAdListener(this, adHandler));
		bannerContainer.addView(adView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	private void hideAdDialog() {
		// Reveals the next button and the seek bar as well, so both success paths enable the
		// controls here.
		nextButton.setVisibility(View.VISIBLE);
		alphaSeekBar.setVisibility(View.VISIBLE);
		if (adDialog != null && adDialog.isShowing())
			adDialog.dismiss();
	}

	/** Closes the wait after the last failed attempt; a new tap on the effect starts over. */
	private void stopUpload() {
		// filteredBitmaps is left untouched, so the effect's entry stays null and the next tap on
		// it goes through the upload path again.
		uploadAttempt = 1;
		if (adDialog != null && adDialog.isShowing())
			adDialog.dismiss();
		Toast.makeText(getApplicationContext(), "The effect could not be made, please try again", Toast.LENGTH_SHORT).show();
	}

	private void resetSeekBar() {
		// Setting progress from code calls onProgressChanged only when the value changes, which
		// re-blends a cached result at 100.
		alphaSeekBar.setProgress(100);
	}

	/**
	 * Shows the ad dialog before the task starts so the wait is covered from the first moment.
	 */
	public void startFilterUpload() {
		showAdDialog();
		startUploadTask();
	}

	private void startUploadTask() {
		// Cancelling an AsyncTask keeps its onPostExecute from running, so an older task cannot
		// retry or overwrite results after a new start.
		if (uploadTask != null)
			uploadTask.cancel(true);
		uploadAttempt = 1;
		uploadTask = new UploadTask();
		uploadTask.execute();
	}

	//=========================================================//
	//======================== ASYNC UPLOAD ===================//
	//=========================================================//
	private class UploadTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			// Runs on a worker thread; the server response goes into uploadResponse, not into the
			// return value.
			return processImage(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleUploadResult(result);
		}

		/**
		 * Endpoint trace: a name "fx_pencil.jpg" splits to "pencil.jpg", and the regex removes
		 * ".jpg", giving "pencil". The name needs at least one "_", otherwise index 1 throws.
		 */
		protected String processImage(String... params) {
			String endpoint = filters.imageList.get(selectedIndex).split("_")[1].replaceAll(".jpg", "");
			// After one successful result, later effects resend the same encodedImage to a
			// different endpoint without rebuilding or re-encoding it.
			if (isUploaded) {
				List<NameValuePair> valuePair = new ArrayList<NameValuePair>();
				valuePair.add(new BasicNameValuePair("fileToUpload", encodedImage));
				uploadResponse = new Post().makeHttpRequest(Levis.serverUrl + endpoint, "POST", valuePair);
			} else {
				// An empty tempFilePath means the padded image has not been written yet, so this
				// happens once per activity.
				if (tempFilePath.equals("")) {
					// Border b = designHeight*100/1280, which is 100 at height 1280. White strips
					// of W x b go above and below the source, and strips b wide go at each side,
					// so a 1000x800 source becomes 1200x1000.
					Bitmap leftTemporary = createBlankBitmap(filters.designHeight * 100 / 1280, sourceBitmap.getHeight() + filters.designHeight * 100 / 1280 * 2);
					Bitmap stripTemporary = createBlankBitmap(sourceBitmap.getWidth(), filters.designHeight * 100 / 1280);

					Bitmap fullTemporary = stackVertical(stripTemporary, sourceBitmap);
					fullTemporary = stackVertical(fullTemporary, stripTemporary);

					Bitmap colorTemporary = joinHorizontal(leftTemporary, fullTemporary, leftTemporary);
					resultWidth = colorTemporary.getWidth();
					resultHeight = colorTemporary.getHeight();
					tempFilePath = getDir("tempSave", Context.MODE_PRIVATE).getPath() + File.separator + "tempImage.png";
					try {
						FileOutputStream fileOutputStream = new FileOutputStream(tempFilePath);
						colorTemporary.compress(CompressFormat.PNG, 100, fileOutputStream);
						fileOutputStream.flush();
						fileOutputStream.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Only the pixels are freed; resultWidth and resultHeight keep the padded size
					// for fitting the reply.
					colorTemporary.recycle();
				}

				// The attempt number picks both the size limit in decodeScaled and the encoding in
				// encodeBitmap, so each retry sends a smaller body.
				Bitmap scaleTempBitmap = decodeScaled(tempFilePath, uploadAttempt);
				encodedImage = encodeBitmap(scaleTempBitmap, uploadAttempt);

				List<NameValuePair> valuePair = new ArrayList<NameValuePair>();
				valuePair.add(new BasicNameValuePair("fileToUpload", encodedImage));
				uploadResponse = new Post().makeHttpRequest(Levis.serverUrl + endpoint, "POST", valuePair);
			}
			return null;
		}

		/**
		 * Runs on the UI thread. Any response without "file_link", including an error text, counts
		 * as a failure.
		 */
		protected void handleUploadResult(String result) {
			super.onPostExecute(result);
			// A response without "file_link" counts as a failure and starts a new task with a
			// higher attempt number. After attempt 3 the upload stops.
			if (uploadResponse.contains("file_link")) {
				try {
					JSONObject jso = new JSONObject(uploadResponse);
					// The returned link is relative. It is resolved against Levis.serverUrl plus
					// "output/".
					uploadResponse = Levis.serverUrl + "output/" + jso.getString("file_link");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ImageLoader.getInstance().loadImage(uploadResponse, displayOptions, new SimpleImageLoadingListener() {

								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									super.onLoadingComplete(imageUri, view, loadedImage);
									// Scales the reply back to the padded size, then crops out the
									// source area at offset b,b. The fitted bitmap must be at
									// least b+W wide and b+H tall, or createBitmap throws.
									Bitmap fittedBitmap = fitBitmap(loadedImage, resultWidth, resultHeight);
									Bitmap subBitmap = Bitmap.createBitmap(fittedBitmap, filters.designHeight * 100 / 1280, filters.designHeight * 100 / 1280,
											sourceBitmap.getWidth(), sourceBitmap.getHeight());
									// From here on, later uploads skip building the padded image.
									isUploaded = true;
									nextButton.setVisibility(View.VISIBLE);
									alphaSeekBar.setVisibility(View.VISIBLE);
									hideAdDialog();
									if (subBitmap != null) {
										editedImage.setImageBitmap(subBitmap);
										filteredBitmaps[selectedIndex] = subBitmap;
										currentBitmap = filteredBitmaps[selectedIndex];
									}
								}

							});
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (uploadAttempt < 3) {
				// The new task decodes with smaller limits, and at attempt 3 encodes as JPEG.
				uploadAttempt++;
				uploadTask = new UploadTask();
				uploadTask.execute();
			} else {
				stopUpload();
			}
		}
	}

	//=========================================================//
	//======================== ASYNC SAVE =====================//
	//=========================================================//
	class SaveImageTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			return saveInBackground(params);
		}

		@Override
		protected void onPostExecute(String result) {
			notifyGallery(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading dialog covers the background write; notifyGallery hides it.
			loadingDialog.show();
		}

		protected String saveInBackground(String... params) {
			saveImageToGallery();
			return null;
		}

		protected void notifyGallery(String result) {
			super.onPostExecute(result);
			try {
				// On KitKat and later only the saved file is scanned; older versions broadcast a
				// mount of the Pictures folder so the whole folder is rescanned.
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					// When savedPath is null, new File(null) throws NullPointerException, which is
					// caught here, so the flow goes on to the failure toast.
					Uri contentUri = Uri.fromFile(new File(savedPath));
					mediaScanIntent.setData(contentUri);
					sendBroadcast(mediaScanIntent);
				} else {
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES))));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			loadingDialog.hide();
			if (savedPath != null)
				showSaveDialog();
			else
				Toast.makeText(getApplicationContext(), "The image could not be saved", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Path of the padded PNG in app-private storage; empty until UploadTask writes it.
	 */
	String tempFilePath = "";
	/**
	 * Attempt counter for both upload paths: 1 to 3 while running, and briefly 4 before stopUpload
	 * resets it to 1.
	 */
	int uploadAttempt = 1;
	boolean isUploaded = false;

	/**
	 * At attempt 3, small bitmaps become a JPEG of quality 50 fitted into 1024x1024. Larger ones
	 * get quality 25600000 divided by their allocation: an 800x480 ARGB bitmap uses 1536000 bytes,
	 * giving 16, and it is fitted into 512x512. Quality only falls to 0, then clamped to 1, above
	 * 25.6 MB.
	 */
	private String encodeBitmap(Bitmap scaledBitmap, int attemptCount) {
		String encodedImage = "";
		// Only the third attempt changes the encoding, to a JPEG of the given quality. Every other
		// attempt sends a full-quality PNG of the decoded bitmap.
		if (attemptCount == 3) {
			if (BitmapCompat.getAllocationByteCount(scaledBitmap) < 512000) {
				Bitmap bitmap3 = scaleBitmap(scaledBitmap, 1024, 1024);
				ByteArrayOutputStream stream3 = new ByteArrayOutputStream();
				bitmap3.compress(CompressFormat.JPEG, 50, stream3);
				encodedImage = Base64.encodeToString(stream3.toByteArray(), Base64.DEFAULT);
			} else {
				int quality = 25600000 / BitmapCompat.getAllocationByteCount(scaledBitmap);
				if (quality == 0)
					quality = 1;
				Bitmap bitmap3 = scaleBitmap(scaledBitmap, 512, 512);
				ByteArrayOutputStream stream3 = new ByteArrayOutputStream();
				bitmap3.compress(CompressFormat.JPEG, quality, stream3);
				encodedImage = Base64.encodeToString(stream3.toByteArray(), Base64.DEFAULT);
			}
		} else {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			scaledBitmap.compress(CompressFormat.PNG, 100, stream);
			encodedImage = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
		}
		return encodedImage;
	}

	/**
	 * ScaleToFit.CENTER keeps the aspect ratio within the box, so 480x800 fitted to 1024x1024
	 * scales by 1.28 to about 614x1024. The arguments are height before width.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int newHeight, int newWidth) {
		Matrix scaleMatrix = new Matrix();
		scaleMatrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(0, 0, newWidth, newHeight), Matrix.ScaleToFit.CENTER);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), scaleMatrix, true);
	}

	/**
	 * Fits inside width x height while keeping the source ratio. For example, a 600x500 reply
	 * (ratio 1.2) into 1200x1000 gives 1200/1000 = 1.2, which is not greater, so height = 1200/1.2
	 * and the result is 1200x1000. A non-positive target returns the input unscaled.
	 */
	private Bitmap fitBitmap(Bitmap originalBitmap, int width, int height) {
		if (height > 0 && width > 0) {
			float ratio = (float) originalBitmap.getWidth() / (float) originalBitmap.getHeight();
			float currentWidth = width, currentHeight = height;

			if (currentWidth / height > ratio) {
				currentWidth = ratio * height;
			} else {
				currentHeight = currentWidth / ratio;
			}

			originalBitmap = Bitmap.createScaledBitmap(originalBitmap, (int) currentWidth, (int) currentHeight, true);
		}
		return originalBitmap;
	}

	/**
	 * ARGB_8888 bitmaps start transparent, so the white fill keeps the padding opaque white in the
	 * PNG.
	 */
	public Bitmap createBlankBitmap(int width, int height) {
		Bitmap emptyBitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		Canvas emptyCanvas = new Canvas(emptyBitmap);
		Paint emptyPaint = new Paint();
		emptyPaint.setColor(Color.parseColor("#FFFFFF"));
		emptyCanvas.drawRect(0, 0, width, height, emptyPaint);
		return emptyBitmap;
	}

	/**
	 * The output width comes from top alone, so a wider bottom is clipped; every call here passes
	 * equal widths.
	 */
	public Bitmap stackVertical(Bitmap top, Bitmap bottom) {
		Bitmap newBitmap = Bitmap.createBitmap(top.getWidth(), top.getHeight() + bottom.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas can = new Canvas(newBitmap);
		can.drawBitmap(top, 0f, 0f, null);
		can.drawBitmap(bottom, 0f, top.getHeight(), null);
		return newBitmap;
	}

	/**
	 * The output height comes from leftBitmap alone, so all three inputs are expected to be that
	 * tall.
	 */
	public Bitmap joinHorizontal(Bitmap leftBitmap, Bitmap centralBitmap, Bitmap rightBitmap) {
		Bitmap newBitmap = Bitmap.createBitmap(leftBitmap.getWidth() + centralBitmap.getWidth() + rightBitmap.getWidth(), leftBitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas can = new Canvas(newBitmap);
		can.drawBitmap(leftBitmap, 0f, 0f, null);
		can.drawBitmap(centralBitmap, leftBitmap.getWidth(), 0f, null);
		can.drawBitmap(rightBitmap, leftBitmap.getWidth() + centralBitmap.getWidth(), 0f, null);
		return newBitmap;
	}

	/**
	 * Attempt 1 fits within 800x1280 and later attempts within 480x800, keeping the aspect ratio.
	 * A 1200x1000 PNG at attempt 1 has ratio 1.2 > 0.625, so the target becomes 800x666. It is
	 * decoded with sample 2 to 600x500, then drawn scaled by 800/600 into the target.
	 */
	public Bitmap decodeScaled(String filePath, int scaleLevel) {
		float maxHeight = 800.0f;
		float maxWidth = 480.0f;
		if (scaleLevel == 1) {
			maxHeight = 1280.0f;
			maxWidth = 800.0f;
		}
		Bitmap scaledBitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds this returns null and only fills outWidth and outHeight.
		Bitmap bmp = BitmapFactory.decodeFile(filePath, options);

		int actualHeight = options.outHeight;
		int actualWidth = options.outWidth;
		float imgRatio = (float) actualWidth / (float) actualHeight;
		float maxRatio = maxWidth / maxHeight;

		if (actualHeight > maxHeight || actualWidth > maxWidth) {
			if (imgRatio < maxRatio) {
				imgRatio = maxHeight / actualHeight;
				actualWidth = (int) (imgRatio * actualWidth);
				actualHeight = (int) maxHeight;
			} else if (imgRatio > maxRatio) {
				imgRatio = maxWidth / actualWidth;
				actualHeight = (int) (imgRatio * actualHeight);
				actualWidth = (int) maxWidth;
			} else {
				actualHeight = (int) maxHeight;
				actualWidth = (int) maxWidth;
			}
		}
		options.inSampleSize = calculateSampleSize(options, actualWidth, actualHeight);
		options.inJustDecodeBounds = false;
		options.inDither = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inTempStorage = new byte[16 * 1024];
		try {
			bmp = BitmapFactory.decodeFile(filePath, options);
		} catch (OutOfMemoryError exception) {
			exception.printStackTrace();
		}
		try {
			scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError exception) {
			exception.printStackTrace();
			scaledBitmap = null;
		}

		// After the full decode, outWidth and outHeight hold the sampled size, so these ratios
		// stretch the decoded bitmap to exactly fill the target.
		float ratioX = actualWidth / (float) options.outWidth;
		float ratioY = actualHeight / (float) options.outHeight;
		float middleX = actualWidth / 2.0f;
		float middleY = actualHeight / 2.0f;

		Matrix scaleMatrix = new Matrix();
		scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

		Canvas canvas = new Canvas(scaledBitmap);
		canvas.setMatrix(scaleMatrix);
		canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

		// check the rotation of the image and display it properly
		ExifInterface exif;
		try {
			exif = new ExifInterface(filePath);

			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
			Matrix matrix = new Matrix();
			// Any other orientation leaves the matrix as identity, so the copy below has the same
			// size and content.
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				matrix.postRotate(90);
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				matrix.postRotate(180);
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				matrix.postRotate(270);
			}
			scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true); // rotating bitmap
		} catch (IOException e) {
			e.printStackTrace();
		}

		ByteArrayOutputStream jpegStream = new ByteArrayOutputStream();
		// The JPEG round-trip at quality 70 means even the PNG encodings of attempts 1 and 2 carry
		// JPEG-compressed pixels.
		scaledBitmap.compress(CompressFormat.JPEG, 70, jpegStream);
		byte[] jpegBytes = jpegStream.toByteArray();
		scaledBitmap = BitmapFactory.decodeByteArray(jpegBytes, 0, jpegBytes.length);

		return scaledBitmap;
	}

	/**
	 * For 1200x1000 into 800x666, both ratios round 1.5 up to 2. The pixel check 1200000/4 =
	 * 300000 stays under the cap 800*666*2 = 1065600, so the result is 2.
	 */
	private int calculateSampleSize(BitmapFactory.Options o, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = o.outHeight;
		final int width = o.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			// Calculate ratios of height and width to requested height and width
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);

			// Choose the smallest ratio as inSampleSize value
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}

		// This offers some additional logic in case the image has a strange
		// aspect ratio. For example, a panorama may have a much larger
		// width than height. In these cases the total pixels might still
		// end up being too large to fit into memory. So we need to
		// increase the sample size again.

		final float totalPixels = width * height;

		// Anything more than 2x the requested pixels we'll sample down further
		final float totalReqPixelsCap = reqWidth * reqHeight * 2;

		// Raises the size one step at a time until the sampled pixel count is at most twice the
		// requested area; an image already within bounds keeps 1.
		while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
			inSampleSize++;
		}

		return inSampleSize;
	}
}
