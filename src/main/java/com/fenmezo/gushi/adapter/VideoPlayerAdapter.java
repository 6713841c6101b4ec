/*
 * Shows a list of video cells, each holder owning its own ExoPlayer, with a cover image shown
 * until the first ready state. bindData loads the cover and stores the url. startPlayback or
 * restartPlayback then prepares the stream in preparePlayer, which builds the player on first use,
 * and starts it. The player listener turns ExoPlayer state changes into PlayerCallback events:
 * buffering, playing, a one-off ready with the duration that also hides the cover, and errors. The
 * player also jumps back to the start on end. releasePlayer frees the player; the next
 * preparePlayer builds a fresh one from the same components.
 */
package com.fenmezo.gushi.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.adapter.base.BaseListAdapter;
import com.fenmezo.gushi.adapter.base.BaseViewHolder;
import com.fenmezo.gushi.bean.response.LittlePoetInfoBean.LittlePoetItemBean;
import com.alsavio.CustomPlayerView;
import com.alsavio.CustomRenderersFactory;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import app.core.util.ImageLoader;
import app.core.util.ScreenUtil;

import java.util.ArrayList;

/**
 * 类描述:视频播放适配器
 */

public class VideoPlayerAdapter extends BaseListAdapter<VideoPlayerAdapter.VideoViewHolder, LittlePoetItemBean> {

    /**
     * May be null; every callback site checks it first.
     */
    private PlayerCallback listener;

    public VideoPlayerAdapter(Context context, ArrayList<LittlePoetItemBean> list, PlayerCallback listener) {
        super(context, list);
        this.listener = listener;
    }

    @Override
    protected VideoViewHolder createViewHolder(View view) {
        return new VideoViewHolder(view);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.video_item;
    }

    public class VideoViewHolder extends BaseViewHolder<LittlePoetItemBean> {

        /**
         * exoplayer 总控制器
         */
        private SimpleExoPlayer player;

        //exoplayer 视频播放控件
        private CustomPlayerView playerView;

        //exoplayer 轨道选择器
        private DefaultTrackSelector trackSelector;

        /**
         * Built once per holder in initPlayerComponents and reused by every player this holder
         * creates.
         */
        private DefaultLoadControl loadControl;

        //exoplayer 播放数据源
        private DefaultDataSourceFactory dataSourceFactory;

        //exoplayer 播放视频内容解析
        private DefaultExtractorsFactory extractorsFactory;

        //exoplayer 视频播放封面
        private ImageView coverImage;


        /**
         * Set only by bindData; preparePlayer throws on it while it is still null or empty.
         */
        private String videoUrl;
        /**
         * True from each prepare until the first STATE_READY, so onReady and hiding the cover
         * happen once per prepare.
         */
        private boolean awaitingFirstFrame = true;

        public VideoViewHolder(View view) {
            super(view);
        }

        /**
         * Runs from initViews, before any player exists. These shared parts are reused when
         * preparePlayer builds a new player after a release.
         */
        private void initPlayerComponents() {
            trackSelector = new DefaultTrackSelector();
            loadControl = new DefaultLoadControl();
            dataSourceFactory = new DefaultDataSourceFactory(context, "aigushi");
            extractorsFactory = new DefaultExtractorsFactory();
        }

        private Player.EventListener playerListener = new Player.DefaultEventListener() {

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // Stops playback before reporting, then passes ExoPlaybackException's type as the
                // error code.
                pausePlayer();
                error.printStackTrace();
                if (listener != null) {
                    listener.onError(error.type, error.getMessage());
                }
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                Log.d(simpleName, "[onPlayerStateChanged]  ++++++++++++++++++++" + "playWhenReady:" + playWhenReady);
                // Buffering is reported here only once playback has moved past position 0. The
                // initial buffering is announced by preparePlayer itself.
                if (playbackState == ExoPlayer.STATE_BUFFERING && playWhenReady && getCurrentPosition() > 0) {
                    if (listener != null) {
                        listener.onBuffering();
                    }
                }else if (playbackState == ExoPlayer.STATE_READY && playWhenReady) {
                    if (listener != null) {
                        listener.onPlaying();
                    }
                }

                // Fires only with a listener present. Without one, the cover stays visible and
                // awaitingFirstFrame stays true.
                if (playbackState == ExoPlayer.STATE_READY && awaitingFirstFrame && listener != null) {   //准备就绪事件
                    listener.onReady(getDuration());
                    coverImage.setVisibility(View.GONE);
                    awaitingFirstFrame = false;
                } else if (playbackState == ExoPlayer.STATE_ENDED) {
                    // Seeks to the start on end; playWhenReady is left as it is.
                    player.seekTo(0);
                }
            }
        };

        /**
         * 准备播放
         */
        private void preparePlayer(String audioPath) {
            // An empty url throws. Calling startPlayback() or restartPlayback() before bindData()
            // has set videoUrl fails here.
            if (TextUtils.isEmpty(audioPath)) {
                throw new RuntimeException(" audioPath is null");
            }

            if (listener != null) {
                listener.onBuffering();
            }
            // The player is built lazily on the first prepare, or after releasePlayer has set it
            // to null. The listener is added only then, so it is attached once per player.
            if (player == null) {
                player = ExoPlayerFactory.newSimpleInstance(new CustomRenderersFactory(context), trackSelector, loadControl);
                player.addListener(playerListener);
            }
            // Stops playback before switching sources so the old stream does not keep playing
            // during the new prepare.
            if (player.getPlayWhenReady()) {
                player.setPlayWhenReady(false);
            }
            player.seekTo(0);
            ExtractorMediaSource videoSource = new ExtractorMediaSource(Uri.parse(audioPath),
                    dataSourceFactory, extractorsFactory, null, null);
            player.prepare(videoSource);
            // Reset after each prepare so the next STATE_READY counts as the first frame again.
            awaitingFirstFrame = true;
            playerView.setPlayer(player);
        }

        @Override
        public void initViews() {
            int width = ScreenUtil.getScreenWidth();
            int height = ScreenUtil.getScreenHeight();
            // Fits the largest 16:9 box on the screen. For example, on 2340 by 1080 the ratios are
            // 9/1080 ≈ 0.00833 and 16/2340 ≈ 0.00684. The larger one gives a height of 9/0.00833 =
            // 1080 and a width of 1920.
            float screenRatio = Math.max(9f / height, 16f / width);
            initPlayerComponents();
            playerView = itemView.findViewById(R.id.video_view);
            ViewGroup.LayoutParams lp = playerView.getLayoutParams();
            int oHeight = (int) (9f / screenRatio);
            lp.height = oHeight;
            int oWidth = (int) (16f / screenRatio);
            lp.width = oWidth;
            playerView.getControlView().hide();
            playerView.setResizeMode(3);


            coverImage = itemView.findViewById(R.id.video_cover_iv);
            coverImage.getLayoutParams().height = oHeight;
            coverImage.getLayoutParams().width = oWidth;
            coverImage.setVisibility(View.VISIBLE);
        }

        public long getDuration() {
            // Returns 0 while no player exists; otherwise it is whatever the player reports.
            return player != null ? player.getDuration() : 0;
        }

        public long getCurrentPosition() {
            return player != null ? player.getCurrentPosition() : 0;
        }

        public void hidePlayer() {
            playerView.setVisibility(View.GONE);
        }

        public void showPlayer() {
            playerView.setVisibility(View.VISIBLE);
        }

        public void showCover() {
            coverImage.setVisibility(View.VISIBLE);
        }

        /**
         * Also true before the first prepare, since the player is created lazily.
         */
        public boolean isPlayerReleased() {
            return player == null;
        }

        public void pausePlayer() {
            if (player != null && player.getPlayWhenReady()) {
                player.setPlayWhenReady(false);
            }
        }

        public void resumePlayer() {
            if (player != null && !player.getPlayWhenReady()) {
                player.setPlayWhenReady(true);
            }
        }

        public void releasePlayer() {
            if (player != null) {
                player.setPlayWhenReady(false);
                player.release();
                // Nulling the field turns pausePlayer, resumePlayer and seekToPosition into no-ops
                // until the next prepare.
                player = null;
            }
        }

        public void restartPlayback() {
            // Shows the cover again; it stays until the new prepare reaches its first ready state.
            coverImage.setVisibility(View.VISIBLE);
            preparePlayer(videoUrl);
            resumePlayer();
        }

        public void seekToPosition(long position) {
            if (player != null) {
                player.seekTo(position);
            }
        }

        @Override
        public void bindData(LittlePoetItemBean bean) {
            // bean is used without a null check, so it must not be null. Only the url is stored;
            // playback waits for startPlayback.
            ImageLoader.loadUrlInContext(context, bean.getCover(), coverImage);
            videoUrl = bean.getUrl();
        }

        /**
         * Prepares the bound url from the start and then sets playWhenReady, so bindData must run
         * first.
         */
        public void startPlayback() {
            preparePlayer(videoUrl);
            resumePlayer();
        }
    }

    /**
     * Callbacks come from preparePlayer and from the player listener. onBuffering can fire both at
     * prepare time and on a later rebuffer.
     */
    public interface PlayerCallback {
        public void onBuffering();

        public void onPlaying();

        public void onReady(long duration);

        public void onError(int errorCode, String msg);
    }
}
