// Stands in for Google's reward description (com.google.android.gms.ads.reward.RewardItem), which no registry
// serves here. The app only needs to know that a reward came, so it carries nothing.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
