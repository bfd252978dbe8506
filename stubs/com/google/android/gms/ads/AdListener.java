// Stand-in for Google Mobile Ads (com.google.android.gms.ads): ad event callbacks; c() is the ad-closed callback.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void c() {
    }
}
