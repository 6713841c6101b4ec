// Stand-in for ExoPlayer 2.9's ColorInfo (the type of Format.colorInfo).
package com.google.android.exoplayer2.video;

public final class ColorInfo {
  public final int colorSpace;
  public final int colorRange;
  public final int colorTransfer;

  public ColorInfo(int colorSpace, int colorRange, int colorTransfer) {
    this.colorSpace = colorSpace;
    this.colorRange = colorRange;
    this.colorTransfer = colorTransfer;
  }
}
