/*
 * Wraps an ExoPlayer instance that plays a video from a URL and loops it, showing a spinner while
 * playback is buffering. The constructor builds the player, takes a CustomPlayerView from the
 * exoplayer layout with its controls hidden, and creates the data source and extractor factories.
 * setMediaSource then prepares a source for a URL. The player listener drives both the spinner and
 * the loop: it adds the progress view while buffering with playWhenReady set, removes it
 * otherwise, and seeks back to 0 when playback ends.
 */
package com.fenmezo.gushi.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import app.core.util.ScreenUtil;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.ui.view.circleanim.ProgressView;
import com.alsavio.CustomPlayerView;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;

import java.io.File;

public class LittlePoetPlayerView extends FrameLayout {
    private SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;
    private DefaultLoadControl loadControl;
    private DefaultDataSourceFactory dataSourceFactory;
    private DefaultExtractorsFactory extractorsFactory;

    private CustomPlayerView playerView;
    private File cacheDir = null;
    SimpleCache cache = null;
    /**
     * One cache per process, shared by every instance and created lazily under the class lock in
     * getSharedCache.
     */
    private static SimpleCache sharedCache = null;
    private DataSource.Factory upstreamFactory = null;

    /**
     * The first call's directory wins; later calls return the existing cache whatever dir they
     * pass. The evictor drops least recently used content once the cache exceeds 512 * 1024 * 1024
     * bytes, that is 512 MiB.
     */
    private static synchronized SimpleCache getSharedCache(File dir) {
        if (sharedCache == null) {
            sharedCache = new SimpleCache(dir, new LeastRecentlyUsedCacheEvictor(512 * 1024 * 1024));
        }
        return sharedCache;
    }

    public LittlePoetPlayerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        extractorsFactory = new DefaultExtractorsFactory();
        initPlayer();
    }

    /**
     * Runs on every state change other than buffering-while-playing, so it also runs when the
     * spinner was never added; removeView on a view that is not a child does nothing.
     */
    private void hideProgress() {
        progressView.setVisibility(INVISIBLE);
        removeView(progressView);
    }

    private void initPlayer() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent; only the playerView child is taken from it.
        View playerViews = inflater.inflate(R.layout.exoplayer, null,
                false);

        setupPlayer(playerViews);
    }

    private ProgressView progressView;


    private void setupPlayer(View view) {
        progressView = new ProgressView(getContext());
        progressView.setColorSchemeColors(new int[]{Color.WHITE});

        // The spinner is a square with the littlepoetcardsize dimension as its side, centered in
        // this layout.
        LayoutParams progressparams = new LayoutParams(ScreenUtil.getDimensionPx(R.dimen.littlepoetcardsize), ScreenUtil.getDimensionPx(R.dimen.littlepoetcardsize));
        progressparams.gravity = Gravity.CENTER;
        progressView.setLayoutParams(progressparams);

        playerView = view.findViewById(R.id.playerView);
        // Controls are hidden, so the video shows without playback UI.
        playerView.getControlView().hide();

        trackSelector = new DefaultTrackSelector();
        loadControl = new DefaultLoadControl();
        player = ExoPlayerFactory.newSimpleInstance(getContext(), trackSelector, loadControl);

        upstreamFactory = new DefaultDataSourceFactory(getContext(), Util.getUserAgent(getContext(), "luck guess"));

        // The cache directory is videoCache/ inside the app-private video directory.
        cacheDir = new File(getContext().getDir("video", Context.MODE_PRIVATE).getAbsolutePath() + "/videoCache/");

        cache = getSharedCache(cacheDir);
        CacheDataSourceFactory cacheDataSourceFactory =
                new CacheDataSourceFactory(cache, upstreamFactory);

        // setMediaSource builds its media sources with this factory.
        dataSourceFactory = new DefaultDataSourceFactory(getContext(), "aigushi");

        extractorsFactory = new DefaultExtractorsFactory();

        player.addListener(playerListener);
        playerView.setPlayer(player);

    }

    private Player.DefaultEventListener playerListener = new Player.DefaultEventListener() {
        @Override
        public void onPlayerError(ExoPlaybackException error) {
            super.onPlayerError(error);
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            super.onPlayerStateChanged(playWhenReady, playbackState);
            // The spinner appears only when buffering while playWhenReady is true; buffering while
            // paused, ready, idle and ended all remove it.
            if (playbackState == Player.STATE_BUFFERING && playWhenReady) {
                showProgress();
            } else {
                hideProgress();
            }
            // replayPending starts true, so the first READY clears it. ENDED with it false sets it
            // again and seeks to 0, and the READY that follows the seek clears it, giving one
            // rewind per end of playback. playWhenReady is left unchanged, so a video that was
            // playing starts again from the beginning.
            if (playbackState == Player.STATE_READY && replayPending) {
                replayPending = false;
                getProgress();
            }
            if (playbackState == Player.STATE_ENDED && !replayPending) {
                replayPending = true;
                rewind();
            }
        }
    };

    private boolean replayPending = true;

    private void rewind() {
        if (player != null) {
            player.seekTo(0);
        }
    }

    private void showProgress() {
        this.addView(progressView);
        progressView.setVisibility(VISIBLE);
    }

    /**
     * Both getters return 0 when there is no player; otherwise they pass through ExoPlayer's
     * values in milliseconds.
     */
    public long getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    public long getProgress() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    /**
     * Throws for a null or empty URL. The player is always left with playWhenReady false, so
     * playback does not start until a caller sets it. Seeking to 0 resets the position before the
     * new source is prepared.
     */
    public void setMediaSource(String videoUrl) {
        if (TextUtils.isEmpty(videoUrl)) {
            throw new RuntimeException(" videoUrl is null");
        }
        if (player.getPlayWhenReady()) {
            player.setPlayWhenReady(false);
        }
        player.seekTo(0);
        ExtractorMediaSource videoSource = new ExtractorMediaSource(Uri.parse(videoUrl),
                dataSourceFactory, extractorsFactory, null, null);
        player.prepare(videoSource);
    }
}
