// Stands in for com.google.android.exoplayer2.SimpleExoPlayer
// of ExoPlayer (r2), which no registry serves here.
// Plain stand-in: it keeps the state it is given (source, play/pause, playback state, release)
// and decodes and draws nothing.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

public class SimpleExoPlayer {

    // Playback states, as in the library's Player interface.
    private static final int STATE_IDLE = 1;
    private static final int STATE_BUFFERING = 2;

    private MediaSource mediaSource;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private boolean released;

    SimpleExoPlayer() {
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    /** Keeps the source; nothing is ever loaded from it, so the player stays buffering. */
    public void prepare(MediaSource mediaSource) {
        this.mediaSource = mediaSource;
        playbackState = STATE_BUFFERING;
    }

    public void stop() {
        playbackState = STATE_IDLE;
    }

    public void release() {
        mediaSource = null;
        playbackState = STATE_IDLE;
        released = true;
    }

    public int getPlaybackState() {
        return playbackState;
    }
}
