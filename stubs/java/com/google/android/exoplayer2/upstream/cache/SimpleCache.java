// Stand-in for ExoPlayer 2.9's SimpleCache: makes its folder as the real one does; no media is
// written to it (the stand-in player reads sources directly).
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;

public final class SimpleCache {
  private final File cacheDir;
  private final LeastRecentlyUsedCacheEvictor evictor;

  public SimpleCache(File cacheDir, LeastRecentlyUsedCacheEvictor evictor) {
    this.cacheDir = cacheDir;
    this.evictor = evictor;
    cacheDir.mkdirs();
  }

  /** 真的 SimpleCache 在这里放开目录; 替身没有要放的 */
  public void release() {
  }
}
