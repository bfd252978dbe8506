// Stand-in for Google Mobile Ads (com.google.android.gms.ads): an interstitial that is never loaded,
// so isLoaded() answers false and show() has nothing to show.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Unlike the SDK, which throws IllegalStateException without an ad unit ID, nothing is checked
     * here.
     */
    public void loadAd(AdRequest request) {
        // No ad network is served here, so no ad ever arrives.
        loaded = false;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        // Nothing is ever loaded, so there is nothing to show and no close to report.
        loaded = false;
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }
}
