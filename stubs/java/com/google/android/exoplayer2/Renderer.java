// Stand-in for ExoPlayer 2.9's Renderer: renderers here neither decode nor draw.
package com.google.android.exoplayer2;

public interface Renderer {
}
