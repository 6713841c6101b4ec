/*
 * Runs one poem's study session as a sequence of stages that take turns filling contentContainer:
 * the animation video, the poetry reading and recording page, the challenge quiz, the camera style
 * show, and the result page. currentStage records the active stage, and the bottom-bar tabs move
 * between stages. The lock views open according to the schedule in the PoetryInfoBean that
 * StudyRequest delivers through the StudyView callbacks. Uploads run from uploadFile through
 * UploadCallback and UploadProgressListener, which write the uploaded paths and the completion
 * state back into this activity's fields. onSaveInstanceState and onRestoreInstanceState carry the
 * stage, the poem info, the tab widths and the video position across recreation, and restoredState
 * makes the next onResume rebuild the stage's view instead of resuming it. The download base class
 * caches the video, and its task callbacks update the download button.
 */
package com.fenmezo.gushi.ui.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.core.net.ApiClient;
import app.core.net.RequestParams;
import app.core.util.ChannelUtils;
import app.core.util.NetworkSettings;
import app.core.util.ScreenUtil;
import app.core.util.SpUtils;
import app.core.util.TimeFormatUtil;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.anim.ViewWidthAnimator;
import com.fenmezo.gushi.bean.response.GameBean;
import com.fenmezo.gushi.bean.response.StudyBean;
import com.fenmezo.gushi.bean.response.UploadAuthBean;
import com.fenmezo.gushi.config.App;
import com.fenmezo.gushi.config.ShareState;
import com.fenmezo.gushi.config.UserSessionManager;
import com.fenmezo.gushi.presenter.StudyRequest;
import com.fenmezo.gushi.ui.activity.base.BaseActivity;
import com.fenmezo.gushi.ui.activity.base.BaseM3U8DownloadActivity;
import com.fenmezo.gushi.ui.dialog.ErrorDialog;
import com.fenmezo.gushi.ui.dialog.ProgressDialog;
import com.fenmezo.gushi.ui.iview.LoadingType;
import com.fenmezo.gushi.ui.iview.StudyView;
import com.fenmezo.gushi.ui.view.CameraCaptureView;
import com.fenmezo.gushi.ui.view.GameResultView;
import com.fenmezo.gushi.ui.view.ChallengeView;
import com.fenmezo.gushi.ui.view.StudyLockViewV2;
import com.fenmezo.gushi.ui.view.StudyPoemView;
import com.fenmezo.gushi.ui.view.VideoPlayerView;
import com.fenmezo.gushi.ui.view.circleanim.ProgressView;
import com.alsavio.NetworkUtils;
import com.soldador.manager.DialogManager;
import com.soldador.manager.EventTracker;
import com.soldador.manager.LoginManager;
import com.callerex.mediarecorder.util.CameraUtil;
import com.callerex.mediarecorder.util.DisplayUtil;
import com.gushi.downloader_m3u8.DownloadTask;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class StudyPoemActivity extends BaseM3U8DownloadActivity implements StudyView {
    /**
     * Set only by onRestoreInstanceState and cleared at the end of the next onResume. While it is
     * true, onResume rebuilds the current stage's view and reapplies the tab state instead of
     * resuming views that still exist.
     */
    private boolean restoredState = false;
    /**
     * True from showControls until hideControls. resetHideTimer only reschedules the auto-hide
     * while it is true, and startCamera shows the camera filter bar only while it is false.
     */
    public boolean controlsVisible;
    private RelativeLayout bottomBar, topBar;
    private RelativeLayout animationTab;
    private StudyLockViewV2 poetryLockView;
    private StudyLockViewV2 challengeLockView, styleLockView;
    private ImageView shareButton;
    private ImageView backButton, playPauseView;
    private FrameLayout contentContainer;
    /**
     * The user's play or pause choice for the video. It is saved across recreation, and
     * bindVideoPlayer and onResume read it to decide whether to call play or pause.
     */
    public boolean isPaused;
    private TextView timeText, animationLabel;
    private boolean isTourist;
    private VideoPlayerView videoPlayer;
    private StudyPoemView audioPlayer;
    /**
     * Comes from the launching intent and is 0 when absent. exitToMap goes to HomeActivity for any
     * value of 0 or less and to the study map otherwise.
     */
    private int cateId;
    int poetryId;
    /**
     * Passed as the index argument to saveRecording for photo and video uploads that are not
     * shared.
     */
    int uploadCount;
    private RelativeLayout playerControls;

    private SeekBar progressBar;
    private ProgressView loadingView;
    private ImageView downloadButton;
    private TextView downloadProgressText;
    private String videoUrl;
    private String coverUrl;
    private ChallengeView challengeView;
    // 1 animation, 2 poetry, 3 challenge, 4 style show, 5 result
    int currentStage = 1;
    private CameraCaptureView cameraView;
    private GameResultView resultView;
    /**
     * Together with poetryId it forms the download task id through buildTaskId, so the download
     * callbacks react only to this poem's task. It is also handed back to the map on exit.
     */
    private int landType;
    /**
     * Null until showPoetry delivers it or it is restored from the saved state. Its schedule is
     * compared against stage numbers to decide which tabs open and whether leaving should warn
     * first.
     */
    private StudyBean.PoetryInfoBean poetryInfo;
    StudyRequest studyReporter;
    private LoginManager loginHelper;
    /**
     * Posted 3000 ms after the last interaction. Every repost removes the pending copy first, so
     * at most one hide is queued.
     */
    Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            hideControls();
        }
    };
    private String poetryName;
    /**
     * Holds the last upload path. onShare sets it to the local file, then UploadCallback.onSuccess
     * replaces it with the remote object path that UploadProgressListener sends to saveRecording.
     * onPublish compares it with a local path to skip a second upload.
     */
    String uploadedFilePath;
    /**
     * Set by UploadProgressListener after any successful upload and carried through the saved
     * instance state.
     */
    boolean mp3Uploaded = false;
    /**
     * Local paths of the last successful upload for each media type (audio, photo, video).
     * uploadFile compares against them to skip re-uploading the same file. They start empty, so
     * the first upload of any real path goes ahead.
     */
    String uploadedMp3Path = "", uploadedPngPath = "", uploadedVideoPath = "";
    /**
     * Video position in milliseconds that bindVideoPlayer seeks to. onStop and
     * onRestoreInstanceState set it, and releaseVideoPlayer resets it to 0, so a fresh player
     * starts from the beginning.
     */
    private long savedVideoPosition;
    /**
     * Index of the recording chosen in the poetry page's share callback. It goes to saveRecording
     * for shared uploads.
     */
    int selectedIndex;
    /**
     * onResume adds ACTION_CLOSE_SYSTEM_DIALOGS to this filter and registers homeReceiver with it,
     * and onStop unregisters the receiver.
     */
    IntentFilter homeFilter = new IntentFilter();
    BaseActivity.HomeWatcherReceiver homeReceiver = new BaseActivity.HomeWatcherReceiver();
    /**
     * Kept so that showUploadRetry can dismiss an earlier retry dialog; at most one is on screen.
     */
    private ErrorDialog errorDialog;
    /**
     * itemWidth is the collapsed tab width and currItemWidth the expanded one. switchTab measures
     * both on the first animated switch, and they are saved so that restoreBottomTabs can size the
     * tabs after recreation.
     */
    private int itemWidth;
    private int currItemWidth;
    /**
     * The builder is made once and reused, and create() builds a new dialog each time it is shown.
     * Whichever of initVideo or onResume builds it first fixes the positive-button action used
     * from then on.
     */
    AlertDialog.Builder networkDialog;
    /**
     * Set when playback fails without a network. While it is set, onRetry in stage 1 re-prepares
     * the video instead of reloading the poem info.
     */
    private boolean videoPending;
    /**
     * Passed to saveRecording for photo and video uploads as the sixth and seventh arguments, with
     * extraValueB before extraValueA.
     */
    public int extraValueA, extraValueB;

    /**
     * Creates the LoginManager only once and reuses it. When login finishes, gotoLogin opens
     * LoginActivity and closes this screen. loadData runs on every call.
     */
    private void showLogin() {
        if (loginHelper == null) {
            loginHelper = new LoginManager(this, new LoginManager.LoginCallback() {
                @Override
                public void onLoginFinished() {
                    gotoLogin();
                }
            });
        }
        loginHelper.loadData();
    }

    /**
     * Reloads the poem's audio into the poetry page without making it the current stage.
     * showPoetry and onResume use it to keep that page ready while another stage is showing.
     */
    private void refreshPoetryPage() {
        openPoetryPage(true);
    }

    /**
     * After recreation, initView has reset the tabs so the animation tab is selected. This method
     * reapplies the selection, the enabled state and the saved widths for stages 2 to 4,
     * collapsing the animation tab to itemWidth. Stages 1 and 5 keep the default layout.
     */
    private void restoreBottomTabs() {
        Log.d("StudyPoemActivity111", "[recoverBottom]  currItemWidth:" + currItemWidth);
        switch (currentStage) {
            case 2:  // poetry page
                poetryLockView.setEnabledState(true);
                poetryLockView.setSelected(true);
                poetryLockView.getLayoutParams().width = currItemWidth;
                animationTab.setSelected(false);
                animationTab.getLayoutParams().width = itemWidth;
                playerControls.setVisibility(View.GONE);
                animationLabel.setVisibility(View.VISIBLE);
                break;
            case 3:  // challenge page
                challengeLockView.setEnabledState(true);
                challengeLockView.setSelected(true);
                challengeLockView.getLayoutParams().width = currItemWidth;
                animationTab.setSelected(false);
                animationTab.getLayoutParams().width = itemWidth;
                playerControls.setVisibility(View.GONE);
                animationLabel.setVisibility(View.VISIBLE);
                break;
            case 4:  // style page
                styleLockView.setEnabledState(true);
                styleLockView.setSelected(true);
                styleLockView.getLayoutParams().width = currItemWidth;
                animationTab.setSelected(false);
                animationTab.getLayoutParams().width = itemWidth;
                playerControls.setVisibility(View.GONE);
                animationLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing while the controls are hidden. Otherwise it calls the cancel methods of the
     * video, poetry and challenge views, then restarts the 3000 ms countdown to hideControls.
     */
    private void resetHideTimer() {
        if (controlsVisible) {
            if (videoPlayer != null)
                videoPlayer.suspend();
            if (audioPlayer != null)
                audioPlayer.cancelHideCallback();
            if (challengeView != null)
                challengeView.cancelPendingResume();
            App.getMainHandler().removeCallbacks(hideControlsTask);
            App.getMainHandler().postDelayed(hideControlsTask, 3000);
        }
    }

    /**
     * Nulling the field makes the null checks elsewhere skip the old player, and resetting the
     * position means the next player starts from 0 instead of a stale offset.
     */
    private void releaseVideoPlayer() {
        if (videoPlayer != null) {
            videoPlayer.release();
            videoPlayer = null;
        }
        savedVideoPosition = 0;
    }

    /**
     * Warns that progress will be lost before leaving. Cancelling the dialog re-applies immersive
     * mode.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("真的要退出吗？");
        builder.setMessage("学习进度不会保留哦～");
        builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
        builder.setPositiveButton("退出", (dialog, which) -> {
            dialog.dismiss();
            exitToMap();
        });
        builder.setOnCancelListener(dialog -> applyImmersiveMode());
        builder.create().show();
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * measureProgress scales the tabs to the screen's aspect ratio. On a 1280x720 screen it is
     * 1280*720/(720*1280) = 1, and on 2340x1080 it is 2340*720/(1080*1280) ≈ 1.22, so the tabs and
     * the label text grow by about 22%. The three lock tabs get the same width and a negative left
     * margin, so each one overlaps its neighbour.
     */
    private void adjustLayoutParams() {
        float measureProgress = ScreenUtil.getScreenWidth() * 720.0f / (ScreenUtil.getScreenHeight() * 1280.0f);
        android.widget.RelativeLayout.LayoutParams poetryParams = (android.widget.RelativeLayout.LayoutParams) poetryLockView
                .getLayoutParams();
        poetryParams.width = (int) (ScreenUtil.getDimensionPx(R.dimen.top_bar_width) * measureProgress);
        poetryParams.leftMargin = (int) (-ScreenUtil.getDimensionPx(R.dimen.image_border_width) * measureProgress);
        poetryParams.bottomMargin = (int) ScreenUtil.scaleForScreen(-10);
        android.widget.RelativeLayout.LayoutParams challengeParams = (android.widget.RelativeLayout.LayoutParams) challengeLockView
                .getLayoutParams();
        challengeParams.width = (int) (ScreenUtil.getDimensionPx(R.dimen.top_bar_width) * measureProgress);
        challengeParams.leftMargin = (int) (-ScreenUtil.getDimensionPx(R.dimen.image_border_width) * measureProgress);
        challengeParams.bottomMargin = (int) ScreenUtil.scaleForScreen(-10);

        android.widget.RelativeLayout.LayoutParams styleParams = (android.widget.RelativeLayout.LayoutParams) styleLockView
                .getLayoutParams();
        styleParams.width = (int) (ScreenUtil.getDimensionPx(R.dimen.top_bar_width) * measureProgress);
        styleParams.leftMargin = (int) (-ScreenUtil.getDimensionPx(R.dimen.image_border_width) * measureProgress);
        styleParams.bottomMargin = (int) ScreenUtil.scaleForScreen(-10);

        RelativeLayout.LayoutParams aniParams = (RelativeLayout.LayoutParams) animationTab.getLayoutParams();
        aniParams.bottomMargin = (int) ScreenUtil.scaleForScreen(-10);
        animationLabel.getPaint().setFakeBoldText(true);
        animationLabel.getPaint().setTextSize(ScreenUtil.scaleForScreen(30) * measureProgress);
    }

    /**
     * Not cancelable, so only the two buttons close it. A tourist who taps a locked tab or the
     * download button lands here.
     */
    private void showLoginPrompt() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您还没有登录哦，是否登录？");
        builder.setPositiveButton("登录", (dialog, which) -> {
            dialog.dismiss();
            showLogin();
        });
        builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
        builder.setCancelable(false);
        builder.setOnCancelListener(dialog -> applyImmersiveMode());
        builder.create().show();
    }

    /**
     * Works out the outgoing tab from currentStage, so callers must call this before they update
     * currentStage. startCamera and openChallenge set the stage only afterwards. Tapping the tab
     * that is already active returns at once, after the hide timer has been reset.
     */
    private void switchTab(View currentView) {
        resetHideTimer();
        View previousView = null;
        switch (currentStage) {
            case 1:
                previousView = animationTab;
                break;
            case 2:
                previousView = poetryLockView;
                break;
            case 3:
                previousView = challengeLockView;
                break;
            case 4:
                previousView = styleLockView;
                break;
        }
        if (currentView == previousView) {
            return;
        }
        // Only the lock tabs have an enabled state. The animation tab instead swaps its label for
        // the player controls.
        if (previousView instanceof StudyLockViewV2) {
            ((StudyLockViewV2) previousView).setEnabledState(false);
        }
        if (currentView instanceof StudyLockViewV2) {
            ((StudyLockViewV2) currentView).setEnabledState(true);
        } else if (currentView == animationTab) {
            // The controls are made visible at alpha 0 before fading in, because crossFade only
            // animates alpha and sets the outgoing view to GONE when it ends.
            playerControls.setVisibility(View.VISIBLE);
            playerControls.setAlpha(0f);
            crossFade(animationLabel, playerControls);
        }
        // Leaving the animation tab resets the seek bar and the time text, so they read from zero
        // when the video is shown again.
        if (previousView == animationTab) {
            animationLabel.setVisibility(View.VISIBLE);
            animationLabel.setAlpha(0f);
            crossFade(playerControls, animationLabel);
            progressBar.setProgress(0);
            timeText.setText("00:00/00:00");
        }
        if (previousView != null) {
            previousView.setSelected(false);
        }
        currentView.setSelected(true);
        // The first animated switch measures the widths once: the outgoing tab is still expanded,
        // so its width becomes currItemWidth and the incoming tab's collapsed width becomes
        // itemWidth. Later switches reuse these values, and so does restoreBottomTabs after
        // recreation.
        if (0 == currItemWidth && previousView != null) {
            currItemWidth = previousView.getWidth();
            itemWidth = currentView.getWidth();
        }
        if (previousView != null) {
            // Animates the incoming tab to the expanded width and the outgoing tab to the
            // collapsed width over 300 ms. The callers' 300 ms delays before they swap the content
            // match this duration.
            ViewWidthAnimator viewWidthAnimator = new ViewWidthAnimator(currentView, previousView, currItemWidth,
                    itemWidth);
            viewWidthAnimator.setDuration(300);
            viewWidthAnimator.start();
        }
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Closes any earlier retry dialog so that only one is shown. Retry calls uploadFile again with
     * the same type, path and share flag, so the usual skip for already-uploaded files still
     * applies.
     */
    final void showUploadRetry(final int type, final String filePath, final boolean submit) {
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
            errorDialog = null;
        }
        errorDialog = new ErrorDialog(this, new ErrorDialog.ErrorListener() {
            @Override
            public void onRetry() {
                uploadFile(type, filePath, submit);
            }
        });
        errorDialog.showErrorType(2);
        errorDialog.show();
    }

    /**
     * Fades the two views over the same 300 ms, and the fade-out listener sets the outgoing view
     * to GONE once it is transparent. Callers must make the incoming view VISIBLE at alpha 0
     * beforehand.
     */
    private void crossFade(final View previousView, final View currentView) {
        ObjectAnimator fadeInAnim = ObjectAnimator.ofFloat(currentView, "alpha", 0f, 1f);
        fadeInAnim.setDuration(300);
        ObjectAnimator fadeOutAnim = ObjectAnimator.ofFloat(previousView, "alpha", 1f, 0f);
        fadeOutAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                previousView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        });
        fadeOutAnim.setDuration(300);
        fadeInAnim.start();
        fadeOutAnim.start();
    }

    /**
     * Enqueues a download of the video and its cover for offline use; playback happens elsewhere.
     * Both URLs must be non-empty. On a connected non-Wi-Fi network the user must confirm first,
     * and with no connection at all the task is enqueued without asking.
     */
    private void playVideo() {
        if (!TextUtils.isEmpty(videoUrl) && !TextUtils.isEmpty(coverUrl)) {
            if (NetworkUtils.isNetworkConnected(this) && !NetworkUtils.isWifiConnected(this)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                builder.setMessage("当前处于2G/3G/4G网络，缓存将耗费流量，是否继续？");
                builder.setPositiveButton("继续", (dialog, which) -> {
                    dialog.dismiss();
                    createAndEnqueueTask(poetryId, landType, videoUrl, coverUrl, poetryName);
                });
                builder.setNegativeButton("取消", (dialog, which) ->
                        dialog.dismiss());
                builder.create().show();
            } else {
                createAndEnqueueTask(poetryId, landType, videoUrl, coverUrl, poetryName);
            }
        } else {
            showToast("当前缓存url为空");
        }
    }

    /**
     * mediaType 1 is audio (.mp3), 2 a photo (.png) and 3 a video (.mp4). If the local path equals
     * the last successful upload of that type, the method skips the upload and goes straight to
     * sharing or the result page. For example, sharing an audio file that was already uploaded
     * just calls shareResult(2). Any other type leaves the extension empty and uploads anyway.
     */
    private void uploadFile(int mediaType, String localFilePath, boolean share) {
        String fileExtension = "";
        switch (mediaType) {
            case 1:
                if (localFilePath.equals(uploadedMp3Path)) {
                    Log.e("StudyPoem", "Has uploadFile");
                    if (share) {
                        shareResult(2);
                    }
                    return;
                }
                fileExtension = ".mp3";
                break;
            case 2:
                if (localFilePath.equals(uploadedPngPath)) {
                    if (share) {
                        shareResult(3);
                    } else {
                        showResult();
                    }
                    return;
                }
                fileExtension = ".png";
                break;
            case 3:
                if (localFilePath.equals(uploadedVideoPath)) {
                    if (share) {
                        shareResult(3);
                    } else {
                        showResult();
                    }
                    return;
                }
                fileExtension = ".mp4";
                break;
        }
        // The dialog stays open until UploadCallback or UploadProgressListener dismisses it. The
        // request only fetches upload credentials, and the file transfer itself starts in
        // UploadCallback.onSuccess.
        ProgressDialog uploadDialog = new ProgressDialog(this);
        uploadDialog.setMessage("上传中...");
        uploadDialog.show();
        ApiClient.post("oss/jur", "oss/jur",
                new RequestParams(), new UploadCallback(this, UploadAuthBean.class, fileExtension, localFilePath, uploadDialog, mediaType, share));
    }

    /**
     * Needs the camera, microphone and storage permissions together. Without them it shows a
     * message for the first one missing, checked in that order.
     */
    private void startCamera() {
        if (isPermissionGranted(Manifest.permission.CAMERA) && isPermissionGranted(Manifest.permission.RECORD_AUDIO) && isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            switchTab(styleLockView);
            // Set after switchTab, which reads the old stage to find the outgoing tab.
            currentStage = 4;
            // Builds the camera after the 300 ms tab animation. Any exception while reading the
            // camera size or building the view ends in a message asking the user to check the
            // camera permission.
            App.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Camera.Size previewSize = CameraUtil.getCameraSize(StudyPoemActivity.this);
                        releaseVideoPlayer();
                        releaseAudioPlayer();
                        contentContainer.removeAllViews();
                        // Divides the preview size by the larger of its two ratios to the screen,
                        // so it fits inside the screen while keeping its shape. With a 1280x720
                        // preview on a 2340x1080 screen the ratios are 0.667 and 0.547, so the
                        // scale is 0.667 and the view size is 1920x1080.
                        float rateHeight = (1.0f * previewSize.height) / DisplayUtil.getScreenHeight(StudyPoemActivity.this);
                        float rateWidth = (1.0f * previewSize.width) / DisplayUtil.getScreenWidth(StudyPoemActivity.this);
                        float scaleFactor = Math.max(rateHeight, rateWidth);
                        int scaledWidth = (int) ((1.0f * previewSize.width) / scaleFactor);
                        int scaledHeight = (int) ((1.0f * previewSize.height) / scaleFactor);
                        cameraView = new CameraCaptureView(StudyPoemActivity.this, scaledWidth, scaledHeight);
                        cameraView
                                .setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                        cameraView.setCaptureViewListener(new CameraCaptureView.CaptureListener() {
                            @Override
                            public void onPublish(int index, String filePath) {
                                // Index 1 publishes a photo (type 2) and anything else a video
                                // (type 3). If the file is the one already recorded in
                                // uploadedFilePath, the result page opens without another upload.
                                int fileType = (index == 1) ? 2 : 3;
                                if (filePath.equals(uploadedFilePath)) {
                                    showResult();
                                } else
                                    uploadFile(fileType, filePath, false);
                            }

                            @Override
                            public void onBack() {
                                if (cameraView != null && cameraView.isRecording()) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(StudyPoemActivity.this);
                                    builder.setMessage("退出视频录制？");
                                    builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
                                    builder.setPositiveButton("确定", (dialog, which) -> {
                                        cameraView.release();
                                        exitToMap();
                                    });
                                    builder.setOnCancelListener(dialog -> applyImmersiveMode());
                                    builder.create().show();
                                } else if (poetryInfo != null && poetryInfo.getSchedule() < 5 && poetryInfo.getLock() < 4) {
                                    showExitDialog();
                                } else {
                                    exitToMap();
                                }
                            }

                            @Override
                            public void onShare(int index, String filePath) {
                                int fileType = (index == 1) ? 2 : 3;
                                // Records the local path before uploading, so that a later publish
                                // of the same file skips the upload.
                                uploadedFilePath = filePath;
                                uploadFile(fileType, filePath, true);
                            }
                        });
                        contentContainer.addView(cameraView);
                        // With the controls hidden, the camera's filter bar is shown at once.
                        // Otherwise hideControls shows it when its slide-out ends.
                        if (!controlsVisible) {
                            cameraView.showFilterBar();
                        }
                    } catch (Exception cameraEx) {
                        showToast("请检查您的相机权限是否开启");
                    }
                }
            }, 300);
        } else if (!isPermissionGranted(Manifest.permission.CAMERA)) {
            showToast("请开启相机权限");
        } else if (!isPermissionGranted(Manifest.permission.RECORD_AUDIO)) {
            showToast("请开启麦克风权限");
        } else if (!isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showToast("请开启存储权限");
        }
    }

    /**
     * Builds a new ChallengeView on every call, and the question data arrives later through
     * showStudyGame after loadQuestions.
     */
    private void openChallenge() {
        challengeView = new ChallengeView(this);
        challengeView.setListener(new ChallengeView.ChallengeListener() {
            @Override
            public void onReplay() {
                if (currentStage != 4) {
                    // The same permission set as the style tab. This callback is ignored once the
                    // camera stage is active.
                    String[] perms = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    if (isAllPermissionsGranted(perms)) {
                        startCamera();
                    } else {
                        requestPermissions2(100, perms, () -> startCamera(), () -> showToast("请开启权限"));
                    }
                }
            }

            @Override
            public void onExit() {
                // Warns before leaving only while the schedule is below 3 and the lock value is
                // not 4.
                if (poetryInfo != null && poetryInfo.getSchedule() < 3 && poetryInfo.getLock() != 4) {
                    showExitDialog();
                } else
                    exitToMap();
            }

            @Override
            public void onScoreUpdate(int stars, int effort) {
                // Saves stage 3 progress with the stars and effort, then calls switchPage(false)
                // on the style tab, the same call showPoetry makes for tabs the schedule has
                // reached.
                studyReporter.saveProgress(poetryId, 3, stars, effort);
                styleLockView.switchPage(false);
            }
        });
        challengeView
                .setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        switchTab(challengeLockView);
        // The view is attached after the 300 ms tab animation. The null check covers exitToMap
        // clearing challengeView during that delay.
        App.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                releaseAudioPlayer();
                releaseVideoPlayer();
                if (challengeView != null) {
                    contentContainer.removeAllViews();
                    contentContainer.addView(challengeView);
                }
            }
        }, 300);
        // Set after switchTab for the same ordering reason as in startCamera.
        currentStage = 3;
        studyReporter.loadQuestions(poetryId);
    }

    /**
     * Creates the poetry view only once and keeps it. It reloads the audio data whenever
     * poetryInfo has audio. When loadOnly is true, the view is prepared but nothing on screen
     * changes; when false, it becomes stage 2 and replaces the video in the container.
     */
    final void openPoetryPage(boolean loadOnly) {
        if (audioPlayer == null) {
            audioPlayer = new StudyPoemView(this);
            audioPlayer.setCallback(new StudyPoemView.RecordCallback() {
                @Override
                public void onShare(String audioPath, int recordingIndex) {
                    // An empty path means there is no recording to upload, so sharing goes
                    // straight to shareResult(2).
                    if (TextUtils.isEmpty(audioPath)) {
                        shareResult(2);
                    } else {
                        selectedIndex = recordingIndex;
                        uploadFile(1, audioPath, true);
                    }
                }

                @Override
                public void onRecordSaved(String recordPath, int poetryId) {
                    studyReporter.saveProgress(StudyPoemActivity.this.poetryId, 2, 0, 0);
                    if (poetryInfo != null && poetryInfo.getSchedule() == 1) {
                        poetryInfo.setSchedule(2);
                    }
                    challengeLockView.switchPage(false);
                }

                @Override
                public void onShareClosed() {
                    openChallenge();
                    EventTracker.onEvent(StudyPoemActivity.this, "clickPoetryChallenge");
                }
            });
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            audioPlayer.setLayoutParams(params);
        }
        if (poetryInfo != null && poetryInfo.getAudio() != null)
            audioPlayer.loadData(poetryInfo.getAudio().getUrl(), poetryInfo.getRecordingUrl(), poetryInfo.isIsRecording(), poetryId);
        if (!loadOnly) {
            currentStage = 2;
            releaseVideoPlayer();
            contentContainer.removeAllViews();
            contentContainer.addView(audioPlayer);
        }
    }

    /**
     * Saves stage 4 progress, stops the camera and asks for fresh poem info, then shows a new
     * GameResultView as stage 5.
     */
    private void showResult() {
        studyReporter.saveProgress(poetryId, 4, 0, 0);
        if (cameraView != null)
            cameraView.release();
        if (studyReporter == null) {
            studyReporter = new StudyRequest(this);
        }
        studyReporter.loadPoetryInfo(poetryId);
        contentContainer.removeAllViews();
        resultView = new GameResultView(this);
        resultView.setListener(new GameResultView.ResultListener() {
            @Override
            public void onHome() {
                EventTracker.onEvent(StudyPoemActivity.this, "clickResultToMap");
                App.setShareState(ShareState.NONE);
                exitToMap();
            }

            @Override
            public void onReplay() {
                EventTracker.onEvent(StudyPoemActivity.this, "clickResultStudyReport");
                resultView.pauseMusic();
                App.setShareState(ShareState.SUCCESS);
                Intent intent = new Intent(StudyPoemActivity.this, WebActivity.class);
                intent.putExtra("url", poetryInfo.getReportUrl());
                startActivity(intent);
            }

            // Shares with type 3, the only type for which shareResult pauses the result music.
            @Override
            public void onNext() {
                App.setShareState(ShareState.SUCCESS);
                EventTracker.onEvent(StudyPoemActivity.this, "clickResultShare");
                shareResult(3);
            }
        });
        resultView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        contentContainer.addView(resultView);
        resultView.setVisibility(View.VISIBLE);
        currentStage = 5;
        resultView.playMusic();
    }

    /**
     * Needs poetryInfo with a non-null video. Callbacks update the seek bar, the loading indicator
     * and the stage flow, and finally the player seeks to savedVideoPosition and follows isPaused.
     */
    private void bindVideoPlayer() {
        videoPlayer.load(poetryInfo.getVideo().getUrl(), new VideoPlayerView.PlayerCallback() {
            public void onPrepared(long totalDuration) {
                dismissLoading();
                // The seek bar's maximum is the video length in milliseconds, so its progress and
                // updateTimeDisplay use the same unit.
                progressBar.setMax((int) totalDuration);
                progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser && videoPlayer != null) {
                            videoPlayer.seekTo(progress);
                        }
                    }

                    // Dragging cancels the pending auto-hide, and releasing the thumb restarts the
                    // 3000 ms countdown.
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        if (null != videoPlayer) {
                            videoPlayer.suspend();
                        }
                        App.getMainHandler().removeCallbacks(hideControlsTask);
                    }

                    public void onStopTrackingTouch(SeekBar seekBar) {
                        App.getMainHandler().removeCallbacks(hideControlsTask);
                        App.getMainHandler().postDelayed(hideControlsTask, 3000);
                    }
                });
                playPauseView.setImageResource(R.drawable.ic_pause);
            }

            public void onReady() {
                hideLoading();
            }

            public void onBuffering() {
                StudyPoemActivity.this.showLoading();
            }

            public void onCompletion() {
                // Stores a per-phone flag that the video was watched to the end.
                SpUtils.getDefault(StudyPoemActivity.this).putBoolean2("sp_isFinsh_watch_video_" + UserSessionManager.getInstance().getPhone(), true);
                // A tourist gets a login prompt and a paused player. The play button is rewired so
                // the first tap restarts from 0, after which it returns to a plain play or pause
                // toggle.
                if (isTourist) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(StudyPoemActivity.this);
                    builder.setMessage("您还没有登录哦，是否登录？");
                    builder.setPositiveButton("登录", (dialog, which) -> {
                        dialog.dismiss();
                        showLogin();
                    });
                    builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
                    builder.setCancelable(false);
                    builder.setOnCancelListener(dialog -> applyImmersiveMode());
                    builder.create().show();
                    playPauseView.setImageResource(R.drawable.ic_start);
                    videoPlayer.pause();
                    isPaused = true;
                    playPauseView.setOnClickListener(view -> {

                        videoPlayer.seekTo(0);
                        videoPlayer.play();
                        isPaused = false;
                        playPauseView.setImageResource(R.drawable.ic_pause);
                        playPauseView.setOnClickListener(clickedView -> {
                            if (!videoPlayer.isPlaying()) {
                                playPauseView.setImageResource(R.drawable.ic_pause);
                                videoPlayer.play();
                                isPaused = false;
                            } else {
                                playPauseView.setImageResource(R.drawable.ic_start);
                                videoPlayer.pause();
                                isPaused = true;
                            }
                        });
                    });
                } else {
                    // For a logged-in user, finishing the video moves the schedule from 0 to 1,
                    // saves stage 1 progress, moves the tab to the poetry page and opens it after
                    // the tab animation.
                    if (poetryInfo.getSchedule() == 0) {
                        poetryInfo.setSchedule(1);
                        poetryLockView.switchPage(false);
                    }
                    studyReporter.saveProgress(poetryId, 1, 0, 0);
                    StudyPoemActivity.this.switchTab(poetryLockView);
                    App.getMainHandler().postDelayed(() -> StudyPoemActivity.this.openPoetryPage(false), 300);
                }
            }

            public void onProgress(long playedDuration, long totalDuration) {
                updateTimeDisplay(playedDuration);
            }

            public void onError(int error_code, String msg) {
                StudyPoemActivity.this.dismissLoading();
                // With no network, the failure goes to the generic retry flow and videoPending
                // makes onRetry re-prepare the video. With a network, the message is skipped for
                // one channel, and the network settings open in every case.
                if (!NetworkUtils.isNetworkConnected(StudyPoemActivity.this)) {
                    videoPending = true;
                    onRequestError(-1, msg, true);
                } else {
                    if (!"youxuepai".equals(ChannelUtils.getChannel(StudyPoemActivity.this))) {
                        StudyPoemActivity.this.showToast("当前网络不佳～");
                    }
                    NetworkSettings.getInstance().openSettings(StudyPoemActivity.this);
                }
            }
        });
        // The default play or pause toggle. The null check covers clicks that arrive after
        // releaseVideoPlayer.
        playPauseView.setOnClickListener(view -> {
            if (videoPlayer == null)
                return;
            if (!videoPlayer.isPlaying()) {
                playPauseView.setImageResource(R.drawable.ic_pause);
                videoPlayer.play();
                isPaused = false;
            } else {
                playPauseView.setImageResource(R.drawable.ic_start);
                videoPlayer.pause();
                isPaused = true;
            }
        });
        videoPlayer.seekTo(savedVideoPosition);
        if (isPaused) {
            playPauseView.setImageResource(R.drawable.ic_start);
            videoPlayer.pause();
        } else {
            playPauseView.setImageResource(R.drawable.ic_pause);
            videoPlayer.play();
        }
    }

    /**
     * Starts stage 1 from scratch: it drops the poetry view and any old player and adds a new one.
     * On a connected non-Wi-Fi network, binding waits for the user to confirm.
     */
    private void initVideo() {
        currentStage = 1;
        releaseAudioPlayer();
        contentContainer.removeAllViews();
        if (videoPlayer != null) {
            videoPlayer.release();
            videoPlayer = null;
        }
        videoPlayer = new VideoPlayerView(this, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        videoPlayer.setLayoutParams(params);
        contentContainer.addView(videoPlayer);
        if (networkDialog == null) {
            networkDialog = new AlertDialog.Builder(this);
            networkDialog.setCancelable(false);
            networkDialog.setMessage("当前处于2G/3G/4G网络，播放将耗费流量，是否继续？");
            networkDialog.setPositiveButton("继续", (dialog, which) -> {
                bindVideoPlayer();
                dialog.dismiss();
            });
            networkDialog.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
        }
        if (NetworkUtils.isNetworkConnected(this) && !NetworkUtils.isWifiConnected(this)) {
            networkDialog.create().show();
        } else {
            bindVideoPlayer();
        }
    }

    @Override
    public void onTaskFinish(DownloadTask task) {
        super.onTaskFinish(task);
        if (task != null && task.getTaskId().equals(buildTaskId(poetryId, landType))) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    downloadButton.setVisibility(View.VISIBLE);
                    downloadButton.setEnabled(false);
                    downloadProgressText.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * In the camera stage, leaving through the recent-apps, home or lock-screen events resets the
     * capture.
     */
    @Override
    public void onRecentAppsPressed() {
        super.onRecentAppsPressed();
        if (currentStage == 4) {
            if (cameraView != null) {
                cameraView.resetCapture();
            }
        }
    }

    @Override
    public void onHomeKeyPressed() {
        super.onHomeKeyPressed();
        if (currentStage == 4) {
            if (cameraView != null) {
                cameraView.resetCapture();
            }
        }
    }

    @Override
    public void onTaskStart(DownloadTask task) {
        super.onTaskStart(task);
        if (task != null && task.getTaskId().equals(buildTaskId(poetryId, landType))) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    downloadButton.setVisibility(View.GONE);
                    downloadProgressText.setVisibility(View.VISIBLE);
                    downloadProgressText.setText(task.getPercent() + "%");
                }
            });
        }
    }

    @Override
    public void onLockScreen() {
        super.onLockScreen();
        if (currentStage == 4) {
            if (cameraView != null) {
                cameraView.resetCapture();
            }
        }
    }

    /**
     * Repeats the request that fits the current stage. Stage 2 has no retry action.
     */
    @Override
    protected void onRetry() {
        super.onRetry();
        switch (currentStage) {
            case 1:
                if (videoPending) {
                    videoPlayer.prepareAndPlay(poetryInfo.getVideo().getUrl());
                    videoPending = false;
                } else
                    studyReporter.loadPoetryStudyInfo(poetryId, isTourist);
                break;
            case 3:
            case 4:
                studyReporter.loadQuestions(poetryId);
                break;
            case 5:
                studyReporter.loadPoetryInfo(poetryId);
                break;
        }
    }

    /**
     * The presenter is created here, and onResume uses it for the first info request.
     */
    @Override
    public void initData() {
        super.initData();
        studyReporter = new StudyRequest(this);
    }

    /**
     * Also used by exitToMap and the stage switches. Nulling the field makes openPoetryPage build
     * a new view next time.
     */
    public void releaseAudioPlayer() {
        if (audioPlayer != null) {
            audioPlayer.releasePlayers();
            audioPlayer = null;
        }
    }

    @Override
    public void onTaskEnqueue(DownloadTask task) {
        super.onTaskEnqueue(task);
        if (task != null && task.getTaskId().equals(buildTaskId(poetryId, landType))) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    downloadButton.setVisibility(View.GONE);
                    downloadProgressText.setVisibility(View.VISIBLE);
                    downloadProgressText.setText("等待中");
                }
            });
        }
    }

    /**
     * Converts milliseconds into minute and second parts for both the position and the seek bar
     * maximum. For example, 125500 ms against a maximum of 300000 gives 2 min 5 s and 5 min 0 s,
     * and each part is formatted by TimeFormatUtil.
     */
    public void updateTimeDisplay(final long currentPosition) {
        final long seconds = currentPosition / 1000;
        final long minutes = seconds / 60;
        long secs = seconds % 60;
        final long maxSeconds = progressBar.getMax() / 1000;
        final long maxMinutes = maxSeconds / 60;
        long maxSecs = maxSeconds % 60;
        timeText.setText(
                TimeFormatUtil.formatTimeUnit(minutes) + ":" + TimeFormatUtil.formatTimeUnit(secs) + '/' + TimeFormatUtil.formatTimeUnit(maxMinutes) + ":" + TimeFormatUtil.formatTimeUnit(maxSecs));
        progressBar.setProgress((int) currentPosition);
    }

    /**
     * A score of 3 stars stores a per-phone flag. The shop guide dialog is shown for every score,
     * and the stars reach the result view only if it exists.
     */
    @Override
    public void showStudyIndex(int stars) {
        if (stars == 3) {
            SpUtils spPref = SpUtils.getDefault(this);
            String spKey = "sp_isGetAllStar_" + UserSessionManager.getInstance().getPhone();
            spPref.putBoolean2(spKey, true);
        }
        DialogManager dialogMgr = new DialogManager();
        dialogMgr.showShopGuideDialog(this);
        if (null != resultView)
            resultView.setStar(stars);
    }

    /**
     * Type 100 is a no-op, so the result-dialog action codes passed through showStudyProgress are
     * not shared. Only result sharing (type 3) pauses the result music and marks the share state as
     * SUCCESS.
     */
    public void shareResult(int type) {
        if (type == 100)
            return;
        // Only onStart reacts to the share; result, error and cancel are ignored here, and
        // onResume reads the stored share state instead.
        requestShare(type, poetryId, new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                Log.e("StudyPoemActivity", "Share onStart is called");
                if (type == 3) {
                    if (null != resultView)
                        resultView.pauseMusic();
                    App.setShareState(ShareState.SUCCESS);
                }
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

    /**
     * The top bar slides in only when filterBar is true. The bottom bar always slides up from its
     * own height. Stage 1 shows the player controls, and other stages show the label with the seek
     * display reset.
     */
    public void showControls(boolean filterBar) {
        controlsVisible = true;
        applyImmersiveMode();
        bottomBar.setVisibility(View.VISIBLE);
        if (filterBar) {
            topBar.setVisibility(View.VISIBLE);
            ObjectAnimator anim = ObjectAnimator.ofFloat(topBar, "translationY", -topBar.getHeight(), 0);
            anim.setDuration(300);
            anim.start();
        } else
            topBar.setVisibility(View.INVISIBLE);
        ObjectAnimator anim = ObjectAnimator.ofFloat(bottomBar, "translationY", bottomBar.getHeight(), 0);
        anim.setDuration(300);
        anim.start();
        if (currentStage != 1) {
            playerControls.setVisibility(View.GONE);
            progressBar.setProgress(0);
            timeText.setText("00:00/00:00");
            animationLabel.setVisibility(View.VISIBLE);
        } else {
            playerControls.setVisibility(View.VISIBLE);
            animationLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Releases each stage view and nulls it so no callback reaches it later. It then returns to
     * the home screen when cateId is 0 or less, or to the study map with the category, tourist
     * flag and land type, and finishes.
     */
    public void exitToMap() {
        releaseVideoPlayer();
        if (audioPlayer != null) {
            audioPlayer.releasePlayers();
            audioPlayer = null;
        }
        if (challengeView != null) {
            challengeView.pause();
            challengeView = null;
        }
        if (cameraView != null) {
            cameraView.release();
            cameraView = null;
        }
        if (cateId <= 0) {
            startActivity(new Intent(this, HomeActivity.class));
        } else {
            Intent intent = new Intent(this, StudyMapActivity.class);
            intent.putExtra("cateId", cateId);
            intent.putExtra("tourist", isTourist);
            intent.putExtra("landType", landType);
            startActivity(intent);
        }
        finish();
    }

    public void gotoLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Cancels the pending auto-hide so it cannot run twice. The top bar slides out only in stages
     * 1 and 2, and in the other stages it is made invisible at once. The bottom bar slides down by
     * its own height.
     */
    public void hideControls() {
        App.getMainHandler().removeCallbacks(hideControlsTask);
        controlsVisible = false;
        bottomBar.setVisibility(View.VISIBLE);
        if (currentStage == 1 || currentStage == 2) {
            topBar.setVisibility(View.VISIBLE);
            ObjectAnimator anim = ObjectAnimator.ofFloat(topBar, "translationY", 0, -topBar.getHeight());
            anim.setDuration(300);
            anim.start();
        } else {
            topBar.setVisibility(View.INVISIBLE);
        }
        ObjectAnimator anim = ObjectAnimator.ofFloat(bottomBar, "translationY", 0, bottomBar.getHeight());
        anim.setDuration(300);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            // The camera filter bar appears only after the bottom bar has left, so the two do not
            // overlap.
            @Override
            public void onAnimationEnd(Animator arg0) {
                if (currentStage == 4 && cameraView != null)
                    cameraView.showFilterBar();
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        });
        anim.start();
    }

    @Override
    public void showStudyProgress(int actionType) {
        if (actionType == 100 || actionType == 101) {
            dismissMessageDialog();
            showResult();
        } else {
            shareResult(actionType);
        }
    }

    @Override
    public void showPoetry(StudyBean.PoetryInfoBean bean) {
        if (bean == null)
            return;
        poetryInfo = bean;
        switch (poetryInfo.getSchedule()) {
            case 1:
                poetryLockView.switchPage(false);
                break;
            case 2:
                challengeLockView.switchPage(false);
                poetryLockView.switchPage(false);
                break;
            case 3:
            case 4:
            case 5:
                styleLockView.switchPage(false);
                challengeLockView.switchPage(false);
                poetryLockView.switchPage(false);
                break;
        }
        if (poetryInfo.getVideo() != null) {
            videoUrl = poetryInfo.getVideo().getUrl();
            coverUrl = poetryInfo.getVideo().getCover();
            initVideo();
            refreshPoetryPage();
        }
    }

    @Override
    public void showStudyGame(GameBean gameInfo) {
        if (challengeView != null)
            challengeView.loadQuestions(gameInfo);
    }

    @Override
    public void onTaskProgress(DownloadTask task) {
        super.onTaskProgress(task);
        if (task != null && task.getTaskId().equals(buildTaskId(poetryId, landType))) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    downloadProgressText.setText(task.getPercent() + "%");
                }
            });
        }
    }

    @Override
    public void onRequestFailed(int errorCode, String msg) {
        super.onRequestFailed(errorCode, msg);
    }

    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);
        if (intent == null)
            return;
        poetryId = intent.getIntExtra("poetryId", 0);
        cateId = intent.getIntExtra("cateId", 0);
        isTourist = intent.getBooleanExtra("tourist", false);
        landType = intent.getIntExtra("landType", 0);
        poetryName = intent.getStringExtra("poetryName");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (this.isTourist && loginHelper != null) {
            loginHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("StudyPoemActivity111", "onDestroy");
        if (challengeView != null) {
            challengeView.pause();
        }
        if (audioPlayer != null) {
            audioPlayer.releasePlayers();
        }
        if (cameraView != null) {
            cameraView.release();
        }
        if (videoPlayer != null) {
            videoPlayer.release();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_study_poem;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            switch (currentStage) {
                case 1:
                    EventTracker.onEvent(this, "clickAnimationReturn");
                    break;
                case 2:
                    EventTracker.onEvent(this, "clickPoetryReturn");
                    break;
                case 3:
                    EventTracker.onEvent(this, "clickChallengeReturn");
                    break;
                case 4:
                    EventTracker.onEvent(this, "clickPhotoReturn");
                    break;
            }
            if (currentStage == 4 && cameraView != null && cameraView.isRecording()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("退出视频录制？");
                builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
                builder.setPositiveButton("确定", (dialog, which) -> {
                    dialog.dismiss();
                    if (null != cameraView) {
                        cameraView.release();
                    }
                    exitToMap();
                });
                builder.setOnCancelListener(dialog -> applyImmersiveMode());
                builder.create().show();
            } else {
                if (poetryInfo != null && poetryInfo.getSchedule() < currentStage && poetryInfo.getLock() != 4) {
                    showExitDialog();
                } else
                    exitToMap();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.e("StudyPoemActivity111", "onRestoreInstanceState");
        poetryInfo = (StudyBean.PoetryInfoBean) savedInstanceState.getSerializable("poetryInfoBean");
        mp3Uploaded = savedInstanceState.getBoolean("isUploadMp3File");
        currentStage = savedInstanceState.getInt("currentPosition");
        cateId = savedInstanceState.getInt("cateId");
        landType = savedInstanceState.getInt("landType");
        poetryId = savedInstanceState.getInt("poetryId");
        isPaused = savedInstanceState.getBoolean("isPause");
        currItemWidth = savedInstanceState.getInt("currItemWidth");
        itemWidth = savedInstanceState.getInt("itemWidth");
        restoredState = true;
        savedVideoPosition = savedInstanceState.getLong("currentVideo");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("StudyPoemActivity111", "onResume");
        Log.e("StudyPoemActivity111", "currentPosition is " + currentStage + ",isRestore:" + restoredState);
        homeFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeReceiver, homeFilter, "", null);
        if (currentStage == 1 && poetryInfo == null) {
            studyReporter.loadPoetryStudyInfo(poetryId, isTourist);
            return;
        }
        dismissLoading();
        // A share or report visit that set SUCCESS returns to the result page.
        if (App.getShareState() == ShareState.SUCCESS) {
            showResult();
            return;
        }
        // A failed or cancelled share from the result page drops back to the camera stage. Without
        // recreation, that stage only refreshes the watermark if a camera view exists.
        if (currentStage == 5) {
            boolean shareFailed = App.getShareState() == ShareState.ERROR || App.getShareState() == ShareState.CANCEL;
            if (shareFailed)
                currentStage = 4;
        }
        if (restoredState)
            restoreBottomTabs();
        switch (currentStage) {
            case 1:
                if (networkDialog == null) {
                    networkDialog = new AlertDialog.Builder(this);
                    networkDialog.setCancelable(false);
                    networkDialog.setMessage("当前处于2G/3G/4G网络，播放将耗费流量，是否继续？");
                    networkDialog.setPositiveButton("继续", (dialog, which) -> {
                        dialog.dismiss();
                        if (!restoredState && !"youxuepai".equals(ChannelUtils.getChannel(StudyPoemActivity.this)) && videoPlayer != null) {
                            videoPlayer.syncPlayState();
                            if (!isPaused) {
                                playPauseView.setImageResource(R.drawable.ic_pause);
                                videoPlayer.play();
                            } else {
                                playPauseView.setImageResource(R.drawable.ic_start);
                                videoPlayer.pause();
                            }
                        } else
                            initVideo();
                    });
                    networkDialog.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
                }
                if (NetworkUtils.isNetworkConnected(this) && !NetworkUtils.isWifiConnected(this)) {
                    networkDialog.create().show();
                } else {
                    // A recreated activity, one channel, or a missing player gets a new player.
                    // Otherwise the existing player is synced and follows isPaused.
                    if (restoredState || "youxuepai".equals(ChannelUtils.getChannel(StudyPoemActivity.this)) || videoPlayer == null)
                        initVideo();
                    else {
                        videoPlayer.syncPlayState();
                        if (!isPaused) {
                            playPauseView.setImageResource(R.drawable.ic_pause);
                            videoPlayer.play();
                        } else {
                            playPauseView.setImageResource(R.drawable.ic_start);
                            videoPlayer.pause();
                        }
                    }
                }
                break;
            case 2:
                // After recreation or on that channel, the poetry view is rebuilt. Otherwise the
                // view hidden in onStop is shown again.
                if (restoredState || "youxuepai".equals(ChannelUtils.getChannel(this))) {
                    audioPlayer = null;
                    openPoetryPage(false);
                } else {
                    audioPlayer.showPlayer();
                }
                break;
            case 3:
                if (restoredState)
                    openChallenge();
                break;
            case 4:
                if (restoredState)
                    startCamera();
                else if (cameraView != null)
                    cameraView.refreshWatermark();
                break;
            case 5:
                if (resultView != null) {
                    resultView.playMusic();
                }
                break;
        }
        // The rest runs only once after recreation: the tab locks are reapplied from the schedule
        // and the poetry page is preloaded.
        if (!restoredState)
            return;
        restoredState = false;
        if (poetryInfo != null) {
            switch (poetryInfo.getSchedule()) {
                case 1:
                    poetryLockView.switchPage(false);
                    break;
                case 2:
                    challengeLockView.switchPage(false);
                    poetryLockView.switchPage(false);
                    break;
                case 3:
                case 4:
                case 5:
                    styleLockView.switchPage(false);
                    challengeLockView.switchPage(false);
                    poetryLockView.switchPage(false);
                    break;
            }
            refreshPoetryPage();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.e("StudyPoemActivity111", "onSaveInstanceState");
        outState.putInt("cateId", cateId);
        outState.putInt("poetryId", poetryId);
        outState.putInt("landType", landType);
        outState.putInt("currentPosition", currentStage);
        outState.putSerializable("poetryInfoBean", poetryInfo);
        outState.putBoolean("isUploadMp3File", mp3Uploaded);
        outState.putBoolean("isPause", isPaused);
        outState.putInt("currItemWidth", currItemWidth);
        outState.putInt("itemWidth", itemWidth);
        if (currentStage == 1 && videoPlayer != null)
            outState.putLong("currentVideo", videoPlayer.getProgress());
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e("StudyPoemActivity111", "onStop");
        try {
            unregisterReceiver(homeReceiver);
        } catch (Exception localException) {
        }
        // The position is saved only when the video was playing, so a paused video keeps its
        // earlier savedVideoPosition.
        if (currentStage == 1) {
            if (videoPlayer != null && videoPlayer.isPlaying()) {
                videoPlayer.pause();
                videoPlayer.stop();
                playPauseView.setImageResource(R.drawable.ic_start);
                savedVideoPosition = videoPlayer.getProgress();
            }
        } else if (currentStage == 2) {
            if (audioPlayer != null) {
                audioPlayer.pausePlayback();

                audioPlayer.hidePlayer();
            }
        } else if (currentStage == 4) {
            if (cameraView != null) {
                cameraView.resetCapture();
            }
        } else if (currentStage == 5 && resultView != null) {
            resultView.pauseMusic();
        }
        hideLoading();
    }

    @Override
    public void initView() {
        playerControls = findViewById(R.id.rl_controls);
        animationLabel = findViewById(R.id.bottom_label);
        showLoading(LoadingType.LIBAI);
        animationTab = findViewById(R.id.tab_one);
        animationTab.setSelected(true);
        // Ignored in stage 1. Otherwise it stops the camera, moves the tab and rebuilds the video
        // after the 300 ms animation, preloading the poetry page as well.
        animationTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentStage == 1) {
                    return;
                }
                if (cameraView != null) {
                    cameraView.release();
                }
                topBar.setVisibility(View.VISIBLE);
                switchTab(animationTab);
                App.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initVideo();
                        openPoetryPage(true);
                    }
                }, 300);
            }
        });
        backButton = findViewById(R.id.top_bar_close);
        loadingView = findViewById(R.id.dialog_loading);
        // -1 is the ARGB int for opaque white.
        this.loadingView.setColorSchemeColors(new int[]{-1});
        // Only stages 1 and 2 react. Leaving warns when the schedule has not yet passed the
        // current stage and the lock value is not 4.
        backButton.setOnClickListener(v -> {
            if (currentStage == 1) {
                EventTracker.onEvent(StudyPoemActivity.this, "clickAnimationReturn");
                if (poetryInfo != null && poetryInfo.getSchedule() < 1 && poetryInfo.getLock() != 4) {
                    showExitDialog();
                } else
                    exitToMap();
            } else if (currentStage == 2) {
                EventTracker.onEvent(StudyPoemActivity.this, "clickPoetryReturn");
                if (poetryInfo != null && poetryInfo.getSchedule() < 2 && poetryInfo.getLock() != 4) {
                    showExitDialog();
                } else
                    exitToMap();
            }
        });
        shareButton = findViewById(R.id.top_bar_share);
        // Stage 1 shares with type 1; in other stages the poetry view handles sharing if it
        // exists.
        shareButton.setOnClickListener(v -> {
            if (currentStage == 1) {
                EventTracker.onEvent(StudyPoemActivity.this, "clickAnimationShare");
                shareResult(1);
            } else if (null != audioPlayer) {
                audioPlayer.share();
            }
        });
        bottomBar = findViewById(R.id.bottom_bar);
        topBar = findViewById(R.id.top_bar);
        poetryLockView = findViewById(R.id.poetry_lock);
        poetryLockView.setTitle("读古诗");
        poetryLockView.setListener(new StudyLockViewV2.LockSwitchListener() {
            // Tourists get the login prompt. A locked tab shows a message, and an open tab
            // switches and runs the unlock task after the 300 ms animation.
            @Override
            public void onLockSwitch(boolean locked) {
                if (isTourist) {
                    showLoginPrompt();
                    return;
                }
                if (currentStage == 2) {
                    return;
                }
                if (cameraView != null) {
                    cameraView.release();
                }
                if (locked) {
                    showToast("看完视频，我才解锁");
                } else {
                    topBar.setVisibility(View.VISIBLE);
                    switchTab(poetryLockView);
                    App.getMainHandler().postDelayed(new StudyPoemUnlockTask(StudyPoemActivity.this), 300);
                }
            }
        });
        challengeLockView = findViewById(R.id.task_lock);
        challengeLockView.setTitle("挑战场");
        challengeLockView.setListener(new StudyLockViewV2.LockSwitchListener() {
            @Override
            public void onLockSwitch(boolean locked) {
                if (isTourist) {
                    showLoginPrompt();
                    return;
                }
                // Unlike the other tabs, this one releases the camera before the same-stage check.
                if (cameraView != null) {
                    cameraView.release();
                }
                if (currentStage == 3) {
                    return;
                }
                if (locked) {
                    showToast("读完古诗，我才解锁");
                } else {
                    topBar.setVisibility(View.INVISIBLE);
                    openChallenge();
                }
            }
        });
        styleLockView = findViewById(R.id.style_lock);
        styleLockView.setTitle("风采秀");
        styleLockView.setListener(new StudyLockViewV2.LockSwitchListener() {
            @Override
            public void onLockSwitch(boolean locked) {
                if (isTourist) {
                    showLoginPrompt();
                    return;
                }
                if (currentStage == 4) {
                    return;
                }
                if (locked) {
                    showToast("完成挑战，我才解锁");
                } else {
                    topBar.setVisibility(View.INVISIBLE);
                    String[] perms = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

                    if (isAllPermissionsGranted(perms)) {
                        startCamera();
                    } else {
                        requestPermissions2(100, perms, () -> startCamera(), () -> showToast("请开启权限"));
                    }
                }
            }
        });
        playPauseView = findViewById(R.id.iv_play_pause);
        contentContainer = findViewById(R.id.frame_container);
        contentContainer.setBackgroundResource(android.R.color.black);
        progressBar = findViewById(R.id.seek_bar);
        timeText = findViewById(R.id.tv_time);
        downloadButton = findViewById(R.id.iv_download);
        downloadProgressText = findViewById(R.id.tv_progress);
        downloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isTourist) {
                    showLoginPrompt();
                    return;
                }
                playVideo();
            }
        });
        // A running task shows the progress text, and a finished one shows a disabled button.
        // Otherwise the button is enabled only when no task exists for this poem.
        if (isTaskRunning(poetryId, landType)) {

            downloadButton.setVisibility(View.GONE);
            downloadProgressText.setVisibility(View.VISIBLE);
        } else if (isTaskFinished(poetryId, landType)) {

            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setEnabled(false);
            downloadProgressText.setVisibility(View.GONE);
        } else {
            if (isTaskExist(poetryId, landType)) {
                downloadButton.setEnabled(false);

            } else {

                downloadButton.setEnabled(true);
            }
        }
        adjustLayoutParams();
        topBar.setVisibility(View.INVISIBLE);
        bottomBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onTaskFailed(DownloadTask task, String errorMsg) {
        super.onTaskFailed(task, errorMsg);
        if (task != null && task.getTaskId().equals(buildTaskId(poetryId, landType))) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    downloadButton.setVisibility(View.VISIBLE);
                    downloadProgressText.setVisibility(View.GONE);
                    downloadButton.setEnabled(true);
                }
            });
        }
    }
}
