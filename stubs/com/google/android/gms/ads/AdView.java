// Stand-in for Google Mobile Ads (com.google.android.gms.ads): a banner view that never fills, so it stays an empty view.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Nothing is checked here, while the SDK's AdView throws IllegalStateException when loadAd is
     * called before both the ad size and ad unit ID are set.
     */
    public void loadAd(AdRequest request) {
        // No ad network is served here: the view keeps no content.
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An ad that never arrives takes no room.
        setMeasuredDimension(0, 0);
    }
}
