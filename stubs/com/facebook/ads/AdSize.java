// Stands in for Facebook's banner sizes (com.facebook.ads.AdSize), which no registry serves here. Only the two
// sizes the app asks for; the stand-in banner stays empty, so they carry no dimensions.
package com.facebook.ads;

public class AdSize {

    public static final AdSize BANNER_HEIGHT_50 = new AdSize();
    public static final AdSize RECTANGLE_HEIGHT_250 = new AdSize();

    private AdSize() {
    }
}
