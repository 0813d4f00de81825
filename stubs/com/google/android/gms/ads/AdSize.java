// Stands in for com.google.android.gms.ads.AdSize of Google Mobile Ads (play-services-ads),
// which no registry serves here. Plain stand-in: only the size the code uses.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
