// Stands in for com.google.android.exoplayer2.trackselection.DefaultTrackSelector
// of ExoPlayer (r2), which no registry serves here.
// Plain stand-in: selects nothing.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends TrackSelector {

    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    }
}
