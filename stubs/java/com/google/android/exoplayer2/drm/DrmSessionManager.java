// Stand-in for ExoPlayer 2.9's DrmSessionManager: no DRM here.
package com.google.android.exoplayer2.drm;

public interface DrmSessionManager<T> {
}
