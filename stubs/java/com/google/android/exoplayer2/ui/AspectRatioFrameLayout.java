// Stand-in for ExoPlayer 2.9's AspectRatioFrameLayout: only its resize-mode constant is used.
package com.google.android.exoplayer2.ui;

public final class AspectRatioFrameLayout {
  public static final int RESIZE_MODE_FILL = 3;

  private AspectRatioFrameLayout() {}
}
