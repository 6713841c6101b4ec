// Stand-in for ExoPlayer 2.9's DataSource: the stand-in player reads media in ExtractorMediaSource,
// so data sources and their factories only carry what they are given.
package com.google.android.exoplayer2.upstream;

public interface DataSource {
  interface Factory {
  }
}
