// Stands in for com.google.android.exoplayer2.Timeline
// of ExoPlayer (r2), which no registry serves here.
// Plain stand-in: only the Window the code constructs.
package com.google.android.exoplayer2;

public abstract class Timeline {

    public static final class Window {

        public Window() {
        }
    }
}
