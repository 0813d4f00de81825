// Stands in for com.google.android.exoplayer2.ExoPlayerFactory
// of ExoPlayer (r2), which no registry serves here.
// Plain stand-in: hands out stand-in players.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector) {
        return new SimpleExoPlayer();
    }
}
