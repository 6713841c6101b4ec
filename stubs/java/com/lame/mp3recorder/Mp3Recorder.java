// Stand-in for com.lame.mp3recorder.Mp3Recorder (LAME microphone-to-mp3 recorder, not available):
// start() creates the file, stop() fills it with silent MPEG-1 Layer III frames for the time
// recorded (32 kbit/s, 48 kHz, mono: 96-byte frames of 24 ms, header then zeroed side info and data).
package com.lame.mp3recorder;

import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Mp3Recorder {
  private static final int FRAME_BYTES = 96;
  private static final int FRAME_MS = 24;
  private final File file;
  private long startMs = -1;

  public Mp3Recorder(File file) {
    this.file = file;
  }

  public void start() throws IOException {
    if (startMs >= 0) {
      return;
    }
    new FileOutputStream(file).close();
    startMs = SystemClock.uptimeMillis();
  }

  public void stop() {
    if (startMs < 0) {
      return;
    }
    long frames = (SystemClock.uptimeMillis() - startMs) / FRAME_MS;
    startMs = -1;
    byte[] frame = new byte[FRAME_BYTES];
    frame[0] = (byte) 0xFF;
    frame[1] = (byte) 0xFB; // MPEG-1, Layer III, no CRC
    frame[2] = (byte) 0x14; // 32 kbit/s, 48000 Hz, no padding
    frame[3] = (byte) 0xC0; // mono
    try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
      for (long i = 0; i < frames; i++) {
        out.write(frame);
      }
    } catch (IOException e) {
      Log.e("Mp3Recorder", "stop", e);
    }
  }
}
