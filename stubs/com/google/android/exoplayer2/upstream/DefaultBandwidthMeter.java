// Stands in for com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
// of ExoPlayer (r2), which no registry serves here.
// Plain stand-in: measures nothing.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements BandwidthMeter {

    public DefaultBandwidthMeter() {
    }
}
