// Stands in for Facebook's banner view (com.facebook.ads.AdView), which no registry serves here. It fetches no
// ad and stays an empty view.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    /**
     * Ignores placementId and adSize, which the library uses for its request.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void loadAd() {
    }
}
