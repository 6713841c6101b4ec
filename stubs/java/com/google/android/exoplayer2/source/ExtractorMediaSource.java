// Stand-in for ExoPlayer 2.9's ExtractorMediaSource: keeps the Uri and, for the stand-in player,
// reads the media's duration where the extractors would find it: an mp4's mvhd box, the sum of an
// m3u8's #EXTINF, an mp3's size over the bit rate of its first frame header. Sources are opened
// like DefaultDataSource does: file:// paths, file:///android_asset/, http(s), content://.
package com.google.android.exoplayer2.source;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Arrays;

public final class ExtractorMediaSource implements MediaSource {
  public interface EventListener {
  }

  // MPEG-1 / MPEG-2(2.5) Layer III 码率表 (kbit/s)
  private static final int[] KBPS_V1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
  private static final int[] KBPS_V2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};

  public final Uri uri;

  /**
   * Only the Uri is kept; the data source factory, extractors factory, handler and listener are
   * ignored, so reads never go through a cache and no load events are reported, unlike ExoPlayer.
   */
  public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory,
      Handler eventHandler, EventListener eventListener) {
    this.uri = uri;
  }

  /** 时长(毫秒), 读得到但找不到时为 C.TIME_UNSET; 打不开时抛 IOException */
  public long loadDurationMs(Context context) throws IOException {
    return durationMs(uri, context);
  }

  private static long durationMs(Uri uri, Context context) throws IOException {
    try (InputStream in = new BufferedInputStream(open(uri, context))) {
      byte[] head = new byte[8];
      in.mark(16);
      int n = readUp(in, head);
      in.reset();
      String box = n == 8 ? new String(head, 4, 4, "ISO-8859-1") : "";
      if (Arrays.asList("ftyp", "moov", "mdat", "free", "skip", "wide").contains(box)) return mp4(in);
      if (n >= 7 && new String(head, 0, 7, "ISO-8859-1").equals("#EXTM3U")) return m3u8(in, uri, context);
      return mp3(in);
    } catch (EOFException e) {
      return C.TIME_UNSET;
    }
  }

  private static InputStream open(Uri uri, Context context) throws IOException {
    String scheme = uri.getScheme();
    String path = uri.getPath();
    if ("http".equals(scheme) || "https".equals(scheme)) {
      HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
      int code = connection.getResponseCode();
      if (code < 200 || code > 299) throw new IOException("Response code: " + code);
      return connection.getInputStream();
    }
    if (scheme == null || "file".equals(scheme)) {
      return path.startsWith("/android_asset/") ? context.getAssets().open(path.substring(15)) : new FileInputStream(path);
    }
    return context.getContentResolver().openInputStream(uri);
  }

  // 顶层盒子逐个跳过, 进 moov 找 mvhd
  private static long mp4(InputStream stream) throws IOException {
    DataInputStream in = new DataInputStream(stream);
    while (true) {
      long size = in.readInt() & 0xFFFFFFFFL;
      String type = new String(new byte[] {in.readByte(), in.readByte(), in.readByte(), in.readByte()}, "ISO-8859-1");
      long header = 8;
      if (size == 1) {
        size = in.readLong();
        header = 16;
      }
      if (type.equals("moov")) continue;
      if (type.equals("mvhd")) {
        int version = in.readInt() >>> 24;
        skip(in, version == 1 ? 16 : 8);
        long timescale = in.readInt() & 0xFFFFFFFFL;
        long duration = version == 1 ? in.readLong() : in.readInt() & 0xFFFFFFFFL;
        boolean known = timescale > 0 && duration > 0 && duration != 0xFFFFFFFFL;
        return known ? duration * 1000 / timescale : C.TIME_UNSET;
      }
      if (size == 0) return C.TIME_UNSET;
      skip(in, size - header);
    }
  }

  /**
   * ExoPlayer's ExtractorMediaSource cannot play an HLS playlist, which needs HlsMediaSource; here
   * the playlist is read for its length, and a master playlist follows only its first variant.
   */
  private static long m3u8(InputStream in, Uri uri, Context context) throws IOException {
    BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
    double seconds = 0;
    boolean media = false;
    boolean variant = false;
    String line;
    while ((line = reader.readLine()) != null) {
      line = line.trim();
      if (line.startsWith("#EXTINF:")) {
        int comma = line.indexOf(',');
        seconds += Double.parseDouble(line.substring(8, comma < 0 ? line.length() : comma));
        media = true;
      } else if (line.startsWith("#EXT-X-STREAM-INF")) {
        variant = true;
      } else if (variant && !line.isEmpty() && !line.startsWith("#")) {
        // 主列表: 取第一个子列表
        return durationMs(Uri.parse(URI.create(uri.toString()).resolve(line).toString()), context);
      }
    }
    return media ? (long) (seconds * 1000) : C.TIME_UNSET;
  }

  /**
   * Xing and VBRI headers are not read here, unlike Mp3Extractor, so a variable bit rate file is
   * timed by its first frame's rate alone.
   */
  private static long mp3(InputStream in) throws IOException {
    long position = 0;
    byte[] id3 = new byte[10];
    in.mark(10);
    if (readUp(in, id3) == 10 && id3[0] == 'I' && id3[1] == 'D' && id3[2] == '3') {
      long size = (id3[6] & 0x7F) << 21 | (id3[7] & 0x7F) << 14 | (id3[8] & 0x7F) << 7 | (id3[9] & 0x7F);
      skip(in, size);
      position = 10 + size;
    } else {
      in.reset();
    }
    // 找第一个帧头 (像 Mp3Extractor 一样最多找 128 KB)
    int header = 0;
    int kbps = 0;
    long limit = position + 128 * 1024;
    int b;
    while (kbps == 0 && position < limit && (b = in.read()) >= 0) {
      header = header << 8 | b;
      position++;
      int version = (header >>> 19) & 3;
      int layer = (header >>> 17) & 3;
      int bitrate = (header >>> 12) & 15;
      int sampleRate = (header >>> 10) & 3;
      if ((header & 0xFFE00000) == 0xFFE00000 && version != 1 && layer == 1 && bitrate != 0 && bitrate != 15
          && sampleRate != 3) {
        kbps = (version == 3 ? KBPS_V1 : KBPS_V2)[bitrate];
      }
    }
    if (kbps == 0) return C.TIME_UNSET;
    long firstFrame = position - 4;
    byte[] buffer = new byte[8192];
    int read;
    while ((read = in.read(buffer)) > 0) position += read;
    return (position - firstFrame) * 8 / kbps;
  }

  private static int readUp(InputStream in, byte[] buffer) throws IOException {
    int n = 0;
    int read;
    while (n < buffer.length && (read = in.read(buffer, n, buffer.length - n)) > 0) n += read;
    return n;
  }

  private static void skip(InputStream in, long n) throws IOException {
    while (n > 0) {
      long skipped = in.skip(n);
      if (skipped <= 0) {
        if (in.read() < 0) throw new EOFException();
        skipped = 1;
      }
      n -= skipped;
    }
  }
}
