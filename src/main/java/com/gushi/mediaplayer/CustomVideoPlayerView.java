/*
 * Player view with its controls turned off. play creates one SimpleExoPlayer on first use and
 * reuses it for later URLs until release drops it. ExoPlayer state changes are filtered into
 * PlayerListener callbacks, and a main-thread runnable reports the position every second while
 * playing. start, pause and seekTo drive the player and echo each action to the listener, and play
 * after release builds a fresh player and restarts the loop.
 */
package com.gushi.mediaplayer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

/**
 * 视频播放视图：SimpleExoPlayer 播一个地址，状态和进度交给 PlayerListener；控制条由调用方自己画。
 */
public class CustomVideoPlayerView extends PlayerView {
  private static final long PROGRESS_INTERVAL = 1000;

  private final Handler handler = new Handler(Looper.getMainLooper());
  private SimpleExoPlayer player;
  private PlayerListener listener;
  // 当前视频是否已报过 onReady
  private boolean ready;
  // 上次报来的状态：只在状态变了时回调
  private int state = Player.STATE_IDLE;

  /**
   * Once started, it reschedules itself forever, even while paused, but reports only while
   * isPlaying; release is the only place it is removed.
   */
  private final Runnable progressTask = new Runnable() {
    @Override
    public void run() {
      if (isPlaying() && listener != null) {
        listener.onProgress(player.getCurrentPosition(), player.getDuration());
      }
      handler.postDelayed(this, PROGRESS_INTERVAL);
    }
  };

  private final Player.EventListener eventListener = new Player.EventListener() {
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
      // state is updated even when there is no listener, so later comparisons use the real
      // previous state.
      int previous = state;
      state = playbackState;
      // Events that repeat the last state are dropped, such as a playWhenReady change that leaves
      // the state the same.
      if (listener == null || playbackState == previous) return;
      // Leaving buffering always hides the indicator before the new state's own callback.
      if (previous == Player.STATE_BUFFERING) {
        listener.onHideBuffering();
      }
      if (playbackState == Player.STATE_BUFFERING) {
        listener.onShowBuffering();
      } else if (playbackState == Player.STATE_READY && !ready) {
        ready = true;
        listener.onReady(player.getDuration());
      } else if (playbackState == Player.STATE_ENDED) {
        listener.onPlayFinished();
      }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
      if (listener != null) {
        // The error's type is passed through as the what code.
        listener.onError(error.type, error.getMessage());
      }
    }
  };

  public CustomVideoPlayerView(Context context) {
    this(context, null);
  }

  public CustomVideoPlayerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setUseController(false);
  }

  public void setPlayerListener(PlayerListener listener) {
    this.listener = listener;
  }

  /** 播放 url；autoPlay 为 false 时准备好后停在开头 */
  public void play(String url, boolean autoPlay) {
    if (player == null) {
      player = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(getContext()),
          new DefaultTrackSelector(), new DefaultLoadControl());
      player.addListener(eventListener);
      setPlayer(player);
      // Posted once per player instance. Because release removes it, a later play can post it
      // again without running two loops.
      handler.post(progressTask);
    }
    // Reset so the new source reports onReady again.
    ready = false;
    // Cleared before prepare so the new source waits for start, which is also what sends onStart.
    player.setPlayWhenReady(false);
    player.prepare(new ExtractorMediaSource(Uri.parse(url),
        new DefaultDataSourceFactory(getContext(), Util.getUserAgent(getContext(), "gushi")),
        new DefaultExtractorsFactory(), null, null));
    if (autoPlay) {
      start();
    }
  }

  /**
   * onStart fires on every call, even when already playing; nothing happens while there is no
   * player.
   */
  public void start() {
    if (player == null) return;
    player.setPlayWhenReady(true);
    if (listener != null) listener.onStart();
  }

  public void pause() {
    if (player == null) return;
    player.setPlayWhenReady(false);
    if (listener != null) listener.onPause();
  }

  public void seekTo(long millis) {
    if (player == null) return;
    player.seekTo(millis);
    if (listener != null) listener.onSeek(millis);
  }

  /** 在播（含缓冲中）且未播完 */
  public boolean isPlaying() {
    if (player == null) return false;
    int playbackState = player.getPlaybackState();
    // Buffering counts as playing, so the progress loop keeps reporting during a stall.
    return player.getPlayWhenReady()
        && (playbackState == Player.STATE_BUFFERING || playbackState == Player.STATE_READY);
  }

  public boolean isEnded() {
    return player != null && player.getPlaybackState() == Player.STATE_ENDED;
  }

  /** 当前位置（毫秒） */
  public long getProgrss() {
    return player == null ? 0 : player.getCurrentPosition();
  }

  public void release() {
    // Removed before the null check, so the loop stops even if release is called twice.
    handler.removeCallbacks(progressTask);
    if (player == null) return;
    player.release();
    player = null;
    // Reset so the next player's first event is compared with idle.
    state = Player.STATE_IDLE;
    setPlayer(null);
  }
}
