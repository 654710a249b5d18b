/*
 * Serves as the app's Application object: it holds shared state in public fields, sets up push
 * notifications, preferences and the image loader in onCreate, and offers helpers for JSON
 * responses, asset reading, network checks, string decryption and ads. The static preference
 * accessors use prefs and prefsEditor, which are assigned only in onCreate, so they work only
 * after it has run. Interstitial requests pass through random coin flips and a 15-second cooldown
 * that startAdTimer enforces through adsAllowed.
 */
package com.pelribex.androidjhlabs.filter.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;

import data.ImageUrls;

import com.ads.FallbackAdListener;
import com.garnobex.sketchandarteffect.R;
import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;
import com.service.AESHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONObject;

public class Levis extends Application
{

    public int adCount;
    public String[] effectLocks;
    public Bitmap bitmap;
    public int adInterval;
    public Typeface typeface;
    public String response;
    public String imageJson;
    public ArrayList<Integer> effectIds;
    public ArrayList<String> imageList;
    public String title;
    public String imageListUrl;
    public String imageBaseUrl;
    public int designWidth;
    public int designHeight;
    public ArrayList<String> savedPaths;
    public int offsetX;
    public int offsetY;
    public final String appName;
    public String assetPath;
    public static String serverUrl = "";
    /**
     * Shared by all static preference accessors; both stay null until onCreate assigns them.
     */
    static SharedPreferences prefs;
    static SharedPreferences.Editor prefsEditor;
    public static Levis instance;
    /**
     * Cleared by startAdTimer and set back by its timer's onFinish; showInterstitial does nothing
     * while it is false.
     */
    boolean adsAllowed;
    CountDownTimer adTimer;
    com.google.android.gms.ads.InterstitialAd adMobInterstitial;
    InterstitialAd facebookInterstitial;

    /**
     * designWidth starts at 720, the same divisor scale uses, so scale returns its input unchanged
     * until designWidth is changed.
     */
    public Levis()
    {
        this.effectIds = new ArrayList<>();
        this.imageList = new ArrayList<>();
        this.title = "";
        this.imageListUrl = "";
        this.imageBaseUrl = "";
        this.designWidth = 720;
        this.designHeight = 1280;
        this.savedPaths = new ArrayList<>();
        this.offsetX = 41;
        this.offsetY = 175;
        this.appName = "Sketch & Art Effect";
        this.assetPath = "";
        this.adCount = 0;
        this.adInterval = 18;
        this.adsAllowed = true;
        this.adTimer = null;
        this.adMobInterstitial = null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        try {
            // Push setup failures are caught and printed so the rest of onCreate still runs.
            OneSignal.startInit(this).setNotificationOpenedHandler(new NotificationHandler()).a(true).init();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Must run before any static accessor is called, since each one dereferences prefs or
        // prefsEditor.
        prefs = this.getSharedPreferences("CARTONNSCATCHEFFECT", MODE_PRIVATE);
        prefsEditor = prefs.edit();


        // Default options cache decoded images in memory and on disk, decode them as RGB_565 and
        // subsample by whole-number factors.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheOnDisk(true).build();


        // Disk cache files are named by the MD5 hash of the image URI.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this.getApplicationContext()).defaultDisplayImageOptions(options).diskCacheFileNameGenerator(new Md5FileNameGenerator()).writeDebugLogs().build();

        ImageLoader.getInstance().init(config);
    }

    private class NotificationHandler implements OneSignal.NotificationOpenedHandler {

        // This fires when a notification is opened by tapping on it.
        @Override
        public void notificationOpened(OSNotificationOpenResult result) {
            // Only logs: optString returns null for a missing customkey, so nothing is logged
            // then, and the button ID is logged only when an action button was tapped.
            OSNotificationAction.ActionType actionType = result.action.type;
            JSONObject data = result.notification.payload.additionalData;
            String customKey;
            if (data != null) {
                customKey = data.optString("customkey", null);
                if (customKey != null)
                    Log.i("OneSignalExample", "customkey set with value: " + customKey);
            }

            if (actionType == OSNotificationAction.ActionType.ActionTaken)
                Log.i("OneSignalExample", "Button pressed with id: " + result.action.actionID);

        }
    }

    public static void setLock(String lock) {
        // commit writes synchronously and blocks until the value is stored.
        prefsEditor.putString("lock1", lock).commit();
    }
    public static String getLock() {
        return prefs.getString("lock1", "");
    }

    public static void setNewUser(boolean newUser) {
        prefsEditor.putBoolean("NEW", newUser).commit();
    }
    public static boolean isNewUser() {
        // Defaults to true, so a fresh install counts as new until setNewUser(false) has been
        // stored.
        return prefs.getBoolean("NEW", true);
    }

    public static Levis getInstance() {
        // Lazily builds a Levis with the constructor defaults when none is stored; an object made
        // this way has not run onCreate.
        if (instance == null) instance = new Levis();
        return instance;
    }

    public int scale(int newWidth) {
        // Multiplies before dividing so integer division drops only the final remainder; for
        // example designWidth 1080 and newWidth 100 give 100*1080/720 = 150.
        return newWidth * this.designWidth / 720;
    }

    public String buildUrl(int id) {
        // Joins the decrypted prefix, the numeric id and ImageUrls.suffix; if decryption fails the
        // prefix is an empty string.
        return decrypt(ImageUrls.strings[6]) + id + ImageUrls.suffix;
    }

    public static void setName(String name) {
        prefsEditor.putString("name", name).commit();
    }
    public static String getName() {
        return prefs.getString("name", "");
    }

    public static void setNum(String Num) {
        prefsEditor.putString("Num", Num).commit();
    }
    public static String getNum() {
        return prefs.getString("Num", "");
    }

    public boolean isForcefully(String jsonResponse) {
        boolean isForcefully;

        // Expects an object whose data field is an object holding a boolean forcefully; malformed
        // JSON, a missing key or a non-boolean value all yield false.
        try {
            JSONObject counts = (new JSONObject(jsonResponse)).getJSONObject("data");
            isForcefully = counts.getBoolean("forcefully");
        } catch (Exception ex) {
            ex.printStackTrace();
            isForcefully = false;
        }

        return isForcefully;
    }

    public String bytesToString(byte[] data)   {
        return new String(data);
    }

    public String extractData() {
        String data;

        try {
            // Falls back to the raw response when it is not JSON or has no data field.
            data = (new JSONObject(this.response)).getString("data");
        } catch (Exception ex) {
            ex.printStackTrace();
            data = this.response;
        }


        return data;

    }

    public String extractVersion(String jsonResponse) {
        String version;

        // On any parse failure the whole input string is returned in place of a version.
        try {
            JSONObject counts = (new JSONObject(jsonResponse)).getJSONObject("data");
            version = counts.getString("version");
        } catch (Exception ex) {
            ex.printStackTrace();
            version = jsonResponse;
        }

        return version;
    }

    public boolean hasImageId() {
        boolean isHasImageId = false;

        try {
            JSONObject counts = (new JSONObject(this.imageJson)).getJSONObject("data");
            // isNull is also true for an absent key, so the result is true only when data carries
            // a non-null imageId.
            if( !counts.isNull("imageId") ) {
                isHasImageId = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return isHasImageId;
    }

    public String getFilePath() {
        String data;

        try {
            JSONObject counts = (new JSONObject(this.imageJson)).getJSONObject("data");
            // Prepends a decrypted base to data.filepath; any parse failure yields an empty
            // string.
            data = decrypt(ImageUrls.strings[4]) + counts.getString("filepath");
        } catch (Exception ex) {
            ex.printStackTrace();
            data = "";
        }

        return data;
    }

    public String readAssetFile(Context context) {
        String json  = "";
        try {
            // Opens assetPath, which defaults to empty and must be set first; the buffer is sized
            // from available() and filled by a single read, then decoded as UTF-8, and an
            // IOException leaves the result empty.
            InputStream is = context.getAssets().open(this.assetPath);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return json;
    }

    public void startAdTimer() {

        // Cancelling any running timer keeps a single countdown, so each call restarts the full
        // 15-second window.
        if( this.adTimer != null ) try { this.adTimer.cancel(); this.adTimer = null; } catch( Exception exc ) { }

        this.adsAllowed = false;
        // 15000 ms in total with 1000 ms ticks; the ticks do nothing and only onFinish re-enables
        // ads.
        this.adTimer = new CountDownTimer(15000, 1000) {
            public void onTick(long millisUntilFinished) {
            }
            public void onFinish() {
                Levis.this.adsAllowed = true;
            }
        }.start();
    }

    public void showInterstitial(Context context, boolean isAdMob) {
        if( this.adsAllowed ) {

            if (isAdMob) {
                showAdMobInterstitial(context);
            } else {
                // Without the AdMob flag each network gets half the calls, and each show method
                // flips again, so Facebook and AdMob each get a show attempt on a quarter of
                // allowed calls and half do nothing.
                Random rand = new Random();

                int coinFlip = rand.nextInt(2);

                if (coinFlip == 1) {
                    showAdMobInterstitial(context);
                } else {

                    showFacebookInterstitial(context);

                }

            }

        }
    }

    public void loadFacebookInterstitial(Context context) {
        try {
            facebookInterstitial = new InterstitialAd(context,
                    context.getResources().getString(R.string.interstitial_id_fb));
            facebookInterstitial.loadAd();
        } catch( Exception exc ) {
        }
    }

    void showFacebookInterstitial(Context context) {

        Random rand = new Random();

        int coinFlip = rand.nextInt(2);

        if( coinFlip == 1) {

            // The cooldown starts on a winning flip even when no ad is loaded, so a miss also
            // blocks ads for 15 seconds.
            startAdTimer();

            try {
                if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
                    facebookInterstitial.show();
                }
            } catch( Exception exc ) {}

            // Loads a fresh ad after every show attempt so the next winning flip may have one
            // ready; load errors are swallowed.
            loadFacebookInterstitial(context);

        }
    }

    public void showAdMobInterstitial(Context context) {

        Random rand = new Random();

        int coinFlip = rand.nextInt(2);

        if( coinFlip == 1) {

            startAdTimer();

            try {
                if (adMobInterstitial != null && adMobInterstitial.isLoaded()) {
                    adMobInterstitial.show();
                }
            } catch( Exception exc ) {}

            // Same flow as the Facebook path: start the cooldown, show if loaded, then reload.
            loadAdMobInterstitial(context);

        }

    }

    public void loadAdMobInterstitial(Context context) {

        // Replaces any earlier interstitial object, so a loaded ad that was never shown is
        // discarded.
        this.adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(context);
        this.adMobInterstitial.setAdUnitId(context.getResources().getString(R.string.interstitial_id));

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        this.adMobInterstitial.loadAd(adRequest);
    }

    public void loadBanner(Context context, FrameLayout layout, Handler handler) {

        AdView adView = new AdView(context);
        adView.setAdUnitId(context.getResources().getString(R.string.banner_id));
        adView.setAdSize(AdSize.SMART_BANNER);
        // Ad load events go to FallbackAdListener along with the caller's handler.
        adView.setAdListener(new FallbackAdListener(context, handler));

        // The banner is pinned bottom-center at its wrapped size.
        layout.addView( adView,
                new FrameLayout.LayoutParams( FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL ) );


        AdRequest request = new AdRequest.Builder()
                .build();

        adView.loadAd(request);

    }

    public boolean isNetworkConnected(Context cont) {
        if (cont == null) return false;
        ConnectivityManager cm =
                (ConnectivityManager) cont.getSystemService(Context.CONNECTIVITY_SERVICE);

        // && binds tighter than ||, so this is true when either the mobile or the Wi-Fi network
        // reports CONNECTED; other network types are not checked.
        return cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null
                && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED
                || cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null
                && cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED;
    }

    public static String decrypt(String strToDecrypt) {
        String output = "";
        try {
            // Any decryption error is printed and an empty string is returned, which callers
            // concatenate as it is.
            output = AESHelper.decrypt("YourSecKey", strToDecrypt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }

}
