/*
 * Displays the images in appState.savedPaths as full-screen pages using a second layout,
 * pager_screen2, starting at the INDEX extra. findViews loads the AdView banner directly, applies
 * appState.typeface and text sizes scaled from a 720-wide design, and wires the share,
 * com.whatsapp and arrow buttons to onClick. currentIndex tracks the selected page, so both share
 * actions read the file at that index and wrap it in a FileProvider URI. Pager touches and arrow
 * clicks count steps in the shared appState.adCount through advanceCounter. There is no back
 * button, so leaving the screen goes through onBackPressed.
 */
package com.miriren.labs.photo.cartoonsketch;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.garnobex.sketchandarteffect.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pelribex.androidjhlabs.filter.util.Levis;

import java.io.File;

public class ViewActivity2 extends Activity implements View.OnClickListener {
	Levis appState = Levis.getInstance();
	/**
	 * This is the index into appState.savedPaths of the page on screen, and both share actions
	 * read it.
	 */
	int currentIndex = 0;
	ViewPager pager;

	Button shareButton;
	Button whatsappButton;

	ImageView previousButton, nextButton;

	ImagePagerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pager_screen2);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		findViews();

		adapter = new ImagePagerAdapter();
		// Attaching the adapter first matters, because ViewPager ignores setCurrentItem until an
		// adapter with items is set.
		pager.setAdapter(adapter);

		// getInt gives 0 when INDEX is absent, but with no extras at all getExtras() returns null
		// and this line throws.
		currentIndex = getIntent().getExtras().getInt("INDEX");
		// displaying selected image first
		pager.setCurrentItem(currentIndex);

		initExtras();

		// Share and WhatsApp read appState.savedPaths at currentIndex, so it must track the selected
		// page.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				currentIndex = arg0;
			}
		});

		appState.showInterstitial(getApplicationContext(), true);

		pager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Each finger lift counts as one step, whether it was a tap or the end of a swipe,
				// and returning false keeps scrolling working.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					advanceCounter();
				}

				return false;
			}
		});

	}

	private void findViews() {

		pager = findViewById(R.id.pager);

		previousButton = findViewById(R.id.previous);
		nextButton = findViewById(R.id.next);

		AdView mAdView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		// The banner request is made only once, here, when the views are first looked up.
		mAdView.loadAd(adRequest);

		TextView textView = findViewById(R.id.txtTitleFilter);
		textView.setTypeface(appState.typeface);

		shareButton = findViewById(R.id.btnShare);
		shareButton.setTypeface(appState.typeface);
		whatsappButton = findViewById(R.id.btnWhatsDP);
		whatsappButton.setTypeface(appState.typeface);

		// Pixel sizes scale from a 720-wide design; designWidth 1440 gives 28*1440/720 = 56 px for
		// the title.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(28 * appState.designWidth / 720));

		shareButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(25 * appState.designWidth / 720));
		whatsappButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(25 * appState.designWidth / 720));

		setupLayouts();

		shareButton.setOnClickListener(this);
		whatsappButton.setOnClickListener(this);
		previousButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
	}

	private void setupLayouts() {
		int size = 0;
		LinearLayout.LayoutParams linlp;
		FrameLayout.LayoutParams frlp;

		// top part
		size = (100 * appState.designHeight / 1280);
		linlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, size);

		// bottom part
		linlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// left and right ARROWS
		size = (120 * appState.designHeight / 1280);
		// The arrow width is two thirds of its height; designHeight 1920 makes the arrows 180 px
		// tall and 120 px wide.
		int sizew = size * 80 / 120;
		frlp = new FrameLayout.LayoutParams(sizew, size, Gravity.LEFT
				| Gravity.CENTER_VERTICAL);
		previousButton.setLayoutParams(frlp);

		frlp = new FrameLayout.LayoutParams(sizew, size, Gravity.RIGHT
				| Gravity.CENTER_VERTICAL);
		nextButton.setLayoutParams(frlp);

		// share icon and whatsapp icon
		size = (80 * appState.designHeight / 1280);
		linlp = new LinearLayout.LayoutParams(size, size);
		linlp.bottomMargin = (5 * appState.designHeight / 1280);

		// back button
		size = (80 * appState.designHeight / 1280);
		frlp = new FrameLayout.LayoutParams(size, size, Gravity.LEFT
				| Gravity.CENTER_VERTICAL);

	}

	@Override
	public void onClick(View v) {
		if (v == shareButton) {

			Intent sharingIntent = new Intent();
			sharingIntent.setAction(Intent.ACTION_SEND);
			sharingIntent.setType("image/text");
			String sText = "http://play.google.com/store/apps/details?id="
					+ getPackageName();
			sharingIntent.putExtra(Intent.EXTRA_TEXT, sText);
			sharingIntent.putExtra(Intent.EXTRA_STREAM,
					FileProvider.getUriForFile(this, "com.garnobex.sketchandarteffect.provider", new File(appState.savedPaths.get(currentIndex))));
			sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(Intent.createChooser(sharingIntent, "Share Image by..."));

		} else if (v == previousButton) {
			advanceCounter();
			// ViewPager clamps out-of-range targets, so pressing an arrow at either end leaves the
			// page unchanged but still counts a step.
			pager.setCurrentItem(pager.getCurrentItem() - 1);

		} else if (v == nextButton) {
			advanceCounter();
			pager.setCurrentItem(pager.getCurrentItem() + 1);

		} else if (v == whatsappButton) {
			if (isWhatsappInstalled()) {
				try {
					String path = appState.savedPaths.get(currentIndex);
					// This takes everything after the last dot; for example, sketch.png gives png
					// and the type image/png. With no dot, the whole path becomes the extension
					// and the type is null.
					String extension = path.substring(path.lastIndexOf('.') + 1);
					Intent sharingIntent = new Intent(Intent.ACTION_ATTACH_DATA);
					String mimeType = MimeTypeMap.getSingleton()
							.getMimeTypeFromExtension(extension);

					sharingIntent.setDataAndType(
							FileProvider.getUriForFile(this, "com.garnobex.sketchandarteffect.provider", new File(appState.savedPaths.get(currentIndex))),
							mimeType);
					sharingIntent.putExtra("mimeType", mimeType);
					// Only activities in the com.whatsapp package can resolve this intent.
					sharingIntent.setPackage("com.whatsapp");
					sharingIntent
							.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					startActivity(Intent.createChooser(sharingIntent, "Set As"));
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "Whatsapp is not installed",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), "Whatsapp is not installed",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void initExtras() {
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// The count is read live from savedPaths, so changing that list without calling
			// notifyDataSetChanged makes ViewPager throw.
			return appState.savedPaths.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final View layout = getLayoutInflater().inflate(
					R.layout.image_list_item, container, false);
			assert layout != null;
			FrameLayout frame = layout
					.findViewById(R.id.main_frame);

			final ImageView imageView = layout
					.findViewById(R.id.image);
			final ProgressBar spinner = layout
					.findViewById(R.id.progressBar1);

			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);

			lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
			// Every side gets a margin of 7/1280 of designHeight, which is 7 px at 1280.
			lp.topMargin = (7 * appState.designHeight / 1280);
			lp.bottomMargin = (7 * appState.designHeight / 1280);
			lp.leftMargin = (7 * appState.designHeight / 1280);
			lp.rightMargin = (7 * appState.designHeight / 1280);
			imageView.setLayoutParams(lp);

			// The spinner side is designWidth / 7, which is 154 px at 1080.
			int spinnerSize = (appState.designWidth / 7);
			lp = new FrameLayout.LayoutParams(spinnerSize, spinnerSize,
					Gravity.CENTER);
			spinner.setLayoutParams(lp);

			Picasso.with(getApplicationContext())
					.load(new File(appState.savedPaths.get(position))).fit().centerCrop()
					.into(imageView, new Callback() {

						@Override
						public void onError() {
							spinner.setVisibility(View.VISIBLE);
						}

						@Override
						public void onSuccess() {
							spinner.setVisibility(View.GONE);
						}
					});

			// Returning the inflated view makes it the page key that isViewFromObject compares and
			// destroyItem removes.
			container.addView(layout, 0);
			return layout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

	}

	/**
	 * This step counter is shared through appState with other screens. Past appState.adInterval it
	 * wraps to 0 and an interstitial is shown.
	 */
	private void advanceCounter() {
		// With adInterval 2, the count goes 1, 2, 3, and the third step resets it to 0 and
		// requests an interstitial.
		appState.adCount++;

		if (appState.adCount > appState.adInterval) {
			appState.adCount = 0;

			// show interstitial
			appState.showInterstitial(getApplicationContext(), false);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super.onBackPressed finishes the activity, and then the interstitial is requested with
		// the false flag.
		appState.showInterstitial(getApplicationContext(), false);
	}

	private boolean isWhatsappInstalled() {
		PackageManager pm = getPackageManager();
		boolean app_installed = false;
		try {
			// NameNotFoundException means the package is absent, and any successful lookup returns
			// true.
			pm.getPackageInfo("com.whatsapp",
					PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}
}
