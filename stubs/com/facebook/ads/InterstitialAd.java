// Stand-in for the Audience Network ad SDK (not served here, and an ad service is not rebuilt):
// an interstitial that never loads, so it is never shown.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd {
    /**
     * Context and placement id are ignored here. The SDK keeps them to request its ad.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void show() {
    }

    public void destroy() {
    }
}
