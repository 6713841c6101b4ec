/*
 * Video renderer that keeps MediaCodecVideoRenderer's decoding but builds the codec MediaFormat
 * itself from the track Format and the codec max values. The format always reports rotation as 0
 * and asks for priority 0 on API 23 and later. It writes the auto-frc key only when the device
 * flag is set, and turns on tunneled playback whenever an audio session id is given.
 */
package com.alsavio;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Handler;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.mediacodec.MediaFormatUtil;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.MediaCodecVideoRenderer;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

public class CustomVideoRenderer extends MediaCodecVideoRenderer {

    public CustomVideoRenderer(Context context, MediaCodecSelector mediaCodecSelector, long allowedJoiningTimeMs, DrmSessionManager<FrameworkMediaCrypto> drmSessionManager, boolean playClearSamplesWithoutKeys, Handler eventHandler, VideoRendererEventListener eventListener, int maxDroppedFrameCountToNotify) {
        super(context, mediaCodecSelector, allowedJoiningTimeMs, drmSessionManager, playClearSamplesWithoutKeys, eventHandler, eventListener, maxDroppedFrameCountToNotify);
    }

    /**
     * Marks the format for tunneled playback and ties the codec to the given audio session;
     * getMediaFormat only calls it with a non-zero id.
     */
    @TargetApi(21)
    private static void configureTunnelingV21(MediaFormat mediaFormat, int tunnelingAudioSessionId) {
        mediaFormat.setFeatureEnabled(MediaCodecInfo.CodecCapabilities.FEATURE_TunneledPlayback, true);
        mediaFormat.setInteger(MediaFormat.KEY_AUDIO_SESSION_ID, tunnelingAudioSessionId);
    }

    @Override
    protected MediaFormat getMediaFormat(Format format, CodecMaxValues codecMaxValues, boolean deviceNeedsAutoFrcWorkaround, int tunnelingAudioSessionId) {
        MediaFormat frameworkMediaFormat = new MediaFormat();
        frameworkMediaFormat.setString(MediaFormat.KEY_MIME, format.sampleMimeType);
        frameworkMediaFormat.setInteger(MediaFormat.KEY_WIDTH, format.width);
        frameworkMediaFormat.setInteger(MediaFormat.KEY_HEIGHT, format.height);
        MediaFormatUtil.setCsdBuffers(frameworkMediaFormat, format.initializationData);
        // The maybeSet helpers write a key only when the Format holds a value, so an unknown frame
        // rate, input size or colour info is left out.
        MediaFormatUtil.maybeSetFloat(frameworkMediaFormat, MediaFormat.KEY_FRAME_RATE, format.frameRate);
        // Rotation is always reported as 0
        MediaFormatUtil.maybeSetInteger(frameworkMediaFormat, "rotation-degrees", 0);
        MediaFormatUtil.maybeSetColorInfo(frameworkMediaFormat, format.colorInfo);
        // The max dimensions come from codecMaxValues rather than the current frame size, so the
        // codec can take larger frames later without being reconfigured.
        frameworkMediaFormat.setInteger(MediaFormat.KEY_MAX_WIDTH, codecMaxValues.width);
        frameworkMediaFormat.setInteger(MediaFormat.KEY_MAX_HEIGHT, codecMaxValues.height);
        MediaFormatUtil.maybeSetInteger(frameworkMediaFormat, MediaFormat.KEY_MAX_INPUT_SIZE, codecMaxValues.inputSize);
        if (Util.SDK_INT >= 23) {
            // KEY_PRIORITY exists from API 23; 0 requests realtime priority.
            frameworkMediaFormat.setInteger(MediaFormat.KEY_PRIORITY, 0);
        }

        if (deviceNeedsAutoFrcWorkaround) {
            frameworkMediaFormat.setInteger("auto-frc", 0);
        }

        // A session id of 0 means tunneling is off, so no tunneling keys are set.
        if (tunnelingAudioSessionId != 0) {
            configureTunnelingV21(frameworkMediaFormat, tunnelingAudioSessionId);
        }

        return frameworkMediaFormat;
    }

}
