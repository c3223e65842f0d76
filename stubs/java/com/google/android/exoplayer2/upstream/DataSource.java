package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer's DataSource: only its factory type is used.
 */
public interface DataSource {
    interface Factory {
    }
}
