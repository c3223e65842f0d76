package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

/**
 * Stand-in for ExoPlayer's SimpleExoPlayer: it keeps the prepared source and the play state, and
 * renders nothing.
 */
public class SimpleExoPlayer implements Player {
    private MediaSource source;
    private boolean playWhenReady;

    public void prepare(MediaSource mediaSource) {
        this.source = mediaSource;
    }

    public MediaSource getMediaSource() {
        return source;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void stop() {
        playWhenReady = false;
    }

    public void release() {
        source = null;
    }
}
