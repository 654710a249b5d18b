// Stands in for Facebook's ad error (com.facebook.ads.AdError), which no registry serves here. The app only
// receives it in InterstitialAdListener.onError, so it carries nothing.
package com.facebook.ads;

public class AdError {

    AdError() {
    }
}
