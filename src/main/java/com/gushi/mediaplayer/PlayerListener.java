/*
 * Callbacks from CustomVideoPlayerView. Readiness, per-second progress, buffering, end and error
 * come from player events, while start, pause and seek echo the view's own methods.
 */
package com.gushi.mediaplayer;

/**
 * CustomVideoPlayerView 的回调，都在主线程；只实现要用的。
 */
public interface PlayerListener {

  /** 新视频第一次可以播放，duration 为毫秒 */
  default void onReady(long duration) {
  }

  /** 播放中每秒一次 */
  default void onProgress(long position, long duration) {
  }

  default void onShowBuffering() {
  }

  default void onHideBuffering() {
  }

  default void onPlayFinished() {
  }

  default void onError(int what, String message) {
  }

  default void onStart() {
  }

  default void onPause() {
  }

  default void onSeek(long millis) {
  }

  default void onFullscreenClick() {
  }
}
