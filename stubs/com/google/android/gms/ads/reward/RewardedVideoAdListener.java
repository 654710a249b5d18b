// Stands in for Google's rewarded-video listener (com.google.android.gms.ads.reward.RewardedVideoAdListener),
// which no registry serves here. Only the callbacks that VideoScreen uses.
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {

    void onRewardedVideoAdLoaded();

    void onRewarded(RewardItem reward);
}
