/*
 * Wraps one Google interstitial: initialize creates it with the R.string.full unit id, loadAd
 * requests it, and showAd displays it once loaded and forwards its close to an AdClosedListener.
 * Before initialize succeeds, loadAd does nothing and showAd returns false; ad exceptions are
 * swallowed.
 */
package com.elvarix.nameart.utility;

import android.content.Context;

import com.elvarix.nameart.R;

public class InterstitialManager {
    public static String trackingCode = "707";
    com.google.android.gms.ads.InterstitialAd interstitialAd = null;

    AdClosedListener listener;

    public InterstitialManager() {
    }

    public void loadAd() {
        try {
            // Requests only while no ad is loaded, so calls made while one is ready start no new
            // load.
            if (interstitialAd != null && !interstitialAd.isLoaded()) {
                com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
            }
        } catch (Exception e) {

        }
    }


    public void initialize(Context context) {
        try {
            interstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
            interstitialAd.setAdUnitId(context.getString(R.string.full));
        } catch (Exception e) {
        }
    }


    public void setListener(AdClosedListener listener) {
        this.listener = listener;
    }

    public boolean showAd() {
        boolean isDisplayedSuccessful = false;
        try {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
                // Reads the listener field at close time, so setListener can still change who is
                // told.
                interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();

                        if (listener != null)
                            listener.onAdClosed();

                    }

                });

                // True only when a loaded ad was shown without an exception.
                isDisplayedSuccessful = true;

            }
        } catch (Exception e) {
        }

        return isDisplayedSuccessful;
    }


    public interface AdClosedListener {
        void onAdClosed();
    }
}
