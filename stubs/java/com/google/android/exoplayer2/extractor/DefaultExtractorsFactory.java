// Stand-in for ExoPlayer 2.9's DefaultExtractorsFactory: ExtractorMediaSource reads the formats itself.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {
  public DefaultExtractorsFactory() {
  }
}
