// Stands in for Google's AdMob banner sizes (com.google.android.gms.ads.AdSize), which no registry serves here.
// Only the two sizes the app asks for; the stand-in banner stays empty, so they carry no dimensions.
package com.google.android.gms.ads;

public class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();

    private AdSize() {
    }
}
