// Stands in for com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
// of ExoPlayer (r2), which no registry serves here.
// Plain stand-in: extracts nothing.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {

    public DefaultExtractorsFactory() {
    }
}
