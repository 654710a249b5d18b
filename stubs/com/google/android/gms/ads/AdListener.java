// Stands in for Google's AdMob banner listener (com.google.android.gms.ads.AdListener), which no registry serves
// here. Only the callback that the app overrides.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
