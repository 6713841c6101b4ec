// Stand-in for ExoPlayer 2.9's FileDataSource: open() checks that the file can be opened and gives
// its length; getUri() gives the Uri of the last open() until close(), as the real one does.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.RandomAccessFile;

public final class FileDataSource implements DataSource {
  private Uri uri;

  public FileDataSource() {
  }

  public long open(DataSpec dataSpec) throws FileDataSourceException {
    uri = dataSpec.uri;
    try (RandomAccessFile file = new RandomAccessFile(uri.getPath(), "r")) {
      return file.length();
    } catch (IOException e) {
      throw new FileDataSourceException(e);
    }
  }

  public Uri getUri() {
    return uri;
  }

  public void close() throws FileDataSourceException {
    uri = null;
  }

  public static class FileDataSourceException extends IOException {
    public FileDataSourceException(IOException cause) {
      super(cause);
    }
  }
}
