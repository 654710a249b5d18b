// Stands in for Facebook's full-screen ad listener (com.facebook.ads.InterstitialAdListener), which no registry
// serves here. The callbacks that MainActivity implements.
package com.facebook.ads;

/**
 * Declares all six callbacks itself, where the library's listener extends AdListener.
 */
public interface InterstitialAdListener {

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
