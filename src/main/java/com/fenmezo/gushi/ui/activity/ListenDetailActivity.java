/*
 * Plays the audio of one poem from a list passed in through the intent, with seek, previous/next,
 * play-mode and playlist controls. handleIntent fills poetryList and currentIndex, and initView
 * reads them. initView then sizes every view from a 1560-unit design width and builds the
 * ExoPlayer. The main path is playPoetry asking the presenter for a poem's detail,
 * showListenDetail receiving its URL, and playUrl preparing a media source and then calling
 * startPlayback. The flags prepared and preparing, together with audioUrl and currentIndex, are
 * shared by these methods and by the player listener. The listener drives the loading spinner,
 * reads the duration once per source and handles the end of a track, while a one-second handler
 * loop moves the seek bar.
 */
package com.fenmezo.gushi.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.core.util.LogUtil;
import app.core.util.ScreenUtil;
import app.core.util.TimeFormatUtil;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.adapter.base.ItemClickListener;
import com.fenmezo.gushi.presenter.ListenDetailPresenter;
import com.fenmezo.gushi.bean.response.ListenDetailBean;
import com.fenmezo.gushi.bean.response.ListenMapBean;
import com.fenmezo.gushi.ui.activity.base.BaseActivity;
import com.fenmezo.gushi.ui.dialog.ListenMapDialog;
import com.fenmezo.gushi.ui.iview.ListenDetailView;
import com.fenmezo.gushi.ui.view.circleanim.ProgressView;
import com.alsavio.BufferLoadControl;
import com.alsavio.NetworkUtils;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;

/**
 * 听古诗详情页面
 */

public class ListenDetailActivity extends BaseActivity implements View.OnClickListener, ListenDetailView {
    private static final String TAG = "ListenDetailActivity";

    private ImageView backButton;
    private TextView titleText;

    private ProgressView loadingView;
    private ImageView shareButton;
    private ImageView playModeButton;
    private TextView positionText;
    private TextView durationText;

    private SeekBar seekBar;

    private ImageView previousButton;
    private ImageView nextButton;
    private ImageView playPauseButton;
    private ImageView playlistButton;

    private DefaultTrackSelector trackSelector;
    private SimpleExoPlayer player;
    private DefaultDataSourceFactory dataSourceFactory;
    private DefaultExtractorsFactory extractorsFactory;

    private ListenDetailPresenter presenter;

    /**
     * When true, a track that ends restarts from 0 through replay; when false (the initial value)
     * the next poem is requested through playNext.
     */
    private boolean sequentialPlay;
    private String audioUrl;

    /**
     * Null when the intent carried no list; playPoetry and shareCurrentPoetry check for null
     * before indexing.
     */
    private ArrayList<ListenMapBean.ListenMapItemBean> poetryList;

    /**
     * Index into poetryList of the poem now shown. playPoetry does not change it; only
     * showListenDetail does, so it moves only once the presenter has returned that poem.
     */
    private int currentIndex;

    /**
     * True once a media source has been passed to player.prepare. showListenDetail and
     * onPlayerError reset it so that startPlayback prepares a source again instead of resuming the
     * old one.
     */
    private boolean prepared = false;

    /**
     * Set just before player.prepare and cleared on the first STATE_READY, so the duration and
     * seek-bar maximum are read once per source.
     */
    private boolean preparing = false;

    /**
     * Set when a share starts, then read and cleared in onResume to show a single success toast on
     * return.
     */
    private boolean shared;

    // 非wifi是否允许播放
    private boolean mobileDataAllowed;

    /**
     * Built on first use and kept, so showListenDetail can move its selection to a newly loaded
     * poem.
     */
    private ListenMapDialog playlistDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_listen_detail;
    }

    @Override
    public void initView() {
        // Every size below is a design value passed through ScreenUtil.scaleForScreen and
        // multiplied by this ratio, so a design width of 1560 maps to the full screen width. For
        // example, if scaleForScreen returned its input on a 1080-pixel-wide screen, the ratio
        // would be about 0.692 and the 410-wide check button would become 283 pixels, since the
        // int cast truncates.
        final float widthScaleRatio = ScreenUtil.getScreenWidth() / ScreenUtil.scaleForScreen(1560);
        RelativeLayout rootContainer = findViewById(R.id.root_container);

        ImageView backgroundImage = findViewById(R.id.background_image);

        // The background image depends on isSpecialChannel; the layout code is the same either
        // way.
        if (isSpecialChannel()) {
            backgroundImage.setImageResource(R.drawable.listen_background2);
        } else {
            backgroundImage.setImageResource(R.drawable.listen_background);

        }

        // Each block edits the view's existing layout params in place. The casts require these
        // views to be direct children of a RelativeLayout, or a ClassCastException is thrown.
        ImageView checkButton = findViewById(R.id.check_button);
        RelativeLayout.LayoutParams checkLayoutParams = (RelativeLayout.LayoutParams) checkButton.getLayoutParams();
        checkLayoutParams.width = (int) (ScreenUtil.scaleForScreen(410) * widthScaleRatio);
        checkLayoutParams.height = (int) (ScreenUtil.scaleForScreen(365) * widthScaleRatio);

        ImageView titleBackground = findViewById(R.id.title_background);
        RelativeLayout.LayoutParams titleBackgroundLayoutParams = (RelativeLayout.LayoutParams) titleBackground.getLayoutParams();
        titleBackgroundLayoutParams.width = (int) (ScreenUtil.scaleForScreen(497) * widthScaleRatio);
        titleBackgroundLayoutParams.height = (int) (ScreenUtil.scaleForScreen(230) * widthScaleRatio);
        titleBackgroundLayoutParams.rightMargin = (int) (ScreenUtil.scaleForScreen(406) * widthScaleRatio);


        ImageView mainBackgroundImage = findViewById(R.id.main_background_image);
        RelativeLayout.LayoutParams mainBackgroundImageLayoutParams = (RelativeLayout.LayoutParams) mainBackgroundImage.getLayoutParams();
        mainBackgroundImageLayoutParams.width = (int) (ScreenUtil.scaleForScreen(660) * widthScaleRatio);
        mainBackgroundImageLayoutParams.height = (int) (ScreenUtil.scaleForScreen(410) * widthScaleRatio);


        ImageView vinylBackgroundImage = findViewById(R.id.vinyl_background_image);
        RelativeLayout.LayoutParams vinylBackgroundImageLayoutParams = (RelativeLayout.LayoutParams) vinylBackgroundImage.getLayoutParams();
        vinylBackgroundImageLayoutParams.width = (int) (ScreenUtil.scaleForScreen(200) * widthScaleRatio);
        vinylBackgroundImageLayoutParams.height = (int) (ScreenUtil.scaleForScreen(200) * widthScaleRatio);
        vinylBackgroundImageLayoutParams.rightMargin = (int) (ScreenUtil.scaleForScreen(346) * widthScaleRatio);

        ImageView pointerImage = findViewById(R.id.pointer_image);
        RelativeLayout.LayoutParams pointerImageLayoutParams = (RelativeLayout.LayoutParams) pointerImage.getLayoutParams();
        pointerImageLayoutParams.width = (int) (ScreenUtil.scaleForScreen(271) * widthScaleRatio);
        pointerImageLayoutParams.height = (int) (ScreenUtil.scaleForScreen(216) * widthScaleRatio);
        pointerImageLayoutParams.rightMargin = (int) (ScreenUtil.scaleForScreen(17) * widthScaleRatio);

        ImageView pinImage = findViewById(R.id.pin_image);
        RelativeLayout.LayoutParams pinImageLayoutParams = (RelativeLayout.LayoutParams) pinImage.getLayoutParams();
        pinImageLayoutParams.width = (int) (ScreenUtil.scaleForScreen(140) * widthScaleRatio);
        pinImageLayoutParams.height = (int) (ScreenUtil.scaleForScreen(113) * widthScaleRatio);
        pinImageLayoutParams.rightMargin = (int) (ScreenUtil.scaleForScreen(217) * widthScaleRatio);
        pinImageLayoutParams.topMargin = (int) (ScreenUtil.scaleForScreen(97) * widthScaleRatio);


        ImageView vinylImage = findViewById(R.id.vinyl_image);
        RelativeLayout.LayoutParams vinylImageLayoutParams = (RelativeLayout.LayoutParams) vinylImage.getLayoutParams();
        vinylImageLayoutParams.width = (int) (ScreenUtil.scaleForScreen(240) * widthScaleRatio);
        vinylImageLayoutParams.height = (int) (ScreenUtil.scaleForScreen(277) * widthScaleRatio);
        vinylImageLayoutParams.rightMargin = (int) (ScreenUtil.scaleForScreen(165) * widthScaleRatio);

        ImageView musicNoteImage = findViewById(R.id.music_note_image);
        RelativeLayout.LayoutParams musicNoteLayoutParams = (RelativeLayout.LayoutParams) musicNoteImage.getLayoutParams();
        musicNoteLayoutParams.width = (int) (ScreenUtil.scaleForScreen(232) * widthScaleRatio);
        musicNoteLayoutParams.height = (int) (ScreenUtil.scaleForScreen(284) * widthScaleRatio);
        musicNoteLayoutParams.bottomMargin = (int) (ScreenUtil.scaleForScreen(145) * widthScaleRatio);

        ImageView musicNoteBoardImage = findViewById(R.id.music_note_board_image);
        RelativeLayout.LayoutParams musicNoteBoardLayoutParams = (RelativeLayout.LayoutParams) musicNoteBoardImage.getLayoutParams();
        // scaleForScreen(1560) times the ratio equals the screen width, so this board spans the
        // full width before truncation.
        musicNoteBoardLayoutParams.width = (int) (ScreenUtil.scaleForScreen(1560) * widthScaleRatio);
        musicNoteBoardLayoutParams.height = (int) (ScreenUtil.scaleForScreen(310) * widthScaleRatio);
        musicNoteBoardLayoutParams.bottomMargin = (int) (ScreenUtil.scaleForScreen(25) * widthScaleRatio);


        ImageView bottomBackgroundImage = findViewById(R.id.bottom_background_image);
        RelativeLayout.LayoutParams bottomBackgroundImageLayoutParams = (RelativeLayout.LayoutParams) bottomBackgroundImage.getLayoutParams();

        bottomBackgroundImageLayoutParams.width = (int) (ScreenUtil.scaleForScreen(265) * widthScaleRatio);
        bottomBackgroundImageLayoutParams.height = (int) (ScreenUtil.scaleForScreen(170) * widthScaleRatio);


        LinearLayout seekLayout = findViewById(R.id.seek_layout);
        RelativeLayout.LayoutParams seekLayoutParams = (RelativeLayout.LayoutParams) seekLayout.getLayoutParams();
        seekLayoutParams.bottomMargin = (int) (ScreenUtil.scaleForScreen(178) * widthScaleRatio);
        seekLayoutParams.leftMargin = (int) (ScreenUtil.scaleForScreen(49) * widthScaleRatio);
        seekLayoutParams.rightMargin = (int) (ScreenUtil.scaleForScreen(54) * widthScaleRatio);

        positionText = findViewById(R.id.position_text);
        // Paint.setTextSize takes pixels, so text scales with the same ratio as the images rather
        // than with sp units.
        positionText.getPaint().setTextSize(ScreenUtil.scaleForScreen(20) * widthScaleRatio);

        durationText = findViewById(R.id.duration_text);
        durationText.getPaint().setTextSize(ScreenUtil.scaleForScreen(20) * widthScaleRatio);
        durationText.setPadding(0, 0, 0, (int) (ScreenUtil.scaleForScreen(2) * widthScaleRatio));

        seekBar = findViewById(R.id.seek_bar);

        // The thumb bitmap is scaled to a square of thumbSize. Horizontal padding and thumb offset
        // use the same value so that the thumb at 0 or at the maximum stays inside the bar.
        int thumbSize = (int) (ScreenUtil.scaleForScreen(24) * widthScaleRatio);
        int thumbPadding = (int) (ScreenUtil.scaleForScreen(14) * widthScaleRatio);
        Drawable thumbDrawable = createScaledDrawable(R.drawable.seek_thumb_image, thumbSize, thumbSize);

        seekBar.setThumb(thumbDrawable);
        seekBar.setPadding(thumbPadding, 0, thumbPadding, 0);
        seekBar.setThumbOffset(thumbPadding);

        LinearLayout.LayoutParams seekBarLayoutParams = (LinearLayout.LayoutParams) seekBar.getLayoutParams();
        // Making the bar as tall as the thumb keeps the scaled thumb from being cut off
        // vertically.
        seekBarLayoutParams.height = thumbSize;

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is in milliseconds because the maximum is set to the duration. Only
                // user drags seek the player, so the setProgress calls in updateProgress (fromUser
                // false) don't feed back into seekTo.
                if (fromUser && player != null) {
                    player.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        titleText = findViewById(R.id.title_text);
        titleText.getPaint().setTextSize(ScreenUtil.scaleForScreen(46) * widthScaleRatio);

        backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(this);

        shareButton = findViewById(R.id.share_button);
        shareButton.setOnClickListener(this);

        playModeButton = findViewById(R.id.play_mode_button);
        RelativeLayout.LayoutParams modeLayoutParams = (RelativeLayout.LayoutParams) playModeButton.getLayoutParams();
        modeLayoutParams.width = (int) (ScreenUtil.scaleForScreen(62) * widthScaleRatio);
        modeLayoutParams.height = (int) (ScreenUtil.scaleForScreen(62) * widthScaleRatio);
        modeLayoutParams.bottomMargin = (int) (ScreenUtil.scaleForScreen(60) * widthScaleRatio);
        modeLayoutParams.leftMargin = (int) (ScreenUtil.scaleForScreen(210) * widthScaleRatio);
        playModeButton.setOnClickListener(this);

        playPauseButton = findViewById(R.id.play_pause_button);
        RelativeLayout.LayoutParams buttonLayoutParams = (RelativeLayout.LayoutParams) playPauseButton.getLayoutParams();
        buttonLayoutParams.width = (int) (ScreenUtil.scaleForScreen(120) * widthScaleRatio);
        buttonLayoutParams.height = (int) (ScreenUtil.scaleForScreen(120) * widthScaleRatio);
        buttonLayoutParams.bottomMargin = (int) (ScreenUtil.scaleForScreen(31) * widthScaleRatio);
        playPauseButton.setOnClickListener(this);

        previousButton = findViewById(R.id.previous_button);
        RelativeLayout.LayoutParams prevLayoutParams = (RelativeLayout.LayoutParams) previousButton.getLayoutParams();
        prevLayoutParams.width = (int) (ScreenUtil.scaleForScreen(72) * widthScaleRatio);
        prevLayoutParams.height = (int) (ScreenUtil.scaleForScreen(72) * widthScaleRatio);
        prevLayoutParams.bottomMargin = (int) (ScreenUtil.scaleForScreen(55) * widthScaleRatio);
        prevLayoutParams.rightMargin = (int) (ScreenUtil.scaleForScreen(40) * widthScaleRatio);
        previousButton.setOnClickListener(this);

        nextButton = findViewById(R.id.next_button);
        RelativeLayout.LayoutParams nextLayoutParams = (RelativeLayout.LayoutParams) nextButton.getLayoutParams();
        nextLayoutParams.width = (int) (ScreenUtil.scaleForScreen(72) * widthScaleRatio);
        nextLayoutParams.height = (int) (ScreenUtil.scaleForScreen(72) * widthScaleRatio);
        nextLayoutParams.bottomMargin = (int) (ScreenUtil.scaleForScreen(55) * widthScaleRatio);
        nextLayoutParams.leftMargin = (int) (ScreenUtil.scaleForScreen(40) * widthScaleRatio);
        nextButton.setOnClickListener(this);

        playlistButton = findViewById(R.id.playlist_button);
        RelativeLayout.LayoutParams playlistLayoutParams = (RelativeLayout.LayoutParams) playlistButton.getLayoutParams();
        playlistLayoutParams.width = (int) (ScreenUtil.scaleForScreen(62) * widthScaleRatio);
        playlistLayoutParams.height = (int) (ScreenUtil.scaleForScreen(62) * widthScaleRatio);
        playlistLayoutParams.bottomMargin = (int) (ScreenUtil.scaleForScreen(60) * widthScaleRatio);
        playlistLayoutParams.rightMargin = (int) (ScreenUtil.scaleForScreen(210) * widthScaleRatio);
        playlistButton.setOnClickListener(this);

        loadingView = findViewById(R.id.loading_view);
        loadingView.setColorSchemeColors(Color.WHITE);


        // The title comes from the list entry when the index is in range; showListenDetail later
        // replaces it with the name from the loaded detail.
        if (poetryList != null && currentIndex < poetryList.size()) {
            titleText.setText("《" + poetryList.get(currentIndex).getName() + "》");
        }

        // The player and presenter exist before onResume, which calls startPlayback and so starts
        // the first load.
        initPlayer();

        presenter = new ListenDetailPresenter(this);
    }

    /**
     * 非 wifi 网络，提示用户流量
     */
    androidx.appcompat.app.AlertDialog.Builder mobileDataDialog;

    /**
     * The builder is made once and reused, and each call creates a new dialog from it. The dialog
     * can't be cancelled, so the user must choose. "Continue" sets mobileDataAllowed for the rest
     * of this activity's life and retries playUrl with the current audioUrl. "Cancel" only closes
     * it, so nothing is prepared and prepared keeps its value.
     */
    private void showMobileDataDialog() {
        if (mobileDataDialog == null) {
            mobileDataDialog = new androidx.appcompat.app.AlertDialog.Builder(this);

            mobileDataDialog.setCancelable(false);
            mobileDataDialog.setMessage("当前处于2G/3G/4G网络，播放将耗费流量，是否继续？");
            mobileDataDialog.setPositiveButton("继续", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    mobileDataAllowed = true;
                    playUrl(audioUrl);
                }
            });
            mobileDataDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        mobileDataDialog.create().show();
    }

    /**
     * Decodes the full resource, scales it, and recycles the original only when scaling returned a
     * different bitmap. createScaledBitmap can return the same instance when the size already
     * matches, and that one is still used by the drawable.
     */
    private Drawable createScaledDrawable(int resId, int width, int height) {
        Resources res = getResources();
        Bitmap bitmap = BitmapFactory.decodeResource(res, resId);
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        Drawable drawable = new BitmapDrawable(res, resizedBitmap);
        if (bitmap != null && resizedBitmap != bitmap) {
            bitmap.recycle();
        }
        return drawable;
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }


    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Runs the progress loop. updateProgress reposts this message code every second, so the loop
     * keeps going until pausePlayer or showListenDetail removes the pending messages.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0x100) {
                updateProgress();
            }
        }
    };

    /**
     * Truncates to whole seconds and never wraps into hours. For example, 125,900 ms gives 125 s,
     * or 2 minutes and 5 seconds, and 3,725,000 ms gives 62 minutes and 5 seconds; each part goes
     * through formatTimeUnit.
     */
    private String formatTime(long ms) {
        long totalSeconds = ms / 1000;
        long minutes = totalSeconds / 60;
        long seconds = totalSeconds % 60;

        StringBuilder sb = new StringBuilder();
        sb.append(TimeFormatUtil.formatTimeUnit(minutes)).append(':').append(TimeFormatUtil.formatTimeUnit(seconds));

        return sb.toString();
    }

    /**
     * Presenter callback for a loaded poem. It closes the waiting dialog opened by playPoetry and
     * adopts position as currentIndex. It clears prepared so startPlayback won't resume the
     * previous source, then stops the progress loop and zeroes the bar and duration. With an empty
     * URL the title changes but nothing is played.
     */
    @Override
    public void showListenDetail(ListenDetailBean.PoetryInfo data, int position) {
        dismissMessageDialog();
        currentIndex = position;
        audioUrl = data.getUrl();
        prepared = false;
        titleText.setText("《" + data.getName() + "》");
        progressHandler.removeMessages(0x100);
        seekBar.setProgress(0);
        seekBar.setMax(0);
        durationText.setText(formatTime(0));
        if (playlistDialog != null) {
            playlistDialog.setSelectedPosition(position);
        }
        if (!TextUtils.isEmpty(audioUrl)) {
            playUrl(audioUrl);
        }
    }

    /**
     * A failed detail request leaves currentIndex and the current source as they were, but pauses
     * playback and hides the spinner.
     */
    @Override
    public void onRequestFailed(int requestId, String errorMessage) {
        super.onRequestFailed(requestId, errorMessage);
        hideLoading();
        pausePlayer();
    }

    /**
     * The position defaults to 0 when the extra is absent; the list cast is unchecked.
     */
    @Override
    public void handleIntent(Intent intent) {
        poetryList = (ArrayList<ListenMapBean.ListenMapItemBean>) intent.getSerializableExtra("poetry_list");
        currentIndex = intent.getIntExtra("position", 0);
    }

    /**
     * The play-mode branch shows the icon and toast for the mode being entered, then flips the
     * flag. From the default false, a press shows single_button and sets sequentialPlay to true,
     * so ended tracks replay.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                releaseAndFinish();
                break;
            case R.id.share_button:
                shareCurrentPoetry();
                break;
            case R.id.play_pause_button:
                if (isPlaying()) {
                    pausePlayer();
                } else {
                    startPlayback();
                }
                break;
            case R.id.previous_button:
                playPrevious();
                break;
            case R.id.next_button:
                playNext();
                break;
            case R.id.play_mode_button:
                if (sequentialPlay) {
                    playModeButton.setImageResource(R.drawable.loop_button);
                    showToast("已切换到顺序播放");
                } else {
                    playModeButton.setImageResource(R.drawable.single_button);
                    showToast("已切换到单曲循环");
                }
                sequentialPlay = !sequentialPlay;
                break;
            case R.id.playlist_button:
                showPlaylistDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Back is consumed here: the player is released and the activity finishes without the default
     * key handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                releaseAndFinish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Also runs on first display, so playback starts by itself. With nothing prepared and no URL
     * yet, this becomes a detail request for currentIndex.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (shared) {
            showToast("分享成功");
            shared = false;
        }
        startPlayback();
    }

    /**
     * Only pauses; the player is released through back, in releaseAndFinish, or in onDestroy.
     */
    @Override
    protected void onStop() {
        super.onStop();
        pausePlayer();
    }

    @Override
    protected void onDestroy() {
        // The listener is removed before release so that no state callback touches views of the
        // closing activity. The null check skips this when there is no player.
        if (player != null) {
            player.removeListener(playerListener);
            releasePlayer();
            player = null;
        }
        super.onDestroy();
    }

    /**
     * Shared listener for every player this activity creates, including one recreated in playUrl.
     */
    private Player.EventListener playerListener = new Player.DefaultEventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // The spinner shows only while buffering with play requested; every other state,
            // including a paused buffer, hides it.
            if (playbackState == Player.STATE_BUFFERING && playWhenReady) {
                showLoading();
            } else {
                hideLoading();
            }
            // The preparing flag limits this to the first READY after a prepare, so later READY
            // states after seeks or rebuffering don't reset the maximum or restart the progress
            // loop from here.
            if (playbackState == Player.STATE_READY && preparing) {
                seekBar.setMax((int) player.getDuration());
                durationText.setText(formatTime(player.getDuration()));
                updateProgress();
                preparing = false;
            }

            // The position check ignores an ENDED state reported at position 0. pausePlayer clears
            // playWhenReady first, so replay's startPlayback takes the resume branch: it seeks to
            // 0 again because the state is ENDED, then plays.
            if (playbackState == Player.STATE_ENDED && player.getCurrentPosition() > 0) {
                LogUtil.d(TAG, "[onPlayerStateChanged] notifyPlayEnd++++++++++");
                pausePlayer();
                if (sequentialPlay) {
                    replay();
                } else {
                    playNext();
                }
            }

        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            hideLoading();
            pausePlayer();
            prepared = false;
            e.printStackTrace();

        }
    };

    /**
     * Bounds are checked in order: empty or null list, then below 0, then past the end, each with
     * its own toast. With five poems at index 4, playNext passes 5, which is greater than 4 and
     * shows the last-poem toast. A valid position requests the detail and opens a waiting dialog
     * that showListenDetail closes.
     */
    private void playPoetry(int position) {
        if (poetryList == null || poetryList.size() < 1) {
            showToast("播放列表为空");
        } else if (position < 0) {
            showToast("已经是第一首诗歌了哦");
        } else if (position > poetryList.size() - 1) {
            showToast("已经是最后一首诗歌了哦");
        } else {
            ListenMapBean.ListenMapItemBean item = poetryList.get(position);
            presenter.loadDetail(item.getPoetryId(), position);
            showMessageDialog("", -1);
        }
    }

    /**
     * The data source and extractor factories are kept and reused for every media source built in
     * playUrl; the player uses BufferLoadControl for buffering.
     */
    private void initPlayer() {

        trackSelector = new DefaultTrackSelector();
        new DefaultLoadControl();
        player = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(this), trackSelector, new BufferLoadControl(true, this));

        player.addListener(playerListener);

        // "fenmezo" is the user agent string for HTTP requests made by the data source.
        dataSourceFactory = new DefaultDataSourceFactory(this, "fenmezo");
        extractorsFactory = new DefaultExtractorsFactory();

    }

    /**
     * Reports requested play, not actual output, so a player that is buffering, or ended with play
     * still requested, counts as playing.
     */
    private boolean isPlaying() {
        if (player != null) {
            return player.getPlayWhenReady();
        }
        return false;
    }

    /**
     * Two paths. If a source is already prepared and paused, playback resumes, restarting from 0
     * when the track had ended. If it is already playing, nothing changes. Otherwise the current
     * URL is prepared again, or, with no URL yet,
     * the poetry detail is requested, which reaches playUrl through showListenDetail.
     */
    private void startPlayback() {
        if (prepared && player != null && !player.getPlayWhenReady()) {
            if (player.getPlaybackState() == Player.STATE_ENDED) {
                player.seekTo(0);
            }
            player.setPlayWhenReady(true);

            updateProgress();
            // The play_button image marks the playing state here, and pausePlayer sets
            // pause_button for the paused state.
            playPauseButton.setImageResource(R.drawable.play_button);
            return;
        }
        if (prepared && player != null) {
            return;
        }
        if (!TextUtils.isEmpty(audioUrl)) {
            playUrl(audioUrl);
            playPauseButton.setImageResource(R.drawable.play_button);
        } else {
            playPoetry(currentIndex);
        }
    }

    /**
     * Acts only while play is requested, so repeated calls from onStop, errors and failed requests
     * do nothing after the first. It also stops the progress loop.
     */
    private void pausePlayer() {
        if (player != null) {
            if (player.getPlayWhenReady()) {
                player.setPlayWhenReady(false);
                playPauseButton.setImageResource(R.drawable.pause_button);
                progressHandler.removeMessages(0x100);
            }
        }
    }

    /**
     * Out-of-range indexes are handled by playPoetry's bounds checks, so no wrapping happens at
     * either end.
     */
    private void playPrevious() {
        playPoetry(currentIndex - 1);
    }


    private void playNext() {
        playPoetry(currentIndex + 1);
    }


    /**
     * Requires a non-null player. Pausing first updates the icon and stops the progress loop
     * before release.
     */
    private void releasePlayer() {
        pausePlayer();
        player.release();
    }


    /**
     * If the player is still playing, startPlayback returns early at its second check and the seek
     * alone restarts the track.
     */
    private void replay() {
        if (player != null) {
            player.seekTo(0);
            startPlayback();
        }
    }

    /**
     * The mobile-data check comes first. With a connection that isn't Wi-Fi and no prior consent,
     * the dialog is shown and nothing is prepared. With no connection at all the check passes, and
     * loading errors arrive through onPlayerError. An empty URL throws.
     */
    private void playUrl(String url) {

        if (NetworkUtils.isNetworkConnected(this) && !NetworkUtils.isWifiConnected(this) && !mobileDataAllowed) {
            showMobileDataDialog();
            return;
        }
        if (TextUtils.isEmpty(url)) {
            throw new RuntimeException(" audioPath is null");
        }
        // Recreates the player when it has been set to null, with the same listener and track
        // selector as initPlayer.
        if (player == null) {
            player = ExoPlayerFactory.newSimpleInstance(
                    new DefaultRenderersFactory(this), trackSelector, new BufferLoadControl(true, this));
            player.addListener(playerListener);
        }

        // Clearing play first makes the startPlayback call at the end take its resume branch,
        // which requests play, restarts the progress loop and sets the icon.
        if (player.getPlayWhenReady()) {
            player.setPlayWhenReady(false);
        }
        player.seekTo(0);
        ExtractorMediaSource mediaSource = new ExtractorMediaSource(Uri.parse(url), dataSourceFactory, extractorsFactory, null, null);
        // preparing must be set before prepare so the READY callback that follows sees it and
        // reads the new duration.
        preparing = true;
        player.prepare(mediaSource);
        prepared = true;
        startPlayback();
    }


    /**
     * Called by startPlayback's resume branch and the first READY state. Each call updates the bar
     * and label and schedules the next tick one second later, which calls this method again
     * through progressHandler.
     */
    private void updateProgress() {
        if (player != null) {
            long position = player.getCurrentPosition();
            Message.obtain().what = 0x100;
            seekBar.setProgress((int) position);
            positionText.setText(formatTime(position));
            progressHandler.sendEmptyMessageDelayed(0x100, 1000);
        }
    }

    /**
     * The player is released but the field still holds it; onDestroy later removes the listener
     * and sets the field to null.
     */
    private void releaseAndFinish() {
        releasePlayer();
        finish();
    }

    /**
     * Passes 5 with the current poem's id to requestShare. Only onStart sets shared, so the
     * success toast in onResume appears once a share has started, whatever its result.
     */
    private void shareCurrentPoetry() {
        if (poetryList != null) {
            ListenMapBean.ListenMapItemBean listenMapItemBean = poetryList.get(currentIndex);
            int moduleId = listenMapItemBean.getPoetryId();
            requestShare(5, moduleId, new UMShareListener() {
                @Override
                public void onStart(SHARE_MEDIA share_media) {
                    shared = true;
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
    }

    /**
     * The dialog is built once around poetryList. Tapping the poem already playing is ignored; any
     * other row goes through playPoetry. The highlight is moved to currentIndex each time the
     * dialog is shown.
     */
    private void showPlaylistDialog() {
        if (playlistDialog == null) {
            playlistDialog = new ListenMapDialog(this, poetryList, new ItemClickListener<ListenMapBean.ListenMapItemBean>() {
                @Override
                public void onItemClick(View v, ListenMapBean.ListenMapItemBean item, int position) {
                    if (currentIndex == position) return;

                    playPoetry(position);
                }
            });
        }

        playlistDialog.setSelectedPosition(currentIndex);
        playlistDialog.show();
    }

}
