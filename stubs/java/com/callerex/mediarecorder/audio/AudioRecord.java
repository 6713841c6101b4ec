// Stand-in for com.callerex.mediarecorder.audio.AudioRecord (the recorder library's microphone,
// not available): while recording it hands on silent PCM, 44100 Hz, 2 channels, 16 bit, in 20 ms
// blocks on the main looper, as the microphone would.
package com.callerex.mediarecorder.audio;

import android.os.Handler;
import android.os.Looper;

public class AudioRecord {
  private static final int BLOCK_MS = 20;
  private final byte[] block = new byte[44100 * 2 * 2 * BLOCK_MS / 1000];
  private final Handler handler = new Handler(Looper.getMainLooper());
  private OnNativeCallbackPCMDataListener listener;

  private final Runnable tick = new Runnable() {
    @Override
    public void run() {
      if (listener != null) {
        listener.callBackSilentPCM(block, block.length);
      }
      handler.postDelayed(this, BLOCK_MS);
    }
  };

  public void setOnNativeCallbackPCMDataListener(OnNativeCallbackPCMDataListener listener) {
    this.listener = listener;
  }

  public void startRecord() {
    handler.removeCallbacks(tick);
    handler.postDelayed(tick, BLOCK_MS);
  }

  public void stopRecord() {
    handler.removeCallbacks(tick);
  }

  public void release() {
    stopRecord();
    listener = null;
  }

  public interface OnNativeCallbackPCMDataListener {
    void callBackSilentPCM(byte[] data, int size);
  }
}
