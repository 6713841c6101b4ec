/*
 * Wraps a CustomVideoPlayerView, forwarding its events to the PlayerCallback given to playVideo
 * and turning vertical swipes on the video into volume or brightness steps. Touching down toggles
 * the host activity's controls, and after the finger lifts a 3 s resumeRunnable hides them again.
 * Volume and brightness overlays appear on each step and hide 500 ms after the last one. Children
 * exist only if the constructor ran initViews, and releaseVideo, also called on detach, stops the
 * player and the pending hide.
 */
package com.fenmezo.gushi.ui.view;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.core.util.ScreenUtil;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.config.App;
import com.fenmezo.gushi.ui.activity.StudyPoemActivity;
import com.bumptech.glide.Glide;
import com.soldador.manager.EventTracker;
import com.gushi.mediaplayer.CustomVideoPlayerView;
import com.gushi.mediaplayer.PlayerListener;

public class PoemVideoView extends RelativeLayout {


    private CustomVideoPlayerView videoPlayer;

    /**
     * Set by playVideo; the player listener calls it without a null check, so playVideo has to
     * come before the player reports events.
     */
    private PlayerCallback callback;

    private ImageView topIcon;

    private ImageView centerPlayIcon;

    private ImageView fullscreenButton;

    private VolumeAndBrightnessProgressView brightnessView;

    private VolumeAndBrightnessProgressView volumeView;

    private AudioManager audioManager;
    /**
     * Music-stream maximum, read once in initViews; setVolume clamps to it.
     */
    private int maxVolume;

    /**
     * Builds the player and its touch handling, then the overlays in drawing order above it: top
     * icon, centre play icon, fullscreen button, brightness view and volume view, each starting
     * GONE.
     */
    private void initViews() {
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        videoPlayer = new CustomVideoPlayerView(activity);
        FrameLayout.LayoutParams playerParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        videoPlayer.setLayoutParams(playerParams);
        // Each player event is passed straight to callback under the matching name.
        videoPlayer.setPlayerListener(new PlayerListener() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onSeek(long millis) {
                callback.onSeek(millis);
            }

            @Override
            public void onPause() {
                callback.onPause();
            }

            @Override
            public void onFullscreenClick() {
                callback.onFullscreenClick();
            }

            @Override
            public void onProgress(long millis, long totalMillis) {
                callback.onProgressUpdate(millis, totalMillis);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callback.onError(errorCode, errorMsg);
            }
        });

        // Vertical swipes change the volume on the right half and the brightness on the left half
        videoPlayer.setOnTouchListener(new OnTouchListener() {

            // Returning true for every action consumes the whole gesture here, so the player's own
            // touch handling is not called.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int screenWidth = ScreenUtil.getScreenWidth();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:

                        float currentX = event.getX();
                        float currentY = event.getY();
                        float deltaY = lastY - currentY;
                        float deltaX = currentX - lastX;

                        // Moves more horizontal than vertical are ignored. The side comes from
                        // lastX, which is set only on ACTION_DOWN, so a gesture keeps the side
                        // where it started.
                        if (Math.abs(deltaX) > Math.abs(deltaY)) return true;
                        if (lastX > screenWidth / 2) {
                            // deltaY is positive when the finger moves up; each time it passes 20
                            // px, lastY catches up and the volume moves one step. Example: a
                            // steady 65 px upward swipe on the right half gives about three +1
                            // steps.
                            if (deltaY > 20 && Math.abs(deltaY) > 1) {
                                lastY = currentY;
                                setVolume(1);
                            }
                            if (deltaY < -20 && Math.abs(deltaY) > 1) {
                                lastY = currentY;
                                setVolume(-1);
                            }
                        } else {
                            // lastY moves to the current point as for volume, so each further
                            // 20 px step gives one more brightness step.
                            if (deltaY > 20 && Math.abs(deltaY) > 1) {
                                lastY = currentY;
                                setBrightness(10);
                            }
                            if (deltaY < -20 && Math.abs(deltaY) > 1) {
                                lastY = currentY;
                                setBrightness(-10);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_DOWN:
                        // Touch-down cancels any pending auto-hide and toggles the activity's
                        // controls.
                        cancelPendingResume();
                        if (activity.controlsVisible) {
                            activity.hideControls();
                        } else {
                            activity.showControls(true);
                        }
                        lastX = event.getX();
                        lastY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Lifting the finger while controls are shown schedules resumeRunnable to
                        // hide them after 3 s.
                        if (activity.controlsVisible) {
                            App.getMainHandler().postDelayed(resumeRunnable, 3000);
                        }
                        break;

                    case MotionEvent.ACTION_HOVER_MOVE:
                        // Hover moves cancel the pending hide without scheduling a new one.
                        App.getMainHandler().removeCallbacks(resumeRunnable);
                        break;
                }
                return true;
            }
        });

        addView(videoPlayer);

        topIcon = new ImageView(activity);
        LayoutParams params = new LayoutParams(
                ScreenUtil.getDimensionPx(R.dimen.top_icon_width),
                ScreenUtil.getDimensionPx(R.dimen.top_icon_height));
        params.topMargin = ScreenUtil.getDimensionPx(R.dimen.top_icon_margin);
        topIcon.setLayoutParams(params);
        Glide.with(activity).load(R.drawable.icon_detail).into(topIcon);

        topIcon.setVisibility(View.GONE);
        addView(topIcon);

        centerPlayIcon = new ImageView(activity);
        params = new LayoutParams(
                ScreenUtil.getDimensionPx(R.dimen.center_play_icon_width),
                ScreenUtil.getDimensionPx(R.dimen.center_play_icon_height));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        centerPlayIcon.setLayoutParams(params);
        Glide.with(activity).load(R.drawable.icon_animation).into(centerPlayIcon);

        centerPlayIcon.setVisibility(View.GONE);
        addView(centerPlayIcon);

        fullscreenButton = new ImageView(activity);
        params = new LayoutParams(ScreenUtil.getDimensionPx(R.dimen.full_screen_button_width),
                ScreenUtil.getDimensionPx(R.dimen.full_screen_button_height));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.rightMargin = ScreenUtil.getDimensionPx(R.dimen.full_screen_button_margin);
        fullscreenButton.setLayoutParams(params);
        Glide.with(activity).load(R.drawable.ic_fullscreen_white_24dp).into(fullscreenButton);
        fullscreenButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                callback.onFullscreenClick();
            }
        });
        fullscreenButton.setVisibility(View.GONE);
        addView(fullscreenButton);

        brightnessView = new VolumeAndBrightnessProgressView(activity,
                VolumeAndBrightnessProgressView.Type.BRIGHTNESS);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        brightnessView.setLayoutParams(params);
        brightnessView.setVisibility(View.GONE);
        addView(brightnessView);

        volumeView = new VolumeAndBrightnessProgressView(activity, VolumeAndBrightnessProgressView.Type.VOLUME);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        volumeView.setLayoutParams(params);
        volumeView.setVisibility(View.GONE);
        addView(volumeView);
    }

    public interface PlayerCallback {
        void onStart();

        void onSeek(long millis);

        void onPause();

        void onFullscreenClick();

        void onProgressUpdate(long millis, long totalMillis);

        void onError(int errorCode, String errorMsg);
    }

    /**
     * Returns 0 when initViews did not run.
     */
    public long getProgress() {
        return videoPlayer != null ? videoPlayer.getProgrss() : 0;
    }

    public void hideVideo() {
        videoPlayer.setVisibility(View.GONE);
    }

    /**
     * The callback is stored before playback starts so the first player events reach it.
     */
    public void playVideo(String videoUrl, PlayerCallback callback) {
        this.callback = callback;
        videoPlayer.play(videoUrl, true);
    }

    public boolean isPlaying() {
        if (videoPlayer == null) {
            return false;
        }
        return videoPlayer.isPlaying();
    }

    public void pauseVideo() {
        if (videoPlayer != null && videoPlayer.isPlaying()) {
            videoPlayer.pause();
        }
    }

    public void resumeVideo() {
        if (videoPlayer != null && !videoPlayer.isPlaying()) {
            videoPlayer.start();
        }

    }

    /**
     * Pauses before releasing the player, and also removes the pending controls hide.
     */
    public void releaseVideo() {
        if (videoPlayer != null) {
            videoPlayer.pause();
            videoPlayer.release();
        }
        cancelPendingResume();
    }

    /**
     * Detaching ends the page event and releases the player through releaseVideo.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventTracker.onPageEnd("pageAnimation");
        releaseVideo();
    }

    /**
     * Reads the position before switching source, then seeks the new source to it. Example: at
     * 42000 ms the new URL starts and seeks to 42000 ms.
     */
    public void changeVideo(String url) {
        if (videoPlayer != null) {
            long progress = getProgress();
            videoPlayer.play(url, true);
            seekTo(progress);
        }
    }

    public void seekTo(long millis) {
        if (videoPlayer != null) {
            videoPlayer.seekTo(millis);
        }
    }


    private StudyPoemActivity activity;

    public PoemVideoView(StudyPoemActivity activity) {
        this(activity, null);
    }

    /**
     * initViews runs only on API 17 and later, where Activity.isDestroyed exists, and only if the
     * activity is not destroyed; otherwise the children stay null and the methods that check for
     * null return false, 0 or do nothing.
     */
    public PoemVideoView(StudyPoemActivity activity, AttributeSet attrs) {
        super(activity, attrs);
        this.activity = activity;
        if (Build.VERSION.SDK_INT >= 17) {
            if (!activity.isDestroyed()){
                initViews();
            }
        }
        EventTracker.onPageStart("pageAnimation");
    }

    public void cancelPendingResume() {
        App.getMainHandler().removeCallbacks(resumeRunnable);
    }

    /**
     * Posted 3 s after touch-up to hide the activity's controls; cancelPendingResume and hover
     * moves remove it.
     */
    Runnable resumeRunnable = new Runnable() {
        @Override
        public void run() {
            activity.hideControls();
        }
    };

    public void showVideo() {
        videoPlayer.setVisibility(View.VISIBLE);
    }

    /**
     * Vertical reference point for swipe steps; it moves to the current point after each step.
     */
    private float lastY = 0;

    /**
     * Touch-down x position; decides volume or brightness for the whole gesture.
     */
    private float lastX = 0;

    /**
     * 设置亮度
     */
    public void setBrightness(float brightness) {
        WindowManager.LayoutParams lpa = activity.getWindow()
                .getAttributes();
        // One step of 10 is 10/255 of full brightness. Example: 0.5 + 10/255 ≈ 0.539. The result
        // is held between 0.1 and 1. A negative window value follows the system, so that is read.
        if (lpa.screenBrightness < 0) {
            lpa.screenBrightness = Settings.System.getInt(activity.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, 255) / 255.0f;
        }
        lpa.screenBrightness += brightness / 255.0f;
        if (lpa.screenBrightness > 1f) {
            lpa.screenBrightness = 1f;
        } else if (lpa.screenBrightness < 0.1) {
            lpa.screenBrightness = 0.1f;
        }
        // The value is applied to this window only and shown on brightnessView; removing the hide
        // before reposting keeps the overlay up until 500 ms after the last step.
        activity.getWindow().setAttributes(lpa);
        float progress = lpa.screenBrightness;
        brightnessView.setBrightness(progress);
        brightnessView.setVisibility(View.VISIBLE);
        App.getMainHandler().removeCallbacks(hideBrightnessRunnable);
        App.getMainHandler().postDelayed(hideBrightnessRunnable, 500);
    }

    /**
     * Hides the brightness overlay; reposted on each step so only the last post fires.
     */
    private Runnable hideBrightnessRunnable = new Runnable() {
        @Override
        public void run() {
            brightnessView.setVisibility(View.GONE);
        }
    };

    private Runnable hideVolumeRunnable = new Runnable() {
        @Override
        public void run() {
            volumeView.setVisibility(View.GONE);
        }
    };

    /**
     * Clamps the new music volume to 1..maxVolume, so swipes never mute it. Example: with maximum
     * 15, a +1 step at 15 stays 15 and a −1 step at 1 stays 1. Flags 0 shows no system volume
     * panel; volumeView is shown instead and hidden 500 ms after the last step.
     */
    public void setVolume(int vol) {
        int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + vol;
        if (current > maxVolume) {
            current = maxVolume;
        }
        if (current < 1) {
            current = 1;
        }

        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current, 0);
        volumeView.setProgressPercent(current, maxVolume);
        volumeView.setVisibility(View.VISIBLE);
        App.getMainHandler().removeCallbacks(hideVolumeRunnable);
        App.getMainHandler().postDelayed(hideVolumeRunnable, 500);
    }

}
