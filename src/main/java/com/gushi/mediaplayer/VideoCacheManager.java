/*
 * Hands out one SimpleCache per directory path, creating it with an LRU evictor on first request
 * and reusing it afterward. release removes a cache from the map before releasing it, so the same
 * path can then be created again.
 */
package com.gushi.mediaplayer;

import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 视频磁盘缓存。一个目录同时只能有一个 SimpleCache，所以按目录保存，release 之后才可重建。
 */
public class VideoCacheManager {
  private static final VideoCacheManager instance = new VideoCacheManager();
  private final Map<String, SimpleCache> caches = new HashMap<>();

  public static VideoCacheManager getInstance() {
    return instance;
  }

  /** maxBytes: 超出后按最近最少使用淘汰 */
  public synchronized SimpleCache createCache(String path, int maxBytes) {
    // An existing cache for the path is returned as it is, so a different maxBytes on a later call
    // has no effect.
    SimpleCache cache = caches.get(path);
    if (cache == null) {
      cache = new SimpleCache(new File(path), new LeastRecentlyUsedCacheEvictor(maxBytes));
      caches.put(path, cache);
    }
    return cache;
  }

  public synchronized void release(SimpleCache cache) {
    // A cache not in the map is ignored, so calling release twice releases it only once.
    if (caches.values().remove(cache)) {
      cache.release();
    }
  }
}
