// Stands in for com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
// of ExoPlayer (r2), which no registry serves here.
// Plain stand-in: keeps the user agent it is given.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {

    private final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this.userAgent = userAgent;
    }
}
