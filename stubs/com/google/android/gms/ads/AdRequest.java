// Stands in for com.google.android.gms.ads.AdRequest of Google Mobile Ads (play-services-ads),
// which no registry serves here. Plain stand-in: a request carries nothing.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
