// Stand-in for ExoPlayer 2.9's MediaCodecSelector: no codec is ever chosen.
package com.google.android.exoplayer2.mediacodec;

public interface MediaCodecSelector {
  MediaCodecSelector DEFAULT = new MediaCodecSelector() {
  };
}
