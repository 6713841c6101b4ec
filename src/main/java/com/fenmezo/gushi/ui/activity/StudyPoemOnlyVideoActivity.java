/*
 * Plays a single study video full screen and lets the user cache it for offline use. initView
 * reads the poem id, landType and category from the intent and asks a PoemExpandRequest for the
 * video details (landType 2 or 3). The matching show callback stores the URL, asks before playing
 * on mobile data, and starts the CustomVideoPlayerView. Touches on the player toggle the top and
 * bottom bars, which hide again through hideControlsTask on the app's main handler; vertical drags
 * change volume or window brightness. Player callbacks drive the seek bar and time label and, at
 * the end, report completion and offer a replay, while download callbacks from the base class
 * update the download button for this page's own task.
 */
package com.fenmezo.gushi.ui.activity;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.core.util.LogUtil;
import app.core.util.ScreenUtil;
import app.core.util.TimeFormatUtil;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.bean.response.StudyPoemExpandInfoBean;
import com.fenmezo.gushi.bean.response.StudyPoemPoetInfoBean;
import com.fenmezo.gushi.config.App;
import com.fenmezo.gushi.presenter.PoemExpandRequest;
import com.fenmezo.gushi.ui.activity.base.BaseM3U8DownloadActivity;
import com.fenmezo.gushi.ui.dialog.MessageDialog2;
import com.fenmezo.gushi.ui.iview.LoadingType;
import com.fenmezo.gushi.ui.iview.StudyPoemView;
import com.fenmezo.gushi.ui.view.VolumeAndBrightnessProgressView;
import com.fenmezo.gushi.ui.view.circleanim.ProgressView;
import com.alsavio.NetworkUtils;
import com.gushi.downloader_m3u8.DownloadTask;
import com.gushi.mediaplayer.CustomVideoPlayerView;
import com.gushi.mediaplayer.PlayerListener;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Task queries (isTaskRunning, isTaskFinished, isTaskExist, buildTaskId, createAndEnqueueTask),
 * requestShare, showLoading and applyImmersiveMode are inherited from the base classes; this
 * activity is also its own click listener and the view that PoemExpandRequest reports back to.
 */
public class StudyPoemOnlyVideoActivity extends BaseM3U8DownloadActivity implements View.OnClickListener, StudyPoemView {

    /**
     * Set when a share starts and read in onResume, which shows the toast once and then clears it.
     */
    private boolean shareSucceeded;
    /**
     * True after the user pauses or after playback finishes; onResume checks it so coming back to
     * the page does not restart a video the user stopped.
     */
    private boolean pausedByUser;
    /**
     * Read from the intent; decides whether exitPage opens HomeActivity or StudyMapActivity.
     */
    private boolean goBackHome;

    @Override
    public int getLayoutId() {
        return R.layout.activity_study_poem_only_video;
    }

    //view
    private RelativeLayout rootContainer;
    private ImageView backButton;
    private ImageView shareButton;
    private ImageView downloadButton;
    private TextView downloadStatusText;
    private ImageView playButton;
    private SeekBar progressBar;
    private TextView timeText;
    private CustomVideoPlayerView videoPlayer;
    private ProgressView loadingView;
    private RelativeLayout bottomContainer;
    private VolumeAndBrightnessProgressView brightnessView;
    private VolumeAndBrightnessProgressView volumeView;
    private RelativeLayout topBar;
    private RelativeLayout bottomBar;

    //data
    private int poetryId;
    /**
     * Chooses which detail request initView sends (2 or 3) and which completion report
     * onPlayFinished sends; together with poetryId it also forms the download task id.
     */
    private int landType;
    private String poetryName;
    private String coverUrl;
    /**
     * Taken from the detail bean's getState(); a value of 2 makes back ask for confirmation, and
     * onPlayFinished sets 3 so a finished video exits without asking.
     */
    private int studyState;
    /**
     * Created the first time playback finishes and reused afterwards.
     */
    private MessageDialog2 confirmDialog;
    private PoemExpandRequest studyReporter;
    /**
     * Set only by the show callbacks, together with coverUrl; until one of them runs, the download
     * button only shows a toast.
     */
    private String videoUrl;
    /**
     * Flipped by showControls and hideControls; each touch down reads it to decide which of the
     * two to call.
     */
    public boolean controlsVisible;
    private int cateId;

    /**
     * One shared instance, so removeCallbacks on the main handler can cancel an earlier 3000 ms
     * post before a new one is made.
     */
    Runnable hideControlsTask = () -> {
        hideControls();
    };

    /**
     * Pauses before releasing; the null check covers a call made before initView has found the
     * player view.
     */
    public void releasePlayer() {
        if (videoPlayer != null) {
            videoPlayer.pause();
            videoPlayer.release();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the icon changes here, not pausedByUser, so onResume starts the video again when
        // the page returns.
        if (videoPlayer != null && videoPlayer.isPlaying()) {
            videoPlayer.pause();
            playButton.setImageResource(R.drawable.ic_play);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (shareSucceeded) {
            showToast("分享成功");
            shareSucceeded = false;
        }

        // Resumes only if the user had not paused it and playback did not end, since
        // onPlayFinished also sets pausedByUser.
        if (!pausedByUser && videoPlayer != null && !videoPlayer.isPlaying()) {
            videoPlayer.start();
            playButton.setImageResource(R.drawable.ic_pause);
        }
    }

    @Override
    protected void onDestroy() {
        // The player is released before the superclass tears the activity down.
        releasePlayer();
        super.onDestroy();
    }

    private void shareVideo() {
        requestShare(1, poetryId, new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                shareSucceeded = true;
            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
            }
        });
    }

    private PlayerListener playerListener = new PlayerListener() {
        @Override
        public void onReady(long duration) {
            LogUtil.log(tag, "[onReady] ++++++++++++");
            // The seek bar range is the duration cast to int; updateProgress treats these values
            // as milliseconds, so a 90,000 ms clip gives a max of 90000.
            progressBar.setMax((int) duration);
        }

        @Override
        public void onProgress(long startPosition, long currentPostion) {
            // The first argument is passed on as the current position; updateProgress uses it for
            // both the label and the bar.
            updateProgress(startPosition);
        }

        @Override
        public void onError(int what, String message) {
            // Every player error gives the same toast; the playback state and the play icon are
            // not changed here.
            showToast("当前网络不佳～");

        }

        @Override
        public void onShowBuffering() {
            LogUtil.log(tag, "[onShowBuffering] ++++++++++++");
            // Buffering uses the small loadingView spinner, not the full loading overlay from the
            // base class.
            showLoading();
        }

        @Override
        public void onHideBuffering() {
            LogUtil.log(tag, "[onHideBuffering] ++++++++++++");
            hideLoading();
        }

        @Override
        public void onPlayFinished() {
            LogUtil.log(tag, "[onPlayFinished] ++++++++++++");
            // Hands off to the activity's own onPlayFinished, which reports completion and shows
            // the replay dialog.
            StudyPoemOnlyVideoActivity.this.onPlayFinished();
        }
    };

    /**
     * touchStartY is moved to the finger after each step, so it marks the start of the current
     * step; touchStartX stays at the touch-down point for the whole gesture.
     */
    private float touchStartY = 0;
    private float touchStartX = 0;
    // 右半屏上下滑动调节音量，左半屏调节亮度
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {

            // Half of this width splits the screen into the volume side and the brightness side.
            int xWidth = ScreenUtil.getScreenWidth();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Every touch down toggles the bars, including one that begins a volume or
                    // brightness drag.
                    if (controlsVisible) {
                        hideControls();
                    } else {
                        showControls();
                    }

                    touchStartX = event.getX();
                    touchStartY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float touchX = event.getX();

                    float moveY = event.getY();
                    // A positive offset means the finger moved up, which raises volume or
                    // brightness.
                    float offsetY = touchStartY - moveY;

                    // When movement is mostly horizontal nothing happens; there is no horizontal
                    // seek gesture.
                    if (Math.abs(touchX - touchStartX) > Math.abs(offsetY)) {
                        return true;
                    }

                    // The side is chosen by where the gesture started, not by where the finger is
                    // now; on a 1080 px wide screen, a touch down at x 600 adjusts volume even if
                    // the finger later crosses to the left.
                    if (touchStartX > xWidth / 2) {
                        if (offsetY > 20 && Math.abs(offsetY) > 1) {
                            touchStartY = moveY;
                            // Each 20 px of upward drag raises the music stream by one index, and
                            // resetting touchStartY starts the next step.
                            adjustVolume(1);
                        }

                        if (offsetY < -20 && Math.abs(offsetY) > 1) {
                            touchStartY = moveY;
                            adjustVolume(-1);
                        }
                    } else {
                        // Touch handling on the left half adjusts brightness. Like volume, it
                        // resets touchStartY after each step, so each 20px of drag applies one
                        // step of 10/255.
                        if (offsetY > 20 && Math.abs(offsetY) > 1) {
                            touchStartY = moveY;
                            adjustBrightness(10);
                        }

                        if (offsetY < -20 && Math.abs(offsetY) > 1) {
                            touchStartY = moveY;
                            adjustBrightness(-10);
                        }

                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (controlsVisible) {
                        // Once the finger lifts, visible bars hide after 3 seconds.
                        App.getMainHandler().postDelayed(hideControlsTask, 3000);
                    }
                    break;
                case MotionEvent.ACTION_HOVER_MOVE:
                    // Hover movement cancels the pending hide so the bars stay up.
                    App.getMainHandler().removeCallbacks(hideControlsTask);
                    break;
            }

            // Returns true for every event, so the player view itself never receives these
            // touches.
            return true;
        }
    };

    /**
     * Read once in initView and used as the upper clamp in adjustVolume.
     */
    private int maxVolume;
    private AudioManager audioManager;

    @Override
    public void initView() {
        // The full loading overlay from the base class stays up until a show callback calls
        // dismissLoading after starting playback.
        showLoading(LoadingType.LIBAI);
        // Missing extras fall back to 0, null or false.
        poetryId = getIntent().getIntExtra("poetryId", 0);
        landType = getIntent().getIntExtra("landType", 0);
        cateId = getIntent().getIntExtra("cateId", 0);
        poetryName = getIntent().getStringExtra("poetryName");
        goBackHome = getIntent().getBooleanExtra("goBackHome", false);

        //for audio
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Only STREAM_MUSIC is read and changed by this screen.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        rootContainer = findViewById(R.id.container_card);
        // The two overlays are created in code, centred in the container and hidden until
        // adjustBrightness or adjustVolume shows them.
        brightnessView = new VolumeAndBrightnessProgressView(this, VolumeAndBrightnessProgressView.Type.BRIGHTNESS);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        brightnessView.setLayoutParams(params);
        brightnessView.setVisibility(View.GONE);
        rootContainer.addView(brightnessView);

        volumeView = new VolumeAndBrightnessProgressView(this, VolumeAndBrightnessProgressView.Type.VOLUME);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.CENTER_IN_PARENT);

        volumeView.setLayoutParams(params2);
        volumeView.setVisibility(View.GONE);
        rootContainer.addView(volumeView);

        bottomContainer = findViewById(R.id.bottom_container);

        RelativeLayout.LayoutParams bottomContainerParams = (RelativeLayout.LayoutParams)
                bottomContainer.getLayoutParams();
        // The params object is changed in place, so the new margin takes effect at the next layout
        // pass.
        bottomContainerParams.bottomMargin = (int) ScreenUtil.scaleForScreen(-10);

        videoPlayer = findViewById(R.id.video_player);
        // The touch listener handles the bar toggle and swipe gestures; the player listener feeds
        // progress, buffering and completion back to this activity.
        videoPlayer.setOnTouchListener(touchListener);
        videoPlayer.setPlayerListener(playerListener);

        backButton = findViewById(R.id.back_Btn);
        shareButton = findViewById(R.id.share_Btn);

        playButton = findViewById(R.id.play_Btn);
        backButton.setOnClickListener(StudyPoemOnlyVideoActivity.this);
        shareButton.setOnClickListener(StudyPoemOnlyVideoActivity.this);
        playButton.setOnClickListener(StudyPoemOnlyVideoActivity.this);

        loadingView = findViewById(R.id.loading);
        // The spinner is drawn in white only.
        loadingView.setColorSchemeColors(new int[]{Color.WHITE});

        topBar = findViewById(R.id.titleBar);
        bottomBar = findViewById(R.id.bottom);

        progressBar = findViewById(R.id.progress);
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && videoPlayer != null) {
                    // Only user drags seek; the setProgress calls in updateProgress report
                    // fromUser as false, so they never loop back into seekTo.
                    videoPlayer.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //拖动进度条时，取消隐藏控制面板的倒计时
                App.getMainHandler().removeCallbacks(hideControlsTask);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //停止拖动后重新开始倒计时
                App.getMainHandler().removeCallbacks(hideControlsTask);
                App.getMainHandler().postDelayed(hideControlsTask, 3000);
            }
        });
        timeText = findViewById(R.id.time);

        downloadButton = findViewById(R.id.btn_download);
        downloadStatusText = findViewById(R.id.download_status);
        downloadButton.setOnClickListener(this);

        // Download UI state is chosen in priority order: running, then finished, then merely
        // existing. A running task hides the button and shows the status text, a finished task
        // shows the button disabled as onTaskFinish does, and an existing but idle task only
        // disables the button.
        if (isTaskRunning(poetryId, landType)) {
            downloadButton.setVisibility(View.GONE);
            downloadStatusText.setVisibility(View.VISIBLE);
        } else {
            if (isTaskFinished(poetryId, landType)) {
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setEnabled(false);
                downloadStatusText.setVisibility(View.GONE);
            } else {
                // In the existing-but-idle case, visibility is left as the layout sets it and only
                // the enabled state changes.
                if (isTaskExist(poetryId, landType)) {
                    downloadButton.setEnabled(false);

                } else {
                    downloadButton.setEnabled(true);
                }
            }
        }

        studyReporter = new PoemExpandRequest(this);
        // landType values other than 2 and 3 send no request, so no video plays and videoUrl stays
        // empty.
        if (landType == 2) {
            studyReporter.loadPoetVideoInfo(poetryId);
        }

        if (landType == 3) {
            studyReporter.loadPoemExpandInfo(poetryId);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_Btn:
                // State 2 gets an exit warning; any other state leaves at once.
                if (studyState == 2) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(StudyPoemOnlyVideoActivity.this);
                    builder.setTitle("真的要退出吗？");
                    builder.setMessage("学习进度不会保留哦～");
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            exitPage();
                        }
                    });
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Runs however the dialog is closed, so immersive mode is applied
                            // again even after "取消".
                            applyImmersiveMode();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();

                    // The break keeps the exitPage call below from running while the dialog is
                    // open.
                    break;
                }
                exitPage();
                break;
            case R.id.share_Btn:
                shareVideo();
                break;
            case R.id.play_Btn:
                // Any press on play restarts the 3 second countdown for hiding the bars.
                App.getMainHandler().removeCallbacks(hideControlsTask);
                App.getMainHandler().postDelayed(hideControlsTask, 3000);

                if (videoPlayer.isPlaying()) {
                    videoPlayer.pause();
                    playButton.setImageResource(R.drawable.ic_play);
                    // Recorded so that onResume does not undo this pause.
                    pausedByUser = true;
                } else {
                    // A video that has ended is rewound first, so play starts from the beginning
                    // instead of at the end.
                    if (videoPlayer.isEnded()) {
                        videoPlayer.seekTo(0);
                    }
                    videoPlayer.start();
                    playButton.setImageResource(R.drawable.ic_pause);
                    pausedByUser = false;
                }

                break;
            case R.id.rePlay_Btn:
                // Rewinds and plays without changing pausedByUser.
                videoPlayer.seekTo(0);
                videoPlayer.start();
                playButton.setImageResource(R.drawable.ic_pause);

                break;
            case R.id.btn_download:
                // The check for the URL and the network is done before a task is created.
                checkNetworkAndDownload();
                break;
            default:
                break;
        }
    }

    private void showLoading() {
        // Toggles only the buffering spinner; the base-class loading overlay is handled
        // separately.
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }


    private void showConfirmDialog(String title, String msg) {
        // The listener reads the confirmDialog field, which is assigned by the time the buttons
        // can be pressed.
        if (confirmDialog == null) {
            confirmDialog = new MessageDialog2(StudyPoemOnlyVideoActivity.this,
                    new MessageDialog2.ConfirmCancelListener() {
                        @Override
                        public void onConfirm() {
                            // Replay starts from position 0.
                            videoPlayer.seekTo(0);
                            videoPlayer.start();
                            playButton.setImageResource(R.drawable.ic_pause);
                            confirmDialog.dismiss();
                        }

                        @Override
                        public void onCancel() {
                            // Cancel leaves the page through the same path as back.
                            exitPage();
                        }
                    });
        }

        // Calling show is skipped while the dialog is already up; the icon and message below are
        // still set on every call.
        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
        }
        confirmDialog.setConfirmIcon(1);
        confirmDialog.setMessage(title);
    }

    private void onPlayFinished() {
        // The completion report matches the request initView sent: landType 2 reports the poet
        // video and 3 reports the expansion.
        if (landType == 2) {
            studyReporter.setPoetVideo(poetryId);
        }
        if (landType == 3) {
            studyReporter.setPoetryExt(poetryId);
        }

        videoPlayer.pause();
        playButton.setImageResource(R.drawable.ic_play);
        // Setting this flag stops onResume from restarting the video behind the dialog.
        pausedByUser = true;

        showConfirmDialog("恭喜你学习完成！", "是否要在看一遍？");
        // With state 3, back and the back button no longer ask for confirmation.
        studyState = 3;
    }

    @Override
    public void showPoemPoet(StudyPoemPoetInfoBean.StudyPoemPoetDetail studyPoemPoetDetail) {
        // A null detail is ignored and the loading overlay stays up.
        if (studyPoemPoetDetail == null) {
            return;
        }
        // State, URL and cover are stored before any prompt, so downloading can use them at once.
        studyState = studyPoemPoetDetail.getState();
        videoUrl = studyPoemPoetDetail.getVideourl();
        coverUrl = studyPoemPoetDetail.getCover();

        // Three cases: on mobile data a dialog that cannot be cancelled asks first; on Wi-Fi, or
        // when no connection is reported, playback starts directly.
        if (NetworkUtils.isNetworkConnected(this)) {
            if (!NetworkUtils.isWifi(this)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                builder.setMessage("当前处于2G/3G/4G网络，播放将耗费流量，是否继续？");
                builder.setPositiveButton("继续", (dialog, which) -> {
                    playVideo(studyPoemPoetDetail.getVideourl());
                    dialog.dismiss();
                    // The overlay is removed only after the user agrees; choosing cancel leaves
                    // the page instead.
                    dismissLoading();
                });

                builder.setNegativeButton("取消", (dialog, which) -> {
                    dialog.dismiss();
                    exitPage();
                });
                builder.create().show();
            } else {
                playVideo(studyPoemPoetDetail.getVideourl());
                dismissLoading();
            }
        } else {
            playVideo(studyPoemPoetDetail.getVideourl());
            dismissLoading();
        }

    }

    private void playVideo(String url) {
        // Starting playback restarts the countdown, so the bars hide 3 seconds later.
        App.getMainHandler().removeCallbacks(hideControlsTask);
        App.getMainHandler().postDelayed(hideControlsTask, 3000);
        videoPlayer.play(url, true);
    }

    @Override
    public void showPoemExpand(StudyPoemExpandInfoBean.StudyPoemExpandDetail studyPoemExpandDetail) {
        if (studyPoemExpandDetail == null) {
            return;
        }
        studyState = studyPoemExpandDetail.getState();
        videoUrl = studyPoemExpandDetail.getVideourl();
        coverUrl = studyPoemExpandDetail.getCover();

        if (NetworkUtils.isNetworkConnected(this)) {
            if (!NetworkUtils.isWifi(this)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                builder.setMessage("当前处于2G/3G/4G网络，播放将耗费流量，是否继续？");
                builder.setPositiveButton("继续", (dialog, which) -> {
                    playVideo(studyPoemExpandDetail.getVideourl());
                    dialog.dismiss();
                    dismissLoading();
                });

                builder.setNegativeButton("取消", (dialog, which) -> {
                    dialog.dismiss();
                    exitPage();
                });
                builder.create().show();
            } else {
                playVideo(studyPoemExpandDetail.getVideourl());
                dismissLoading();
            }
        } else {
            playVideo(studyPoemExpandDetail.getVideourl());
            dismissLoading();
        }
    }

    /**
     * Releases the player, opens the destination, then finishes this activity; StudyMapActivity
     * gets cateId and landType back.
     */
    public void exitPage() {
        releasePlayer();

        if (goBackHome) {
            startActivity(new Intent(StudyPoemOnlyVideoActivity.this, HomeActivity.class));

        } else {
            Intent intent = new Intent(StudyPoemOnlyVideoActivity.this, StudyMapActivity.class);
            intent.putExtra("cateId", cateId);
            intent.putExtra("landType", landType);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here, through either the warning dialog or exitPage;
        // other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (studyState == 2) {
                AlertDialog.Builder builder = new AlertDialog.Builder(StudyPoemOnlyVideoActivity.this);
                builder.setTitle("真的要退出吗？");
                builder.setMessage("学习进度不会保留哦～");
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        exitPage();
                    }
                });
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        applyImmersiveMode();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                exitPage();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Posted 500 ms after each volume step, so the overlay disappears shortly after the last one.
     */
    private Runnable hideVolumeTask = new Runnable() {
        @Override
        public void run() {
            volumeView.setVisibility(View.GONE);
        }
    };

    /**
     * Moves the music volume by direction and clamps it to the range 1..maxVolume: with a max of
     * 15, 15 + 1 stays 15 and 1 - 1 becomes 1, so a swipe never mutes the stream.
     */
    public void adjustVolume(int direction) {

        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        int adjustVolume = volume + direction;
        adjustVolume = adjustVolume > maxVolume ? maxVolume : adjustVolume;
        adjustVolume = adjustVolume < 1 ? 1 : adjustVolume;

        // Flags 0 shows no system volume UI; the overlay view below shows the level instead.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, adjustVolume, 0);
        volumeView.setProgressPercent(adjustVolume, maxVolume);
        volumeView.setVisibility(View.VISIBLE);

        // Removing before posting restarts the 500 ms hide timer on each step.
        App.getMainHandler().removeCallbacks(hideVolumeTask);
        App.getMainHandler().postDelayed(hideVolumeTask, 500);
    }

    private Runnable hideBrightnessTask = new Runnable() {
        @Override
        public void run() {
            brightnessView.setVisibility(View.GONE);
        }
    };

    /**
     * Changes only this window's brightness; the system brightness setting is read but never
     * written.
     */
    public void adjustBrightness(float offsetBrightness) {

        WindowManager.LayoutParams lp = getWindow().getAttributes();

        // screenBrightness is a 0..1 fraction, and the offset is scaled from a 0..255 range. A
        // step of 10 adds about 0.039. If the window still has the default brightness (a negative
        // value meaning "use system setting"), the first step starts from the system setting.
        float currentBrightness = lp.screenBrightness;
        if (currentBrightness < 0) {
            // If the setting cannot be read, the default of 255 gives a starting value of 1.0.
            currentBrightness = Settings.System.getInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, 255) / 255.0f;
        }
        float brightness = currentBrightness + (offsetBrightness / 255.0f);

        lp.screenBrightness = brightness;
        // The result is clamped to 0.1..1, so a swipe never makes the window fully dark; for
        // example 0.12 - 0.039 = 0.081 becomes 0.1.
        if (lp.screenBrightness > 1) {
            lp.screenBrightness = 1;
        } else if (lp.screenBrightness < 0.1) {
            lp.screenBrightness = (float) 0.1;
        }

        getWindow().setAttributes(lp);

        float progressPercent = lp.screenBrightness;

        brightnessView.setBrightness(progressPercent);
        brightnessView.setVisibility(View.VISIBLE);

        // Removing before posting restarts the 500 ms hide timer on each step.
        App.getMainHandler().removeCallbacks(hideBrightnessTask);
        App.getMainHandler().postDelayed(hideBrightnessTask, 500);
    }

    /**
     * Splits milliseconds into minutes and seconds: 125,000 ms gives 2 and 5. The total time comes
     * from the seek bar max set in onReady, so 240,000 gives 4 and 0.
     */
    public void updateProgress(long currentPosition) {
        long currentS = currentPosition / 1000;
        long currentM = currentS / 60;
        currentS = currentS % 60;

        long allDuration = progressBar.getMax();
        allDuration = allDuration / 1000;
        long allM = allDuration / 60;
        long allS = allDuration % 60;

        timeText.setText(TimeFormatUtil.formatTimeUnit(currentM) + ":" + TimeFormatUtil.formatTimeUnit(currentS) + "/" +
                TimeFormatUtil.formatTimeUnit(allM) + ":" + TimeFormatUtil.formatTimeUnit(allS));
        // The position is cast to int to match the int max set in onReady.
        progressBar.setProgress((int) currentPosition);
    }

    /**
     * Slides the bars in from just outside the screen over 300 ms; if a bar's height is still 0
     * before layout, it simply appears.
     */
    public void showControls() {
        controlsVisible = true;
        // Immersive mode is applied again each time the bars are shown.
        applyImmersiveMode();

        bottomBar.setVisibility(View.VISIBLE);
        topBar.setVisibility(View.VISIBLE);

        //动画从上掉下来
        ObjectAnimator oa = ObjectAnimator.ofFloat(topBar, "translationY", -topBar.getHeight(), 0);
        oa.setDuration(300);
        oa.start();

        ObjectAnimator oa2 = ObjectAnimator.ofFloat(bottomBar, "translationY", bottomBar.getHeight(), 0);
        oa2.setDuration(300);
        oa2.start();
    }

    /**
     * Cancels any pending hide first, then slides the bars off screen; they stay VISIBLE and are
     * hidden only by the translation.
     */
    public void hideControls() {
        App.getMainHandler().removeCallbacks(hideControlsTask);
        controlsVisible = false;

        bottomBar.setVisibility(View.VISIBLE);
        topBar.setVisibility(View.VISIBLE);

        //动画移出屏幕
        ObjectAnimator oa = ObjectAnimator.ofFloat(topBar, "translationY", 0, -topBar.getHeight());
        oa.setDuration(300);
        oa.start();

        ObjectAnimator oa2 = ObjectAnimator.ofFloat(bottomBar, "translationY", 0, bottomBar.getHeight());
        oa2.setDuration(300);
        oa2.start();
    }

    @Override
    public void onTaskFailed(final DownloadTask task, String msg) {
        super.onTaskFailed(task, msg);
        // The superclass runs for every task, but this page's UI reacts only to the id built from
        // its own poetryId and landType.
        if (task == null || !task.getTaskId().equals(buildTaskId(poetryId, landType))) {
            return;
        }
        // runOnUiThread makes the view changes happen on the main thread, whichever thread
        // delivers the callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                downloadButton.setVisibility(View.VISIBLE);
                downloadStatusText.setVisibility(View.GONE);
                // A failed task turns the button back on so the user can try again.
                downloadButton.setEnabled(true);
            }
        });
    }

    @Override
    public void onTaskStart(final DownloadTask task) {
        super.onTaskStart(task);

        if (task == null || !task.getTaskId().equals(buildTaskId(poetryId, landType))) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                downloadButton.setVisibility(View.GONE);
                downloadStatusText.setVisibility(View.VISIBLE);
                // The status text replaces the button and starts from the task's current percent.
                downloadStatusText.setText(task.getPercent() + "%");
            }
        });

    }

    @Override
    public void onTaskEnqueue(DownloadTask task) {
        super.onTaskEnqueue(task);
        // Like the other task callbacks, enqueue only follows this page's own task.
        if (task == null || !task.getTaskId().equals(buildTaskId(poetryId, landType))) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                downloadButton.setVisibility(View.GONE);
                downloadStatusText.setVisibility(View.VISIBLE);
                // A queued task shows the waiting text until onTaskStart replaces it with a
                // percent.
                downloadStatusText.setText("等待中");
            }
        });
    }

    @Override
    public void onTaskFinish(DownloadTask task) {
        super.onTaskFinish(task);
        if (task == null || !task.getTaskId().equals(buildTaskId(poetryId, landType))) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                downloadButton.setVisibility(View.VISIBLE);
                // Same finished state that initView sets: the button is visible but disabled.
                downloadButton.setEnabled(false);
                downloadStatusText.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onTaskProgress(DownloadTask task) {
        super.onTaskProgress(task);
        if (task == null || !task.getTaskId().equals(buildTaskId(poetryId, landType))) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the percent text changes; the visibility set in onTaskStart is left alone.
                downloadStatusText.setText(task.getPercent() + "%");
            }
        });
    }

    /**
     * 检查网络状态，给出提示
     */
    private void checkNetworkAndDownload() {
        // TextUtils.isEmpty covers both a null URL, when no details have arrived, and an empty
        // one.
        if (TextUtils.isEmpty(videoUrl)) {
            showToast("当前缓存url为空");
            return;
        }
        // Only mobile data asks first; Wi-Fi, or no reported connection, enqueues directly.
        if (NetworkUtils.isNetworkConnected(this) && !NetworkUtils.isWifi(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage("当前处于2G/3G/4G网络，缓存将耗费流量，是否继续？");
            builder.setPositiveButton("继续", (dialog, which) -> {
                dialog.dismiss();
                // The task is keyed by poetryId and landType, the same pair the task callbacks
                // filter on.
                createAndEnqueueTask(poetryId, landType, videoUrl, coverUrl, poetryName);
            });
            builder.setNegativeButton("取消", (dialog, which) -> {
                dialog.dismiss();
            });
            builder.create().show();
        } else {
            createAndEnqueueTask(poetryId, landType, videoUrl, coverUrl, poetryName);
        }
    }
}
