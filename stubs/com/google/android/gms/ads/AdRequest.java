// Stands in for Google's AdMob ad request (com.google.android.gms.ads.AdRequest and its Builder), which no
// registry serves here. The app builds it with no options, so it carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
