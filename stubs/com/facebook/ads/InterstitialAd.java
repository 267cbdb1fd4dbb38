// Stand-in for the Audience Network client (com.facebook.ads), which no registry here serves: an
// ad service is not rebuilt, so loadAd reports the ad loaded at once and show displays nothing.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private final String placementId;
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        listener.onAdLoaded(this);
    }

    /**
     * Reports the ad displayed even before loadAd; the real show returns false in that case.
     */
    public boolean show() {
        listener.onInterstitialDisplayed(this);
        return true;
    }
}
