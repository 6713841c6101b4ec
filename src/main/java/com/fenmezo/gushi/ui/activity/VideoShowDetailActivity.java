/*
 * Full-screen player for one video whose source, cover and ids come from the launching intent's
 * extras. initView sizes the player and cover to 16:9, wires the buttons, seek bar and touch
 * listener, then starts playback through playVideo, sometimes only after a mobile-data
 * confirmation. The listener registered in playVideo drives the cover, replay button, buffering
 * spinner, seek bar and time text. Taps and button handlers show the overlay controls and re-arm a
 * 3-second hideControlsTask on the main handler. The playFinished and shared flags carry state
 * into onResume; onStop pauses the player, and back or onDestroy releases it.
 */
package com.fenmezo.gushi.ui.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.core.net.ApiClient;
import app.core.net.callback.DownloadCallback;
import app.core.util.ImageLoader;
import app.core.util.LogUtil;
import app.core.util.ScreenUtil;
import app.core.util.TimeFormatUtil;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.config.App;
import com.fenmezo.gushi.ui.activity.base.BaseActivity;
import com.fenmezo.gushi.ui.dialog.ProgressDialog;
import com.fenmezo.gushi.ui.view.circleanim.ProgressView;
import com.bumptech.glide.Glide;
import com.alsavio.NetworkUtils;
import com.soldador.manager.EventTracker;
import com.gushi.mediaplayer.CustomVideoPlayerView;
import com.gushi.mediaplayer.PlayerListener;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;

/**
 * Acts as the click listener for the back, share, download, play and replay buttons.
 */
public class VideoShowDetailActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private ImageView shareButton;
    private ImageView downloadButton;
    private ImageView playButton;
    private ImageView replayButton;
    private ImageView coverImage;
    private CustomVideoPlayerView videoPlayer;
    private ProgressView loadingView;
    private RelativeLayout controlsTop;
    private RelativeLayout controlsBottom;
    private LinearLayout bottomBar;
    private SeekBar seekBar;
    private TextView timeText;
    /**
     * Defaults to 1 when the extra is absent. Type 3 loads the cover from url itself, skips the
     * mobile-data prompt and hides share and download; types 1 and 2 choose the share parameters.
     */
    private int type;
    private int id;
    private String url;
    private String cover;
    /**
     * Used as the share id for type 1 and in the download file name.
     */
    private int poetryId;
    /**
     * Set when a share starts; onResume shows the success toast once and clears it.
     */
    private boolean shared;
    /**
     * True after the user pauses or playback ends, which keeps onResume from restarting the video;
     * play and replay clear it.
     */
    private boolean playFinished;

    @Override
    public int getLayoutId() {
        return 2131427380;
    }

    @Override
    public void initView() {
        type = getIntent().getIntExtra("type", 1);
        id = getIntent().getIntExtra("id", 0);
        url = getIntent().getStringExtra("url");
        cover = getIntent().getStringExtra("cover");
        poetryId = getIntent().getIntExtra("poetryId", 0);
        bottomBar = findViewById(R.id.ll_video_show_detail_bottom_bar);
        ((RelativeLayout.LayoutParams) bottomBar.getLayoutParams()).bottomMargin = (int) ScreenUtil.scaleForScreen(-10);
        videoPlayer = findViewById(R.id.vp_video_show_detail);
        videoPlayer.setOnTouchListener(touchListener);
        coverImage = findViewById(R.id.iv_video_show_detail_cover);
        replayButton = findViewById(R.id.iv_video_show_detail_play_again);
        // resize surface view to the largest 16:9 area that fits the screen
        float width = 16F / ScreenUtil.getScreenWidth();
        float height = 9F / ScreenUtil.getScreenHeight();
        float factor = Math.max(height, width);
        int finalWidth = (int) (16F / factor);
        int finalHeight = (int) (9F / factor);
        videoPlayer.getLayoutParams().height = finalHeight;
        videoPlayer.getLayoutParams().width = finalWidth;
        videoPlayer.setResizeMode(3);
        // The cover gets the same size so it lines up with the video until onReady hides it.
        coverImage.getLayoutParams().height = finalHeight;
        coverImage.getLayoutParams().width = finalWidth;
        // For type 3 the url itself is loaded as the cover image; the other types use the separate
        // cover extra.
        if (type == 3) {
            Glide.with(this).load(url).into(coverImage);
        } else {
            ImageLoader.loadUrlInActivity(this, cover, coverImage);
        }
        backButton = findViewById(R.id.iv_video_show_detail_back);
        shareButton = findViewById(R.id.iv_video_show_detail_share);
        downloadButton = findViewById(R.id.iv_video_show_detail_download);
        playButton = findViewById(R.id.iv_video_show_detail_play);
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        replayButton.setOnClickListener(this);
        loadingView = findViewById(R.id.pv_video_show_detail_loading);

        loadingView.setColorSchemeColors(Color.WHITE);
        controlsTop = findViewById(R.id.rl_video_show_detail_controls_top);
        controlsBottom = findViewById(R.id.rl_video_show_detail_controls_bottom);
        seekBar = findViewById(R.id.sb_video_show_detail_progress);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser filters out the setProgress calls that updateProgress makes, so only
                // drags seek the player.
                if (fromUser && videoPlayer != null) {
                    videoPlayer.seekTo(progress);
                    updateProgress(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Keeps the controls on screen while the thumb is being dragged.
                App.getMainHandler().removeCallbacks(hideControlsTask);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                App.getMainHandler().removeCallbacks(hideControlsTask);
                // Removing the task first leaves only one pending hide, due 3 seconds after
                // release.
                App.getMainHandler().postDelayed(hideControlsTask, 3000L);
            }
        });
        timeText = findViewById(R.id.tv_video_show_detail_time);

        // on mobile data, ask before streaming a non-cached video
        if (NetworkUtils.isConnected(this) && !NetworkUtils.isWifi(this)) {
            // The dialog can't be cancelled without a choice. Continue starts playback, and Cancel
            // only closes the dialog, so the video never starts.
            if (type != 3) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                builder.setMessage("当前处于2G/3G/4G网络，播放将耗费流量，是否继续？");
                builder.setPositiveButton("继续", (dialog, which) -> {
                    playVideo(url);
                    dialog.dismiss();
                });
                builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                playVideo(url);
            }
        } else {
            playVideo(url);
        }
        // Type 3 offers no share or download and shows a toast instead.
        if (type == 3) {
            shareButton.setVisibility(View.GONE);
            downloadButton.setVisibility(View.GONE);
            showToast("正在播放缓存视频");
        }
    }

    /**
     * Tracks whether the overlay is shown; the touch listener reads it to toggle.
     */
    public boolean controlsVisible;

    /**
     * Slides the top bar down from minus its height and the bottom bar up from plus its height,
     * both over 300 ms.
     */
    public void showControls() {
        controlsVisible = true;
        applyImmersiveMode();
        controlsBottom.setVisibility(View.VISIBLE);
        controlsTop.setVisibility(View.VISIBLE);
        ObjectAnimator anim = ObjectAnimator.ofFloat(controlsTop, "translationY", -controlsTop.getHeight(), 0F);
        anim.setDuration(300);
        anim.start();
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(controlsBottom, "translationY", controlsBottom.getHeight(), 0F);
        anim1.setDuration(300);
        anim1.start();
    }

    /**
     * Cancels any pending auto-hide, then slides the bars out by their own heights. Visibility
     * stays VISIBLE, so only the translation moves them off screen.
     */
    public void hideControls() {
        App.getMainHandler().removeCallbacks(hideControlsTask);
        controlsVisible = false;
        controlsBottom.setVisibility(View.VISIBLE);
        controlsTop.setVisibility(View.VISIBLE);
        ObjectAnimator anim = ObjectAnimator.ofFloat(controlsTop, "translationY", 0F, -controlsTop.getHeight());
        anim.setDuration(300);
        anim.start();
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(controlsBottom, "translationY", 0F, controlsBottom.getHeight());
        anim1.setDuration(300);
        anim1.start();
    }

    /**
     * Posted with a 3000 ms delay after play, taps and seek releases. Callers usually remove it
     * first so that the timer restarts.
     */
    Runnable hideControlsTask = () -> hideControls();

    // a tap toggles the controls; releasing schedules them to hide again
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            ScreenUtil.getScreenWidth();
            final int action = event.getAction();
            switch (action) {
                // Touch-down toggles the overlay straight away instead of waiting for a click.
                case MotionEvent.ACTION_DOWN:
                    if (controlsVisible) {
                        hideControls();
                    } else {
                        showControls();
                    }
                    break;
                // Auto-hide is armed only if this touch left the controls visible.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (controlsVisible) {
                        App.getMainHandler().postDelayed(hideControlsTask, 3000L);
                    }
                    break;
                case MotionEvent.ACTION_HOVER_MOVE:
                    App.getMainHandler().removeCallbacks(hideControlsTask);
                    break;
                default:
                    break;
            }
            // Returning true consumes every event, which is what lets the view receive the
            // ACTION_UP that follows a down.
            return true;
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_video_show_detail_back:
                // Releases the player before closing the activity.
                pauseVideo();
                finish();
                break;
            case R.id.iv_video_show_detail_share:
                shareVideo();
                EventTracker.onEvent(this, "clickPersonalMyShow_video_share");
                break;
            case R.id.iv_video_show_detail_download:
                downloadVideo();
                EventTracker.onEvent(this, "clickPersonalMyShow_video_download");
                break;
            case R.id.iv_video_show_detail_play:
                // Any play/pause tap restarts the 3-second auto-hide.
                App.getMainHandler().removeCallbacks(hideControlsTask);
                App.getMainHandler().postDelayed(hideControlsTask, 3000L);
                // Pausing sets playFinished so onResume won't restart the video; resuming a video
                // that has ended first rewinds it to 0.
                if (videoPlayer.isPlaying()) {
                    playButton.setImageResource(2131493122);
                    playFinished = true;
                    videoPlayer.pause();
                } else {
                    if (videoPlayer.isEnded()) {
                        videoPlayer.seekTo(0);
                    }
                    playButton.setImageResource(2131493121);
                    playFinished = false;
                    videoPlayer.start();
                }
                break;
            case R.id.iv_video_show_detail_play_again:
                // Replay always restarts from position 0 and switches the button to its playing
                // icon.
                videoPlayer.seekTo(0);
                videoPlayer.start();
                playButton.setImageResource(2131493121);
                playFinished = false;
                break;
            default:
                break;
        }
    }

    /**
     * Maps type to share parameters: type 1 gives (3, poetryId), type 2 gives (6, id), and any
     * other type keeps (1, 0). Only onStart is handled, to flag the share for onResume.
     */
    private void shareVideo() {
        int shareType = 1;
        int videoId = 0;
        if (type == 1) {
            shareType = 3;
            videoId = poetryId;
        } else if (type == 2) {
            shareType = 6;
            videoId = id;
        }
        requestShare(shareType, videoId, new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA media) {
                shared = true;
            }

            @Override
            public void onResult(SHARE_MEDIA platform) {
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
            }
        });
    }

    /**
     * 下载视频，需要存储权限
     */
    private void downloadVideo() {
        // Without storage permission, the save runs from the grant callback and a toast reports a
        // denial; 10099 is the request code.
        if (!isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestPermission(10099, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    () -> saveVideoToStorage(url),
                    () -> {
                        showToast("存储权限未开启");
                    });
        } else {
            saveVideoToStorage(url);
        }

    }

    private void saveVideoToStorage(String url) {
        // An empty or null url returns without any feedback.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The target is <external storage>/gsEdu/download/video/poetryId_<poetryId>.mp4, so every
        // video with the same poetryId maps to one path. Missing parent directories are created
        // first.
        File file = new File(Environment.getExternalStorageDirectory(), "/gsEdu/download/video/poetryId_" + poetryId + ".mp4");
        File parentFile = file.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        // The dialog is shown in onStart and dismissed on both error and completion.
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("下载中");
        ApiClient.download(url, file, new DownloadCallback() {
            @Override
            public void onStart() {
                dialog.show();
            }

            @Override
            public void onProgress(long total, long size) {
                final float progress = total * 1F / size;
                dialog.setProgress(progress);
            }

            @Override
            public void onError(String message) {
                dialog.dismiss();
                showToast(message);
            }

            @Override
            public void onComplete() {
                dialog.dismiss();
                // The saved file is announced to the media scanner so gallery apps can list it.
                scanMediaFile(file);
                showToast("保存成功");
            }
        });
    }

    /**
     * Splits milliseconds into minutes and seconds for both the position and the seek bar max. For
     * example, position 125000 with max 600000 gives 2 and 5 against 10 and 0, and each unit is
     * passed through TimeFormatUtil.formatTimeUnit. The seek bar is then moved to the position.
     */
    public void updateProgress(long currentPosition) {
        long second = currentPosition / 1000;
        long minute = second / 60;
        second %= 60;
        long totalSecond = seekBar.getMax() / 1000L;
        long totalMinute = totalSecond / 60;
        totalSecond %= 60;
        timeText.setText(TimeFormatUtil.formatTimeUnit(minute) + ":" + TimeFormatUtil.formatTimeUnit(second) + "/"
                + TimeFormatUtil.formatTimeUnit(totalMinute) + ":" + TimeFormatUtil.formatTimeUnit(totalSecond));
        seekBar.setProgress((int) currentPosition);
    }

    private void showBuffering() {
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideBuffering() {
        loadingView.setVisibility(View.GONE);
    }

    private void playVideo(String url) {
        // Restarts the auto-hide timer so the controls disappear 3 seconds after playback is
        // requested.
        App.getMainHandler().removeCallbacks(hideControlsTask);
        App.getMainHandler().postDelayed(hideControlsTask, 3000L);

        // The listener is registered before play is called.
        videoPlayer.setPlayerListener(new PlayerListener() {
            @Override
            public void onError(int i, String msg) {

            }

            @Override
            public void onShowBuffering() {
                showBuffering();
            }

            @Override
            public void onReady(long duration) {
                LogUtil.log(tag, "[onReady]" + "+++++++++++++");
                coverImage.setVisibility(View.GONE);
                replayButton.setVisibility(View.GONE);
                seekBar.setMax((int) duration);
            }

            @Override
            public void onHideBuffering() {
                hideBuffering();
            }

            @Override
            public void onPlayFinished() {
                LogUtil.log(tag, "[onPlayFinished]" + "+++++++++++++");
                coverImage.setVisibility(View.VISIBLE);
                replayButton.setVisibility(View.VISIBLE);
                playButton.setImageResource(2131493122);
                playFinished = true;
            }

            @Override
            public void onProgress(long currentPosition, long totalPosition) {
                updateProgress(currentPosition);
            }
        });
        videoPlayer.play(url, true);
    }

    @Override
    protected void onDestroy() {
        // Releases the player before the base class teardown.
        pauseVideo();
        super.onDestroy();
    }

    /**
     * Releases the player rather than just pausing it; every caller finishes or destroys the
     * activity right after.
     */
    public void pauseVideo() {
        if (videoPlayer != null) {
            videoPlayer.release();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back releases the player and finishes here, consuming the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            pauseVideo();
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs when the user comes back from the share screen, so the toast appears once per
        // share.
        if (shared) {
            showToast("分享成功");
            shared = false;
        }
        // Resumes only if the user hadn't paused and playback hadn't ended. A pause made in onStop
        // leaves playFinished false, so returning to the screen resumes the video.
        if (!playFinished && videoPlayer != null && !videoPlayer.isPlaying()) {
            videoPlayer.start();
            playButton.setImageResource(2131493121);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pauses without touching playFinished so that onResume restarts playback.
        if (videoPlayer != null && videoPlayer.isPlaying()) {
            videoPlayer.pause();
            playButton.setImageResource(2131493122);
        }
    }

    /**
     * 调用系统图库刷新并且扫出出媒体文件
     */
    private void scanMediaFile(File photoFile) {
        // A null file is ignored.
        if (photoFile == null) {
            return;
        }
        //通知多媒体更新
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // ACTION_MEDIA_SCANNER_SCAN_FILE with a file: URI asks the media scanner to index this one
        // file.
        Uri contentUri = Uri.fromFile(photoFile);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }

}
