package com.google.android.exoplayer2.upstream;

import android.content.Context;

/**
 * Stand-in for ExoPlayer's DefaultDataSourceFactory.
 */
public final class DefaultDataSourceFactory implements DataSource.Factory {
    /**
     * Context and user agent are ignored; ExoPlayer's factory uses them to build data sources.
     */
    public DefaultDataSourceFactory(Context context, String userAgent) {
    }
}
