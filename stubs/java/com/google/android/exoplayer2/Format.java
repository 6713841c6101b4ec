// Stand-in for ExoPlayer 2.9's Format: the fields a video renderer reads.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.video.ColorInfo;

import java.util.List;

public final class Format {
  public static final int NO_VALUE = -1;

  public final String sampleMimeType;
  public final int width;
  public final int height;
  public final float frameRate;
  public final List<byte[]> initializationData;
  public final ColorInfo colorInfo;

  /**
   * ExoPlayer's Format has many more fields and is built through static factory methods.
   */
  public Format(String sampleMimeType, int width, int height, float frameRate,
      List<byte[]> initializationData, ColorInfo colorInfo) {
    this.sampleMimeType = sampleMimeType;
    this.width = width;
    this.height = height;
    this.frameRate = frameRate;
    this.initializationData = initializationData;
    this.colorInfo = colorInfo;
  }
}
