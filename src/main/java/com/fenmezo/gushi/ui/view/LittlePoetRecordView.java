/*
 * Builds a full-screen video recorder: a live camera preview with filter and sticker choices, a
 * record button that encodes camera frames and microphone PCM into an MP4 file, and a looping
 * ExoPlayer playback of the result with retake, save and edit actions. The constructor builds
 * every child view in code through initViews, which ends by creating the player. Boolean fields
 * (recording, busy, filterPanelShown and the bar visibility flags) track the screen's state, and
 * reset() uses them to return to the live camera. startRecording and stopRecording each hold busy
 * for one second, and record taps are ignored while it is set. Bars and the side panel move with
 * 200 ms translation animations, and first-run guide overlays show until a per-phone key is stored
 * in SpUtils.
 */
package com.fenmezo.gushi.ui.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.util.LogUtil;
import app.core.util.ScreenUtil;
import app.core.util.SpUtils;

import com.fenmezo.gushi.adapter.FilterAdapter;
import com.fenmezo.gushi.adapter.StickerAdapter;
import com.fenmezo.gushi.bean.inner.FilterBean;
import com.fenmezo.gushi.bean.inner.StickerBean;
import com.fenmezo.gushi.config.App;
import com.fenmezo.gushi.config.UserSessionManager;
import com.fenmezo.gushi.ui.activity.base.BaseActivity;
import com.bumptech.glide.Glide;
import com.alsavio.CustomPlayerView;
import com.alsavio.CustomRenderersFactory;
import com.soldador.manager.AudioManager;
import com.soldador.manager.EventTracker;
import com.callerex.mediarecorder.audio.AudioRecord;
import com.callerex.mediarecorder.camera.CameraPreviewView;
import com.callerex.mediarecorder.encoder.MediaEncode;
import com.callerex.mediarecorder.shader.PROGRAM;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A single onClick handles every button by comparing the clicked view against the stored fields.
 */
public class LittlePoetRecordView extends RelativeLayout implements View.OnClickListener {

    /**
     * Host callbacks: onShare fires from the share button, and onEdit from the edit button with
     * the current videoPath.
     */
    public interface CaptureListener {
        void onShare();

        void onEdit(String videoPath);
    }

    /**
     * May be null; both call sites in onClick check before calling.
     */
    private CaptureListener captureListener;

    /**
     * Set to a new timestamped file by startRecording or to a given path by setVideoPath. Read by
     * playVideo, saveToGallery and the edit callback.
     */
    private String videoPath;
    private final static String VIDEO_PATH = Environment.getExternalStorageDirectory().getPath() + "/gsEdu/video/";

    private Context context;

    /**
     * Decoded once in initViews and given to both the preview and the encoder. refreshWatermark
     * decodes it again if it was recycled.
     */
    private Bitmap watermark;

    /**
     * Created lazily in startRecording, then released and nulled in stopRecording, so each
     * recording gets a new recorder.
     */
    private AudioRecord audioRecorder;
    /**
     * Created lazily by applySticker or startRecording and nulled by stopRecording. A sticker
     * picked before recording therefore creates the encoder that the next recording reuses.
     */
    private MediaEncode mediaEncoder;
    private CameraPreviewView cameraView;
    /**
     * Preview size in pixels, used to size the camera, player and switch-icon views and passed to
     * the encoder constructor. The encoded output size is set separately in startRecording.
     */
    private int width;
    private int height;
    /**
     * Toggled between back and front by switchCamera.
     */
    private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * True from startRecording until stopRecording. reset uses it to decide whether a recording
     * must be stopped.
     */
    private boolean recording = false;
    /**
     * Blocks a second camera switch until the 300 ms overlay in switchCamera has ended.
     */
    private boolean switchingCamera = false;
    /**
     * Set at the start of startRecording and stopRecording and cleared 1000 ms later on the main
     * handler. The record and panel-start taps in onClick are ignored while it is true.
     */
    private boolean busy = false;//start/stop

    /**
     * Progress view with a 60 s duration. Its time callback updates timeText and stops the
     * recording automatically at the limit.
     */
    private RecordProgressImageView recordButton;
    private ImageView switchCameraButton;
    private ImageView shareButton;
    private RelativeLayout topBar;
    private ImageView filterTabButton;
    private ImageView stickerTabButton;
    private RelativeLayout bottomBar;
    /**
     * Side panel that holds optionList. onLayout parks it past the right edge, showPanel slides it
     * in and hideFilterPanel slides it back.
     */
    private RelativeLayout panelLayout;
    /**
     * One RecyclerView shared by both panels; its adapter is swapped between filterAdapter and
     * stickerAdapter.
     */
    private RecyclerView optionList;
    private ImageView closePanelButton;
    private ImageView recordStartButton;
    /**
     * In onClick this button switches the camera, the same as switchCameraButton.
     */
    private ImageView backButton;

    /**
     * The player fields are built once in initPlayer and released in release().
     */
    private CustomPlayerView playerView;
    private SimpleExoPlayer player;
    private DefaultExtractorsFactory extractorsFactory;
    private DefaultTrackSelector trackSelector;
    private DefaultLoadControl loadControl;
    private FileDataSource dataSource;
    private DefaultDataSourceFactory dataSourceFactory;
    private Player.DefaultEventListener playerListener;

    /**
     * Retake, save and edit row. A negative bottom margin holds it below the bottom edge until
     * showActionBar slides it up after a recording stops.
     */
    private LinearLayout actionBar;
    private ImageView retakeButton;
    private ImageView saveButton;
    private ImageView editButton;
    private FilterAdapter filterAdapter;
    private StickerAdapter stickerAdapter;
    private List<FilterBean> filters;
    private List<StickerBean> stickers;
    private ImageView focusView;
    /**
     * Full-size overlay shown for 300 ms during a camera switch. While it is shown, onFocus draws
     * no focus indicator.
     */
    private ImageView switchCameraIcon;

    private ImageView recordGuideHint;
    private ImageView recordGuideTip;
    private ImageView filterGuideImage;
    private ImageView stickerGuideImage;
    private ShadowView recordGuideShadow;
    private ShadowView filterGuideShadow;
    /**
     * The three guide keys are built per phone number in initViews. An empty stored value means
     * that guide has not been dismissed yet.
     */
    private String guideKey = "";
    private String filterGuideKey = "";
    private String stickerGuideKey = "";

    /**
     * True from showPanel until hideFilterPanel. hideFilterPanel returns early when it is false,
     * so repeated closes do nothing.
     */
    private boolean filterPanelShown = false;
    /**
     * Set just before a camera switch so the next onFocus leaves the panel open. onFocus clears it
     * only when it goes on to draw the focus indicator.
     */
    private boolean switchCameraPending = false;
    /**
     * These three flags follow the last slide animation of each bar, so reset animates only the
     * bars that are out of place.
     */
    private boolean bottomBarVisible = true;
    private boolean topBarVisible = true;
    private boolean actionBarVisible = false;

    /**
     * Holds the red dot and the elapsed-time label. Visible only while recording.
     */
    private LinearLayout recordingBar;
    private DotView recordIndicator;
    private ShadowTextView timeText;

    /**
     * width and height must be stored before initViews runs, because it sizes the camera, player
     * and overlay views from them.
     */
    public LittlePoetRecordView(Context context, int width, int height) {
        super(context);
        this.width = width;
        this.height = height;
        this.context = context;
        initViews(context);
    }

    /**
     * Called at the end of initViews, after playerView exists. The listener only forwards to the
     * default implementation.
     */
    private void initPlayer() {
        trackSelector = new DefaultTrackSelector();
        loadControl = new DefaultLoadControl();
        player = ExoPlayerFactory.newSimpleInstance(new CustomRenderersFactory(context), trackSelector, loadControl);
        // The second argument is the user-agent string for the data source factory.
        dataSourceFactory = new DefaultDataSourceFactory(context, "luck guess");
        extractorsFactory = new DefaultExtractorsFactory();
        dataSource = new FileDataSource();

        playerListener = new Player.DefaultEventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                super.onPlayerStateChanged(playWhenReady, playbackState);
            }
        };
        player.addListener(playerListener);
        playerView.setUseController(true);
    }

    /**
     * The player view is made visible 100 ms later. videoPath is turned into a Uri by opening and
     * closing a FileDataSource, and the clip is wrapped in a LoopingMediaSource so it repeats
     * until reset or release pauses the player.
     */
    private void playVideo() {
        App.getMainHandler().postDelayed(() -> playerView.setVisibility(VISIBLE), 100);
        try {
            dataSource.open(new DataSpec(Uri.parse(videoPath)));
        } catch (FileDataSource.FileDataSourceException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Uri videoUri = dataSource.getUri();
        try {
            dataSource.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The null handler and listener mean no load-error callbacks are delivered.
        ExtractorMediaSource videoSource = new ExtractorMediaSource(videoUri, dataSourceFactory, extractorsFactory, null, null);
        final LoopingMediaSource loopingMediaSource = new LoopingMediaSource(videoSource);
        player.prepare(loopingMediaSource);
        playerView.setPlayer(player);
        player.setPlayWhenReady(true);
    }

    /**
     * Does not copy the file. It broadcasts a media-scanner request for the file at videoPath so
     * the gallery indexes it in place, then shows a toast. The context is cast to BaseActivity for
     * the toast.
     */
    private void saveToGallery() {
        Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scannerIntent.setData(Uri.parse("file://" + videoPath));
        context.sendBroadcast(scannerIntent);
        ((BaseActivity) context).showToast("保存成功");
    }

    /**
     * Types 7 and 8 also log a tracking event. A resourceId of 0 clears the sticker. The same
     * bitmap goes to both the preview and the encoder so the recording matches what is shown, and
     * the encoder is created first if needed so the sticker is stored before recording begins.
     */
    private void applySticker(int type, int resourceId) {
        if (type == 7) {
            EventTracker.onEvent(getContext(), "StickersMaster");
        } else if (type == 8) {
            EventTracker.onEvent(getContext(), "StickersLearn");
        }
        Bitmap sticker = null;
        if (resourceId == 0) {
            sticker = null;
        } else {
            sticker = BitmapFactory.decodeResource(context.getResources(), resourceId);
        }
        if (mediaEncoder == null) {
            mediaEncoder = new MediaEncode(context, cameraView.getTextureId(), width, height);
        }
        cameraView.setSticker(sticker);
        mediaEncoder.setSticker(sticker);
    }

    /**
     * Slides the row up from its parked position by the height of a dimension resource.
     * hideActionBar animates it back to 0.
     */
    private void showActionBar() {
        actionBarVisible = true;
        ObjectAnimator animator = ObjectAnimator.ofFloat(actionBar, "translationY", 0, -ScreenUtil.getDimensionPx(2131100428));
        animator.setDuration(200);
        animator.start();
    }

    /**
     * Type 0 shows filters; any other value shows stickers. The old adapter is detached before the
     * chosen one is attached. The bars start hiding at once, and the panel slides left by its
     * measured width 100 ms later, moving it from past the right edge into view. The record button
     * is hidden when the slide ends or is cancelled.
     */
    private void showPanel(int type) {
        optionList.setAdapter(null);
        if (type == 0) {
            optionList.setAdapter(filterAdapter);
        } else {
            optionList.setAdapter(stickerAdapter);
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(panelLayout, "translationX", 0, -panelLayout.getMeasuredWidth());
        animator.setDuration(200);
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                recordButton.setVisibility(View.GONE);
                requestLayout();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                recordButton.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        hideBottomBar();
        hideTopBar();
        App.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                animator.start();
            }
        }, 100);
        filterPanelShown = true;
    }

    /**
     * Slides the top bar from above the screen back to its layout position, the reverse of
     * hideTopBar.
     */
    private void showTopBar() {
        topBarVisible = true;
        ObjectAnimator animator = ObjectAnimator.ofFloat(topBar, "translationY", -ScreenUtil.getDimensionPx(2131100395), 0);
        animator.setDuration(200);
        animator.start();
    }

    /**
     * Scale and alpha pulse together over 300 ms, then a 2000 ms fade from 1 to 0 runs after the
     * pulse. The faded view stays attached until the next onFocus removes it.
     */
    private void playPulseAnimation(View view) {
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.5f, 1f);
        scaleY.setDuration(300);

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.5f, 1f);
        scaleX.setDuration(300);

        ObjectAnimator alpha1 = ObjectAnimator.ofFloat(view, "alpha", 1f, 0.5f, 1f);
        alpha1.setDuration(300);
        ObjectAnimator alpha2 = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        alpha2.setDuration(2000);

        AnimatorSet set = new AnimatorSet();
        set.play(scaleY).with(alpha1).with(scaleX);
        set.play(alpha2).after(alpha1);
        set.start();
    }

    /**
     * The order matters: the path is built and its folder created, audio capture starts, the
     * encoder is set up with the preview's EGL context, watermark and target file, and only then
     * are PCM buffers routed to it. UI changes follow, and busy is cleared 1000 ms later.
     */
    private void startRecording() {
        busy = true;
        // The millisecond timestamp gives each recording its own file name.
        videoPath = Environment.getExternalStorageDirectory().getPath() + "/gsEdu/video/little_poet/" + System.currentTimeMillis() + "_盛世美颜.mp4";

        File videoFile = new File(videoPath);
        // mkdirs creates every missing parent folder on the first recording.
        if (!videoFile.getParentFile().exists()) {
            videoFile.getParentFile().mkdirs();
        }

        if (audioRecorder == null) {
            audioRecorder = new AudioRecord();
        }
        audioRecorder.startRecord();

        if (mediaEncoder == null) {
            mediaEncoder = new MediaEncode(context, cameraView.getTextureId(), width, height);
        }
        // The arguments are the H.264 MIME type, a 960x540 output size, 44100 Hz audio and 2
        // channels.
        mediaEncoder.initEncoder(cameraView.getEglContext(), videoPath, "video/avc", 960, 540,  44100, 2);

        mediaEncoder.setWatermark(watermark);
        mediaEncoder.startRecord();
        // Each PCM buffer from the recorder is passed to the encoder with its byte count, which
        // muxes the audio with the video frames.
        audioRecorder.setOnNativeCallbackPCMDataListener(new AudioRecord.OnNativeCallbackPCMDataListener() {
            @Override
            public void callBackSilentPCM(byte[] data, int size) {
                Log.e("buffer callback", "size is " + size);
                mediaEncoder.setPCMData(data, size);
            }
        });
        recording = true;
        recordingBar.setVisibility(VISIBLE);
        recordButton.setVisibility(VISIBLE);
        // Starts the progress ring; its time callback, set in initViews, drives the elapsed label
        // and the 60 s auto-stop.
        recordButton.start2();
        App.getMainHandler().postDelayed(() -> busy = false, 1000);
    }

    /**
     * Stops audio and encoding, then releases and nulls both so the next startRecording builds
     * fresh objects. It then hides the top buttons, record button and time bar and slides the
     * action row in. With play true, playback starts 200 ms later. reset passes false to discard a
     * recording without playing it.
     */
    private void stopRecording(boolean play) {
        busy = true;

        recordButton.stop();
        if (audioRecorder != null) {
            audioRecorder.stopRecord();
            audioRecorder.release();
            audioRecorder = null;
        }
        if (mediaEncoder != null) {
            mediaEncoder.stopRecord();
            mediaEncoder = null;
        }
        recording = false;

        App.getMainHandler().postDelayed(() -> busy = false, 1000);

        shareButton.setVisibility(GONE);
        switchCameraButton.setVisibility(GONE);

        showActionBar();
        recordButton.setVisibility(GONE);
        recordingBar.setVisibility(GONE);
        if (!play) {
            return;
        }
        App.getMainHandler().postDelayed(() -> playVideo(), 200);
    }

    /**
     * Ignored while a previous switch is still in its 300 ms window. Flips between back and front,
     * tells the preview to reopen with that facing and calls previewAngle, then removes the
     * overlay icon when the window ends.
     */
    private void switchCamera() {
        if (switchingCamera) {
            return;
        }
        switchingCamera = true;

        switchCameraIcon.setVisibility(VISIBLE);
        switchCameraIcon.setImageResource(2131034166);

        cameraFacing = cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        cameraView.switchCamera(cameraFacing);
        cameraView.previewAngle(context);

        App.getMainHandler().postDelayed(() -> {
            switchingCamera = false;
            switchCameraIcon.setVisibility(GONE);
            switchCameraIcon.setImageResource(0);
        }, 300);
    }

    /**
     * Applies the chosen shader program to the preview.
     */
    private void setFilter(PROGRAM program) {
        cameraView.setFragmentShader(program);
    }

    /**
     * Animates from the raised position (scaled 130 above) back to 0. Because initViews gives the
     * bar a negative bottom margin, 0 leaves it just below the bottom edge.
     */
    private void hideBottomBar() {
        bottomBarVisible = false;
        ObjectAnimator animator = ObjectAnimator.ofFloat(bottomBar, "translationY", -ScreenUtil.scaleForScreen(130), 0);
        animator.setDuration(200);
        animator.start();
    }

    /**
     * Returns the row to 0, its parked position below the bottom edge.
     */
    private void hideActionBar() {
        actionBarVisible = false;
        ObjectAnimator animator = ObjectAnimator.ofFloat(actionBar, "translationY", -ScreenUtil.getDimensionPx(2131100428), 0);
        animator.setDuration(200);
        animator.start();
    }

    /**
     * delay is true when recording starts from the panel. In that case the record button and bars
     * stay hidden and the adapter stays attached. With false, the record button returns at once,
     * the bars 100 ms later, and the adapter is detached when the slide back to the parked
     * position ends.
     */
    private void hideFilterPanel(boolean delay) {
        if (!filterPanelShown) return;
        filterPanelShown = false;

        if (!delay) {
            recordButton.setVisibility(VISIBLE);
            App.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showBottomBar();
                    showTopBar();
                }
            }, 100);
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(panelLayout, "translationX", -panelLayout.getMeasuredWidth(), 0);
        animator.setDuration(200);
        animator.start();
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!delay) {
                    optionList.setAdapter(null);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (!delay) {
                    optionList.setAdapter(null);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Slides the top bar up by the same dimension that showTopBar uses, moving it off the top
     * edge.
     */
    private void hideTopBar() {
        topBarVisible = false;
        ObjectAnimator animator = ObjectAnimator.ofFloat(topBar, "translationY", 0, -ScreenUtil.getDimensionPx(2131100395));
        animator.setDuration(200);
        animator.start();
    }

    /**
     * Children are added in drawing order, so later views sit on top: camera, player, switch icon,
     * top bar, record button, bottom bar, action row, panel, then the time bar. The first-run
     * guides and the player are set up last.
     */
    private void initViews(Context context) {
        EventTracker.onPageStart("pagePhoto");
        // The phone number is part of each key, so every account sees the guides once.
        guideKey = UserSessionManager.getInstance().getPhone() + "_guide_key_guide";
        filterGuideKey = UserSessionManager.getInstance().getPhone() + "_guide_key_filter";
        stickerGuideKey = UserSessionManager.getInstance().getPhone() + "_guide_key_sticker";

        watermark = BitmapFactory.decodeResource(context.getResources(), 2131165423);

        int mediaIconSize = ScreenUtil.getDimensionPx(2131100838);

        cameraView = new CameraPreviewView(context, width, height);
        LayoutParams cameraViewLp = new LayoutParams(width, height);
        cameraViewLp.addRule(CENTER_IN_PARENT);
        cameraView.setLayoutParams(cameraViewLp);
        // The focus callback is reposted to the main handler so onFocus runs on the UI thread,
        // where it adds views.
        cameraView.setFocusListener(rect -> App.getMainHandler().post(() -> onFocus(rect)));
        cameraView.setWatermark(watermark);
        addView(cameraView);

        playerView = new CustomPlayerView(context);
        LayoutParams playerViewLp = new LayoutParams(width, height);
        playerViewLp.addRule(CENTER_IN_PARENT);
        playerView.setBackgroundColor(Color.BLACK);
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        playerView.setLayoutParams(playerViewLp);
        // Stays hidden until playVideo shows it after a recording stops.
        playerView.setVisibility(GONE);
        addView(playerView);

        switchCameraIcon = new ImageView(context);
        LayoutParams layoutParams = new LayoutParams(width, height);
        layoutParams.addRule(CENTER_IN_PARENT);
        switchCameraIcon.setLayoutParams(layoutParams);
        switchCameraIcon.setVisibility(GONE);
        addView(switchCameraIcon);

        topBar = new RelativeLayout(context);
        LayoutParams topBarLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        topBar.setLayoutParams(topBarLp);

        // The camera-switch button is placed in the top-right corner.
        switchCameraButton = new ImageView(context);
        LayoutParams closeCameraLp = new LayoutParams(mediaIconSize, mediaIconSize);
        closeCameraLp.addRule(ALIGN_PARENT_RIGHT);
        closeCameraLp.rightMargin = (int) ScreenUtil.scaleForScreen(30);
        closeCameraLp.topMargin = (int) ScreenUtil.scaleForScreen(20);
        switchCameraButton.setLayoutParams(closeCameraLp);
        Glide.with(context).load(2131493082).into(switchCameraButton);
        switchCameraButton.setOnClickListener(this);
        topBar.addView(switchCameraButton);

        shareButton = new ImageView(context);
        LayoutParams shareLp = new LayoutParams(mediaIconSize, mediaIconSize);
        shareLp.addRule(ALIGN_PARENT_RIGHT);
        // The share button sits to the left of the switch button. If scaleForScreen returns its
        // input and the icon is 60 px, the switch button spans 30 to 90 px from the right and
        // share ends at 130 px, leaving a 40 px gap.
        shareLp.rightMargin = (int) ScreenUtil.scaleForScreen(70) + mediaIconSize;
        shareLp.topMargin = (int) (ScreenUtil.scaleForScreen(20));
        shareButton.setLayoutParams(shareLp);
        Glide.with(context).load(2131493083).into(shareButton);
        shareButton.setOnClickListener(this);
        topBar.addView(shareButton);

        addView(topBar);

        int right = (int) ScreenUtil.scaleForScreen(40);
        int size = ScreenUtil.getDimensionPx(2131100430);
        recordButton = new RecordProgressImageView(context);
        LayoutParams recordLp = new LayoutParams(size, size);
        recordLp.addRule(ALIGN_PARENT_RIGHT);
        // Caps a recording at 60 s.
        recordButton.setDuration(60 * 1000);
        recordLp.addRule(CENTER_VERTICAL);
        recordLp.rightMargin = (int) (right - ScreenUtil.scaleForScreen(8));
        recordButton.setLayoutParams(recordLp);
        Glide.with(context).load(2131493060).into(recordButton);
        // Runs on the main handler. It updates the label and, once time reaches 60000 ms, stops
        // and plays the recording and restores the top bar. This path does not check busy.
        recordButton.setOnTimeCallback(time -> App.getMainHandler().post(() -> {
            timeText.setText(formatDuration(time));
            if (time >= 60 * 1000) {
                stopRecording(true);
                showTopBar();
            }
        }));
        addView(recordButton);
        recordButton.setOnClickListener(this);


        int mediaTabSize = ScreenUtil.getDimensionPx(2131100395);
        int tabSpace = ScreenUtil.getDimensionPx(2131100616);
        int mediaTabRight = ScreenUtil.getDimensionPx(2131100727);

        bottomBar = new RelativeLayout(context);
        // Width fits both tabs, the gap and the right inset. For example, with 100 px tabs, a 20
        // px gap and a 40 px inset the bar is 260 px: the sticker tab covers 0 to 100 px and the
        // filter tab 120 to 220 px. The negative bottom margin parks the bar just below the edge.
        LayoutParams bottomBarLp = new LayoutParams(mediaTabSize * 2 + tabSpace + mediaTabRight, mediaTabSize);
        bottomBarLp.addRule(ALIGN_PARENT_BOTTOM);
        bottomBarLp.addRule(ALIGN_PARENT_RIGHT);
        bottomBarLp.bottomMargin = -mediaTabSize;
        bottomBar.setLayoutParams(bottomBarLp);
        addView(bottomBar);

        stickerTabButton = new ImageView(context);
        LayoutParams stickerLp = new LayoutParams(mediaTabSize, mediaTabSize);
        stickerTabButton.setLayoutParams(stickerLp);
        Glide.with(context).load(2131493048).into(stickerTabButton);
        bottomBar.addView(stickerTabButton);

        filterTabButton = new ImageView(context);
        LayoutParams filterLp = new LayoutParams(mediaTabSize, mediaTabSize);
        filterLp.addRule(ALIGN_PARENT_RIGHT);
        filterLp.rightMargin = mediaTabRight;
        filterTabButton.setLayoutParams(filterLp);
        Glide.with(context).load(2131493032).into(filterTabButton);
        bottomBar.addView(filterTabButton);
        filterTabButton.setOnClickListener(this);

        stickerTabButton.setOnClickListener(this);

        // Slides the bar up by scaled 130 so it is visible when the screen opens.
        showBottomBar();

        int barRight = ScreenUtil.getDimensionPx(2131100395);
        int barPadding = ScreenUtil.getDimensionPx(2131100616);

        //保存时显示，
        actionBar = new LinearLayout(context);
        // The row is aligned bottom-right with the same right inset as the bottom bar.
        LayoutParams actionBarLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        actionBarLp.addRule(ALIGN_PARENT_BOTTOM);
        actionBarLp.addRule(ALIGN_PARENT_RIGHT);
        actionBarLp.rightMargin = ScreenUtil.getDimensionPx(2131100727);
        // Parks the row one button height below the edge until showActionBar raises it.
        actionBarLp.bottomMargin = -barRight;
        actionBar.setLayoutParams(actionBarLp);
        addView(actionBar);

        retakeButton = new ImageView(context);
        LinearLayout.LayoutParams retakeLp = new LinearLayout.LayoutParams(barRight, barRight);
        retakeButton.setLayoutParams(retakeLp);
        Glide.with(context).load(2131493059).into(retakeButton);
        actionBar.addView(retakeButton);

        saveButton = new ImageView(context);
        LinearLayout.LayoutParams saveLp = new LinearLayout.LayoutParams(barRight, barRight);
        saveLp.leftMargin = barPadding;
        saveButton.setLayoutParams(saveLp);
        Glide.with(context).load(2131493031).into(saveButton);
        actionBar.addView(saveButton);

        editButton = new ImageView(context);
        LinearLayout.LayoutParams editLp = new LinearLayout.LayoutParams(barRight, barRight);
        editLp.leftMargin = barPadding;
        editButton.setLayoutParams(editLp);
        Glide.with(context).load(2131493081).into(editButton);
        actionBar.addView(editButton);

        retakeButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        editButton.setOnClickListener(this);

        int imgSize = ScreenUtil.getDimensionPx(2131100838);
        int aniSize = ScreenUtil.getDimensionPx(2131101109);
        int panelWidth = ScreenUtil.getDimensionPx(2131100661);
        int panelRight = ScreenUtil.getDimensionPx(2131100616);
        int panelTopSpace = ScreenUtil.getDimensionPx(2131100727);


        panelLayout = new RelativeLayout(context);
        // The panel is one panel width wide and the full screen height tall; its horizontal
        // position comes only from onLayout and translationX.
        LayoutParams panelLayoutLp = new LayoutParams(panelWidth, ScreenUtil.getScreenHeight());
        panelLayout.setLayoutParams(panelLayoutLp);
        panelLayout.setBackgroundResource(2131034173);
        addView(panelLayout);

        backButton = new ImageView(context);
        RelativeLayout.LayoutParams backButtonLp = new RelativeLayout.LayoutParams(imgSize, imgSize);
        backButtonLp.addRule(ALIGN_PARENT_RIGHT);
        backButtonLp.topMargin = panelTopSpace;
        backButtonLp.rightMargin = panelRight;
        Glide.with(context).load(2131493040).into(backButton);
        backButton.setLayoutParams(backButtonLp);
        panelLayout.addView(backButton);

        closePanelButton = new ImageView(context);
        RelativeLayout.LayoutParams closePanelLp = new RelativeLayout.LayoutParams(imgSize, imgSize);
        closePanelLp.addRule(ALIGN_PARENT_RIGHT);
        closePanelLp.addRule(ALIGN_PARENT_BOTTOM);
        closePanelLp.rightMargin = panelRight;
        closePanelLp.bottomMargin = panelRight;
        closePanelButton.setLayoutParams(closePanelLp);
        Glide.with(context).load(2131493038).into(closePanelButton);
        panelLayout.addView(closePanelButton);

        recordStartButton = new ImageView(context);
        RelativeLayout.LayoutParams recordStartLp = new RelativeLayout.LayoutParams(aniSize, aniSize);
        recordStartLp.addRule(ALIGN_PARENT_RIGHT);
        recordStartLp.addRule(CENTER_VERTICAL);
        recordStartLp.rightMargin = panelRight;
        recordStartButton.setLayoutParams(recordStartLp);
        Glide.with(context).load(2131493041).into(recordStartButton);
        panelLayout.addView(recordStartButton);

        optionList = new RecyclerView(context);
        // Lets list items draw beyond the list's bounds.
        optionList.setClipChildren(false);
        RelativeLayout.LayoutParams optionListLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int optionMargin = ScreenUtil.getDimensionPx(2131100394);
        optionListLp.rightMargin = optionMargin;
        optionListLp.leftMargin = optionMargin;
        optionList.setLayoutParams(optionListLp);
        optionList.setLayoutManager(new LinearLayoutManager(context));
        panelLayout.addView(optionList);

        closePanelButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        recordStartButton.setOnClickListener(this);

        // Creates the two adapters that showPanel and reset use.
        initFilterAndStickers(context);

        int timeWidth = ScreenUtil.getDimensionPx(2131100428);
        int timeSpace = ScreenUtil.getDimensionPx(2131100727);

        recordingBar = new LinearLayout(context);
        LayoutParams timeLayoutLp = new LayoutParams(timeWidth, LayoutParams.WRAP_CONTENT);
        timeLayoutLp.addRule(ALIGN_PARENT_RIGHT);
        timeLayoutLp.rightMargin = timeSpace / 2;
        // Places the time bar above the vertically centred record button. For example, with a
        // height of 1080, a dimension of 100 and a scaled 30 of 30, the top margin is 540 - 100 -
        // 30 = 410.
        timeLayoutLp.topMargin = (int) (height / 2 - ScreenUtil.getDimensionPx(2131101015) - ScreenUtil.scaleForScreen(30));
        recordingBar.setLayoutParams(timeLayoutLp);
        recordingBar.setVisibility(GONE);
        recordingBar.setOrientation(LinearLayout.HORIZONTAL);
        recordingBar.setGravity(Gravity.CENTER_VERTICAL);
        addView(recordingBar);

        recordIndicator = new DotView(context);
        LinearLayout.LayoutParams recordIndicatorLp = new LinearLayout.LayoutParams(ScreenUtil.getDimensionPx(2131100505), ScreenUtil.getDimensionPx(2131100505));
        recordIndicatorLp.rightMargin = timeSpace / 4;
        recordIndicator.setLayoutParams(recordIndicatorLp);
        recordingBar.addView(recordIndicator);

        timeText = new ShadowTextView(context);
        timeText.setShadowColor(2131034175);
        timeText.setTextColor(context.getResources().getColor(2131034166));
        timeText.getPaint().setTextSize(ScreenUtil.getDimensionPx(2131100593));
        timeText.getPaint().setFakeBoldText(true);
        timeText.getPaint().setAntiAlias(true);
        recordingBar.addView(timeText);

        // Shown only while guideKey has no stored value. It waits for the first layout so the
        // record button and bottom bar have real bounds, then removes its listener so it runs
        // once. Each shadow is given the bounds of its target widened by padding on every side.
        if (TextUtils.isEmpty(SpUtils.getString(guideKey))) {
            AudioManager.getInstance().playEffect(AudioManager.Effects.GUIDE_CAPTURE);
            int padding = ScreenUtil.getDimensionPx(2131100505);
            recordButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    recordButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    recordGuideShadow = new ShadowView(context);
                    RectF rectF = new RectF();
                    rectF.set(recordButton.getLeft() - padding, recordButton.getTop() - padding,
                            recordButton.getRight() + padding, recordButton.getBottom() + padding);
                    recordGuideShadow.addRects(rectF);

                    filterGuideShadow = new ShadowView(context);
                    RectF rectF1 = new RectF();
                    rectF1.set(bottomBar.getLeft() - padding, bottomBar.getTop() - padding,
                            bottomBar.getRight() + padding, bottomBar.getBottom() + padding);
                    filterGuideShadow.addRects(rectF1);

                    LayoutParams recordGuideShadowLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    recordGuideShadow.setLayoutParams(recordGuideShadowLp);

                    LayoutParams filterGuideShadowLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    filterGuideShadow.setLayoutParams(filterGuideShadowLp);

                    recordGuideHint = new ImageView(context);
                    Glide.with(context).load(2131493191).into(recordGuideHint);
                    LayoutParams recordGuideHintLp = new LayoutParams((int) ScreenUtil.scaleForScreen(680),
                            (int) ScreenUtil.scaleForScreen(162));
                    recordGuideHintLp.addRule(CENTER_VERTICAL);
                    recordGuideHintLp.addRule(ALIGN_PARENT_RIGHT);
                    recordGuideHintLp.rightMargin = (int) ScreenUtil.scaleForScreen(300);
                    recordGuideHint.setScaleType(ImageView.ScaleType.FIT_XY);
                    recordGuideHint.setLayoutParams(recordGuideHintLp);

                    recordGuideTip = new ImageView(context);
                    Glide.with(context).load(2131493192).into(recordGuideTip);
                    LayoutParams recordGuideTipLp = new LayoutParams((int) ScreenUtil.scaleForScreen(640),
                            (int) ScreenUtil.scaleForScreen(101));
                    recordGuideTipLp.addRule(ALIGN_PARENT_BOTTOM);
                    recordGuideTipLp.addRule(ALIGN_PARENT_RIGHT);
                    recordGuideTipLp.bottomMargin = (int) ScreenUtil.scaleForScreen(24);
                    recordGuideTipLp.rightMargin = (int) ScreenUtil.scaleForScreen(330);
                    recordGuideTip.setScaleType(ImageView.ScaleType.FIT_XY);
                    recordGuideTip.setLayoutParams(recordGuideTipLp);

                    addView(recordGuideShadow);
                    addView(recordGuideHint);

                    // The first tap stores guideKey and swaps the record guide for the bottom-bar
                    // guide; the second tap removes that guide.
                    recordGuideShadow.setOnClickListener(l -> {
                        SpUtils.putStringDefault(guideKey, "1111");
                        removeView(recordGuideShadow);
                        removeView(recordGuideHint);
                        addView(filterGuideShadow);
                        addView(recordGuideTip);
                    });
                    filterGuideShadow.setOnClickListener(l -> {
                        removeView(filterGuideShadow);
                        removeView(recordGuideTip);
                    });
                }
            });
        }
        // A marker is shown over the filter tab until the first tap on it, which removes the
        // marker and stores filterGuideKey.
        if (TextUtils.isEmpty(SpUtils.getString(filterGuideKey))) {
            filterTabButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    filterTabButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    filterGuideImage = new ImageView(context);
                    Glide.with(context).load(2131493042).into(filterGuideImage);

                    LayoutParams filterGuideImageLp = new LayoutParams((int) ScreenUtil.scaleForScreen(60), (int) ScreenUtil.scaleForScreen(32));
                    // The margin is the tab's horizontal midpoint in bottom-bar coordinates. For
                    // example, a tab from 120 to 220 px gives 170.
                    filterGuideImageLp.leftMargin = (filterTabButton.getLeft() + filterTabButton.getRight()) / 2;
                    filterGuideImage.setLayoutParams(filterGuideImageLp);

                    bottomBar.addView(filterGuideImage);
                }
            });
        }

        if (TextUtils.isEmpty(SpUtils.getString(stickerGuideKey))) {
            stickerTabButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    filterTabButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    stickerGuideImage = new ImageView(context);
                    Glide.with(context).load(2131493042).into(stickerGuideImage);

                    LayoutParams stickerGuideImageLp = new LayoutParams((int) ScreenUtil.scaleForScreen(60), (int) ScreenUtil.scaleForScreen(32));
                    // Same midpoint placement, over the sticker tab. onClick removes the marker
                    // and stores stickerGuideKey on the first tap.
                    stickerGuideImageLp.leftMargin = (stickerTabButton.getLeft() + stickerTabButton.getRight()) / 2;

                    stickerGuideImage.setLayoutParams(stickerGuideImageLp);

                    bottomBar.addView(stickerGuideImage);
                }
            });
        }

        // Must come after playerView has been created above.
        initPlayer();
    }

    /**
     * The list order sets the panel order. Each filter pairs a preview image with a shader
     * PROGRAM, and each sticker pairs a preview with an image resource and an id. Selection
     * callbacks route to setFilter and applySticker.
     */
    private void initFilterAndStickers(Context context) {
        filters = new ArrayList<FilterBean>();

        FilterBean normal = new FilterBean();
        normal.setName("normal");
        normal.setPreviewId(2131493043);
        normal.setProgram(PROGRAM.NORMAL);
        filters.add(normal);

        FilterBean refresh = new FilterBean();
        refresh.setName("refresh");
        refresh.setPreviewId(2131493036);
        refresh.setProgram(PROGRAM.REFRESH);
        filters.add(refresh);

        FilterBean cute = new FilterBean();
        cute.setName("cute");
        cute.setPreviewId(2131493034);
        cute.setProgram(PROGRAM.CUTE);
        filters.add(cute);

        FilterBean charming = new FilterBean();
        charming.setName("charming");
        charming.setPreviewId(2131493033);
        charming.setProgram(PROGRAM.CHARMING);
        filters.add(charming);

        FilterBean illusion = new FilterBean();
        illusion.setName("illusion");
        illusion.setPreviewId(2131493035);
        illusion.setProgram(PROGRAM.ILLUSION);
        filters.add(illusion);

        filterAdapter = new FilterAdapter(context, filters, new FilterAdapter.OnFilterSelectedListener() {
            @Override
            public void onFilterSelected(PROGRAM program) {
                setFilter(program);
            }
        });

        stickers = new ArrayList<StickerBean>();
        // The first sticker entry has a preview and id 1 but no sticker image.
        StickerBean closeSticker = new StickerBean();
        closeSticker.setPreviewId(2131493043);
        closeSticker.setId(1);
        stickers.add(closeSticker);

        StickerBean grow = new StickerBean();
        grow.setPreviewId(2131493055);
        grow.setImgSticker(2131165421);
        grow.setId(8);
        stickers.add(grow);

        StickerBean stop = new StickerBean();
        stop.setPreviewId(2131493054);
        stop.setImgSticker(2131165420);
        stop.setId(6);
        stickers.add(stop);

        StickerBean love = new StickerBean();
        love.setPreviewId(2131493051);
        love.setImgSticker(2131165418);
        love.setId(5);
        stickers.add(love);

        StickerBean smile = new StickerBean();
        smile.setPreviewId(2131493056);
        smile.setImgSticker(2131165422);
        smile.setId(4);
        stickers.add(smile);

        StickerBean roseIron = new StickerBean();
        roseIron.setPreviewId(2131493049);
        roseIron.setImgSticker(2131165416);
        roseIron.setId(3);
        stickers.add(roseIron);

        StickerBean brain = new StickerBean();
        brain.setPreviewId(2131493052);
        brain.setImgSticker(2131165419);
        brain.setId(2);
        stickers.add(brain);

        stickerAdapter = new StickerAdapter(context, stickers, new StickerAdapter.OnStickerClickListener() {

            @Override
            public void onStickerSelected(int type, int resourceId) {
                applySticker(type, resourceId);
            }
        });
    }

    /**
     * Decodes the bitmap again only when it is missing or recycled, then hands it to the preview.
     * The encoder receives it at the next startRecording.
     */
    public void refreshWatermark() {
        if (this.watermark == null || this.watermark.isRecycled()) {
            this.watermark = BitmapFactory.decodeResource(context.getResources(), 2131165423);
        }
        if (cameraView != null) {
            cameraView.setWatermark(watermark);
        }
    }

    /**
     * Truncates to whole seconds, and the minutes part is always the literal 00. For example, 7500
     * gives "00:07" and 42000 gives "00:42", while 60000 or more gives "00:00".
     */
    public String formatDuration(long time) {
        int second = (int) (time / 1000);
        return "00:" + (second < 10 ? "0" + second : second < 60 ? "" + second : "00");
    }

    /**
     * Shows an existing video in review mode: the bars and save button are hidden, then
     * stopRecording(true) switches the UI and plays the path. When nothing is recording, its
     * recorder and encoder steps are skipped.
     */
    public void setVideoPath(String path) {
        this.videoPath = path;
        hideBottomBar();
        hideTopBar();
        saveButton.setVisibility(GONE);
        stopRecording(true);
    }

    /**
     * reset runs first so any recording stops before the camera and player are released. The
     * player is not rebuilt afterwards.
     */
    public void release() {
        LogUtil.debug("LittlePoetRecordView", "[release] ++++++++++++++++++++");
        reset();
        cameraView.release();
        player.setPlayWhenReady(false);
        player.release();
        EventTracker.onPageEnd("pagePhoto");
    }

    /**
     * Returns to the live camera. It stops any recording without playback, resumes the preview
     * (printing any exception), closes the panel and restores hidden bars using the visibility
     * flags. It also clears the sticker, filter and adapter selections and pauses playback. The
     * save button is shown again because setVideoPath may have hidden it.
     */
    public void reset() {
        LogUtil.debug("LittlePoetRecordView", "[reset] ++++++++++++++++++++");
        if (recording) {
            stopRecording(false);
        }
        try {
            cameraView.resumePreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (filterPanelShown) {
            hideFilterPanel(false);
        }
        switchCameraButton.setVisibility(VISIBLE);
        shareButton.setVisibility(VISIBLE);
        recordButton.setVisibility(VISIBLE);
        if (!topBarVisible) {
            showTopBar();
        }
        if (!bottomBarVisible) {
            showBottomBar();
        }
        if (actionBarVisible) {
            hideActionBar();
            saveButton.setVisibility(VISIBLE);
        }
        switchCameraIcon.setVisibility(GONE);
        switchCameraIcon.setImageBitmap(null);
        playerView.setVisibility(GONE);
        switchCameraIcon.setVisibility(GONE);
        cameraView.setSticker(null);
        if (mediaEncoder != null) {
            mediaEncoder.setSticker(null);
        }
        cameraView.setFragmentShader(PROGRAM.NORMAL);
        if (player != null) {
            player.setPlayWhenReady(false);
        }
        filterAdapter.resetSelection();
        stickerAdapter.clearSelection();
    }

    /**
     * Moves the bar from its parked position below the edge up by scaled 130.
     */
    public void showBottomBar() {
        bottomBarVisible = true;
        ObjectAnimator animator = ObjectAnimator.ofFloat(bottomBar, "translationY", 0, -ScreenUtil.scaleForScreen(130));
        animator.setDuration(200);
        animator.start();
    }

    @Override
    public void onClick(View v) {
        if (v == filterTabButton) {
            EventTracker.onEvent(context, "clickPhotoFilter");
            // The first tap removes the guide marker and stores the key so it never appears again.
            if (filterGuideImage != null) {
                bottomBar.removeView(filterGuideImage);
                filterGuideImage = null;
                SpUtils.putStringDefault(filterGuideKey, "1111");
            }
            showPanel(0);
        } else if (v == stickerTabButton) {
            EventTracker.onEvent(context, "clickPhotoSticker");
            if (stickerGuideImage != null) {
                bottomBar.removeView(stickerGuideImage);
                stickerGuideImage = null;
                SpUtils.putStringDefault(stickerGuideKey, "1111");
            }
            showPanel(1);
        } else if (v == switchCameraButton || v == backButton) {
            switchCameraPending = true;
            switchCamera();
        } else if (v == shareButton) {
            EventTracker.onEvent(context, "clickPhotoShare");
            if (captureListener != null) {
                captureListener.onShare();
            }
        } else if (v == recordButton) {
            // Toggles recording. Taps within one second of the last start or stop are dropped by
            // busy.
            if (recording) {
                if (!busy) {
                    stopRecording(true);
                }
            } else {
                if (!busy) {
                    EventTracker.onEvent(context, "clickPhotoVideo");
                    startRecording();
                    hideBottomBar();
                    hideTopBar();
                }
            }
        } else if (v == recordStartButton) {
            // Recording from the panel starts 300 ms after the panel begins closing. busy is set
            // at once, so further taps in that time are ignored.
            if (!busy && !recording) {
                busy = true;
                hideFilterPanel(true);
                App.getMainHandler().postDelayed(() -> startRecording(), 300);
            }
        } else if (v == retakeButton) {
            // Goes back to the live camera; the file at videoPath is not deleted here.
            reset();
        } else if (v == saveButton) {
            EventTracker.onEvent(context, "clickPhotoSave");
            saveToGallery();
        } else if (v == editButton) {
            if (captureListener != null) {
                captureListener.onEdit(videoPath);
            }
        } else if (v == closePanelButton) {
            hideFilterPanel(false);
        }
    }

    /**
     * Runs after super, so this placement of the panel overrides the position RelativeLayout gave
     * it.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // the panel rests just past the right edge and slides in via translationX
        panelLayout.layout(r, 0, r + panelLayout.getMeasuredWidth(), b);
    }

    public void setCaptureViewListener(CaptureListener captureViewListener) {
        this.captureListener = captureViewListener;
    }

    /**
     * Closes the panel unless a camera switch caused this event. No indicator is drawn during a
     * switch or during playback. Otherwise the previous indicator is replaced by a new one at the
     * rect, shifted by the camera view's left offset; for example, a rect left of 200 with a
     * camera left of 60 gives a margin of 260.
     */
    public void onFocus(Rect rect) {
        if (!switchCameraPending) {
            hideFilterPanel(false);
        }
        if (switchCameraIcon.isShown() || playerView.isShown())
            return;
        removeView(focusView);
        focusView = new ImageView(getContext());
        LayoutParams layoutParams = new LayoutParams((int) ScreenUtil.scaleForScreen(120), (int) ScreenUtil.scaleForScreen(120));
        layoutParams.leftMargin = rect.left + cameraView.getLeft();
        layoutParams.topMargin = rect.top;
        focusView.setLayoutParams(layoutParams);
        focusView.setScaleType(ImageView.ScaleType.FIT_XY);
        focusView.setImageResource(2131165410);
        addView(focusView);
        playPulseAnimation(focusView);
        switchCameraPending = false;
    }
}
