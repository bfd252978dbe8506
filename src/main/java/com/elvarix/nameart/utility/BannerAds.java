/*
 * Builds a Google Mobile Ads banner in code and adds it to a given RelativeLayout; every failure
 * is swallowed, so the screen simply gets no banner.
 */
package com.elvarix.nameart.utility;

import android.content.Context;
import android.widget.RelativeLayout;

import com.elvarix.nameart.R;

public class BannerAds {

    public static void showBanner(Context context, RelativeLayout lly, int position) {
        try {
            loadBanner(context, lly, position);

        } catch (Exception e) {
        }
    }

    public static void loadBanner(Context context, RelativeLayout lly, int position) {

        try {
            com.google.android.gms.ads.AdView mAdView = new com.google.android.gms.ads.AdView(context);
            // Position 1 asks for the fixed BANNER size; any other value gets SMART_BANNER.
            mAdView.setAdSize(position == 1 ? com.google.android.gms.ads.AdSize.BANNER : com.google.android.gms.ads.AdSize.SMART_BANNER);
            mAdView.setAdUnitId(context.getString(R.string.banner));
            com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            // The ad is added centred horizontally at its wrapped size; addView comes last, so an
            // exception before it leaves the layout untouched.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mAdView.setLayoutParams(lp);

            lly.addView(mAdView);

        } catch (Exception e) {

        }
    }
}
