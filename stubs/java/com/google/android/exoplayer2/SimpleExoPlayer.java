// Stand-in for ExoPlayer 2.9's SimpleExoPlayer: no decoding, no output. prepare() reports
// STATE_BUFFERING, the source's duration is read (remote sources on a thread of their own), then
// STATE_READY; while ready and playWhenReady the position runs on the main looper's clock
// (SystemClock.uptimeMillis) up to the duration, then STATE_ENDED, or back to 0 for a
// LoopingMediaSource. A source that can't be read gives onPlayerError, then STATE_IDLE.
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public class SimpleExoPlayer implements ExoPlayer {
  private final Context context;
  private final ArrayList<Renderer> renderers;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final CopyOnWriteArraySet<Player.EventListener> listeners = new CopyOnWriteArraySet<>();
  // 监听器回调里再改状态时, 新的通知排在当前这轮之后 (和 2.9 一样)
  private final ArrayDeque<Runnable> pending = new ArrayDeque<>();
  private final Runnable endTask = this::onEnd;
  private boolean playWhenReady;
  private boolean loop;
  private int state = STATE_IDLE;
  private int generation;
  private long durationMs = C.TIME_UNSET;
  // 位置 = basePos + (现在 - baseTime), 只在 READY 且 playWhenReady 时走
  private long basePos;
  private long baseTime;
  private float volume = 1f;

  SimpleExoPlayer(DefaultRenderersFactory renderersFactory) {
    context = renderersFactory.context;
    renderers = renderersFactory.createRenderers(handler);
  }

  public void addListener(Player.EventListener listener) {
    listeners.add(listener);
  }

  public void removeListener(Player.EventListener listener) {
    listeners.remove(listener);
  }

  /**
   * Only an ExtractorMediaSource, bare or wrapped once in a LoopingMediaSource, can be prepared
   * here; any other MediaSource fails this cast with a ClassCastException, whereas ExoPlayer
   * accepts any MediaSource.
   */
  public void prepare(MediaSource mediaSource) {
    handler.removeCallbacksAndMessages(null);
    final int g = ++generation;
    loop = mediaSource instanceof LoopingMediaSource;
    final ExtractorMediaSource source =
        (ExtractorMediaSource) (loop ? ((LoopingMediaSource) mediaSource).childSource : mediaSource);
    sync();
    basePos = 0;
    durationMs = C.TIME_UNSET;
    setState(STATE_BUFFERING);
    Runnable load = () -> {
      long duration = C.TIME_UNSET;
      IOException error = null;
      try {
        duration = source.loadDurationMs(context);
      } catch (IOException e) {
        error = e;
      }
      final long d = duration;
      final IOException e = error;
      handler.post(() -> {
        if (g == generation) loaded(d, e);
      });
    };
    String scheme = source.uri.getScheme();
    if ("http".equals(scheme) || "https".equals(scheme)) {
      new Thread(load).start();
    } else {
      // A local source's duration is read on the calling thread, so prepare() blocks until the
      // file has been scanned; ExoPlayer instead loads on its own playback and loader threads.
      load.run();
    }
  }

  private void loaded(long duration, IOException e) {
    if (e != null) {
      final ExoPlaybackException error = ExoPlaybackException.createForSource(e);
      dispatch(() -> {
        for (Player.EventListener l : listeners) l.onPlayerError(error);
      });
      setState(STATE_IDLE);
    } else {
      durationMs = duration;
      setState(STATE_READY);
    }
  }

  public void setPlayWhenReady(boolean playWhenReady) {
    if (this.playWhenReady == playWhenReady) return;
    sync();
    this.playWhenReady = playWhenReady;
    schedule();
    notifyState();
  }

  public boolean getPlayWhenReady() {
    return playWhenReady;
  }

  public int getPlaybackState() {
    return state;
  }

  /** 跳转后像 2.9 一样先报 BUFFERING 再报 READY (或到头时 ENDED) */
  public void seekTo(long positionMs) {
    sync();
    basePos = durationMs == C.TIME_UNSET ? positionMs : Math.min(positionMs, durationMs);
    schedule();
    if (state == STATE_READY || state == STATE_ENDED) {
      handler.post(() -> {
        setState(STATE_BUFFERING);
        handler.post(() -> setState(STATE_READY));
      });
    }
  }

  public long getDuration() {
    return durationMs;
  }

  public long getCurrentPosition() {
    if (state != STATE_READY || !playWhenReady) return basePos;
    long position = basePos + SystemClock.uptimeMillis() - baseTime;
    return durationMs == C.TIME_UNSET ? position : Math.min(position, durationMs);
  }

  /**
   * The volume is only stored and nothing reads it, whereas ExoPlayer passes it to its audio
   * renderers.
   */
  public void setVolume(float audioVolume) {
    volume = audioVolume;
  }

  public void release() {
    handler.removeCallbacksAndMessages(null);
    generation++;
    sync();
    state = STATE_IDLE;
  }

  private void sync() {
    basePos = getCurrentPosition();
    baseTime = SystemClock.uptimeMillis();
  }

  private void setState(int newState) {
    if (state == newState) return;
    sync();
    state = newState;
    schedule();
    notifyState();
  }

  private void schedule() {
    handler.removeCallbacks(endTask);
    if (state == STATE_READY && playWhenReady && durationMs != C.TIME_UNSET) {
      handler.postAtTime(endTask, baseTime + durationMs - basePos);
    }
  }

  private void onEnd() {
    if (loop) {
      basePos = 0;
      baseTime = SystemClock.uptimeMillis();
      schedule();
    } else {
      setState(STATE_ENDED);
    }
  }

  private void notifyState() {
    final boolean pwr = playWhenReady;
    final int s = state;
    dispatch(() -> {
      for (Player.EventListener l : listeners) l.onPlayerStateChanged(pwr, s);
    });
  }

  private void dispatch(Runnable notification) {
    boolean busy = !pending.isEmpty();
    pending.addLast(notification);
    if (busy) return;
    while (!pending.isEmpty()) {
      pending.peekFirst().run();
      pending.removeFirst();
    }
  }
}
