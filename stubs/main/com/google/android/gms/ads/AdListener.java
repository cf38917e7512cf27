// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdListener): plain; see README.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClicked() {
    }

    public void onAdLoaded() {
    }
}
