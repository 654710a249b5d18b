// Stands in for Google's rewarded-video ad (com.google.android.gms.ads.reward.RewardedVideoAd), which no registry
// serves here. It fetches and plays nothing, and grants a reward only when earnReward() is called, which the app
// never does.
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

    private RewardedVideoAdListener listener;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    // Reports an empty video as loaded, on the main looper like a real answer would arrive.
    public void loadAd(String adUnitId, AdRequest request) {
        // Both arguments are ignored and the load always succeeds, unlike the Google SDK, which
        // requests an ad for that unit and can report a failed load.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onRewardedVideoAdLoaded();
            }
        });
    }

    // There is no video to play.
    public void show() {
    }

    // Stands for a viewer who watched the video to the end. Only a test calls it.
    public void earnReward() {
        if (listener != null) listener.onRewarded(new RewardItem() {
        });
    }
}
