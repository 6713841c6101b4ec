// Stand-in for ExoPlayer 2.9's VideoRendererEventListener: the stand-in renderer reports nothing.
package com.google.android.exoplayer2.video;

public interface VideoRendererEventListener {
}
