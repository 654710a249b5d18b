/*
 * Shows the saved images listed in the shared appState.savedPaths as swipeable full-screen pages.
 * onCreate sizes every view from appState.designWidth and designHeight against a 720x1280 design,
 * attaches ImagePagerAdapter, opens at the INDEX extra and keeps currentIndex on the selected
 * page. The share button and the com.whatsapp button both turn the file at currentIndex into a
 * FileProvider URI and grant read permission on it. Pager touches and arrow clicks feed
 * advanceCounter, whose count lives in appState and so carries across screens. The banner bar
 * stays hidden until its handler receives message 123.
 */
package com.miriren.labs.photo.cartoonsketch;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.garnobex.sketchandarteffect.R;
import com.pelribex.androidjhlabs.filter.util.Levis;

import java.io.File;

/**
 * Full-screen pager over the image paths in appState.savedPaths. It opens at the "INDEX" extra and has
 * share, WhatsApp, arrow and back controls.
 */
public class ViewActivity extends Activity implements View.OnClickListener {
	/**
	 * This is the process-wide singleton from getInstance; savedPaths, the design sizes, the
	 * typeface and the ad counter are all read from it and written to it.
	 */
	Levis appState = Levis.getInstance();
	int currentIndex = 0;
	ViewPager pager;
	ImageView backButton;
	FrameLayout startFrame, topFrame;
	FrameLayout adBar;

	LinearLayout bottomLinear;
	
	LinearLayout shareButton, whatsappButton;
	
	TextView titleText, shareText, whatsappText;
	ImageView shareIcon, whatsappIcon;
	
	ImageView previousButton, nextButton;

	ImagePagerAdapter adapter;

	Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pager_screen);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		findViews();

		adapter = new ImagePagerAdapter();
		// The adapter must be attached before setCurrentItem, because ViewPager ignores that call
		// while it has no adapter or no items.
		pager.setAdapter(adapter);
		
		// A missing INDEX key gives 0, but an intent with no extras at all makes getExtras()
		// return null, and this line then throws.
		currentIndex = getIntent().getExtras().getInt("INDEX");
		// displaying selected image first
		pager.setCurrentItem(currentIndex);

		initAdBar();
		initExtras();

		// currentIndex follows the visible page. Share and WhatsApp read appState.savedPaths at this
		// index, so it must stay in step with the pager.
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
				
				// Each finger lift counts as one step, including the lift that ends a swipe.
				if( event.getAction()==MotionEvent.ACTION_UP){
					advanceCounter();
				}
				
				// Returning false leaves the event unconsumed, so the pager still scrolls.
				return false;
			}
		});
		
	}

	private void findViews() {
		topFrame = findViewById(R.id.top_frame);
		backButton = findViewById(R.id.back);
		titleText = findViewById(R.id.title_text);

		startFrame = findViewById(R.id.start_frame);
		pager = findViewById(R.id.pager);

		previousButton = findViewById(R.id.previous);
		nextButton = findViewById(R.id.next);
		
		
		adBar = findViewById(R.id.ad_bar);

		bottomLinear = findViewById(R.id.bottom_linear);
		shareText = findViewById(R.id.sharetext);
		whatsappText = findViewById(R.id.whatsapptext);
		shareButton =  findViewById(R.id.share_btn);
		whatsappButton =findViewById(R.id.whatsapp_btn);
		shareIcon = findViewById(R.id.shareicon);
		whatsappIcon = findViewById(R.id.whatsappicon);

		// Sizes are pixels scaled from a 720-wide design, multiplied before the integer division
		// to keep precision; designWidth 1080 gives 40*1080/720 = 60 px.
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(40 * appState.designWidth / 720));

		shareText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(33 * appState.designWidth / 720));
		whatsappText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(33 * appState.designWidth / 720));
	
		titleText.setTypeface(appState.typeface);
		shareText.setTypeface(appState.typeface);
		whatsappText.setTypeface(appState.typeface);

		setupLayouts();

		backButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		previousButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		whatsappButton.setOnClickListener(this);
	}
	
	private void setupLayouts() {
		int size = 0;
		LinearLayout.LayoutParams linlp;
		FrameLayout.LayoutParams frlp;

		// top part
		size = (100 * appState.designHeight / 1280);
		linlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				size);
		topFrame.setLayoutParams(linlp);

		// bottom part
		linlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		bottomLinear.setLayoutParams(linlp);
		// padding
		bottomLinear.setPadding(0, 10*appState.designHeight / 1280, 0,
				10*appState.designHeight / 1280);
		
		// left and right ARROWS
		size = (120 * appState.designHeight / 1280);
		// The arrows keep a 2:3 width-to-height ratio; designHeight 1280 makes them 120 px tall
		// and 80 px wide.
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
		shareIcon.setLayoutParams(linlp);
		
		// Both icons share the same LayoutParams instance, so a later edit to linlp affects both
		// of them.
		whatsappIcon.setLayoutParams(linlp);
		
		// back button
		size = (80 * appState.designHeight / 1280);
		frlp = new FrameLayout.LayoutParams(size, size, Gravity.LEFT
				| Gravity.CENTER_VERTICAL);
		backButton.setLayoutParams(frlp);
		
	}
	
	@Override
	public void onClick(View v) {
		if (v == shareButton) {
			
			Intent sharingIntent = new Intent();
			sharingIntent.setAction(Intent.ACTION_SEND);
			sharingIntent.setType("image/text");
			String sText = "http://play.google.com/store/apps/details?id=" + getPackageName();
			sharingIntent.putExtra(Intent.EXTRA_TEXT, sText);
			// The authority string must match the provider declared in the manifest, and
			// getUriForFile throws IllegalArgumentException for a file outside that provider's
			// configured paths. The read flag lets the receiving app open the URI.
			sharingIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.garnobex.sketchandarteffect.provider", new File(appState.savedPaths.get(currentIndex))));
			sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(Intent.createChooser(sharingIntent, "Share Image by..."));	
			
		}else if(v==previousButton){
			advanceCounter();
			// ViewPager clamps the target to the range 0..count-1, so at either end the page stays
			// where it is, but the counter has already advanced.
			pager.setCurrentItem(pager.getCurrentItem()-1);
			
		}else if(v==nextButton){
			advanceCounter();
			pager.setCurrentItem(pager.getCurrentItem()+1);
			
		}else if(v==backButton){
			// show the interstitial
			appState.showInterstitial(getApplicationContext(), false);
			
			// showInterstitial is called before finish, with the same false flag that
			// onBackPressed and the counter path use.
			finish();
		}else if(v==whatsappButton){
			if(isWhatsappInstalled()){
				try {
					String path = appState.savedPaths.get(currentIndex);
					// This takes the text after the last dot; for example, photo.jpg gives jpg and
					// the type image/jpeg. With no dot, lastIndexOf returns -1 and the whole path
					// becomes the extension, for which MimeTypeMap returns null, and that null
					// type is passed on.
					String extension = path.substring(path.lastIndexOf('.') + 1);
					Intent sharingIntent = new Intent(Intent.ACTION_ATTACH_DATA);
					String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

					sharingIntent.setDataAndType(FileProvider.getUriForFile(this, "com.garnobex.sketchandarteffect.provider", new File(appState.savedPaths.get(currentIndex))), mimeType);
					sharingIntent.putExtra("mimeType", mimeType);
					// setPackage limits resolution to activities in the com.whatsapp package.
					sharingIntent.setPackage("com.whatsapp");
					sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					startActivity(Intent.createChooser(sharingIntent, "Set As"));
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "Whatsapp is not installed", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(getApplicationContext(), "Whatsapp is not installed", Toast.LENGTH_SHORT).show();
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
			// The layout is inflated with attachToRoot set to false so the page can be added to
			// the container by hand below.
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
			// All four margins use designHeight, so the side margins also follow the height;
			// designHeight 1280 gives 7 px on each side.
			lp.topMargin = (7 * appState.designHeight / 1280);
			lp.bottomMargin = (7 * appState.designHeight / 1280);
			lp.leftMargin = (7 * appState.designHeight / 1280);
			lp.rightMargin = (7 * appState.designHeight / 1280);
			imageView.setLayoutParams(lp);

			// The spinner is a square one seventh of the design width, which is 102 px at 720
			// after integer division.
			int spinnerSize = (appState.designWidth / 7);
			lp = new FrameLayout.LayoutParams(spinnerSize,
					spinnerSize, Gravity.CENTER);
			spinner.setLayoutParams(lp);
			
			// Picasso decodes the file off the main thread, fit waits for the view's measured
			// size, and centerCrop fills that size. The spinner is hidden on success and stays
			// visible on error.
			Picasso.with(getApplicationContext())
					.load(new File(appState.savedPaths.get(position))).fit()
					.centerCrop().into(imageView, new Callback() {

						@Override
						public void onError() {
							spinner.setVisibility(View.VISIBLE);
						}

						@Override
						public void onSuccess() {
							spinner.setVisibility(View.GONE);
						}
					});

			// The page view itself is returned as the page key, and that is the object destroyItem
			// removes and isViewFromObject matches.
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

	private void initAdBar() {
		// The bar stays gone until the handler passed to loadBanner receives a message whose what
		// is 123; any other message leaves it hidden.
		adBar.setVisibility(View.GONE);
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == 123) {
					adBar.setVisibility(View.VISIBLE);
				}
				// Returning false lets the Handler's own handleMessage run after this callback.
				return false;
			}
		});
		appState.loadBanner(getApplicationContext(), adBar, handler);
	}

	/**
	 * Counts interactions in the shared appState.adCount. Once it exceeds appState.adInterval it
	 * resets to 0 and shows an interstitial, e.g. adInterval 3 means every fourth step from 0.
	 */
	private void advanceCounter() {
		appState.adCount++;

		if (appState.adCount > appState.adInterval) {
			appState.adCount = 0;

			// show interstitial
			appState.showInterstitial(getApplicationContext(), false);
		}
	}
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes the activity before the interstitial request is made.
		super.onBackPressed();
		appState.showInterstitial(getApplicationContext(), false);
	}
	
	private boolean isWhatsappInstalled(){
	      PackageManager pm = getPackageManager();
	      boolean app_installed = false;
	      try{
	             // getPackageInfo throws NameNotFoundException when the package is absent, and
	             // that is the only path that returns false.
	             pm.getPackageInfo("com.whatsapp",PackageManager.GET_ACTIVITIES);
	             app_installed = true;
	      }
	      catch (PackageManager.NameNotFoundException e){
	              app_installed = false;
	          }
	      return app_installed;
	      }	
}
