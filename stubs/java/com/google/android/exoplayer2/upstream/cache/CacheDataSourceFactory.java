// Stand-in for ExoPlayer 2.9's CacheDataSourceFactory: a carrier (see DataSource).
package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.upstream.DataSource;

public final class CacheDataSourceFactory implements DataSource.Factory {
  private final SimpleCache cache;
  private final DataSource.Factory upstreamFactory;

  /**
   * Nothing is read through the cache, unlike ExoPlayer's factory, which builds caching data
   * sources.
   */
  public CacheDataSourceFactory(SimpleCache cache, DataSource.Factory upstreamFactory) {
    this.cache = cache;
    this.upstreamFactory = upstreamFactory;
  }
}
