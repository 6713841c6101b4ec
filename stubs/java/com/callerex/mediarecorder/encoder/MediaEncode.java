// Stand-in for com.callerex.mediarecorder.encoder.MediaEncode (the recorder library's encoder,
// not available). It writes an ISO media file at the path given: ftyp, an mdat holding the PCM
// it was fed, and a moov whose mvhd carries the time recorded (timescale 1000). There is no GL
// here, so no picture track is written (every frame would be one solid colour).
package com.callerex.mediarecorder.encoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.EGLContext;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;

public class MediaEncode {
  private static final int MDAT_AT = 24;
  private String path;
  private RandomAccessFile out;
  private long startMs;

  public MediaEncode(Context context, int textureId, int width, int height) {
  }

  public void initEncoder(EGLContext eglContext, String path, String mimeType, int videoWidth,
                          int videoHeight, int sampleRate, int channels) {
    this.path = path;
  }

  // 不写画面轨，贴纸与水印无处可画
  public void setSticker(Bitmap sticker) {
  }

  public void setWatermark(Bitmap watermark) {
  }

  public void startRecord() {
    try {
      out = new RandomAccessFile(path, "rw");
      out.setLength(0);
      out.writeInt(MDAT_AT);
      out.writeBytes("ftypisom");
      out.writeInt(0x200);
      out.writeBytes("isommp41");
      out.writeInt(8);
      out.writeBytes("mdat");
      startMs = SystemClock.uptimeMillis();
    } catch (IOException e) {
      Log.e("MediaEncode", "startRecord", e);
    }
  }

  public void setPCMData(byte[] data, int size) {
    if (out == null) {
      return;
    }
    try {
      out.write(data, 0, size);
    } catch (IOException e) {
      Log.e("MediaEncode", "setPCMData", e);
    }
  }

  public void stopRecord() {
    if (out == null) {
      return;
    }
    try {
      long end = out.getFilePointer();
      out.seek(MDAT_AT);
      out.writeInt((int) (end - MDAT_AT));
      out.seek(end);
      out.writeInt(8 + 108);
      out.writeBytes("moov");
      out.writeInt(108);
      out.writeBytes("mvhd");
      out.write(new byte[12]); // version, flags, creation and modification time
      out.writeInt(1000);
      out.writeInt((int) (SystemClock.uptimeMillis() - startMs));
      out.writeInt(0x00010000); // rate 1.0
      out.writeShort(0x0100); // volume 1.0
      out.write(new byte[10]);
      for (int m : new int[]{0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000}) {
        out.writeInt(m);
      }
      out.write(new byte[24]);
      out.writeInt(1); // next track id
      out.close();
    } catch (IOException e) {
      Log.e("MediaEncode", "stopRecord", e);
    }
    out = null;
  }
}
