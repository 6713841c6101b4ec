// Stand-in for ExoPlayer 2.9's AssetDataSource: open() checks that the asset can be opened and
// gives its length; getUri() gives the Uri of the last open() until close(), as the real one does.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public final class AssetDataSource implements DataSource {
  private final AssetManager assetManager;
  private Uri uri;

  public AssetDataSource(Context context) {
    assetManager = context.getAssets();
  }

  public long open(DataSpec dataSpec) throws AssetDataSourceException {
    uri = dataSpec.uri;
    String path = uri.getPath();
    if (path.startsWith("/android_asset/")) {
      path = path.substring(15);
    } else if (path.startsWith("/")) {
      path = path.substring(1);
    }
    try (InputStream in = assetManager.open(path, AssetManager.ACCESS_RANDOM)) {
      return in.available();
    } catch (IOException e) {
      throw new AssetDataSourceException(e);
    }
  }

  public Uri getUri() {
    return uri;
  }

  public void close() throws AssetDataSourceException {
    uri = null;
  }

  public static final class AssetDataSourceException extends IOException {
    public AssetDataSourceException(IOException cause) {
      super(cause);
    }
  }
}
