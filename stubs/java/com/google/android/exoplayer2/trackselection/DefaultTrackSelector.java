// Stand-in for ExoPlayer 2.9's DefaultTrackSelector.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public class DefaultTrackSelector extends TrackSelector {
  public DefaultTrackSelector() {
  }

  /**
   * The bandwidth meter is ignored; ExoPlayer builds adaptive track selection from it.
   */
  public DefaultTrackSelector(DefaultBandwidthMeter bandwidthMeter) {
  }
}
