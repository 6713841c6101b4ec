/*
 * Builds the player's renderers the way DefaultRenderersFactory does, then rewrites the video
 * renderer list so that each MediaCodecVideoRenderer is replaced in place by a CustomVideoRenderer
 * built from the same DRM manager, joining time, handler and listener.
 */
package com.alsavio;

import android.content.Context;
import android.os.Handler;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.video.MediaCodecVideoRenderer;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.util.ArrayList;

public class CustomRenderersFactory extends DefaultRenderersFactory {

    public CustomRenderersFactory(Context context) {
        super(context);
    }

    @Override
    protected void buildVideoRenderers(Context context, DrmSessionManager<FrameworkMediaCrypto> drmSessionManager, long allowedVideoJoiningTimeMs, Handler eventHandler, VideoRendererEventListener eventListener, int extensionRendererMode, ArrayList<Renderer> out) {
        super.buildVideoRenderers(context, drmSessionManager, allowedVideoJoiningTimeMs, eventHandler, eventListener, extensionRendererMode, out);
        // Swap each default video renderer for the custom one, keeping its position
        for (int i = out.size() - 1; i > -1; i--) {
            // Walking from the end means the renderer put back at index i, itself a
            // MediaCodecVideoRenderer, is never visited again.
            Renderer r = out.get(i);
            if (r instanceof MediaCodecVideoRenderer) {
                out.remove(r);
                // The false and 50 arguments fill playClearSamplesWithoutKeys and
                // maxDroppedFrameCountToNotify.
                CustomVideoRenderer customVideoRenderer = new CustomVideoRenderer(context,
                        MediaCodecSelector.DEFAULT, allowedVideoJoiningTimeMs, drmSessionManager, false,
                        eventHandler, eventListener, 50);
                out.add(i, customVideoRenderer);
            }
        }
    }
}
