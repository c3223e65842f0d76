package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer's Player (ExoPlayer is not served here): what a PlayerView shows.
 */
public interface Player {
}
