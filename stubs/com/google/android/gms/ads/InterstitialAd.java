// Stands in for Google's AdMob full-screen ad (com.google.android.gms.ads.InterstitialAd), which no registry
// serves here. Nothing is ever loaded, so there is never anything to show.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    // No server is asked, so the unit id is not kept.
    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Skips the library's check that a unit id was set before loading.
     */
    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
