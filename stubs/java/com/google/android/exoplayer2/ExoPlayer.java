// Stand-in for ExoPlayer 2.9's ExoPlayer (its STATE_* constants come from Player).
package com.google.android.exoplayer2;

public interface ExoPlayer extends Player {
}
