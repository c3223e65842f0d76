/*
 * Returns a bare player and ignores the context; ExoPlayer's factory builds one with renderers.
 */
package com.google.android.exoplayer2;

import android.content.Context;

/**
 * Stand-in for ExoPlayer's ExoPlayerFactory.
 */
public final class ExoPlayerFactory {
    public static SimpleExoPlayer newSimpleInstance(Context context) {
        return new SimpleExoPlayer();
    }
}
