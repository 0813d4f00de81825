// Stands in for com.google.android.gms.ads.AdListener of Google Mobile Ads (play-services-ads),
// which no registry serves here. Plain stand-in: the callbacks do nothing; subclasses call super.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
