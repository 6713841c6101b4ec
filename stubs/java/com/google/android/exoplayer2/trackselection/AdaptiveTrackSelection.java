// Stand-in for ExoPlayer 2.9's AdaptiveTrackSelection (only its Factory is used).
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public class AdaptiveTrackSelection {
  private AdaptiveTrackSelection() {}

  public static final class Factory {
    public Factory(DefaultBandwidthMeter bandwidthMeter) {
    }
  }
}
