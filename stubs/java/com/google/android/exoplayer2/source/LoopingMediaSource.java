// Stand-in for ExoPlayer 2.9's LoopingMediaSource: the player plays childSource over and over.
package com.google.android.exoplayer2.source;

public final class LoopingMediaSource implements MediaSource {
  public final MediaSource childSource;

  public LoopingMediaSource(MediaSource childSource) {
    this.childSource = childSource;
  }
}
