/*
 * DefaultLoadControl subclass whose constructor ignores both arguments and calls the no-argument
 * super constructor.
 */
package com.alsavio;

import android.content.Context;

import com.google.android.exoplayer2.DefaultLoadControl;

/**
 * 播放器的缓冲控制。缓冲门限沿用 DefaultLoadControl 的默认值。
 */
public class BufferLoadControl extends DefaultLoadControl {

  public BufferLoadControl(boolean prioritizeTimeOverSizeThresholds, Context context) {
    super();
  }
}
