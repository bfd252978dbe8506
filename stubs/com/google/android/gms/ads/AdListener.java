// Stand-in for Google Mobile Ads (com.google.android.gms.ads): ad event callbacks. onAdClosed() is called when a shown ad is closed.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
