// Stand-in for ExoPlayer 2.9's ExoPlayerFactory.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {
  private ExoPlayerFactory() {}

  /**
   * Both overloads ignore trackSelector and loadControl, which ExoPlayer's factory hands to the
   * player.
   */
  public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector, LoadControl loadControl) {
    return new SimpleExoPlayer(new DefaultRenderersFactory(context));
  }

  public static SimpleExoPlayer newSimpleInstance(DefaultRenderersFactory renderersFactory, TrackSelector trackSelector,
      LoadControl loadControl) {
    return new SimpleExoPlayer(renderersFactory);
  }
}
