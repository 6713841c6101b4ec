/*
 * Hosts a read-along screen: a full-screen ExoPlayer view plays a demo video, and three buttons on
 * the right let the user play the demo, record an MP3 of their own reading and replay it. Pressing
 * record runs a timed countdown built from delayed RxJava observables, then starts Mp3Recorder
 * while the demo plays muted. During recording, a HandlerThread sends one tick per second to the
 * UI timer and ends the take once the demo's length in seconds has passed. When a take stops,
 * recordSeconds decides its fate: a negative value discards it, under 3 s asks for a retry, and
 * anything longer is saved to preferences as JSON and reported through RecordCallback. loadData
 * must run after construction to create the demo player and pick up an earlier recording, and
 * releasePlayers, which also runs on detach, frees players, recorder, thread, timers and cache.
 */
package com.fenmezo.gushi.ui.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.core.net.ApiClient;
import app.core.net.RequestParams;
import app.core.net.callback.ResponseCallback;
import app.core.util.ImageLoader;
import app.core.util.ScreenUtil;
import app.core.util.SpUtils;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.config.App;
import com.fenmezo.gushi.config.UserSessionManager;
import com.fenmezo.gushi.ui.activity.StudyPoemActivity;
import com.fenmezo.gushi.ui.view.circleanim.LibaiShareNextView;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;
import com.alsavio.BufferLoadControl;
import com.alsavio.CustomPlayerView;
import com.soldador.manager.EventTracker;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;
import com.gushi.mediaplayer.VideoCacheManager;
import com.lame.mp3recorder.Mp3Recorder;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Desc: 跟读
 */

public class StudyPoemView extends RelativeLayout {

    /**
     * Receives save, share and share-closed events; stopRecording, share and the share panel's
     * close handler call it without a null check, so setCallback must run before any of them.
     */
    private RecordCallback callback;

    /**
     * Owning activity; supplies the context, permission requests, toasts and the controls overlay
     * that the player view toggles.
     */
    private StudyPoemActivity activity;
    private CustomPlayerView playerView;
    /**
     * narrationPlayer plays the demo video shown in playerView and is created in loadData;
     * recordPlayer plays the user's own recording and is created either in loadData or lazily by
     * playRecording.
     */
    private SimpleExoPlayer narrationPlayer, recordPlayer;
    private MediaSource mediaSource;
    private Player.EventListener playerListener;
    /**
     * Shared with narrationPlayer only; recordPlayer builds its own DefaultTrackSelector.
     */
    private TrackSelector trackSelector;
    // 音频
    private String audioUrl;//录制声音的url or path

    /**
     * Screen-scaled pixel sizes set in initViews and reused by the collapse and expand animations,
     * which move the side buttons by buttonSize + spacing.
     */
    int spacing, smallMargin, rightMargin, buttonSize, progressSize;


    /**
     * Sent to the server by deleteRecording and part of both preference keys built in loadData.
     */
    private int poetryId;

    /**
     * Disk cache for media, created in initViews and handed back to VideoCacheManager in
     * releasePlayers; cacheFactory reads through it for both the demo and recordings.
     */
    SimpleCache cache = null;
    DataSource.Factory cacheFactory = null;
    private DataSource.Factory dataSourceFactory = null;
    private ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
    private ImageView demoButton, myButton, resultImage, recordingGif;
    private RecordProgressImageView recordButton;
    /**
     * True when a recording exists for this poem, from the server flag, a saved preference entry
     * or a take just kept; it makes the record button ask before recording over it.
     */
    private boolean hasRecording = false;
    /**
     * Set once a take is kept in this session so buildMediaSource plays audioFile instead of
     * audioUrl.
     */
    private boolean useLocalFile = false;
    private RelativeLayout container, progressLayout;
    private File audioFile;
    private Mp3Recorder recorder;
    private LibaiShareNextView shareView;

    /**
     * Boxed flag guarding the one-time setup done on the demo's first READY state.
     */
    private Boolean prepared = false;

    /**
     * Size given to resultImage by showResultIcon, read from dimensions in initViews.
     */
    int resultWidth, resultHeight;
    StudyGuideTextView guideText;
    ImageView guideImage;

    private TextView timeText;

    /**
     * Preference keys for the saved recording: recordKey is per signed-in user, poetryKey per poem
     * only and is read as a fallback.
     */
    private String recordKey, poetryKey;

    private HandlerThread recordThread;
    private Handler recordHandler;//录制线程

    /**
     * Shared take state: -1 during the countdown or after an abort, 0 at the start of a take, then
     * the last tick's second count; stopRecording, expandButtons and share branch on it.
     */
    private int recordSeconds;
    private String logTag = "StudyReadView";//LOG Tag
    /**
     * Replaced by the demo's length in whole seconds once it is first ready, so a take can run as
     * long as the demo.
     */
    private long maxSeconds = 60 * 3;  // 最大录制时间,单位 s
    /**
     * Bound to the looper of the thread that constructs the view; it receives messages from the
     * record thread's callback, so timer text and stopRecording run here rather than on that
     * thread.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://录制完成
                    stopRecording();
                    break;
                case 0://进度更新
                    StudyPoemView.this.recordSeconds = msg.arg1;
                    // arg1 is the tick's second count, so the timer shows 00:00 on the first tick.
                    StudyPoemView.this.timeText.setText(formatTime(recordSeconds));
                    break;
            }
        }
    };
    /**
     * True from startCountdown until expandButtons finishes; while set, startCountdown does
     * nothing and a record-button press aborts instead of starting.
     */
    private boolean recording = false;
    /**
     * Direct children that dispatchTouchEvent hit-tests, so presses on them never fall through to
     * the player view.
     */
    private List<View> touchViews;

    /**
     * Posted with a 3 s delay after a touch ends while controls show; cancelHideCallback and a
     * hover move remove it.
     */
    Runnable hideControlsRunnable = new Runnable() {
        public void run() {
            activity.hideControls();
        }
    };
    /**
     * Set by the loadData recordPlayer listener on its first READY state; the other listeners only
     * read it.
     */
    boolean narrationReady = false;
    /**
     * Holds the seven countdown timers of the latest startCountdown so abortRecording and
     * releasePlayers can cancel the steps not yet fired.
     */
    CompositeDisposable disposables;

    /**
     * Asks the server to drop this poem's recording after a discarded or too-short take; both
     * callbacks ignore the result and nothing on screen changes.
     */
    private void deleteRecording() {
        RequestParams params = new RequestParams();
        params.put("poetryId", poetryId);
        ApiClient.request("user/delrecording", "user/delrecording", params, new ResponseCallback<String>(String.class) {
            @Override
            public void onFailure(int code, String message) {
                message.toString();
            }

            @Override
            public void onSuccess(String result) {
                result.toString();
            }
        });
    }

    /**
     * Slides the guide image and text down off screen, then removes them and stores the "guide"
     * preference flag. A non-empty flag makes this return at once and keeps the ready listener
     * from calling showGuide, so after the first dismissal the guide is neither shown nor hidden
     * again.
     */
    private void hideGuide() {

        String guide = SpUtils.getString("guide");
        if (!TextUtils.isEmpty(guide)) {
            return;
        }

        // Both views move from their place to a full screen height below it over 300 ms;
        // setFillAfter keeps them there until the end listener removes them.
        TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, 0F,
                Animation.ABSOLUTE, 0F,
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, ScreenUtil.getScreenHeight());
        animation.setDuration(300);
        animation.setFillAfter(true);
        guideImage.startAnimation(animation);

        Animation animation1 = new TranslateAnimation(Animation.ABSOLUTE, 0F,
                Animation.ABSOLUTE, 0F,
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, ScreenUtil.getScreenHeight());
        animation1.setDuration(300);
        animation1.setFillAfter(true);
        guideText.startAnimation(animation1);
        // Only the text animation's listener does the cleanup; both animations start together with
        // the same duration, so the image has finished as well.
        animation1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                guideImage.setVisibility(INVISIBLE);
                guideText.setVisibility(INVISIBLE);
                removeView(guideImage);
                removeView(guideText);
                SpUtils.putStringDefault("guide", "guide");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Slides the guide image and text up from a screen height below into place over 300 ms; called
     * from the demo's first READY state only while the guide flag is empty.
     */
    private void showGuide() {

        TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, 0F,
                Animation.ABSOLUTE, 0F,
                Animation.ABSOLUTE, ScreenUtil.getScreenHeight(),
                Animation.ABSOLUTE, 0);
        animation.setDuration(300);
        animation.setFillAfter(true);
        guideImage.startAnimation(animation);

        Animation animation1 = new TranslateAnimation(Animation.ABSOLUTE, 0F,
                Animation.ABSOLUTE, 0F,
                Animation.ABSOLUTE, ScreenUtil.getScreenHeight(),
                Animation.ABSOLUTE, 0);
        animation1.setDuration(300);
        animation1.setFillAfter(true);
        guideText.startAnimation(animation1);
    }

    /**
     * Builds every child in code, and the order matters: the player view is added first so it sits
     * beneath the buttons, and the guide views last so they draw above everything. The data
     * source, cache and player listener are prepared here, but the demo player itself is created
     * in loadData.
     */
    private void initViews() {


        playerView = new CustomPlayerView(activity);
        playerView.setUseController(false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        playerView.setLayoutParams(params);
        // A press toggles the activity's controls and cancels any pending auto-hide; a release
        // while controls show schedules hideControlsRunnable in 3 s. Returning true consumes every
        // event, so the player view keeps receiving the rest of the gesture.
        playerView.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    cancelHideCallback();
                    if (activity.controlsVisible) {
                        activity.hideControls();
                    } else {
                        activity.showControls(true);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (activity.controlsVisible) {
                        App.getMainHandler().postDelayed(hideControlsRunnable, 3000);
                    }
                    break;
            }
            return true;
        });
        this.addView(playerView);

        dataSourceFactory = new DefaultDataSourceFactory(activity, Util.getUserAgent(activity, "luck guess"));


        // The cache lives under the app's private "video" directory; 512 * 1024 * 1024 is
        // 536,870,912 bytes, still within int range.
        String path = activity.getDir("video", 0).getAbsolutePath() + "/videoCache/read";
        cache = VideoCacheManager.getInstance().createCache(path, 512 * 1024 * 1024);//创建缓存
        // Every media source here, demo and recording, reads through this cache-backed factory.
        cacheFactory = new CacheDataSourceFactory(cache, dataSourceFactory);


        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        new AdaptiveTrackSelection.Factory(bandwidthMeter);
        trackSelector = new DefaultTrackSelector(bandwidthMeter);


        // Attached to narrationPlayer in loadData. On the first READY state it reads the demo's
        // length as the recording cap (95,400 ms gives maxSeconds 95), slides the buttons in and
        // shows the guide if it was never dismissed. When the demo ends, it rewinds and pauses it
        // and restores the play icon.
        playerListener = new Player.DefaultEventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                super.onPlayerStateChanged(playWhenReady, playbackState);
                if (playbackState == Player.STATE_READY && !prepared) {
                    StudyPoemView.this.maxSeconds = narrationPlayer.getDuration() / 1000;
                    slideInButtons();
                    // Set before the guide check, so returning early still marks setup as done.
                    prepared = true;
                    String guide = SpUtils.getString("guide");
                    if (!TextUtils.isEmpty(guide)) {
                        return;
                    }
                    showGuide();
                } else if (playbackState == Player.STATE_ENDED) {
                    // The demo also runs muted during a take, so this rewind can happen
                    // mid-recording.
                    narrationPlayer.seekTo(0);
                    narrationPlayer.setPlayWhenReady(false);
                    ImageLoader.loadResIdInFragmentActivity(activity, R.mipmap.ic_read_demo_play, demoButton);
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                super.onPlayerError(error);
            }
        };


        // Every size is passed through ScreenUtil.scaleForScreen, so the layout values below are
        // screen-scaled pixels.
        buttonSize = (int) ScreenUtil.scaleForScreen(96);
        progressSize = (int) ScreenUtil.scaleForScreen(116);
        smallMargin = (int) ScreenUtil.scaleForScreen(16);
        rightMargin = (int) ScreenUtil.scaleForScreen(26);
        spacing = (int) ScreenUtil.scaleForScreen(16);

        //demo button
        demoButton = new ImageView(activity);
        // Vertical layout around the screen's centre line: the demo button ends spacing above the
        // record button's box, and the my-recording button starts spacing below it. With
        // buttonSize 96, progressSize 116, spacing 16 and a 1280 px screen, the demo button spans
        // 462 to 558 and the my button starts at 722, while the 132 px record button spans 574 to
        // 706.
        LayoutParams params1 = new LayoutParams(buttonSize, buttonSize);
        params1.addRule(ALIGN_PARENT_RIGHT);
        params1.rightMargin = rightMargin;
        params1.topMargin = ScreenUtil.getScreenHeight() / 2 - buttonSize - (progressSize + spacing) / 2 - spacing;
        demoButton.setLayoutParams(params1);
        ImageLoader.loadResIdInFragmentActivity(activity,R.mipmap.ic_read_demo_play,demoButton);
        // Plays or stops the demo and dismisses the guide.
        demoButton.setOnClickListener(view -> {
            EventTracker.onEvent(activity, "clickPoetryDemo");

            toggleNarration();
            hideGuide();
        });
        demoButton.setVisibility(View.INVISIBLE);
        this.addView(demoButton);

        // my button
        myButton = new ImageView(activity);
        LayoutParams params2 = new LayoutParams(buttonSize, buttonSize);
        params2.addRule(ALIGN_PARENT_RIGHT);
        params2.rightMargin = rightMargin;
        params2.topMargin = ScreenUtil.getScreenHeight() / 2 + (progressSize + spacing) / 2 + spacing;
        myButton.setLayoutParams(params2);
        ImageLoader.loadResIdInFragmentActivity(activity, R.mipmap.ic_my_recorded_play, myButton);
        // Resets the demo icon, then toggles playback of the user's recording.
        myButton.setOnClickListener(view -> {
            EventTracker.onEvent(activity, "clickPoetryMy");


            ImageLoader.loadResIdInFragmentActivity(activity, R.mipmap.ic_read_demo_play, demoButton);
            playRecording();
            hideGuide();
        });
        myButton.setVisibility(View.INVISIBLE);
        this.addView(myButton);

        container = new RelativeLayout(activity);
        container.setPadding(ScreenUtil.getDimensionPx(R.dimen.size_2), ScreenUtil.getDimensionPx(R.dimen.size_8),
                ScreenUtil.getDimensionPx(R.dimen.size_2), ScreenUtil.getDimensionPx(R.dimen.size_8));
        // The container is 2.5 progress sizes wide (116 gives 290) and its right margin adds half
        // a progress size, so its right end sits under the record button and the progress bar
        // slides out from behind it.
        LayoutParams params3 = new LayoutParams(progressSize * 3 - progressSize / 2, progressSize);
        params3.addRule(ALIGN_PARENT_RIGHT);
        params3.addRule(CENTER_VERTICAL);
        params3.rightMargin = smallMargin + (progressSize) / 2;
        container.setLayoutParams(params3);
        this.addView(container);

        recordButton = new RecordProgressImageView(activity);
        LayoutParams params4 = new LayoutParams((int) (progressSize + ScreenUtil.scaleForScreen(16)), (int) (progressSize + ScreenUtil.scaleForScreen(16)));
        params4.addRule(CENTER_VERTICAL);
        params4.addRule(ALIGN_PARENT_RIGHT);
        params4.rightMargin = (int) (smallMargin - ScreenUtil.scaleForScreen(8));
        recordButton.setLayoutParams(params4);
        ImageLoader.loadResIdInFragmentActivity(activity, R.mipmap.ic_read_recording_start, recordButton);
        // Runs the record flow. Without microphone permission it asks first and re-clicks on
        // grant; otherwise it pauses both players, confirms before replacing an existing
        // recording, and either aborts the current take or starts a countdown.
        recordButton.setOnClickListener(view -> {
            EventTracker.onEvent(activity, "clickPoetryRecording");

            if (!activity.isPermissionGranted("android.permission.RECORD_AUDIO")) {
                activity.requestPermission(10103, "android.permission.RECORD_AUDIO",
                        () -> {
                            // performClick re-enters this listener, which now passes the
                            // permission check.
                            recordButton.performClick();
                        },
                        () -> activity.showToast("没有权限"));
                return;
            }
            hideGuide();

            // Both players are paused so neither keeps playing once the countdown starts.
            if (recordPlayer != null && recordPlayer.getPlayWhenReady()) {
                recordPlayer.setPlayWhenReady(false);

                ImageLoader.loadResIdInFragmentActivity(activity, R.mipmap.ic_my_recorded_play, myButton);
            }
            if (narrationPlayer != null && narrationPlayer.getPlayWhenReady()) {
                narrationPlayer.setPlayWhenReady(false);
                ImageLoader.loadResIdInFragmentActivity(activity, R.mipmap.ic_read_demo_play, demoButton);
            }

            // An existing recording needs confirmation. Confirming disables the three buttons,
            // starts the countdown and removes both saved preference entries, so loadData and
            // share no longer find the old take.
            if (hasRecording && !recording) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("提示");
                builder.setMessage("重新录制将删除之前录好的音频，要重新录制吗？");
                builder.setNegativeButton("取消", (dialog1, which) -> {
                    dialog1.dismiss();
                });
                builder.setPositiveButton("确定", (dialog1, which) -> {

                    recordButton.setClickable(false);
                    myButton.setClickable(false);
                    demoButton.setClickable(false);
                    startCountdown();
                    if(SpUtils.getDefault(activity).containsKey(recordKey)){
                        SpUtils.getDefault(activity).remove2(recordKey);
                    }
                    if(SpUtils.getDefault(activity).containsKey(poetryKey)){
                        SpUtils.getDefault(activity).remove2(poetryKey);
                    }
                });
                // Dismissing the dialog restores the activity's immersive mode whichever button
                // was used.
                builder.setOnDismissListener(dialog -> activity.applyImmersiveMode());
                builder.create().show();
                return;
            }
            // The buttons are disabled for the countdown, and showResultIcon re-enables only the
            // record button; that is why a press during the countdown or a take lands in
            // abortRecording.
            recordButton.setClickable(false);
            myButton.setClickable(false);
            demoButton.setClickable(false);
            if (recording) abortRecording();
            else {
                startCountdown();
            }
        });
        this.addView(recordButton);

        // share
        shareView = new LibaiShareNextView(activity);
        // The share panel starts hidden and is slid in by expandButtons after a kept take; its
        // close handler slides it down by its own height without changing its visibility.
        shareView.setClickable(true);
        LayoutParams params5 = new LayoutParams(ScreenUtil.getDimensionPx(R.dimen.size_151), ScreenUtil.getDimensionPx(R.dimen.size_41));
        params5.addRule(ALIGN_PARENT_BOTTOM);
        params5.addRule(ALIGN_PARENT_RIGHT);
        params5.rightMargin = ScreenUtil.getDimensionPx(R.dimen.size_5);
        shareView.setLayoutParams(params5);
        ImageLoader.loadResIdInFragmentActivity(activity, R.mipmap.ic_recorded_share, shareView);
        shareView.setVisibility(GONE);
        shareView.requestFocus();
        shareView.setListener(new LibaiShareNextView.ShareListener() {
            @Override
            public void onShare() {
                share();
                EventTracker.onEvent(activity, "clickPoetryToShare");
            }

            @Override
            public void onClose() {
                callback.onShareClosed();
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(shareView, "translationY", 0F, shareView.getHeight());
                objectAnimator.setDuration(300);
                objectAnimator.start();
            }
        });
        this.addView(shareView);


        // Holds the timer and the recording animation; hidden until showProgress slides it in
        // across the container.
        progressLayout = new RelativeLayout(activity);
        progressLayout.setBackgroundResource(R.drawable.ic_read_result_bg);
        LayoutParams params6 = new LayoutParams(-1, -1);
        progressLayout.setLayoutParams(params6);
        progressLayout.setVisibility(View.INVISIBLE);
        container.addView(progressLayout);

        timeText = new TextView(activity);
        timeText.setText("00:00");
        timeText.getPaint().setFakeBoldText(true);
        timeText.getPaint().setTextSize(ScreenUtil.scaleForScreen(28));
        timeText.setTextColor(Color.WHITE);
        LayoutParams params7 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params7.addRule(CENTER_VERTICAL);
        params7.leftMargin = ScreenUtil.getDimensionPx(R.dimen.size_18);
        timeText.setVisibility(View.INVISIBLE);
        timeText.setLayoutParams(params7);
        progressLayout.addView(timeText);

        recordingGif = new ImageView(activity);
        LayoutParams params8 = new LayoutParams(ScreenUtil.getDimensionPx(R.dimen.size_64), ScreenUtil.getDimensionPx(R.dimen.size_9));
        params8.addRule(CENTER_VERTICAL);
        params8.leftMargin = ScreenUtil.getDimensionPx(R.dimen.size_29);
        recordingGif.setLayoutParams(params8);
        progressLayout.addView(recordingGif);
        recordingGif.setVisibility(View.INVISIBLE);
        // Glide is started only for a live activity.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            Glide.with(activity).asGif().load(R.mipmap.ic_recording_gif).apply(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888)).into(recordingGif);
        }


        resultImage = new ImageView(activity);
        LayoutParams params9 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params9.addRule(CENTER_VERTICAL);
        // The result icon's left edge sits 80 scaled px short of half the container's
        // 2.5-progress-size width: 116 gives 145 - 80 = 65.
        params9.leftMargin = (int) ((double) progressSize * 2.5 / 2 - ScreenUtil.scaleForScreen(80));
        resultImage.setLayoutParams(params9);
        resultImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        container.addView(resultImage);


        // ratio compares the screen's aspect with 1280 by 720. A 1280 x 720 screen gives 1, and
        // 2340 x 1080 gives 2340 * 720 / (1080 * 1280) ≈ 1.22, which scales the guide's height and
        // side margins.
        float ratio = (float) ScreenUtil.getScreenWidth() * 720 / ((float) ScreenUtil.getScreenHeight() * 1280);
        guideText = new StudyGuideTextView(activity);
        LayoutParams params10 = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (ScreenUtil.getDimensionPx(R.dimen.size_768) * ratio));
        params10.addRule(ALIGN_PARENT_BOTTOM);
        int margin = (int) (ScreenUtil.getDimensionPx(R.dimen.size_134) * ratio);
        params10.rightMargin = margin;
        margin = (int) (ScreenUtil.getDimensionPx(R.dimen.size_173) * ratio);
        params10.leftMargin = margin;
        params10.bottomMargin = ScreenUtil.getDimensionPx(R.dimen.size_9);


        guideText.setLayoutParams(params10);
        guideText.setGuideText(0);
        guideText.setVisibility(View.INVISIBLE);
        this.addView(guideText);


        // The same ratio again, so the guide image shares the text's left margin.
        ratio = (float) ScreenUtil.getScreenWidth() * 720 / ((float) ScreenUtil.getScreenHeight() * 1280);
        guideImage = new ImageView(activity);
        LayoutParams params11 = new LayoutParams((int) (ScreenUtil.getDimensionPx(R.dimen.size_567) * ratio), (int) (ScreenUtil.getDimensionPx(R.dimen.size_376) * ratio));
        params11.addRule(ALIGN_PARENT_BOTTOM);
        margin = (int) (ScreenUtil.getDimensionPx(R.dimen.size_173) * ratio);
        params11.leftMargin = margin;
        params11.bottomMargin = ScreenUtil.getDimensionPx(R.dimen.size_9);

        ImageLoader.loadResIdInFragmentActivity(activity, R.mipmap.ic_read_guide, guideImage);
        guideImage.setLayoutParams(params11);
        guideImage.setVisibility(View.INVISIBLE);
        this.addView(guideImage);

        resultWidth = ScreenUtil.getDimensionPx(R.dimen.size_158);
        resultHeight = ScreenUtil.getDimensionPx(R.dimen.size_75);
        // The first listed view containing the touch decides how dispatchTouchEvent handles it.
        touchViews = new ArrayList<>();
        touchViews.add(myButton);
        touchViews.add(recordButton);
        touchViews.add(demoButton);
        touchViews.add(shareView);
    }


    /**
     * Slides the three buttons in from 2 * smallMargin px to the right over 300 ms; one Animation
     * instance is shared by all three, so they move together.
     */
    private void slideInButtons() {
        // animation
        Animation animation = new TranslateAnimation(Animation.ABSOLUTE, smallMargin * 2, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        animation.setDuration(300);// 设置动画持续时间
        animation.setFillAfter(true);
        demoButton.startAnimation(animation);
        recordButton.startAnimation(animation);
        myButton.startAnimation(animation);

    }

    /**
     * 时间格式化
     */
    private String formatTime(long seconds) {
        // Pads minutes and seconds to two digits: 125 gives "02:05" and 59 gives "00:59"; minutes
        // beyond 99 just grow, so 6000 gives "100:00".
        String min;
        String sec;

        long minutes = seconds / 60;
        seconds = seconds % 60;

        if (minutes < 10) min = "0" + minutes;
        else min = "" + minutes;
        if (seconds < 10) sec = "0" + seconds;
        else sec = "" + seconds;

        return String.format("%s:%s", min, sec);
    }

    /**
     * Creates recordPlayer lazily when loadData did not, stops the demo, and re-prepares the
     * recording source on every call. It then toggles: a playing recording is paused, and
     * otherwise it restarts from zero with the pause icon.
     */
    private void playRecording() {
        if (recordPlayer == null) {
            recordPlayer = ExoPlayerFactory.newSimpleInstance(
                    new DefaultRenderersFactory(activity), new DefaultTrackSelector(), new BufferLoadControl(true, activity));
            recordPlayer.addListener(new Player.DefaultEventListener() {
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    super.onPlayerStateChanged(playWhenReady, playbackState);
                    // A READY state before narrationReady is ignored here; only the loadData
                    // listener ever sets that flag.
                    if(playbackState == Player.STATE_READY && !narrationReady){
                        return;
                    }
                    if (playbackState == Player.STATE_ENDED) {
                        recordPlayer.setPlayWhenReady(false);
                        ImageLoader.loadResIdInFragmentActivity(activity, R.mipmap.ic_my_recorded_play, myButton);
                    }
                }
            });
        }

        if (narrationPlayer.getPlayWhenReady()) {
            ImageLoader.loadResIdInFragmentActivity(activity, R.mipmap.ic_read_demo_play, demoButton);
            narrationPlayer.setPlayWhenReady(false);
            narrationPlayer.seekTo(0);
        }

        // Because the source is prepared again on each press, a change of audioFile or audioUrl
        // since the last press is picked up.
        recordPlayer.prepare(buildMediaSource());
        if (recordPlayer.getPlayWhenReady()) {
            recordPlayer.setPlayWhenReady(false);
            ImageLoader.loadResIdInFragmentActivity(activity, R.mipmap.ic_my_recorded_play, myButton);
        } else {
            recordPlayer.seekTo(0);
            recordPlayer.setPlayWhenReady(true);
            ImageLoader.loadResIdInFragmentActivity(activity, R.mipmap.ic_my_recorded_pause, myButton);
        }
    }

    /**
     * Toggles the demo: it stops recordPlayer first, then either rewinds and pauses a playing demo
     * or restores full volume and plays it from the start. The volume reset matters because the
     * countdown and beginRecording mute the demo.
     */
    private void toggleNarration() {
        ImageLoader.loadResIdInFragmentActivity(activity, R.mipmap.ic_my_recorded_play, myButton);

        if (recordPlayer != null && recordPlayer.getPlayWhenReady()) {
            ImageLoader.loadResIdInFragmentActivity(activity, R.mipmap.ic_my_recorded_play, myButton);
            recordPlayer.setPlayWhenReady(false);
        }

        if (narrationPlayer.getPlayWhenReady()) {
            narrationPlayer.seekTo(0);
            narrationPlayer.setPlayWhenReady(false);
            ImageLoader.loadResIdInFragmentActivity(activity, R.mipmap.ic_read_demo_play, demoButton);
        } else {
            narrationPlayer.setVolume(1);
            narrationPlayer.seekTo(0);
            narrationPlayer.setPlayWhenReady(true);
            ImageLoader.loadResIdInFragmentActivity(activity, R.mipmap.ic_read_demo_pause, demoButton);
        }
    }

    /**
     * Chooses the recording's source: the file just recorded when useLocalFile is set, otherwise
     * audioUrl, which holds either the server URL or a saved path from loadData. A bare path has
     * no scheme, and ExoPlayer's DefaultDataSource reads that as a local file.
     */
    private MediaSource buildMediaSource() {
        Uri uri = useLocalFile ? Uri.fromFile(audioFile) : Uri.parse(audioUrl);
        return new ExtractorMediaSource(uri, cacheFactory, extractorsFactory, null, null);
    }

    /**
     * @param type countdown step, counted down from 3 to 0
     */
    private void showResultIcon(int type) {
        // Countdown display driven by startCountdown: at 900 ms it shows type 3, which keeps the
        // null icon, then types 2, 1 and 0 a second apart, before beginRecording hides the image
        // at 4900 ms. Each call re-enables the record button, so the countdown can be cancelled.
        recordButton.setClickable(true);
        resultImage.setVisibility(View.VISIBLE);
        int res = R.mipmap.ic_read_result_null;
        switch (type) {
            case 0:
                res = R.mipmap.ic_read_result_success;
                break;
            case 1:
                res = R.mipmap.ic_read_result_great;
                break;
            case 2:
                res = R.mipmap.ic_read_result_good;
                break;
        }

        ImageLoader.loadResIdInFragmentActivity(activity, res, resultImage);
        LayoutParams params9 = (LayoutParams) resultImage.getLayoutParams();

        params9.width = resultWidth;
        params9.height = resultHeight;
        resultImage.setLayoutParams(params9);

        // Each icon pops in by scaling and fading up from 0 together over 300 ms.
        AnimatorSet set = new AnimatorSet();
        set.setDuration(300);
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(resultImage, "scaleX", 0, 1.3f);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(resultImage, "scaleY", 0, 1.3f);
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(resultImage, "alpha", 0, 1.3f);
        set.play(animator3).with(animator1).with(animator2);
        set.start();

    }

    /**
     * Prepares the recording layout. It switches the record icon to its end state, shrinks the
     * demo and my buttons to half size while moving each buttonSize + spacing toward the record
     * button and fading them out, and slides a visible share panel down by its height.
     * expandButtons plays the exact reverse.
     */
    private void collapseButtons() {
        ImageLoader.loadResIdInFragmentActivity(activity, R.mipmap.ic_read_recording_end, recordButton);

        AnimatorSet set = new AnimatorSet();
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(demoButton, "scaleX", 1, 0.5f);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(myButton, "scaleX", 1, 0.5f);

        ObjectAnimator animator3 = ObjectAnimator.ofFloat(demoButton, "scaleY", 1, 0.5f);
        ObjectAnimator animator4 = ObjectAnimator.ofFloat(myButton, "scaleY", 1, 0.5f);

        ObjectAnimator animator5 = ObjectAnimator.ofFloat(demoButton, "translationY", 0, buttonSize + spacing);
        ObjectAnimator animator6 = ObjectAnimator.ofFloat(myButton, "translationY", 0, -(buttonSize + spacing));

        ObjectAnimator animator7 = ObjectAnimator.ofFloat(demoButton, "alpha", 1, 0);
        ObjectAnimator animator8 = ObjectAnimator.ofFloat(myButton, "alpha", 1, 0);

        set.setDuration(300);
        set.play(animator1).with(animator2).with(animator3).with(animator4).with(animator5).with(animator6).with(animator7).with(animator8);
        set.start();

        if (shareView.isShown()) {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(shareView, "translationY", 0F, shareView.getHeight());
            objectAnimator.setDuration(300);
            objectAnimator.start();
            objectAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    shareView.toString();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    /**
     * Reverses collapseButtons after a take ends, then settles state by recordSeconds: 3 s or more
     * shows the my button and slides the share panel up, and anything less, including -1, keeps
     * both hidden.
     */
    private void expandButtons() {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(demoButton, "scaleX", 0.5f, 1);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(myButton, "scaleX", 0.5f, 1);

        ObjectAnimator animator3 = ObjectAnimator.ofFloat(demoButton, "scaleY", 0.5f, 1);
        ObjectAnimator animator4 = ObjectAnimator.ofFloat(myButton, "scaleY", 0.5f, 1);

        ObjectAnimator animator5 = ObjectAnimator.ofFloat(demoButton, "translationY", buttonSize + spacing, 0);
        ObjectAnimator animator6 = ObjectAnimator.ofFloat(myButton, "translationY", -(buttonSize + spacing), 0);

        ObjectAnimator animator7 = ObjectAnimator.ofFloat(demoButton, "alpha", 0, 1);
        ObjectAnimator animator8 = ObjectAnimator.ofFloat(myButton, "alpha", 0, 1);

        set.setDuration(300);

        set.play(animator1).with(animator2).with(animator3).with(animator4).with(animator5).with(animator6).with(animator7).with(animator8);
        set.start();

        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Hides the my button as soon as the animation starts, so a short or discarded
                // take does not fade it back in.
                if (recordSeconds < 3) {
                    myButton.clearAnimation();
                    myButton.setVisibility(INVISIBLE);
                    myButton.setAlpha(0);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // recording is cleared only here, so startCountdown stays blocked until the whole
                // stop, result and expand sequence has run.
                ImageLoader.loadResIdInFragmentActivity(activity, R.mipmap.ic_read_recording_start, recordButton);
                recording = false;
                recordButton.setClickable(true);
                demoButton.setClickable(true);

                if (StudyPoemView.this.recordSeconds >= 3) {
                    myButton.setVisibility(VISIBLE);
                    myButton.setClickable(true);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });


        // The share panel follows the same 3 s rule as the my button.
        if (recordSeconds >= 3) {
            shareView.setVisibility(VISIBLE);
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(shareView, "translationY", shareView.getHeight(), 0F);
            objectAnimator.setDuration(300);
            objectAnimator.start();
            objectAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    shareView.toString();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        } else {
            shareView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Slides the timer layout in from the container's right edge over 300 ms; hideResult slides it
     * back out the same distance.
     */
    private void showProgress() {
        progressLayout.setVisibility(VISIBLE);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(progressLayout, "translationX", container.getWidth(), 0F);
        objectAnimator.setDuration(300);
        objectAnimator.start();
    }

    /**
     * Schedules the pre-recording sequence on one shared clock: collapse at 300 ms, progress bar
     * at 600, countdown icons at 900, 1900, 2900 and 3900, and beginRecording at 4900.
     * recordSeconds is set to -1 so any stop before beginRecording counts as a discard.
     */
    private void startCountdown() {
        if (recording) return;
        recording = true;
        recordSeconds = -1;
        // Playing media is paused, rewound and muted so nothing sounds during the countdown.
        if (narrationPlayer != null && narrationPlayer.getPlayWhenReady()) {
            narrationPlayer.setPlayWhenReady(false);
            narrationPlayer.seekTo(0);
            narrationPlayer.setVolume(0f);
        }

        if (recordPlayer != null && recordPlayer.getPlayWhenReady()) {
            recordPlayer.setPlayWhenReady(false);
            recordPlayer.seekTo(0);
            recordPlayer.setVolume(0f);
        }

        // Observable.delay emits on RxJava's computation scheduler, so every step posts its UI
        // work to the main handler; this observer receives 0 and collapses the buttons.
        DisposableObserver<Object> t0 = new DisposableObserver<Object>() {
            @Override
            public void onNext(Object aLong) {
                App.getMainHandler().post(() -> {
                    switch (Integer.parseInt(String.valueOf(aLong))) {
                        case 0:
                            collapseButtons();
                            break;
                        case 1:
                            showProgress();
                            break;
                        case 5:
                            showResultIcon(0);
                            break;
                        case 4:
                            showResultIcon(1);
                            break;
                        case 3:
                            showResultIcon(2);
                            break;
                        case 2:
                            showResultIcon(3);
                            break;
                        case 6:
                            disposables.dispose();
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                Log.e(logTag, "onError");

                e.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        };


        DisposableObserver<Object> t1 = new DisposableObserver<Object>() {
            @Override
            public void onNext(Object aLong) {
                App.getMainHandler().post(() -> showProgress());
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };

        DisposableObserver<Object> t2 = new DisposableObserver<Object>() {
            @Override
            public void onNext(Object aLong) {
                App.getMainHandler().post(() -> showResultIcon(3));
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };

        DisposableObserver<Object> t3 = new DisposableObserver<Object>() {
            @Override
            public void onNext(Object aLong) {
                App.getMainHandler().post(() -> showResultIcon(2));
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };

        DisposableObserver<Object> t4 = new DisposableObserver<Object>() {
            @Override
            public void onNext(Object aLong) {
                App.getMainHandler().post(() -> showResultIcon(1));
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };

        DisposableObserver<Object> t5 = new DisposableObserver<Object>() {
            @Override
            public void onNext(Object aLong) {
                App.getMainHandler().post(() -> showResultIcon(0));
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };

        DisposableObserver<Object> t6 = new DisposableObserver<Object>() {
            @Override
            public void onNext(Object aLong) {
                App.getMainHandler().post(() -> beginRecording());
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };

        // Each observer is itself a Disposable, so one dispose call cancels the steps still
        // waiting on their delay; a step already posted to the main handler still runs.
        disposables = new CompositeDisposable();
        Disposable[] timers = new Disposable[7];

        Observable.just(0)
                .delay(300, TimeUnit.MILLISECONDS)
                .subscribe(t0);
        timers[0] = t0;
        Observable.just(1)
                .delay(600, TimeUnit.MILLISECONDS)
                .subscribe(t1);
        timers[1] = t1;
        Observable.just(2)
                .delay(900, TimeUnit.MILLISECONDS)
                .subscribe(t2);
        timers[2] = t2;
        Observable.just(3)
                .delay(1900, TimeUnit.MILLISECONDS)
                .subscribe(t3);
        timers[3] = t3;
        Observable.just(4)
                .delay(2900, TimeUnit.MILLISECONDS)
                .subscribe(t4);
        timers[4] = t4;
        Observable.just(5)
                .delay(3900, TimeUnit.MILLISECONDS)
                .subscribe(t5);
        timers[5] = t5;
        Observable.just(6)
                .delay(4900, TimeUnit.MILLISECONDS)
                .subscribe(t6);
        timers[6] = t6;
        disposables.addAll(timers);
    }

    /**
     * Starts the take on the main thread at the end of the countdown. It shows the timer and
     * animation, starts the record button's progress over the demo's length, and creates a
     * recorder for a new "<millis>_read.mp3" file in the app's private "recorder" directory when
     * none exists. It then plays the demo silently from the start and starts Mp3Recorder.
     */
    private void beginRecording() {
        resultImage.setVisibility(INVISIBLE);
        recordingGif.setVisibility(View.VISIBLE);
        timeText.setVisibility(VISIBLE);
        timeText.setText("00:00");
        recordSeconds = 0;
        // The duration is in milliseconds from the demo player, the same length that maxSeconds
        // was taken from.
        recordButton.setDuration(narrationPlayer.getDuration());
        recordButton.start2();
        // stopRecording sets recorder to null, so each take gets a new file.
        if (recorder == null) {
            File recordDir = activity.getDir("recorder", 0);
            audioFile = new File(recordDir, System.currentTimeMillis() + "_read.mp3");
            recorder = new Mp3Recorder(audioFile);
        }
        progressLayout.setVisibility(VISIBLE);
        narrationPlayer.setVolume(0);
        narrationPlayer.seekTo(0);
        narrationPlayer.setPlayWhenReady(true);

        // If the recorder cannot start, -1 sends stopRecording down the discard path, which also
        // deletes the server copy and expands the buttons.
        try {
            recorder.start();
        } catch (IOException e) {
            activity.onRequestFailed(-1, "IOException");
            recordSeconds = -1;
            stopRecording();
            return;
        }

        shareView.setVisibility(INVISIBLE);
        recordThread = new HandlerThread("rec");
        recordThread.start();
        recordSeconds = 0;
        // The callback runs on the "rec" thread. It forwards each message to uiHandler, mapping
        // 100 to the stop message and any other message to a progress tick carrying its second
        // count, then sleeps.
        recordHandler = new Handler(recordThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Message msgUI = uiHandler.obtainMessage();
                if (msg.what == 100) {
                    msgUI.what = 1;

                } else {
                    msgUI.arg1 = msg.arg1;
                    msgUI.what = 0;
                }

                uiHandler.sendMessage(msgUI);
                // one second per queued tick
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Returning false lets the Handler's own handleMessage run too, which does nothing
                // here.
                return false;
            }
        });
        // The producer enqueues every tick at once, from 0 to maxSeconds, then the stop message,
        // and the handler's sleep spaces them a second apart. With maxSeconds 45 the timer shows
        // 00:00 to 00:45 and the stop arrives about 46 s in. Quitting recordThread early drops the
        // queued messages, and later sends just return false.
        new Thread(() -> {

            int s = 0;
            do {
                Message msg = recordHandler.obtainMessage();
                msg.arg1 = s;
                recordHandler.sendMessage(msg);
                ++s;
            } while (s <= maxSeconds);
            recordHandler.sendEmptyMessage(100);
        }).start();
    }

    /**
     * Ends a take or a countdown and decides its fate by recordSeconds: below 0 it is discarded
     * silently, below 3 the user is told it was too short, and otherwise the file is kept.
     * Rejected takes clear hasRecording, call deleteRecording and go straight to hideResult; a
     * kept take is saved and shown for 2 s first.
     */
    private void stopRecording() {
        recordButton.stop();
        recordingGif.setVisibility(INVISIBLE);
        timeText.setVisibility(INVISIBLE);
        resultImage.setVisibility(INVISIBLE);
        if (recorder != null) recorder.stop();
        // Restores the demo's volume and rewinds it, undoing the muted playback started for the
        // take.
        narrationPlayer.setVolume(1f);
        narrationPlayer.seekTo(0);
        narrationPlayer.setPlayWhenReady(false);

        activity.onPreload();
        if (recordSeconds < 0) {
            myButton.setAlpha(0);
            hasRecording = false;
            deleteRecording();
            hideResult();
        } else if (recordSeconds < 3) {
            myButton.setAlpha(0);
            activity.showToast("录音时间不足3秒，请重新录制");
            hasRecording = false;
            deleteRecording();
            hideResult();
        } else {
            myButton.setAlpha(255);
            // From here on the recording plays from audioFile.
            useLocalFile = true;
            hasRecording = true;

            // Stores the file location and length as JSON under the per-user key; loadData and
            // share read it back from there.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("path", audioFile.getAbsoluteFile());
            jsonObject.put("duration", recordSeconds);
            SpUtils.getDefault(activity).putString2(recordKey, jsonObject.toJSONString());
            //展示分享
            callback.onRecordSaved(audioFile.getAbsolutePath(), recordSeconds);

            //展示结果
            resultImage.setVisibility(VISIBLE);
            ImageLoader.loadResIdInFragmentActivity(activity, R.mipmap.ic_read_result_rec, resultImage);
            ObjectAnimator animator1 = ObjectAnimator.ofFloat(resultImage, "scaleX", 0, 1.3f);
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(resultImage, "scaleY", 0, 1.3f);
            ObjectAnimator animator3 = ObjectAnimator.ofFloat(resultImage, "alpha", 0, 1);

            AnimatorSet set = new AnimatorSet();
            set.setDuration(300);
            set.play(animator1).with(animator2).with(animator3);
            set.start();
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The kept result stays on screen for 2 s before hideResult collapses the
                    // timer and expands the buttons.
                    App.getMainHandler().postDelayed(() -> hideResult(), 2 * 1000);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }

        // Quitting the record thread discards ticks still queued, which is how an early stop ends
        // the timer.
        if (recordThread != null) {
            recordThread.quit();
        }
        // Dropping the recorder makes the next beginRecording create a fresh file.
        recorder = null;
    }

    /**
     * Resets the record button, hides the result icon and slides the timer layout out by the
     * container's width; expandButtons runs only when that slide finishes.
     */
    private void hideResult() {
        recordButton.reset();
        resultImage.setVisibility(GONE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(progressLayout, "translationX", 0F, container.getWidth());
        animator.setDuration(300);
        animator.start();
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                expandButtons();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Cancels countdown steps not yet fired, then stops as usual. Whether the take is kept still
     * depends on recordSeconds, so pressing record after 3 s of recording keeps it.
     */
    private void abortRecording() {
        try {
            disposables.dispose();
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopRecording();
    }

    /**
     * 加载数据，准备演示视频和本人录制音频
     */
    public void loadData(String url, String audio, boolean hasRecord, int poetryId) {
        // audioUrl starts as the server's recording URL and is replaced by a saved local path when
        // no server recording is flagged.
        this.audioUrl = audio;
        hasRecording = hasRecord;

        this.poetryId = poetryId;
        // The per-user key embeds the session's phone value; the id-only key serves as the
        // fallback when the first holds nothing.
        recordKey = "phone_" + UserSessionManager.getInstance().getPhone()+ "study_poetry_id_" + poetryId;
        poetryKey = "study_poetry_id_" + poetryId;

        String audio2 = SpUtils.getDefault(App.getContext()).getString(recordKey);
        if(TextUtils.isEmpty(audio2)){
            audio2 = SpUtils.getDefault(App.getContext()).getString(poetryKey);
        }

        // Three cases. The server flag creates recordPlayer with a listener that starts playback
        // and sets narrationReady on its first READY state. A saved local entry restores the path,
        // duration and hasRecording, with a listener that waits for narrationReady. Otherwise the
        // my button is removed from the layout. The player is prepared only later, in
        // playRecording.
        if(hasRecord){
            myButton.setVisibility(VISIBLE);
            recordPlayer = ExoPlayerFactory.newSimpleInstance(
                    new DefaultRenderersFactory(activity), new DefaultTrackSelector(), new BufferLoadControl(true, activity));
            recordPlayer.addListener(new Player.DefaultEventListener() {
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    super.onPlayerStateChanged(playWhenReady, playbackState);
                    if(playbackState == Player.STATE_READY && !narrationReady){
                        recordPlayer.setPlayWhenReady(true);
                        narrationReady = true;
                        return;
                    }
                    if (playbackState == Player.STATE_ENDED) {
                        recordPlayer.setPlayWhenReady(false);
                        ImageLoader.loadResIdInFragmentActivity(activity, R.mipmap.ic_my_recorded_play, myButton);
                    }
                }
            });
        }else{
            if(!TextUtils.isEmpty(audio2)){
                myButton.setVisibility(VISIBLE);
                JSONObject jsonObject = JSON.parseObject(audio2);
                audioUrl = jsonObject.getString("path");
                recordSeconds = jsonObject.getInteger("duration");
                hasRecording = true;

                myButton.setVisibility(VISIBLE);
                recordPlayer = ExoPlayerFactory.newSimpleInstance(
                        new DefaultRenderersFactory(activity), new DefaultTrackSelector(), new BufferLoadControl(true, activity));
                recordPlayer.addListener(new Player.DefaultEventListener() {
                    @Override
                    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                        super.onPlayerStateChanged(playWhenReady, playbackState);
                        if(playbackState == Player.STATE_READY && !narrationReady){
                            return;
                        }
                        if (playbackState == Player.STATE_ENDED) {
                            recordPlayer.setPlayWhenReady(false);
                            ImageLoader.loadResIdInFragmentActivity(activity, R.mipmap.ic_my_recorded_play, myButton);
                        }
                    }
                });
            }else{
                myButton.setVisibility(GONE);
            }
        }

        // The demo player is created last. toggleNarration, playRecording, beginRecording and
        // stopRecording use narrationPlayer without a null check, so loadData must run before any
        // of them; its first READY state triggers playerListener's setup.
        narrationPlayer = ExoPlayerFactory.
                newSimpleInstance(new DefaultRenderersFactory(activity), trackSelector, new BufferLoadControl(true, activity));
        narrationPlayer.addListener(playerListener);
        mediaSource = new ExtractorMediaSource(Uri.parse(url), cacheFactory, extractorsFactory, null, null);
        narrationPlayer.prepare(mediaSource);
        playerView.setPlayer(narrationPlayer);
    }

    /**
     * Hit-tests presses and releases against touchViews in this layout's coordinates. A touch on a
     * clickable one is dispatched normally, while a touch on a disabled one is consumed so it does
     * not reach the player view beneath and toggle the controls. A hover move cancels the pending
     * auto-hide.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                for (View view : touchViews) {
                    Rect rect = new Rect();
                    rect.left = view.getLeft();
                    rect.right = view.getRight();
                    rect.top = view.getTop();
                    rect.bottom = view.getBottom();

                    if (rect.contains((int) event.getX(), (int) event.getY())) {
                        if (view.isClickable()) {
                            return super.dispatchTouchEvent(event);
                        } else {
                            return true;
                        }
                    }
                }
            }
            break;
            case MotionEvent.ACTION_HOVER_MOVE: {
                App.getMainHandler().removeCallbacks(hideControlsRunnable);
            }
            break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                for (View view : touchViews) {
                    Rect rect = new Rect();
                    rect.left = view.getLeft();
                    rect.right = view.getRight();
                    rect.top = view.getTop();
                    rect.bottom = view.getBottom();

                    if (rect.contains((int) event.getX(), (int) event.getY())) {
                        if (view.isClickable()) {
                            return super.dispatchTouchEvent(event);
                        } else {
                            return true;
                        }
                    }
                }
            }
            break;

        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Frees everything the view owns: both players, a running recorder, the tick thread, pending
     * countdown steps and the cache, which goes back through VideoCacheManager, which created it.
     * It then cancels the auto-hide; it runs from onDetachedFromWindow.
     */
    public void releasePlayers() {
        if (narrationPlayer != null) {
            narrationPlayer.setPlayWhenReady(false);
            narrationPlayer.release();
        }
        if (recordPlayer != null) {
            recordPlayer.setPlayWhenReady(false);
            recordPlayer.release();
        }
        if (recorder != null) {
            recorder.stop();
            recorder = null;
        }

        if (recordThread != null) {
            recordThread.quit();
        }

        // disposables exists only after a first countdown.
        if(disposables!=null){
            try {
                disposables.dispose();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        VideoCacheManager.getInstance().release(cache);
        cache = null;

        cancelHideCallback();
    }

    /**
     * Removes a pending hide of the activity's controls.
     */
    public void cancelHideCallback() {
        App.getMainHandler().removeCallbacks(hideControlsRunnable);
    }

    /**
     * 展示跟读分享页面
     */
    public void share() {
        // Looks up the saved recording the same way as loadData and passes its path and stored
        // duration to the callback. With no entry, or one without a path, it passes a null path
        // and the current recordSeconds.
        EventTracker.onEvent(activity, "clickPoetryShare");

        String audio2 = SpUtils.getDefault(App.getContext()).getString(recordKey);
        if(TextUtils.isEmpty(audio2)){
            audio2 = SpUtils.getDefault(App.getContext()).getString(poetryKey);
        }
        if(TextUtils.isEmpty(audio2)){
            callback.onShare(null, recordSeconds);
            return;
        }
        JSONObject jsonObject = JSON.parseObject(audio2);
        if(jsonObject!=null && jsonObject.containsKey("path")){
            String path = jsonObject.getString("path");
            int duration = jsonObject.getInteger("duration");
            callback.onShare(path, duration);
        }else{
            callback.onShare(null, recordSeconds);
        }
    }

    /**
     * 显示播放控件
     */
    public void showPlayer() {
        playerView.setVisibility(VISIBLE);
    }

    /**
     * GONE takes the video view out of the layout; showPlayer makes it visible again.
     */
    public void hidePlayer() {
        playerView.setVisibility(GONE);
    }

    /**
     * Pauses from outside: it rewinds and pauses the demo, pauses the recording where it is, and
     * abandons any countdown or take in progress. Setting recordSeconds to -1 first makes
     * stopRecording discard it.
     */
    public void pausePlayback() {

        if (narrationPlayer != null && narrationPlayer.getPlayWhenReady()) {
            narrationPlayer.seekTo(0);
            narrationPlayer.setPlayWhenReady(false);
            ImageLoader.loadResIdInFragmentActivity(activity, R.mipmap.ic_read_demo_play, demoButton);
        }
        if (recordPlayer != null && recordPlayer.getPlayWhenReady()) {
            ImageLoader.loadResIdInFragmentActivity(activity, R.mipmap.ic_my_recorded_play, myButton);
            recordPlayer.setPlayWhenReady(false);
        }

        if (recording) {
            recordSeconds = -1;
            abortRecording();
        }
    }

    /**
     * Ending the page event and releasing players here ties cleanup to the view leaving the
     * window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventTracker.onPageEnd("pagePoetry");

        releasePlayers();
    }


    /**
     * Must be set before a take can be kept or the share panel used.
     */
    public void setCallback(RecordCallback callback) {
        this.callback = callback;
    }

    public StudyPoemView(StudyPoemActivity activity) {
        this(activity, null);
    }

    /**
     * activity must be assigned before initViews, which builds every child from it.
     */
    public StudyPoemView(StudyPoemActivity activity, AttributeSet attrs) {
        super(activity, attrs);
        this.activity = activity;
        initViews();

        EventTracker.onPageStart("pagePoetry");
    }

    /**
     * onRecordSaved follows a kept take with its absolute path and length in seconds; onShare
     * comes from share() with a path that may be null; onShareClosed comes from the share panel's
     * close button.
     */
    public interface RecordCallback {
        void onRecordSaved(String path, int duration);

        void onShare(String path, int recordSeconds);

        void onShareClosed();
    }
}
