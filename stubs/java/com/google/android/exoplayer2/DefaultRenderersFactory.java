// Stand-in for ExoPlayer 2.9's DefaultRenderersFactory: builds the (non-decoding) video renderer
// list through buildVideoRenderers, which subclasses may override, and hands the player its Context.
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;

import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.video.MediaCodecVideoRenderer;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.util.ArrayList;

public class DefaultRenderersFactory {
  final Context context;

  public DefaultRenderersFactory(Context context) {
    this.context = context;
  }

  /**
   * Builds only the video renderer, with a null listener; ExoPlayer's own createRenderers also
   * builds audio, text and metadata renderers tied to the player's listeners.
   */
  ArrayList<Renderer> createRenderers(Handler eventHandler) {
    ArrayList<Renderer> out = new ArrayList<>();
    // 5000: 视频衔接时长(毫秒); 0: 不用扩展渲染器
    buildVideoRenderers(context, null, 5000, eventHandler, null, 0, out);
    return out;
  }

  protected void buildVideoRenderers(Context context, DrmSessionManager<FrameworkMediaCrypto> drmSessionManager,
      long allowedVideoJoiningTimeMs, Handler eventHandler, VideoRendererEventListener eventListener,
      int extensionRendererMode, ArrayList<Renderer> out) {
    out.add(new MediaCodecVideoRenderer(context, MediaCodecSelector.DEFAULT, allowedVideoJoiningTimeMs,
        drmSessionManager, false, eventHandler, eventListener, 50));
  }
}
