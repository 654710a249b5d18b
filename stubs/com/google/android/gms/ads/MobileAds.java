// Stands in for Google's MobileAds entry point (com.google.android.gms.ads.MobileAds), which no registry serves
// here. Only the access to the one rewarded-video ad of the app.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    private static RewardedVideoAd rewardedVideoAd;

    /**
     * Ignores context, which the library uses to build the ad.
     */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (rewardedVideoAd == null) rewardedVideoAd = new RewardedVideoAd();
        return rewardedVideoAd;
    }
}
