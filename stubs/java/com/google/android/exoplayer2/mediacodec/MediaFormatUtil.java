// Stand-in for ExoPlayer 2.9's MediaFormatUtil: sets MediaFormat keys, skipping Format.NO_VALUE.
package com.google.android.exoplayer2.mediacodec;

import android.media.MediaFormat;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.video.ColorInfo;

import java.nio.ByteBuffer;
import java.util.List;

public final class MediaFormatUtil {
  private MediaFormatUtil() {}

  public static void setCsdBuffers(MediaFormat format, List<byte[]> csdBuffers) {
    for (int i = 0; i < csdBuffers.size(); i++) {
      format.setByteBuffer("csd-" + i, ByteBuffer.wrap(csdBuffers.get(i)));
    }
  }

  public static void maybeSetInteger(MediaFormat format, String key, int value) {
    if (value != Format.NO_VALUE) format.setInteger(key, value);
  }

  public static void maybeSetFloat(MediaFormat format, String key, float value) {
    if (value != Format.NO_VALUE) format.setFloat(key, value);
  }

  /**
   * Unlike ExoPlayer's version, no HDR static info key is set here, because this ColorInfo holds
   * only space, range and transfer.
   */
  public static void maybeSetColorInfo(MediaFormat format, ColorInfo colorInfo) {
    if (colorInfo != null) {
      maybeSetInteger(format, MediaFormat.KEY_COLOR_TRANSFER, colorInfo.colorTransfer);
      maybeSetInteger(format, MediaFormat.KEY_COLOR_STANDARD, colorInfo.colorSpace);
      maybeSetInteger(format, MediaFormat.KEY_COLOR_RANGE, colorInfo.colorRange);
    }
  }
}
