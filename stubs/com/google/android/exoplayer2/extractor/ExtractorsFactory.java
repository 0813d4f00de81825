// Stands in for com.google.android.exoplayer2.extractor.ExtractorsFactory
// of ExoPlayer (r2), which no registry serves here.
// Plain stand-in: a type only.
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
