// Stands in for com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
// of ExoPlayer (r2), which no registry serves here.
// Plain stand-in: only the Factory the code constructs.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

public final class AdaptiveTrackSelection {

    private AdaptiveTrackSelection() {
    }

    public static final class Factory implements TrackSelection.Factory {

        public Factory(BandwidthMeter bandwidthMeter) {
        }
    }
}
