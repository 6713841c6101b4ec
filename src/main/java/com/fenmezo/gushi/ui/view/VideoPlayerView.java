/*
 * Wraps one SimpleExoPlayer, created by the first prepare and destroyed by release; the next
 * prepare creates a new one. eventListener turns player state changes into callback calls, and
 * progressRunnable polls the position on the main handler. stop saves the position and releases
 * the player, so syncPlayState can later rebuild it at that point.
 */
package com.fenmezo.gushi.ui.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.fenmezo.gushi.config.App;
import com.fenmezo.gushi.ui.activity.StudyPoemActivity;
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
import com.google.android.exoplayer2.video.VideoListener;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 动画环节的视频：load 的地址交给 SimpleExoPlayer 播放，状态和进度报给 PlayerCallback。点一下切换
 * StudyPoemActivity 的控制栏，抬手后 3 秒自动收起（suspend 取消）。
 */
public class VideoPlayerView extends PlayerView implements VideoListener{
    private SimpleExoPlayer player;
    private Condition condition;
    private Lock lock;
    /**
     * Set only by load and called without null checks, so load must run before prepareAndPlay or
     * any player event.
     */
    private PlayerCallback callback;
    private String url;
    // stop 后 player 为 null，位置记在这里，syncPlayState 从这里接着播
    private long position;
    private boolean prepared;
    // 上次报过的状态，只在变化时回调
    private int state = Player.STATE_IDLE;

    Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            ((StudyPoemActivity) getContext()).hideControls();
        }
    };

    // 播放中每秒报一次进度
    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // The loop keeps reposting itself whether or not playback runs; only release removes
            // it.
            if (isPlaying()) {
                callback.onProgress(player.getCurrentPosition(), player.getDuration());
            }
            App.getMainHandler().postDelayed(this, 1000);
        }
    };

    private Player.EventListener eventListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Example: READY, then prepare on a new URL, then READY again is still reported,
            // because prepare resets state to IDLE.
            if (playbackState == state) {
                return;
            }
            state = playbackState;
            switch (playbackState) {
                case Player.STATE_BUFFERING:
                    callback.onBuffering();
                    break;
                case Player.STATE_READY:
                    // 每次准备后第一次就绪时报总时长
                    if (!prepared) {
                        prepared = true;
                        callback.onPrepared(player.getDuration());
                    }
                    callback.onReady();
                    break;
                case Player.STATE_ENDED:
                    callback.onCompletion();
                    break;
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            callback.onError(error.type, error.getMessage());
        }
    };

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        new DefaultExtractorsFactory();
        lock = new ReentrantLock();
        condition = lock.newCondition();
    }

    /**
     * Throws NullPointerException while there is no player: before load and after stop or release.
     */
    public long getDuration() {
        return player.getDuration();
    }

    /**
     * 准备地址并报给 callback，不自动播放
     */
    public void load(String url, PlayerCallback callback) {
        this.callback = callback;
        prepare(url);
    }

    private void prepare(String url) {
        this.url = url;
        // The listener, the view binding and the progress loop are set up once per player. Later
        // calls reuse them and only swap the media source.
        if (player == null) {
            player = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(getContext()),
                    new DefaultTrackSelector(), new DefaultLoadControl());
            player.addListener(eventListener);
            setPlayer(player);
            App.getMainHandler().post(progressRunnable);
        }
        // These are reset before player.prepare so the events from the new source are judged
        // fresh, which gives one onPrepared per prepare.
        prepared = false;
        state = Player.STATE_IDLE;
        player.prepare(new ExtractorMediaSource(Uri.parse(url),
                new DefaultDataSourceFactory(getContext(), Util.getUserAgent(getContext(), "gushi")),
                new DefaultExtractorsFactory(), null, null));
    }

    public void prepareAndPlay(String url) {
        prepare(url);
        play();
    }

    public void play() {
        // Needs a live player, like getDuration.
        player.setPlayWhenReady(true);
    }

    public void pause() {
        player.setPlayWhenReady(false);
    }

    public void seekTo(long millis) {
        player.seekTo(millis);
    }

    public boolean isPlaying() {
        // Returns false once playback ends or while idle, even if playWhenReady is still set.
        return player != null && player.getPlayWhenReady()
                && (player.getPlaybackState() == Player.STATE_BUFFERING || player.getPlaybackState() == Player.STATE_READY);
    }

    public long getProgress() {
        // Example: a stop at 42000 ms keeps 42000 here until the next prepare. Before any player
        // exists, this returns 0.
        return player != null ? player.getCurrentPosition() : position;
    }

    /**
     * 退到后台时释放播放器，记下位置
     */
    public void stop() {
        // The position must be read while the player still exists, since release sets it to null.
        position = getProgress();
        release();
    }

    /**
     * stop 之后重新准备同一地址，回到停下的位置
     */
    public void syncPlayState() {
        // Does nothing while a player exists, and it never calls play itself.
        if (player == null) {
            prepare(url);
            player.seekTo(position);
        }
    }

    public void release() {
        // Cancels a pending hide and the progress loop even when no player exists. A second call
        // only repeats these removals.
        suspend();
        App.getMainHandler().removeCallbacks(progressRunnable);
        if (player != null) {
            player.release();
            player = null;
            setPlayer(null);
        }
    }

    /**
     * 取消自动收起控制栏
     */
    public void suspend() {
        App.getMainHandler().removeCallbacks(hideControlsRunnable);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The cast requires the view's context to be a StudyPoemActivity.
        StudyPoemActivity activity = (StudyPoemActivity) getContext();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                suspend();
                if (activity.controlsVisible) {
                    activity.hideControls();
                } else {
                    activity.showControls(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Checks visibility as the finger lifts, after the toggle on ACTION_DOWN.
                if (activity.controlsVisible) {
                    App.getMainHandler().postDelayed(hideControlsRunnable, 3000);
                }
                break;
        }
        // Consumes every event, so the view keeps receiving the ACTION_UP that follows its
        // ACTION_DOWN.
        return true;
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    }

    @Override
    public void onRenderedFirstFrame() {
    }

    /**
     * Times are in milliseconds. onPrepared comes once per prepare, just before the first onReady.
     * onBuffering, onReady and onCompletion come only on state changes. onProgress comes each
     * second while isPlaying is true, and onError gets the exception type and message.
     */
    public interface PlayerCallback {
        void onPrepared(long totalDuration);

        void onReady();

        void onBuffering();

        void onCompletion();

        void onProgress(long playedDuration, long totalDuration);

        void onError(int error_code, String msg);
    }
}
