// Stand-in for ExoPlayer 2.9's C (constants): only the one the stand-in player uses.
package com.google.android.exoplayer2;

public final class C {
  /** 时长未知 */
  public static final long TIME_UNSET = Long.MIN_VALUE + 1;

  private C() {}
}
