// Stands in for com.google.android.exoplayer2.trackselection.TrackSelection
// of ExoPlayer (r2), which no registry serves here.
// Plain stand-in: only the Factory type the code names.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    interface Factory {
    }
}
