/*
 * Shows a loading text, loads a rewarded video, plays it as soon as it arrives and returns
 * RESULT_OK to its caller when the reward callback fires.
 */
package com.garnobex.sketchandarteffect;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/**
 * Unlocks a locked effect of EditActivity (request 701) by a rewarded video. The result is
 * RESULT_OK only once the ad reports the reward; leaving the screen any other way (back) gives
 * RESULT_CANCELED.
 */
public class VideoScreen extends Activity implements RewardedVideoAdListener {

	RewardedVideoAd rewardedVideoAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView loadingText = new TextView(this);
		loadingText.setGravity(Gravity.CENTER);
		loadingText.setText("Loading video...");
		setContentView(loadingText);

		rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
		// The listener is set before loadAd so that the load and reward callbacks come back to
		// this activity.
		rewardedVideoAd.setRewardedVideoAdListener(this);
		rewardedVideoAd.loadAd(getString(R.string.rewarded_id), new AdRequest.Builder().build());
	}

	@Override
	public void onRewardedVideoAdLoaded() {
		// Playback starts the moment the ad is ready, with no tap from the user.
		rewardedVideoAd.show();
	}

	@Override
	public void onRewarded(RewardItem reward) {
		// The result has to be set before finish so that the caller receives RESULT_OK.
		setResult(RESULT_OK);
		finish();
	}
}
