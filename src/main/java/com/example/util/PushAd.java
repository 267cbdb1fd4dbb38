/*
 * Creates a new interstitial for the given placement on each call and gives it a listener that
 * shows the ad the moment it loads, then starts the load; every outcome only goes to the log.
 */
package com.example.util;

import android.content.Context;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

/**
 * Loads an Audience Network interstitial and shows it as soon as it has loaded.
 */
public class PushAd {

    /**
     * ChannelActivityTest reads the lines logged under this tag; with the ad stub, one call logs
     * "loaded" and then "shown".
     */
    private static final String TAG = "PushAd";

    public void interstitialAd(Context context, String placementId) {
        final InterstitialAd interstitialAd = new InterstitialAd(context, placementId);
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                Log.d(TAG, "Interstitial ad loaded: " + ad.getPlacementId());
                interstitialAd.show();
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Log.d(TAG, "Interstitial ad shown: " + ad.getPlacementId());
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
            }
        });
        // Comes after setAdListener, because the listener is what shows the ad.
        interstitialAd.loadAd();
    }
}
