// Stands in for com.google.android.exoplayer2.upstream.DataSource
// of ExoPlayer (r2), which no registry serves here.
// Plain stand-in: only the Factory type the code names.
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    interface Factory {
    }
}
