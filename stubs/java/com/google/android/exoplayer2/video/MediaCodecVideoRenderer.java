// Stand-in for ExoPlayer 2.9's MediaCodecVideoRenderer: a renderer that decodes and draws nothing,
// so no codec is configured; getMediaFormat is kept for subclasses to override.
package com.google.android.exoplayer2.video;

import android.content.Context;
import android.media.MediaFormat;
import android.os.Handler;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.mediacodec.MediaFormatUtil;

public class MediaCodecVideoRenderer implements Renderer {

  public MediaCodecVideoRenderer(Context context, MediaCodecSelector mediaCodecSelector, long allowedJoiningTimeMs,
      DrmSessionManager<FrameworkMediaCrypto> drmSessionManager, boolean playClearSamplesWithoutKeys,
      Handler eventHandler, VideoRendererEventListener eventListener, int maxDroppedFramesToNotify) {
  }

  /**
   * Only the mime type, size, csd buffers, max size and max input size are set; ExoPlayer's
   * version also sets frame rate, rotation and color info, and acts on the auto-frc and tunneling
   * arguments that are ignored here.
   */
  protected MediaFormat getMediaFormat(Format format, CodecMaxValues codecMaxValues,
      boolean deviceNeedsAutoFrcWorkaround, int tunnelingAudioSessionId) {
    MediaFormat mediaFormat = MediaFormat.createVideoFormat(format.sampleMimeType, format.width, format.height);
    MediaFormatUtil.setCsdBuffers(mediaFormat, format.initializationData);
    mediaFormat.setInteger(MediaFormat.KEY_MAX_WIDTH, codecMaxValues.width);
    mediaFormat.setInteger(MediaFormat.KEY_MAX_HEIGHT, codecMaxValues.height);
    MediaFormatUtil.maybeSetInteger(mediaFormat, MediaFormat.KEY_MAX_INPUT_SIZE, codecMaxValues.inputSize);
    return mediaFormat;
  }

  protected static final class CodecMaxValues {
    public final int width;
    public final int height;
    public final int inputSize;

    public CodecMaxValues(int width, int height, int inputSize) {
      this.width = width;
      this.height = height;
      this.inputSize = inputSize;
    }
  }
}
